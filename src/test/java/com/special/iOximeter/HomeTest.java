/*
 * Robolectric tests of the home screen's Bluetooth path and session recording. connect() plays an
 * oximeter through the shadow scanner and GATT, and notify() delivers packets as
 * onCharacteristicChanged would. The tests then check toasts, scanner state, sound, saved sessions
 * and the timeline. Packets follow Bluetooth_BLE's format: 0x81 with SpO2 and pulse rate, or 0x80
 * with waveform bytes. Each test starts from AppTest's cleared session state, and the last test
 * drives RQueue directly, including across two threads.
 */
package com.special.iOximeter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.UUID;

public class HomeTest extends AppTest {
	static final String ADDRESS = "00:11:22:33:44:55";
	BluetoothGatt gatt;
	/**
	 * The one notifying characteristic connect() builds; notify() writes every packet into it.
	 */
	BluetoothGattCharacteristic wave;

	static ShadowBluetoothLeScanner scanner() {
		return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
	}

	MenuActivity openWithBluetoothOn() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		return openMenuActivity();
	}

	// The oximeter answers the scan, connects and offers one notifying characteristic
	MenuActivity connect() {
		// Bluetooth has to be on, so Init_Bluetooth scans instead of asking to enable it.
		MenuActivity activity = openWithBluetoothOn();
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
		// The scanner holds only Bluetooth_BLE's scan callback, and this result makes it connect.
		scanner().getScanCallbacks().iterator().next().onScanResult(0, new ScanResult(device, null, -50, 0));
		// The GATT that connectGatt opened for this device.
		gatt = shadowOf(device).getBluetoothGatts().get(0);
		BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), 0);
		wave = new BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		// Same UUID as Bluetooth_BLE's CLIENT_CONFIG, so discovery queues the enable write for
		// this descriptor.
		wave.addDescriptor(new BluetoothGattDescriptor(
				UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(wave);
		shadowOf(gatt).addDiscoverableService(service);
		shadowOf(gatt).allowCharacteristicNotification(wave);
		// Leads to STATE_CONNECTED, service discovery and a posted MSG_CONNECTED; idle() runs that
		// post.
		shadowOf(gatt).notifyConnection(ADDRESS);
		idle();
		return activity;
	}

	void notify(int... packet) {
		byte[] bytes = new byte[packet.length];
		for (int i = 0; i < packet.length; i++) {
			// The cast keeps the low 8 bits: 0x81 becomes -127 and 180 becomes -76, which the
			// receiver has to read back as unsigned.
			bytes[i] = (byte) packet[i];
		}
		// Set before the callback, because Bluetooth_BLE copies characteristic.getValue().
		wave.setValue(bytes);
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, wave, bytes);
		// Runs the posted MSG_RECEIVE so the screen is updated before the caller asserts.
		idle();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static HomeFragment home(MenuActivity activity) {
		return (HomeFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment");
	}

	boolean heartbeatPlayed() {
		return shadowOf(MenuActivity.soundPool).wasResourcePlayed(R.raw.heartbeat);
	}

	@Test
	public void bluetoothOffAsksToSwitchItOn() {
		MenuActivity activity = openMenuActivity();
		// Bluetooth is left off here, so the user is asked to enable it and no scan starts.
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivity().getAction());
		assertTrue(scanner().getActiveScans().isEmpty());
	}

	@Test
	public void connectsAndShowsReadingsWithTheHeartbeat() {
		MenuActivity activity = connect();
		assertEquals("Bluetooth connected!", ShadowToast.getTextOfLatestToast());
		// The scan stopped once the device answered, and the last written bytes are the
		// notification enable.
		assertTrue(scanner().getActiveScans().isEmpty());
		assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());
		notify(0x81, 97, 72);
		notify(0x81, 96, 180);
		// The screen holds the latest packet's values, 96 and 180, not the first ones.
		assertEquals("96", text(activity, R.id.text_spo2_value));
		assertEquals("180", text(activity, R.id.text_pr_value));
		assertTrue(heartbeatPlayed());
	}

	@Test
	public void scanStopsByItselfAndALostConnectionScansAgain() {
		openWithBluetoothOn();
		// Moving the main looper on by SCAN_PERIOD runs the stop timer.
		ShadowLooper.idleMainLooper(Bluetooth_BLE.SCAN_PERIOD, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertTrue(scanner().getActiveScans().isEmpty());

		connect();
		shadowOf(gatt).notifyDisconnection(ADDRESS);
		idle();
		assertTrue(ShadowToast.showedToast("Bluetooth disconnected! Try to connect device"));
		// Exactly one active scan after the loss shows that the disconnect started a new scan; the
		// gatt was closed as well.
		assertEquals(1, scanner().getActiveScans().size());
		assertTrue(shadowOf(gatt).isClosed());
	}

	@Test
	public void grantedLocationStartsANewScan() {
		MenuActivity activity = openWithBluetoothOn();
		// Granted beforehand, so the title bar's right button does not ask again and goes straight
		// to a new Bluetooth_BLE.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		Bluetooth_BLE before = activity.bluetooth_ble;
		activity.findViewById(R.id.title_bar_right_menu).performClick();
		idle();
		// A new instance has replaced the old one and is scanning.
		assertNotSame(before, activity.bluetooth_ble);
		assertEquals(1, scanner().getActiveScans().size());
	}

	@Test
	public void locationDeniedForGoodShowsTheSettingsDialog() {
		MenuActivity activity = openWithBluetoothOn();
		activity.findViewById(R.id.title_bar_right_menu).performClick();
		// AndPermission first asks whether to show a rationale, then asks for the permissions
		Robolectric.buildActivity(PermissionActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
		PermissionActivity ask = (PermissionActivity) Robolectric.buildActivity(PermissionActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		String[] asked = shadowOf(ask).getLastRequestedPermission().requestedPermissions;
		// Both permissions are denied through the activity's own request code, and the test
		// expects the settings dialog.
		ask.onRequestPermissionsResult(shadowOf(ask).getLastRequestedPermission().requestCode, asked,
				new int[] { PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED });
		idle();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void soundOffIsSavedAndRestored() {
		MenuActivity activity = connect();
		activity.findViewById(R.id.sound_btn).performClick();
		// Leaving for the record screen and coming back builds the home screen again, so Sound_on
		// 0 shows the off setting was saved and read back.
		clickMenuItem(activity, R.string.app_record);
		clickMenuItem(activity, R.string.app_audio);
		assertEquals(0, home(activity).Sound_on);
		notify(0x81, 97, 72);
		notify(0x81, 97, 72);
		// The same packets played the heartbeat when sound was on.
		assertFalse(heartbeatPlayed());
	}

	@Test
	public void recordASession() {
		MenuActivity activity = connect();
		View start = activity.findViewById(R.id.startbutton);
		start.performClick();
		// With no reading yet, start is refused with a toast and save mode stays off.
		assertEquals("there is no data", ShadowToast.getTextOfLatestToast());
		assertEquals(0, MenuActivity.Save_flag);

		notify(0x81, 97, 72);
		// Only readings after start are saved: the first 97/72 is not, so table 0 ends with 96/71
		// and 95/70.
		start.performClick();
		assertEquals(1, MenuActivity.Save_flag);
		notify(0x81, 96, 71);
		notify(0x81, 95, 70);
		activity.findViewById(R.id.savebutton).performClick();
		List<Record> saved = MenuActivity.mgr.query_spo2_pr_date("select * from '0'");
		assertEquals(2, saved.size());
		assertEquals(95, saved.get(1).spo2);
		assertEquals(70, saved.get(1).pulseRate);
		// Saving moved the session number on to 1.
		assertEquals(1, MenuActivity.Table_num);

		start.performClick();
		notify(0x81, 80, 140);
		activity.findViewById(R.id.canclebutton).performClick();
		assertEquals(0, MenuActivity.Save_flag);
		// Cancelling drops the 80/140 reading and turns save mode off, and the stored session
		// number stays 1, so the next save goes to table 1 with only 94/69.
		assertEquals(1, activity.getSharedPreferences("SAVEUSERINFO", 0).getInt("Table_num", -1));
		start.performClick();
		notify(0x81, 94, 69);
		activity.findViewById(R.id.savebutton).performClick();
		saved = MenuActivity.mgr.query_spo2_pr_date("select * from '1'");
		assertEquals(1, saved.size());
		assertEquals(94, saved.get(0).spo2);
	}

	@Test
	public void readingsBehindAnotherScreenJoinTheSession() {
		MenuActivity activity = connect();
		notify(0x81, 97, 72);
		activity.findViewById(R.id.startbutton).performClick();
		clickMenuItem(activity, R.string.app_setting);
		notify(0x81, 93, 66);
		clickMenuItem(activity, R.string.app_audio);
		notify(0x81, 97, 72);
		activity.findViewById(R.id.startbutton).performClick();
		activity.findViewById(R.id.savebutton).performClick();
		List<Record> saved = MenuActivity.mgr.query_spo2_pr_date("select * from '0'");
		// Only the reading that came while the setting screen was shown is saved; neither 97/72
		// reading is.
		assertEquals(1, saved.size());
		assertEquals(93, saved.get(0).spo2);
	}

	@Test
	public void timelinePageLastsNinetySeconds() {
		MenuActivity activity = connect();
		notify(0x80, 10, 20);
		HomeFragment home = home(activity);
		for (int second = 0; second < 60; second++) {
			home.handler.sendEmptyMessage(1); // INDEX_TIMER, one timer tick
		}
		idle();
		assertEquals("00'15\"", home.str_time[0]);
		for (int second = 0; second < 40; second++) {
			home.handler.sendEmptyMessage(1);
		}
		idle();
		assertEquals("01'45\"", home.str_time[0]);
	}

	@Test
	public void timelineStepsOncePerSecondAfterARestart() throws Exception {
		MenuActivity activity = openMenuActivity();
		HomeFragment home = home(activity);
		home.onPostData(new int[] { 0x80, 10 });
		// Two restarts; the check below catches a restart that leaves an extra drawing thread,
		// which would move the timeline faster.
		menuController.pause().stop().start().resume();
		menuController.pause().stop().start().resume();
		idle();
		int before = ReflectionHelpers.getField(home, "i_line");
		Thread.sleep(2200);
		idle();
		int steps = (Integer) ReflectionHelpers.getField(home, "i_line") - before;
		// At one step a second, 2.2 s gives 2 steps; 3 leaves room for timing.
		assertTrue(String.valueOf(steps), steps <= 3);
	}

	@Test
	public void dealDataTurnsWaveformBytesIntoFrames() throws Exception {
		MenuActivity activity = openMenuActivity();
		HomeFragment home = home(activity);
		menuController.pause().stop(); // ends the drawing thread, which calls DealData too
		Thread.sleep(200);
		// A header byte and 90 waveform values of 50.
		int[] packet = new int[91];
		packet[0] = 0x80;
		java.util.Arrays.fill(packet, 1, 91, 50);
		home.onPostData(packet);
		// Four passes leave n_start at 0 and the fifth sets it to 1.
		for (int pass = 0; pass < 4; pass++) {
			home.DealData();
			assertEquals(0, home.n_start);
		}
		home.DealData();
		assertEquals(1, home.n_start);
		// Each value is interpolated twice, starting from 0
		assertEquals(12, home.i_point[1]);
		assertEquals(25, home.i_point[2]);
		assertEquals(37, home.i_point[3]);
		assertEquals(50, home.i_point[40]);
		assertEquals(80, home.aList.size());
	}

	@Test
	public void rqueueIsABoundedFifoAcrossThreads() throws Exception {
		// Capacity 3 with 1 to 4 pushed drops 1, so 3 values remain and 2 pops first; an empty
		// queue pops 0.
		RQueue queue = new RQueue(3);
		assertEquals(0, queue.PopByte());
		for (int i = 1; i <= 4; i++) {
			queue.Push(i);
		}
		assertEquals(3, queue.Count());
		assertEquals(2, queue.PopByte());

		// 100000 slots for 50000 values, so nothing is dropped, and popping only when Count() > 0
		// keeps the empty-queue 0 out of the check.
		final RQueue shared = new RQueue(100000);
		Thread producer = new Thread(new Runnable() {
			public void run() {
				for (int i = 1; i <= 50000; i++) {
					shared.Push(i);
				}
			}
		});
		producer.start();
		int expected = 1;
		while (expected <= 50000) {
			if (shared.Count() > 0) {
				assertEquals(expected++, shared.PopByte());
			}
		}
		// Once the producer has finished, every value has been popped.
		producer.join();
		assertEquals(0, shared.Count());
	}
}
