// Stand-in for the vendor camera SDK (TUTK IOTC): callbacks of a monitor view (IMonitor).
package com.tutk.IOTC;

public interface MediaCodecListener {
	/** The hardware decoder cannot be used. */
	void Unavailable();

	/** The first frame is on the monitor. */
	void monitorIsReady();

	void zoomSurface(float scale);
}
