package com.soldavex.iotc;

/**
 * The same pool as com.soldavex.iotc.utils.ThreadPoolProxy, under the name DewarpView imports.
 */
public class ThreadPoolProxy extends com.soldavex.iotc.utils.ThreadPoolProxy {

	public ThreadPoolProxy(int corePoolSize, int maximumPoolSize, long keepAliveTime) {
		super(corePoolSize, maximumPoolSize, keepAliveTime);
	}
}
