/*
 * Runs timed Bluetooth LE scans and turns matching advertisement records into BeaconModel objects
 * for a single listener. checkEnable must run first, because it stores the adapter that startScan
 * and stopScan test. startScan spawns a TimerThread that starts the scan, sleeps for scanTime
 * milliseconds, then stops it. Each scan result passes through parseData, and the listener hears
 * about beacons, scan state changes and errors.
 */
package com.belvarel.xnote.handler;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.belvarel.xnote.model.BeaconModel;
import com.belvarel.xnote.provider.Utils;

public class BeaconHandler {

	/**
	 * True while startLeScan is active; startScan and the timer loop read it to decide whether to
	 * restart or keep waiting.
	 */
	private Boolean isScaning = false;
	/**
	 * Scan window in milliseconds, used as the TimerThread's sleep.
	 */
	private int scanTime = 5000;
	private BluetoothAdapter mAdapter;
	private static BeaconHandler sInstance;

	private OnBeaconListener mOnBeaconListener;
	/**
	 * Only the thread stored here may stop the scan when its sleep ends; volatile so an older
	 * thread sees the replacement written by startScan.
	 */
	private volatile TimerThread mTimer;

	public static BeaconHandler getInstance() {
		if (sInstance == null) {
			sInstance = new BeaconHandler();
		}
		return sInstance;
	}

	public void setScanTime(int scanTime) {
		this.scanTime = scanTime;
	}

	public void setScanListener(OnBeaconListener scanListener) {
		this.mOnBeaconListener = scanListener;
	}

	/**
	 * Returns false when the device lacks the BLE feature or has no adapter; otherwise keeps the
	 * adapter, asks it to turn Bluetooth on and returns true.
	 */
	public Boolean checkEnable(Context mContext) {
		if (!mContext.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			return false;
		}
		final BluetoothManager mBluetoothManager = (BluetoothManager) mContext
				.getSystemService(Context.BLUETOOTH_SERVICE);
		mAdapter = mBluetoothManager.getAdapter();
		if (mAdapter == null) {
			return false;
		}
		mAdapter.enable();
		return true;
	}

	public boolean startScan() {
		boolean toScan = false;
		if (mAdapter != null && mAdapter.isEnabled()) {
			// A scan already running is stopped without an onState event so the new timer can
			// start a fresh one.
			if(isScaning){
				scanLeDevice(false, false);
			}
			// Replacing mTimer makes any older TimerThread skip its final stop, since it no longer
			// matches.
			mTimer = new TimerThread();
			mTimer.start();
			toScan = true;
		}
		return toScan;
	}

	public void stopScan() {
		if (mAdapter != null && mAdapter.isEnabled()) {
			scanLeDevice(false, true);
		}
	}

