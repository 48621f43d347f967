/*
 * Runs a timed sign-in cycle on its own looper thread. Beacon scan callbacks are posted to that
 * thread and collected in a cache. Delayed messages alternate between 7 s and 10 s waits, and any
 * step that finds cached beacons hands the one with the strongest signal to the listener through
 * onSign. The first round after a start uses the FIRST codes and passes isFirst as true. No step
 * reschedules after onSign, so the cycle goes on only through ContinueAutoSign or a new start.
 * Steps that fall outside the hours allowed by checkTime schedule nothing and call
 * AppHandler.enableReload instead.
 */
package com.belvarel.xnote.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.belvarel.xnote.model.BeaconModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AutoSignHandler {
    /**
     * Message codes for LooperHandler: codes 0 to 2 carry scan callbacks, and codes 3 to 6 are the
     * delayed timer steps, each of which either signs or schedules the next code.
     */
    private final int WHAT_BEACON_SCAN_STATE = 0;
    private final int WHAT_BEACON_SCAN_DONE = 1;
    private final int WHAT_BEACON_SCAN_ERROR = 2;
    private final int WHAT_FIRST_SHORT_SIGN = 3;
    private final int WHAT_FIRST_LONG_SIGN = 4;
    private final int WHAT_SHORT_SIGN = 5;
    private final int WHAT_LONG_SIGN = 6;

    /**
     * Delays in milliseconds: 7000 for the short wait and 10000 for the long one.
     */
    private final int SHORT_SIGN_TIME = 7*1000;
    private final int Long_SIGN_TIME = 10*1000;

    private static AutoSignHandler sInstance;
    /**
     * Set by startAutoSign, cleared by closeAutoSign and reported by getStatus.
     */
    private boolean isRunning = false;
    /**
     * Created on the looper thread in LooperThread.run and set to null by closeAutoSign; scan
     * callbacks are dropped while it is null.
     */
    private LooperHandler mHandler;
    private OnAutoSignListener mOnAutoSignListener;
    /**
     * Accepted beacons in arrival order, with duplicates kept; the list is created on the first
     * add and emptied only by ContinueAutoSign.
     */
    private List<BeaconModel> beaconCache;

    public static AutoSignHandler getInstance() {
        if(sInstance==null) {
            sInstance = new AutoSignHandler();
        }
        return sInstance;
    }

    public boolean getStatus(){
        return isRunning;
    }

    public void setAutoSignListener(OnAutoSignListener listener){
        mOnAutoSignListener = listener;
    }

    /**
     * When already running, only the scan watch is restarted and the existing looper thread is
     * kept. Otherwise any old looper is quit, so the listener sees onStop before onStart, and a
     * new thread is started that creates mHandler and queues the first 7 s step. Scan callbacks
     * that arrive before that thread has set mHandler are dropped.
     */
    public void startAutoSign(){
        if(isRunning) {
            AppHandler.getInstance().stopScanWatch(mOnBeaconListener,false);
        }else{
            closeAutoSign();
            new LooperThread().start();
        }
        startBeaconWatcher();
        isRunning = true;
        if(mOnAutoSignListener!=null){
            mOnAutoSignListener.onStart(this);
        }
    }

    /**
     * Registers the shared scan listener with AppHandler and requests a reload with arg1 set to 8.
     */
    private void startBeaconWatcher(){
        AppHandler.getInstance().startScanWatch(mOnBeaconListener,true);
        Message message = new Message();
        message.arg1 = 8;
        AppHandler.getInstance().enableReload(message,13);
    }

    /**
     * Clears the cache so that only beacons seen from now on count, then schedules WHAT_SHORT_SIGN
     * after 7 s; does nothing while no looper exists.
     */
    public  void ContinueAutoSign(){
        if(beaconCache!=null){
            beaconCache.clear();
        }
        if(mHandler!=null){
            sendHandlerMessage(WHAT_SHORT_SIGN,SHORT_SIGN_TIME);
        }
    }

    public void stopAutoSign(){
        AppHandler.getInstance().stopScanWatch(mOnBeaconListener,false);
        AppHandler.getInstance().stopScan();
        Log.e("autosign","tag4");
        closeAutoSign();
    }

    /**
     * Quitting the looper discards its pending delayed steps and lets LooperThread.run return. It
     * is also reached from LooperHandler on the looper thread itself when the scan stops or fails.
     * The listener gets onStop even when nothing was running.
     */
    public void closeAutoSign(){
        if(mHandler!=null){
            mHandler.getLooper().quit();
            mHandler = null;
        }
        isRunning = false;
        if(mOnAutoSignListener!=null){
            mOnAutoSignListener.onStop(this);
        }
    }

    /**
     * Only beacons that AppHandler.isCanSign accepts enter the cache; this runs on the looper
     * thread through WHAT_BEACON_SCAN_DONE.
     */
    private void addBeacon(BeaconModel beacon){
        if(AppHandler.getInstance().isCanSign(beacon)) {
            if (beaconCache == null) {
                beaconCache = new ArrayList<BeaconModel>();
            }
            Log.e("testsend","add beacon:major:"+beacon.getMajor()+"minor:"+beacon.getMinor()+"mac:"+beacon.getMac());
            beaconCache.add(beacon);
        }
    }

    /**
     * Turns each scan callback into a message for the looper thread, so that cache updates and
     * closing happen there.
     */
    BeaconHelper.OnBeaconListener mOnBeaconListener = new BeaconHelper.OnBeaconListener() {
        @Override
        public void onState(Object owner, Boolean isStart) {
            if(mHandler!=null) {
                Message msg = new Message();
                msg.what = WHAT_BEACON_SCAN_STATE;
                msg.obj = isStart;
                mHandler.sendMessage(msg);
            }
        }

        @Override
        public void onError(Object owner, String message) {
            if(mHandler!=null) {
                Message msg = new Message();
                msg.what = WHAT_BEACON_SCAN_ERROR;
                msg.obj = message;
                mHandler.sendMessage(msg);
            }
        }

        @Override
        public void onBeaconDone(Object owner, final BeaconModel ibeacon) {
            if(mHandler==null) return;
            Message msg = new Message();
            msg.what = WHAT_BEACON_SCAN_DONE;
            msg.obj = ibeacon;
            mHandler.sendMessage(msg);
        }

    };

    private class LooperThread extends Thread{
        public void run(){
            // prepare must come before the handler is created on this thread, and loop blocks
            // until closeAutoSign quits the looper; the first step is queued before loop and runs
            // once looping starts.
            Looper.prepare();
            mHandler = new LooperHandler(Looper.myLooper());
            sendFirstShortSign();
            Looper.loop();
        }
    }

    /**
     * True for hours 9 through 22: 22:59 gives 22 and passes, 23:00 gives 23 and fails, and 08:59
     * gives 8 and fails.
     */
    private boolean checkTime(){
        int time = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return time>=9&&time<23;
    }

    /**
     * Outside those hours nothing is scheduled, so the cycle halts here and a reload with arg1 set
     * to 6 is requested instead; callers check that mHandler is not null.
     */
    private void sendHandlerMessage(int what, int delay){
        if(checkTime()){
            mHandler.sendEmptyMessageDelayed(what,delay);
        }else{
            Message message = new Message();
            message.arg1 = 6;
            AppHandler.getInstance().enableReload(message,13);
        }
    }

    private void sendFirstShortSign(){
        if(mHandler!=null){
            Log.e("autosign","sendFirstShortSign");
            sendHandlerMessage(WHAT_FIRST_SHORT_SIGN,SHORT_SIGN_TIME);
        }
    }

    /**
     * Runs 7 s after start: it signs with isFirst true if any beacon is cached, and otherwise
     * waits another 10 s for WHAT_FIRST_LONG_SIGN.
     */
    private void sendFirstLongSign(){
        if(beaconCache!=null&&beaconCache.size()>0){
            Log.e("autosign","sendFirstLongSign   message");
            sendSignMessage(true);
        }else if(mHandler!=null){
            Log.e("autosign","sendFirstLongSign");
            sendHandlerMessage(WHAT_FIRST_LONG_SIGN,Long_SIGN_TIME);
        }
    }

    /**
     * Handles WHAT_LONG_SIGN: it signs if beacons are cached and otherwise returns to the 7 s
     * wait, so empty rounds keep alternating 7 s and 10 s waits.
     */
    private void sendShortSign(){
        if(beaconCache!=null&&beaconCache.size()>0){
            Log.e("autosign","sendShortSign  message");
            sendSignMessage(false);
        }else if(mHandler!=null){
            Log.e("autosign","sendShortSign");
            sendHandlerMessage(WHAT_SHORT_SIGN,SHORT_SIGN_TIME);
        }
    }

    /**
     * Handles WHAT_SHORT_SIGN: it signs if beacons are cached and otherwise waits 10 s for
     * WHAT_LONG_SIGN.
     */
    private void sendLongSign(){
        if(beaconCache!=null&&beaconCache.size()>0){
            Log.e("autosign","sendLongSign message");
            sendSignMessage(false);
        }else if(mHandler!=null){
            Log.e("autosign","sendLongSign");
            sendHandlerMessage(WHAT_LONG_SIGN,Long_SIGN_TIME);
        }
    }

    /**
     * Last step of the first round, about 17 s after start: with no beacon cached it schedules
     * nothing more and requests a reload with arg1 set to 4.
     */
    private void sendFirstLongMessage(){
        if(beaconCache!=null&&beaconCache.size()>0){
            Log.e("autosign","sendFirstLongMessage message");
            sendSignMessage(true);
        }else {
            Log.e("autosign","sendFirstLongMessage");
            Message message = new Message();
            message.arg1 = 4;
            AppHandler.getInstance().enableReload(message, 13);
        }
    }

    /**
     * Callers guarantee a non-empty cache. The highest rssi wins, and a tie keeps the earlier
     * entry because the comparison is strict, so rssi values -70, -60 and -60 pick index 1. The
     * cache is not cleared here. The hours check runs again, so a step queued before 23:00 that
     * runs after it does not sign.
     */
    private void sendSignMessage(boolean isFirst){
        Log.e("testsend","begin");
        if(checkTime()){
            // pick the cached beacon with the strongest signal
            int index = 0;
            int curRssi = beaconCache.get(index).getRssi();
            for(int i=0;i<beaconCache.size();i++){
                int tempRssi = beaconCache.get(i).getRssi();
                if(tempRssi>curRssi){
                    index = i;
                    curRssi = tempRssi;
                }
            }
            if(mOnAutoSignListener!=null) {
                Log.e("testsend","send:major:"+beaconCache.get(index).getMajor()+"minor:"+beaconCache.get(index).getMinor()+"mac:"+beaconCache.get(index).getMac());
                mOnAutoSignListener.onSign(this, beaconCache.get(index), isFirst);
            }
        }else{
            Message message = new Message();
            message.arg1 = 6;
            AppHandler.getInstance().enableReload(message,13);
        }
    }

    public interface OnAutoSignListener{
        void onStart(Object owner);
        /**
         * isFirst arrives as a Boolean passed from sendSignMessage.
         */
        void onSign(Object owner, BeaconModel beacon, Object isFirst);
        void onStop(Object owner);
        void onError(Object owner, String message);
    }

    private class LooperHandler extends Handler{
        private LooperHandler(Looper looper){
            super(looper);
        }
        /**
         * A stopped scan or a scan error closes the whole cycle, and each timer code calls the
         * step that uses the opposite wait length.
         */
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            switch(msg.what){
                case WHAT_BEACON_SCAN_STATE:
                    Boolean isStart = (Boolean) msg.obj;
                    if(!isStart){
                        Log.e("autosign","tag3");
                        closeAutoSign();
                    }
                    break;
                case WHAT_BEACON_SCAN_DONE:
                    addBeacon((BeaconModel) msg.obj);
                    break;
                case WHAT_BEACON_SCAN_ERROR:
                    Log.e("autosign","tag5");
                    closeAutoSign();
                    break;
                case WHAT_FIRST_SHORT_SIGN:
                    sendFirstLongSign();
                    break;
                case WHAT_FIRST_LONG_SIGN:
                    sendFirstLongMessage();
                    break;
                case WHAT_SHORT_SIGN:
                    sendLongSign();
                    break;
                case WHAT_LONG_SIGN:
                    sendShortSign();
                    break;
                default:break;
            }
        }
    }
}
