/*
 * Labels each HttpSendTask so its listener can tell responses apart.
 */
package com.bradalin.http;

public enum SendTaskType {
    SEND_TASK_TYPE_NONE,
    SEND_TASK_TYPE_SETWIFI,
    TPNS_TYPE_MAPPING,
    TPNS_TYPE_UNMAPPING,
    TPNS_TYPE_SYNCMAPPING
}