	/**
	 * isScaning is updated before the adapter call, and onState is raised only when sendEvent is
	 * set.
	 */
	private void scanLeDevice(final boolean enable, boolean sendEvent) {
		if (enable) {
			isScaning = true;
			mAdapter.startLeScan(mLeScanCallback);
		} else {
			isScaning = false;
			mAdapter.stopLeScan(mLeScanCallback);
		}
		if(sendEvent && mOnBeaconListener != null){
			mOnBeaconListener.onState(this,isScaning);
		}
	}

	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			// Called for each advertisement seen; records that do not parse to a beacon are
			// dropped.
			BeaconModel beacon = parseData(device, rssi, scanRecord);
			if (beacon != null && mOnBeaconListener != null) {
				mOnBeaconListener.onBeaconDone(BeaconHandler.this, beacon);
			}
		}
	};

	private class TimerThread extends Thread {
		@Override
		public void run() {
			try {
				// After the first pass isScaning is true, so unless stopScan clears it during the
				// sleep, the loop ends after one window; with scanTime 5000 that is one scan of
				// about five seconds.
				while (!isScaning && mTimer == this) {
					scanLeDevice(true, true);
					sleep(scanTime);
				}
				if (mTimer == this) {
					scanLeDevice(false, true);
				}
			} catch (Exception e) {
				scanLeDevice(false, false);
				if (mOnBeaconListener != null) {
					mOnBeaconListener.onError(BeaconHandler.this, e.getMessage());
				}
			}
		}
	}

	private BeaconModel parseData(BluetoothDevice device, int rssi,
			byte[] scanRecord) {
		if (scanRecord == null) {
			return null;
		}
		boolean patternFound = false;
		int startByte = 2;
		// Tries start offsets 2 to 5, stopping early when fewer than four bytes remain after the
		// offset.
		while (startByte <= 5 && startByte + 3 < scanRecord.length) {
			int mask_0 = scanRecord[startByte + 2] & 0xff; // Identifies an iBeacon
			int mask_1 = scanRecord[startByte + 3] & 0xff; // Identifies an iBeacon
			if (mask_0 == 0x02 && mask_1 == 0x15) { // Identifies an iBeacon
				patternFound = true;
				break;
			}
			// 45 24 BF 16
			if ((scanRecord[startByte] & 0xff) == 0x2d && (scanRecord[startByte + 1] & 0xff) == 0x24 && (scanRecord[startByte + 2] & 0xff) == 0xbf && (scanRecord[startByte + 3] & 0xff) == 0x16) {
				// Either fixed four-byte pattern yields a beacon with zeroed identifiers and power
				// -55, so only rssi and distance vary between sightings.
				BeaconModel beacon = new BeaconModel();
				beacon.setRssi(rssi);
				beacon.setMajor(0);
				beacon.setMinor(0);
				beacon.setUuid("00000000-0000-0000-0000-000000000000");
				beacon.setPower(-55);
				beacon.setDistance(getDistance(beacon.getPower(), rssi));
				return beacon;
			}
			// AD 77 00 C6
			if ((scanRecord[startByte] & 0xff) == 0xad && (scanRecord[startByte + 1] & 0xff) == 0x77 && (scanRecord[startByte + 2] & 0xff) == 0x00 && (scanRecord[startByte + 3] & 0xff) == 0xc6) {
				BeaconModel beacon = new BeaconModel();
				beacon.setRssi(rssi);
				beacon.setMajor(0);
				beacon.setMinor(0);
				beacon.setUuid("00000000-0000-0000-0000-000000000000");
				beacon.setPower(-55);
				beacon.setDistance(getDistance(beacon.getPower(), rssi));
				return beacon;
			}
			startByte++;
		}
		if (!patternFound) {
			// This is not an iBeacon
			return null;
		}
		// The iBeacon layout reads up to startByte + 24, so shorter records are rejected; with
		// startByte 2 the record needs at least 27 bytes.
		if (startByte + 24 >= scanRecord.length) {
			return null;
		}

		BeaconModel beacon = new BeaconModel();
		// Major and minor are big-endian 16-bit values: bytes 0x01 and 0x02 give 1 * 256 + 2 =
		// 258.
		beacon.setMajor((scanRecord[startByte + 20] & 0xff) * 0x100
				+ (scanRecord[startByte + 21] & 0xff));
		beacon.setMinor((scanRecord[startByte + 22] & 0xff) * 0x100
				+ (scanRecord[startByte + 23] & 0xff));
		// The power byte is signed, so 0xC5 is stored as -59.
		beacon.setPower(scanRecord[startByte + 24]);
		beacon.setRssi(rssi);
		beacon.setDistance(getDistance(beacon.getPower(), rssi));

		byte[] proximityUuidBytes = new byte[16];
		System.arraycopy(scanRecord, startByte + 4, proximityUuidBytes, 0, 16);
		// The substrings assume 32 characters for the 16 bytes, grouped 8-4-4-4-12 with hyphens.
		String hexString = Utils.bytesToHexString(proximityUuidBytes);
		StringBuilder sb = new StringBuilder();
		sb.append(hexString.substring(0, 8));
		sb.append("-");
		sb.append(hexString.substring(8, 12));
		sb.append("-");
		sb.append(hexString.substring(12, 16));
		sb.append("-");
		sb.append(hexString.substring(16, 20));
		sb.append("-");
		sb.append(hexString.substring(20, 32));
		beacon.setUuid(sb.toString());
		// Mac and name are filled only when a device is given; the fixed-pattern beacons never get
		// them.
		if (!(device == null)) {
			beacon.setMac(device.getAddress());
			beacon.setName(device.getName());
		}
		return beacon;
	}

	private double getDistance(int txPower, int rssi) {
		// Zero rssi yields -1. Otherwise the ratio rssi / txPower picks the formula: rssi -44 with
		// power -55 gives 0.8, and 0.8^10 is about 0.107; ratios of 1 or more use the power curve.
		if (rssi == 0) { 
			return -1.0; 
		} 
		double check = rssi*1.0/txPower;
		System.out.println("txPower = " + (double) txPower + " rssi= "+ (double) rssi + "ratio= " + check);
		if (check < 1.0) {
			return Math.pow(check, 10);
		} else {
			return 0.89976 * Math.pow(check, 7.7095) + 0.111; 
		} 
	}

	/**
	 * onState and onError come from the TimerThread, onBeaconDone from the scan callback, so
	 * listeners cannot assume the UI thread.
	 */
	public interface OnBeaconListener {
		public void onBeaconDone(Object sender, BeaconModel beacon);
		public void onError(Object sender, String error);
		public void onState(Object sender,Boolean state);
	}
}
