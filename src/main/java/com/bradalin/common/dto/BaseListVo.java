package com.bradalin.common.dto;

/**
 * One page of a paged list; it sits in BaseVo.result and holds the page's rows in result.
 */
public class BaseListVo<T> {
    private T result;

    public T getResult() {
        return result;
    }
}
