package com.soldavex.iotc.bean;

/**
 * One Wi-Fi network a camera reports: SSID, encryption type (1 = open), signal level and mode.
 */
public class WifiAPInfo {

	private String name;
	private byte enctype;
	private byte signal;
	private byte mode;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public byte getEnctype() {
		return enctype;
	}

	public void setEnctype(byte enctype) {
		this.enctype = enctype;
	}

	public byte getSignal() {
		return signal;
	}

	public void setSignal(byte signal) {
		this.signal = signal;
	}

	public byte getMode() {
		return mode;
	}

	public void setMode(byte mode) {
		this.mode = mode;
	}
}
