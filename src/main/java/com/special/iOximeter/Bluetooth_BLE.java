/*
 * Drives one BLE session at a time. Init_Bluetooth either asks the user to switch the adapter on
 * or starts a scan, and the first scan result opens a GATT connection. Service discovery then
 * queues a Client Configuration write for each notifying characteristic, and every notification,
 * connect and disconnect reaches delegate through fun_post. mBluetoothGatt is the shared state:
 * once the first scan result sets it, Init_Bluetooth and onScanResult start nothing new until
 * onDestroy or a posted disconnect for that same gatt clears it.
 */
package com.special.iOximeter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Finds the oximeter over Bluetooth LE, connects to the first device found, enables its
 * notifications and hands each notification's bytes to delegate. Every delegate call comes on the
 * main thread, and none while delegate is null.
 */
public class Bluetooth_BLE {
	/**
	 * Milliseconds, as postDelayed takes them: a scan that finds nothing stops after 10 seconds.
	 */
	static final long SCAN_PERIOD = 10000;
	// Client Characteristic Configuration descriptor
	private static final UUID CLIENT_CONFIG = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb");
	private static final int MSG_RECEIVE = 0;
	private static final int MSG_CONNECTED = 1;
	private static final int MSG_DISCONNECTED = 2;

	/**
	 * Set by the owner after construction; fun_post and mStopScan check it for null, so events
	 * that arrive while it is null are dropped.
	 */
	public OnReceiveDelegate delegate;

	private Context mContext;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;
	private boolean mScanning = false;
	/**
	 * Bound to the main looper, so the stop timer and every posted delegate call run on the main
	 * thread whichever thread built this object.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private ArrayList<BluetoothGattDescriptor> mDescriptors = new ArrayList<BluetoothGattDescriptor>();

	public Bluetooth_BLE(Context context) {
		mContext = context;
	}

	// 蓝牙关闭时请用户打开，否则扫描；已有连接时保持连接
	public void Init_Bluetooth() {
		// On a device without Bluetooth this stays null, and scanLeDevice then returns at once
		// too.
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			return;
		}
		if (!mBluetoothAdapter.isEnabled()) {
			// No scan starts here; once the user switches Bluetooth on, a later call to
			// Init_Bluetooth is what scans.
			mContext.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
		} else if (mBluetoothGatt == null) {
			scanLeDevice(true);
		}
	}

	// true: (re)starts a scan that stops by itself after SCAN_PERIOD; false: stops it
	public void scanLeDevice(boolean enable) {
		if (mBluetoothAdapter == null || mBluetoothAdapter.getBluetoothLeScanner() == null) {
			return;
		}
		BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
		// Dropping the pending stop first gives a restarted scan a full new SCAN_PERIOD rather
		// than what was left of the earlier one.
		mHandler.removeCallbacks(mStopScan);
		if (mScanning) {
			mScanning = false;
			scanner.stopScan(mScanCallback);
		}
		if (enable) {
			mScanning = true;
			scanner.startScan(mScanCallback);
			mHandler.postDelayed(mStopScan, SCAN_PERIOD);
		}
	}

	public void onDestroy() {
		scanLeDevice(false);
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
	}

	/**
	 * Reaches onStopScan only when time runs out: a scan that found a device stops through
	 * scanLeDevice(false), which removes this Runnable first.
	 */
	private Runnable mStopScan = new Runnable() {
		@Override
		public void run() {
			scanLeDevice(false);
			if (delegate != null) {
				delegate.onStopScan();
			}
		}
	};

	private ScanCallback mScanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			// Only the first result connects; results that arrive before the scan has stopped are
			// ignored.
			if (mBluetoothGatt == null) {
				scanLeDevice(false);
				mBluetoothGatt = result.getDevice().connectGatt(mContext, false, mGattCallback);
			}
		}
	};

	// GATT callbacks come on a binder thread: delegate calls are posted to the main thread.
	private void fun_post(final int what, final BluetoothGatt gatt, final byte[] data) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Cleared only when the lost gatt is the current one, and before the null check,
				// so the connection state stays right even with no delegate.
				if (what == MSG_DISCONNECTED && mBluetoothGatt == gatt) {
					mBluetoothGatt = null;
				}
				if (delegate == null) {
					return;
				}
				switch (what) {
				case MSG_RECEIVE:
					delegate.onReceive(data);
					break;
				case MSG_CONNECTED:
					delegate.onConnected();
					break;
				case MSG_DISCONNECTED:
					delegate.onDisConnected();
					break;
				}
			}
		});
	}

	// One descriptor write at a time: the next one starts when the last is done.
	private void fun_write_next_descriptor(BluetoothGatt gatt) {
		if (!mDescriptors.isEmpty()) {
			// remove(0) takes the head, so writes go in discovery order, one outstanding at a
			// time.
			gatt.writeDescriptor(mDescriptors.remove(0));
		}
	}

	private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// The posted MSG_DISCONNECTED then clears mBluetoothGatt on the main thread, which
				// lets a later scan result connect again.
				gatt.close();
				fun_post(MSG_DISCONNECTED, gatt, null);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// Drops any writes left over from an earlier discovery.
			mDescriptors.clear();
			for (BluetoothGattService service : gatt.getServices()) {
				for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
					if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
						gatt.setCharacteristicNotification(characteristic, true);
						BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
						if (descriptor != null) {
							descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
							mDescriptors.add(descriptor);
						}
					}
				}
			}
			// Only the first write starts here; onDescriptorWrite chains the rest. MSG_CONNECTED
			// is posted without waiting for them.
			fun_write_next_descriptor(gatt);
			fun_post(MSG_CONNECTED, gatt, null);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			// The status is not checked, so the chain goes on after a failed write.
			fun_write_next_descriptor(gatt);
		}

		// One notification is one packet: 0x80 and waveform bytes, or 0x81, SpO2, pulse rate.
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// The posted Runnable hands on this copy, so what delegate gets does not depend on the
			// characteristic's value staying the same until the main thread runs it.
			fun_post(MSG_RECEIVE, gatt, characteristic.getValue().clone());
		}
	};
}
