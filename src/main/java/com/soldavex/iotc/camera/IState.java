package com.soldavex.iotc.camera;

import android.graphics.Bitmap;

/**
 * Told that a camera's picture or state changed, so the view showing that camera can refresh itself
 * (MyCamera.iState). The bitmap may be null: the view then reads the camera's saved snapshot.
 */
public interface IState {

	void getState(int channel, Bitmap bitmap);
}
