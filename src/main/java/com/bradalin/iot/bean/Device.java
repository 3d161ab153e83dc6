package com.bradalin.iot.bean;

/**
 * An entry of MainActivity.devicesPidRule (device product rules). The list is declared but not yet
 * filled, so the class carries no fields.
 */
public class Device {
}
