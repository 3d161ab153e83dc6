// Stand-in for iFlytek MSC's com.iflytek.cloud.RecognizerResult (not served): the JSON text of one
// recognition result.
package com.iflytek.cloud;

public class RecognizerResult {
    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
