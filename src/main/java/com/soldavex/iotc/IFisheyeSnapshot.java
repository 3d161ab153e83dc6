/*
 * Callback contract for delivering a snapshot Bitmap together with a reset flag.
 */
package com.soldavex.iotc;

import android.graphics.Bitmap;

public interface IFisheyeSnapshot {
	public void getSnapshot(Bitmap bi, boolean reset);
}
