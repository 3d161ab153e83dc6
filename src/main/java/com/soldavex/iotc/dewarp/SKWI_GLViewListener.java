/*
 * Single-method callback; implementers receive OnClick with no arguments.
 */
package com.soldavex.iotc.dewarp;

public interface SKWI_GLViewListener {
    void OnClick();
}
