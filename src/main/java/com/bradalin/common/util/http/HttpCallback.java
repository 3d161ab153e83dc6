package com.bradalin.common.util.http;

/**
 * Answer of one HttpUtil request, delivered on the main thread. url is the address the caller
 * passed in.
 */
public interface HttpCallback {

    /**
     * result is the reply parsed into the Type given to HttpUtil.
     */
    void onSuccess(String url, Object result);

    /**
     * The request could not be sent, the server answered an HTTP error, or the reply could not
     * be parsed.
     */
    void onError(String url, Exception e);
}
