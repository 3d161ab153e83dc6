// Stand-in for Huawei HMS's com.huawei.hms.common.ApiException (not served): the failure of an
// HMS call.
package com.huawei.hms.common;

public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
