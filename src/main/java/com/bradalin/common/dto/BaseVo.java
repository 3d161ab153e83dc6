package com.bradalin.common.dto;

/**
 * Reply envelope of every server call: {code, message, result}. code 2000 means success; on
 * failure message is the text to show.
 */
public class BaseVo<T> {
    private int code;
    private String message;
    private T result;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getResult() {
        return result;
    }
}
