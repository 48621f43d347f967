/*
 * Wraps the Bluetooth LE adapter and runs the LeScan API on a TimerThread, either in repeated scan
 * windows or as one continuous scan. Each advertisement is parsed into a BeaconModel, and scan
 * state, errors and beacons are sent out to a set of OnBeaconListener objects. initAdapter or
 * openAdapter must set mAdapter before startScan, because the scan calls use it without a null
 * check. startScan replaces mTimer so that an older thread sees it is no longer current and exits.
 * stopScan clears isRunning, stops the scan and, if a timer existed, drops all listeners, so they
 * must be added again before the next start.
 */
package com.belvarel.xnote.handler;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Message;

import com.belvarel.xnote.model.BeaconModel;
import com.belvarel.xnote.provider.Utils;

import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

public class BeaconHelper {
    private static BeaconHelper sInstance;

    private BluetoothAdapter mAdapter;
    /**
     * True between startLeScan and stopLeScan; only scanBleDevice changes it.
     */
    private boolean isScaning = false;

    private boolean isRunning = false;
    /**
     * When true, the code scans in windows of scanTime ms that restart back to back; when false,
     * it keeps one continuous scan and checks it every sleepTime ms. stopScan resets this to true.
     */
    private boolean isInterval = true;
    private int scanTime = 5*1000;
    private int sleepTime = 1*1000;

    /**
     * A raw CopyOnWriteArraySet created on the first addListener; iteration works on a snapshot,
     * so a listener may be removed during a notify.
     */
    private Collection listeners = null;
    /**
     * volatile so that the timer thread sees a replacement or a null written by startScan or
     * stopScan and leaves its loop.
     */
    private volatile TimerThread mTimer;
    public static BeaconHelper getInstance() {
        if(sInstance==null) {
            sInstance = new BeaconHelper();
        }
        return sInstance;
    }

    /**
     * Window length in ms, used only in interval mode and read again on each pass of the timer
     * loop.
     */
    public void setScanTime(int time){
        scanTime = time;
    }
    public void setInterval(boolean isInterval){
        this.isInterval = isInterval;
    }

    public boolean getState(){
        return isRunning;
    }

    /**
     * True when the device has the BLE feature and an adapter, whether or not Bluetooth is
     * switched on; any exception or error gives false.
     */
    public boolean checkEnable(Context context){
        boolean result = false;
        try {
            if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                final BluetoothManager bluetoothManager =
                        (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                if (bluetoothManager.getAdapter() != null) {
                    result = true;
                }
            }
        }catch(Exception | Error e){
        }
        return result;
    }

    /**
     * Like checkEnable, but also requires the adapter to be switched on.
     */
    public boolean checkBle(Context context){
        boolean result = false;
        try {
            if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                final BluetoothManager bluetoothManager =
                        (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                BluetoothAdapter tempAdapter = bluetoothManager.getAdapter();
                if (bluetoothManager.getAdapter() != null) {
                    result = tempAdapter.isEnabled();
                }
            }
        }catch(Exception | Error e){
        }
        return result;
    }

    public boolean checkOpen(){
        return mAdapter!=null&&mAdapter.isEnabled();
    }

