// Stand-in for the vendor camera SDK (TUTK IOTC): a tap on a monitor view.
package com.tutk.IOTC;

public interface MonitorClickListener {
	void OnClick();
}
