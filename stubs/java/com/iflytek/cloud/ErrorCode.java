// Stand-in for iFlytek MSC's com.iflytek.cloud.ErrorCode (not served): the codes the stand-in reports.
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
    /** No connection to the speech service. */
    public static final int ERROR_NO_NETWORK = 20001;
}
