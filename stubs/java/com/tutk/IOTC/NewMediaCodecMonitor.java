// Stand-in for the vendor camera SDK (TUTK IOTC): the hardware-decoding monitor of the older API; it also
// reports the decoded frame size.
package com.tutk.IOTC;

import android.content.Context;
import android.util.AttributeSet;

public class NewMediaCodecMonitor extends Monitor {

	public NewMediaCodecMonitor(Context context) {
		this(context, null);
	}

	public NewMediaCodecMonitor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getVideoWidth() {
		return videoWidth();
	}

	public int getVideoHeight() {
		return videoHeight();
	}
}
