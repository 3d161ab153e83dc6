package com.soldavex.iotc.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Phone Wi-Fi helpers for the access-point setup (SetUpDeviceActivity, AddWifiActivity).
 * Encryption types are the camera's Wi-Fi codes: 1 none, 2 WEP, 3/4 WPA TKIP/AES, 5/6 WPA2
 * TKIP/AES, 7/8 WPA-PSK TKIP/AES, 9/10 WPA2-PSK TKIP/AES.
 */
public class NetworkUtils {

	public static final int ENCTYPE_NONE = 1;
	public static final int ENCTYPE_WEP = 2;

	private static WifiManager getWifiManager(Context context) {
		return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * The SSID the phone is connected to, without the quotes Android adds, or null when there is
	 * none.
	 */
	public static String getWIFISSID(Context context) {
		WifiInfo info = getWifiManager(context).getConnectionInfo();
		if (info == null || info.getSSID() == null || WifiManager.UNKNOWN_SSID.equals(info.getSSID())) {
			return null;
		}
		String ssid = info.getSSID();
		if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	public static boolean isConnectWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * The gateway of the Wi-Fi the phone is on, as a dotted address: while the phone is on a
	 * camera's access point this is the camera.
	 */
	public static String getRouterAddress(Context context) {
		DhcpInfo dhcp = getWifiManager(context).getDhcpInfo();
		int gw = dhcp == null ? 0 : dhcp.gateway;
		// DhcpInfo holds the address with its first byte lowest.
		return (gw & 0xFF) + "." + ((gw >> 8) & 0xFF) + "." + ((gw >> 16) & 0xFF) + "." + ((gw >> 24) & 0xFF);
	}

	public static int getWifiEnctype(ScanResult scanResult) {
		String cap = scanResult.capabilities == null ? "" : scanResult.capabilities;
		boolean psk = cap.contains("PSK");
		boolean aes = cap.contains("CCMP");
		if (cap.contains("WPA2") || cap.contains("RSN")) {
			return psk ? (aes ? 10 : 9) : (aes ? 6 : 5);
		}
		if (cap.contains("WPA")) {
			return psk ? (aes ? 8 : 7) : (aes ? 4 : 3);
		}
		if (cap.contains("WEP")) {
			return ENCTYPE_WEP;
		}
		return ENCTYPE_NONE;
	}

	/**
	 * Adds (or replaces) the phone's saved network for ssid and switches to it. Returns whether
	 * the system accepted the switch.
	 */
	public static boolean connectToWifi(Context context, String ssid, String password, int enctype) {
		WifiManager wifiManager = getWifiManager(context);
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		if (enctype == ENCTYPE_NONE) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else if (enctype == ENCTYPE_WEP) {
			config.wepKeys[0] = "\"" + password + "\"";
			config.wepTxKeyIndex = 0;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
		} else {
			config.preSharedKey = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		}
		List<WifiConfiguration> saved = wifiManager.getConfiguredNetworks();
		if (saved != null) {
			for (WifiConfiguration existing : saved) {
				if (config.SSID.equals(existing.SSID)) {
					wifiManager.removeNetwork(existing.networkId);
				}
			}
		}
		int netId = wifiManager.addNetwork(config);
		if (netId == -1) {
			return false;
		}
		wifiManager.disconnect();
		boolean enabled = wifiManager.enableNetwork(netId, true);
		wifiManager.reconnect();
		return enabled;
	}
}
