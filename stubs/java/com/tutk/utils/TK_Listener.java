// Stand-in for the vendor camera SDK (TUTK IOTC): outcome of Camera.TK_initIOTC.
package com.tutk.utils;

public interface TK_Listener {
	/** The licence key was accepted and the SDK is initialised. */
	void success();

	/** The SDK could not be initialised; errorCode tells why. */
	void failure(int errorCode);

	/** Called on the initialising thread before the outcome is known. */
	void doInBackground();
}
