/*
 * Callback for received raw bytes and for connect, disconnect and scan-stop events.
 */
package com.special.iOximeter;

public interface OnReceiveDelegate {
	void onReceive(byte[] redata);
	void onConnected();
	void onDisConnected();
	void onStopScan();
}
