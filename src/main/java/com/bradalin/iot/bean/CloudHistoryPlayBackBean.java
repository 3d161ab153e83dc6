package com.bradalin.iot.bean;

/**
 * A cloud recording of the message tab's history list. The list is declared but not yet filled,
 * so the class carries no fields.
 */
public class CloudHistoryPlayBackBean {
}
