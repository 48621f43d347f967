/*
 * Polls for new messages once a minute while message reminders are enabled, and keeps one on/off
 * status that listeners hear about only when it flips. A Timer task builds a request for a single
 * message and hands it to an AsyncTask. The background step fetches only while logged in, and the
 * result step filters the reply and updates the status. getInstance supplies the shared instance,
 * start and stop switch the timer, and clearMessageTask also drops every listener.
 */
package com.belvarel.xnote.handler;

import android.os.AsyncTask;

import com.belvarel.xnote.model.MessageDetails;
import com.belvarel.xnote.model.RequestMessage;
import com.belvarel.xnote.provider.BlackListFilter;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class MessageHandler {
	/**
	 * Created lazily by addListener; as a HashSet, adding the same listener twice keeps a single
	 * entry.
	 */
	private Collection listeners = null;
	private Timer mTimer;
	/**
	 * True after a poll whose filtered result held at least one message; getMessageStatus hides it
	 * and reports false when not logged in.
	 */
	private Boolean status = false;
	/**
	 * Stops repeated startMessageTask calls from scheduling a second polling task on the same
	 * timer.
	 */
	private Boolean isOpen = false;

	private static MessageHandler sInstance;

	public static MessageHandler getInstance() {
		if (sInstance == null)
			sInstance = new MessageHandler();
		return sInstance;
	}

	public void startMessageTask() { // 开启定时检测消息
		if (AppHandler.getInstance().getOpenMessageRemind()) {
			if (!isOpen) {
				if (mTimer == null) {
					mTimer = new Timer();
				}
				// The first check runs after 100 ms, then every 60000 ms (one minute).
				mTimer.schedule(new MessageTimerTask(), 100, 60000);
				isOpen = true;
			}
		}
	}

	public void stopMessageTask() { // 停止定时检测消息
		isOpen = false;
		if (mTimer != null) {
			// A cancelled Timer cannot schedule again, so it is dropped here and the next start
			// creates a new one.
			mTimer.cancel();
			mTimer = null;
		}
	}
	
	public void clearMessageTask(){
		isOpen = false;
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if(listeners != null)
			listeners.clear();
	}

	/**
	 * 获取消息状态
	 */
	public Boolean getMessageStatus() {
		if (AppHandler.getInstance().isLogin()) {
			return status;
		} else
			return false;
	}

	/**
	 * 关闭消息状态
	 */
	public void closeMessageStatus() {
		status = false;
		// Listeners receive a null arg with state false.
		notifyListeners(null, status);
	}

	/**
	 * 重置消息状态
	 */
	public void resetStatus() {
		// Unlike closeMessageStatus, this changes the flag without notifying listeners.
		status = false;
	}
	
	// add or remove listener....................
	public void addListener(OnMessageListener listener) {
		if (listeners == null)
			listeners = new HashSet();
		listeners.add(listener);
	}

	public void removeListener(OnMessageListener listener) {
		if (listeners != null)
			listeners.remove(listener);
	}

	public void notifyListeners(Object arg, Boolean state) {
		if (listeners != null) {
			OnMessageListener listener;
			for (Iterator iter = listeners.iterator(); iter.hasNext();) {
				listener = (OnMessageListener) iter.next();
				listener.onNewMessages(this, arg, state);
			}
		}
	}

	private class MessageTimerTask extends TimerTask {
		@Override
		public void run() {
			RequestMessage mRequestMessage = new RequestMessage();
			mRequestMessage.setCount(1); // 这里只要检查一条Msg
			mRequestMessage.setSaveUpdateTime(false);
			new RequestMessagesTask().execute(new RequestMessage[] { mRequestMessage });
		}

	}

	private class RequestMessagesTask extends AsyncTask<RequestMessage, String, MessageDetails> {
		protected void onPreExecute() {

		}

		@Override
		protected MessageDetails doInBackground(RequestMessage... params) {
			MessageDetails mMessageDetails = null;
			try {
				// Any exception is swallowed and null is returned, so onPostExecute does nothing
				// and the status stays as it was.
				if (AppHandler.getInstance().isLogin())
					mMessageDetails = AppHandler.getInstance().getMessages(params[0]);
			} catch (Exception e) {
			}
			return mMessageDetails;
		}

		protected void onPostExecute(MessageDetails result) {
			if (result != null){
				if(AppHandler.getInstance().isLogin()){
					// len is the count left after the blacklist filter. If 3 remain and status was
					// false, listeners get (3, true) and status becomes true; a later poll that
					// again finds 3 notifies nobody.
					int len = BlackListFilter.MessageFilter(result, false, true).size();
					if (len > 0) { // 有新的消息
						if (status == false) { // 消息状态变更才通知
							notifyListeners(len, true);
						}
						status = true;
					} else {
						if (status == true) { // 消息状态变更才通知
							notifyListeners(len, false);
						}
						status = false;
					}
				}
			}
		}

	}

	/**
	 * 消息监听器
	 */
	public interface OnMessageListener {
		public abstract void onNewMessages(Object sender, Object arg, Boolean status);
	}
}
