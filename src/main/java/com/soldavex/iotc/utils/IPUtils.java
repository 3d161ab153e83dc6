package com.soldavex.iotc.utils;

import android.content.Context;
import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Looks up the phone's own IPv4 address on a worker thread and keeps it in SPUtil under KEY_IP
 * ("" when the phone has no network address).
 */
public class IPUtils {

	public static final String KEY_IP = "local_ip";
	private static final String TAG = "IPUtils";

	private final Context mContext;

	public IPUtils(Context context) {
		mContext = context.getApplicationContext();
	}

	public void startGetIP() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String ip = getLocalIPv4();
				Log.i(TAG, "local ip = " + ip);
				SPUtil.put(mContext, KEY_IP, ip);
			}
		}, TAG).start();
	}

	private static String getLocalIPv4() {
		try {
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!nif.isUp() || nif.isLoopback()) {
					continue;
				}
				for (InetAddress address : Collections.list(nif.getInetAddresses())) {
					if (address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			Log.e(TAG, "getLocalIPv4: " + e);
		}
		return "";
	}
}