    /**
     * arg1 0 with obj true means the adapter is already on; arg1 1 with obj set to the Boolean
     * from enable() means that only the request to switch on was made.
     */
    public Message openAdapter(Context context){
        if(mAdapter==null){
            final BluetoothManager bluetoothManager =
                    (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            mAdapter = bluetoothManager.getAdapter();
        }
        Message message = new Message();
        if(mAdapter.isEnabled()){
            message.arg1 = 0;
            message.obj = true;
        }else{
            message.arg1 = 1;
            message.obj = mAdapter.enable();
        }
        return message;
    }

    /**
     * Asks the adapter to switch on without storing it in mAdapter.
     */
    public void openBle(Context context){
        final BluetoothManager bluetoothManager =
                (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter tempAdapter = bluetoothManager.getAdapter();
        tempAdapter.enable();
    }

    public boolean checkInit(){
        return mAdapter!=null;
    }

    /**
     * Returns true unless an exception is thrown, even when the device has no adapter; checkInit
     * tells whether mAdapter was actually set.
     */
    public boolean initAdapter(Context context){
        boolean result = false;
        try {
            if(mAdapter==null) {
                final BluetoothManager bluetoothManager =
                        (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                mAdapter = bluetoothManager.getAdapter();
            }
            result = true;
        }catch(Exception | Error e){
        }
        return result;
    }

    /**
     * A scan in progress is stopped first. The new TimerThread replaces mTimer, so a thread from
     * an earlier start leaves its loop at its next check, and listeners get onState(true) at once.
     */
    public  void startScan(){
        if(isScaning) {
            scanBleDevice(false);
        }
        isRunning = true;
        mTimer = new TimerThread();
        mTimer.start();
        notifyStateMessage(isRunning);
    }

    /**
     * Listeners are told of the stop before they are cleared, so each one receives onState(false).
     * Setting mTimer to null ends the timer loop at its next check, and that thread's finally
     * block then skips stopScan because it is no longer current.
     */
    public void stopScan(){
        isRunning = false;
        isInterval = true;
        if(mAdapter!=null&&mAdapter.isEnabled()){
            scanBleDevice(false);
        }
        notifyStateMessage(isRunning);
        if(mTimer!=null){
            mTimer = null;
            clearListeners();
        }
    }

    public void clearListeners(){
        if(listeners!=null) listeners.clear();
    }

    private void scanBleDevice(boolean enable) {
        if(enable){
            isScaning = true;
            mAdapter.startLeScan(mLeScanCallback);
        }else{
            isScaning = false;
            mAdapter.stopLeScan(mLeScanCallback);
        }
    }
    private class TimerThread extends Thread{
        public void run(){
            try {
                // In interval mode a pass that finds a scan running stops it and the next pass
                // restarts it at once, so with scanTime 5000 each window lasts about 5 s. In
                // continuous mode the scan starts once and is then checked every sleepTime ms. A
                // thread that was replaced while sleeping finishes its sleep before it notices.
                while (isRunning && mTimer == this) {
                    if (isInterval) {
                        if(isScaning){
                            scanBleDevice(false);
                        }else{
                            scanBleDevice(true);
                            Thread.sleep(scanTime);
                        }
                    } else {
                        if(!isScaning){
                            scanBleDevice(true);
                        }
                        Thread.sleep(sleepTime);
                    }
                }
            }catch(Exception e){
                notifyErrorMessage(e.getMessage());
            }finally {
                // Runs when this thread ends on its own, such as an interrupted sleep, so scanning
                // stops and the listeners are released; stopScan releases them otherwise, and a
                // later start needs listeners added again.
                if (mTimer == this) {
                    stopScan();//保证正常关闭蓝牙扫描
                    clearListeners();//避免内存泄露
                }
            }
        }
    }

    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback(){
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Runs on a Bluetooth callback thread; only advertisements that parse into a beacon
            // reach the listeners.
            BeaconModel beacon = parseData(device,rssi,scanRecord);
            if(beacon!=null) {
                notifyDataMessage(beacon);
            }
        }
    };

    /**
     * Looks for the iBeacon marker at offsets 2 to 5 of the advertisement; two other fixed
     * four-byte headers return a placeholder beacon with zero ids, power -55 and the rssi, and no
     * MAC set.
     */
    private BeaconModel parseData(BluetoothDevice device,int rssi, byte[] scanData){
        BeaconModel iBeacon = null;
        if (scanData == null) {
            return null;
        }
        int startByte = 2;
        boolean patternFound = false;
        // Tries header offsets 2 to 5 in order, stops at the first match and never reads past the
        // end of the array.
        while (startByte <= 5 && startByte + 3 < scanData.length) {
            if (((int) scanData[startByte + 2] & 0xff) == 0x02 && //Identifies an iBeacon
                    ((int) scanData[startByte + 3] & 0xff) == 0x15) { //Identifies correct data length
                patternFound = true;
                break;
            }else if (((int) scanData[startByte] & 0xff) == 0x2d && // other beacon format: placeholder beacon
                    ((int) scanData[startByte + 1] & 0xff) == 0x24 &&
                    ((int) scanData[startByte + 2] & 0xff) == 0xbf &&
                    ((int) scanData[startByte + 3] & 0xff) == 0x16 ) {
                iBeacon = new BeaconModel();
                iBeacon.setRssi(rssi);
                iBeacon.setMajor(0);
                iBeacon.setMinor(0);
                iBeacon.setUuid("00000000-0000-0000-0000-000000000000");
                iBeacon.setPower(-55);
                iBeacon.setDistance(getDistance(iBeacon.getPower(),rssi));
                return iBeacon;
            }else if (((int) scanData[startByte] & 0xff) == 0xad && // other beacon format: placeholder beacon
                    ((int) scanData[startByte + 1] & 0xff) == 0x77 &&
                    ((int) scanData[startByte + 2] & 0xff) == 0x00 &&
                    ((int) scanData[startByte + 3] & 0xff) == 0xc6 ) {
                iBeacon = new BeaconModel();
                iBeacon.setRssi(rssi);
                iBeacon.setMajor(0);
                iBeacon.setMinor(0);
                iBeacon.setUuid("00000000-0000-0000-0000-000000000000");
                iBeacon.setPower(-55);
                iBeacon.setDistance(getDistance(iBeacon.getPower(),rssi));
                return iBeacon;
            }
            startByte++;
        }
        // An iBeacon record must reach startByte + 24, which holds the signed power byte.
        if (!patternFound || scanData.length <= startByte + 24) {
            return null;
        }
        iBeacon = new BeaconModel();
        // Major and minor are big-endian 16-bit values: bytes 0x01 and 0x02 give 258.
        iBeacon.setMajor((scanData[startByte + 20] & 0xff) * 0x100 + (scanData[startByte + 21] & 0xff));
        iBeacon.setMinor((scanData[startByte + 22] & 0xff) * 0x100 + (scanData[startByte + 23] & 0xff));
        // The cast keeps the sign, so 0xC5 becomes -59.
        iBeacon.setPower((int) scanData[startByte + 24]);
        iBeacon.setRssi(rssi);
        iBeacon.setDistance(getDistance(iBeacon.getPower(),rssi));

        byte[] proximityUuidBytes = new byte[16];
        // The 16 bytes after the four header bytes form the UUID, written out in 8-4-4-4-12 hex
        // groups.
        System.arraycopy(scanData, startByte + 4, proximityUuidBytes, 0, 16);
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
        iBeacon.setUuid(sb.toString());

        // A null device leaves the MAC and name unset.
        if(device!=null) {
            iBeacon.setMac(device.getAddress());
            iBeacon.setName(device.getName());
        }
        return iBeacon;
    }

    /**
     * An rssi of 0 returns -1. Otherwise ratio = rssi / txPower; below 1 the ratio is raised to
     * the 10th power, and from 1 upward 0.89976 * ratio^7.7095 + 0.111 is used. With txPower -59,
     * rssi -50 gives a ratio of about 0.847 and a distance of about 0.19, while rssi -59 gives a
     * ratio of 1 and a distance of 1.01076.
     */
    private double getDistance(int txPower,int rssi){
        double distance ;
        if (rssi == 0) {
            distance = -1.0;
        }else{
            double ratio = rssi*1.0/txPower;
            if (ratio < 1.0) {
                distance = Math.pow(ratio,10);
            }else {
                double accuracy =  (0.89976) * Math.pow(ratio,7.7095) + 0.111;
                distance = accuracy;
            }
        }
        return distance;
    }

    public interface OnBeaconListener {
        void onState(Object owner,Boolean isStart);
        void onError(Object owner, String message);
        void onBeaconDone(Object owner, BeaconModel ibeacon);
    }

    /**
     * Held in a set, so adding the same listener twice registers it once.
     */
    public void addListener(OnBeaconListener listener) {
        if(listeners==null) listeners = new CopyOnWriteArraySet();
        listeners.add(listener);
    }

    public void removeListener(OnBeaconListener listener) {
        if(listeners!=null) listeners.remove(listener);
    }

    /**
     * The notify methods do nothing before the first addListener, and they call listeners on the
     * calling thread, which may be the timer thread, the scan callback thread or the caller of
     * startScan and stopScan.
     */
    public void notifyStateMessage(Boolean state) {
        if(listeners==null) return;
        Iterator iterator = listeners.iterator();
        while (iterator.hasNext()) {
            OnBeaconListener listener = (OnBeaconListener) iterator.next();
            listener.onState(this,state);
        }
    }

    public void notifyDataMessage(BeaconModel ibeacon) {
        if(listeners==null) return;
        Iterator iterator = listeners.iterator();
        while (iterator.hasNext()) {
            OnBeaconListener listener = (OnBeaconListener) iterator.next();
            listener.onBeaconDone(this,ibeacon);
        }
    }

    public void notifyErrorMessage(String message) {
        if(listeners==null) return;
        Iterator iterator = listeners.iterator();
        while (iterator.hasNext()) {
            OnBeaconListener listener = (OnBeaconListener) iterator.next();
            listener.onError(this,message);
        }
    }
}
