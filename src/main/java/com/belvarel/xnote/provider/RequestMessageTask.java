/*
 * Polls the server for messages: the constructor starts a Timer that fires after 100 ms and then
 * every 60 s. Each tick launches an AsyncTask that calls AppHandler.getMessages in the background
 * and passes any non-null result to the listener in onPostExecute. stopMessageTask cancels the
 * timer, but tasks already launched still run to completion.
 */
package com.belvarel.xnote.provider;

import android.os.AsyncTask;
import android.util.Log;

import com.belvarel.xnote.handler.AppHandler;
import com.belvarel.xnote.model.AppException;
import com.belvarel.xnote.model.MessageDetails;
import com.belvarel.xnote.model.RequestMessage;

import java.util.Timer;
import java.util.TimerTask;

public class RequestMessageTask {
	public interface RequestMessageListener {
		public void onNewMessages(MessageDetails content);
	}
	
	public RequestMessageListener mRequestListener;
	private Timer mTimer;
	
	public RequestMessageTask(RequestMessageListener listener) {
		mRequestListener = listener;
		mTimer = new Timer();
		
		mTimer.schedule(new MyTimerTask(), 100, 60000);
	}
	
	public void stopMessageTask() {
		mTimer.cancel();
	}
	
    private class MyTimerTask extends TimerTask {
        @Override
        public void run() {
        	RequestMessage request = new RequestMessage();
        	// Polling reads must not change the saved update time.
        	request.setSaveUpdateTime(false);
        	
        	// A new AsyncTask is created on each tick because an AsyncTask instance can only be
        	// executed once.
        	new RequestMessagesTask().execute(request );
        }
    }

	public class RequestMessagesTask extends AsyncTask<RequestMessage, String, MessageDetails> {
		@Override
		protected MessageDetails doInBackground(RequestMessage... params) {
			MessageDetails content = null;
			
			try {
				content = AppHandler.getInstance().getMessages(params[0]);
			} catch (AppException e) {
				e.printStackTrace();
			}
			
			return content;
		}

		@Override
		protected void onPostExecute(MessageDetails result) {
			// A failed fetch yields null, so that tick is silently skipped.
			if (result != null) {
				if (mRequestListener != null) {
					mRequestListener.onNewMessages(result);

					Log.d("XXX", "RequestMessagesTask  onPostExecute");
				}
			}
		}

		@Override
		protected void onPreExecute() {

		}	
	}
}
