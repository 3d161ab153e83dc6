// Stand-in for the vendor camera SDK (TUTK IOTC): told when a snapshot file has been written.
package com.tutk.IOTC;

public interface CameraListener {
	void OnSnapshotComplete();
}
