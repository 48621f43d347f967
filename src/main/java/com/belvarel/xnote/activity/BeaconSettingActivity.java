/*
 * Shows a beacon's name and bound location, taken from the serializable "beacon" intent extra, and
 * lets the user open screens to rename it or bind it to a location. Those screens return an edited
 * beacon to onActivityResult, which passes it to requestBeaconUpdate. A worker thread sends the
 * beacon through AppHandler and posts a message to mHandler, with what set to one of the WHAT_
 * constants. On the main thread, mHandler replaces mBeaconModel with the server's copy, redraws
 * both labels, shows a toast and calls refreshBeacon. mBeaconModel is the state shared by the
 * click handlers, the result handler and the message handler.
 */
package com.belvarel.xnote.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.base.ActivityBase;
import com.belvarel.xnote.handler.AppHandler;
import com.belvarel.xnote.model.AppException;
import com.belvarel.xnote.model.BeaconModel;
import com.belvarel.xnote.model.RequestBeacon;
import com.belvarel.xnote.provider.Utils;

public class BeaconSettingActivity extends ActivityBase
{
	/**
	 * The beacon now on screen. It is read from the intent in init, replaced by the server's copy
	 * in mHandler, and sent as the "beacon" extra to both child screens.
	 */
	private BeaconModel mBeaconModel;
	private LinearLayout mBeaconNameLayout;
	private LinearLayout mLocationBindLayout;
	private LinearLayout mIDsetLayout;
	private TextView mBeaconName ;
	private TextView mLocationName;

	/**
	 * Request codes for startActivityForResult; onActivityResult chooses its branch by these.
	 */
	private final int REQUEST_LOCATION_BIND = 1;
	private final int REQUEST_CHANGE_BEACON_NAME = 2;
	/**
	 * Message.what values posted by the worker thread in requestBeaconUpdate; FAILED and ERROR end
	 * in the same toast.
	 */
	private final int WHAT_BEACON_UPDATE = 1;
	private final int WHAT_BEACON_UPDATE_FAILED = 2;
	private final int WHAT_BEACON_UPDATE_ERROR = 3;
	
	@Override
	protected void init()
	{
		setContentView(R.layout.activity_beacon_setting_layout);
		super.init();

		// The extra must be read before setViews, which reads mBeaconModel directly.
		getBeacon();
		
		if(mBeaconModel ==null)
		{
			this.finish();
			return;
		}
		setHeader();

		setViews();
	}

	private void setHeader()
	{
		mFirstHeader.setVisibility(View.VISIBLE);
		mFirstTvTitle.setVisibility(View.VISIBLE);
		mFirstTvTitle.setText(R.string.beacon_setting_tittle_str);

		mFirstLlytBack.setVisibility(View.VISIBLE);
		mFirstTvBack.setText(R.string.common_header_btn_back_str);
	}

	/**
	 * Reads the beacon passed in the starting intent.
	 */
	private void getBeacon()
	{
		mBeaconModel = (BeaconModel) this.getIntent().getSerializableExtra("beacon");
	}
	
	private void setViews()
	{
		mBeaconNameLayout = (LinearLayout)findViewById(R.id.beacon_setting_name_layout);
		mLocationBindLayout = (LinearLayout)findViewById(R.id.beacon_setting_location_bind_layout);
		mIDsetLayout = (LinearLayout)findViewById(R.id.beacon_setting_id_layout);
		
		mBeaconName = (TextView)this.findViewById(R.id.beacon_setting_name_tv);
		mLocationName = (TextView)this.findViewById(R.id.beacon_setting_location_tv);
		
		// A null or empty name falls back to a tip string, so the label is never blank; mHandler
		// repeats the same rule after an update.
		if(mBeaconModel.getName()!=null && !mBeaconModel.getName().equals(""))
		{
			mBeaconName.setText(mBeaconModel.getName());
		}
		else
		{
			mBeaconName.setText(R.string.beacon_setting_name_tip_str);
		}
		
		// Each link is checked in turn, so a beacon with no address, or an address with a null or
		// empty name, shows the location tip instead.
		if(mBeaconModel.getAddress()!=null 
				&& mBeaconModel.getAddress().getName()!=null
				&& !mBeaconModel.getAddress().getName().equals(""))
		{
			mLocationName.setText(mBeaconModel.getAddress().getName());
		}
		else
		{
			mLocationName.setText(R.string.beacon_setting_location_tip_str);
		}
		
		
		mBeaconNameLayout.setOnClickListener(mOnClickListener);
		mLocationBindLayout.setOnClickListener(mOnClickListener);
		mIDsetLayout.setOnClickListener(mOnClickListener);
	}

	private void refreshBeacon()
	{
		// Builds one message carrying the current beacon, with arg1 set to 1, and passes that same
		// Message object to AppHandler.enableUpdate three times, with the values 5, 6 and 10.
		Message msg = new Message();
		msg.arg1 = 1;
		msg.obj = mBeaconModel;
		AppHandler.getInstance().enableUpdate(msg, 5);
		AppHandler.getInstance().enableUpdate(msg, 6);
		AppHandler.getInstance().enableUpdate(msg, 10);

	}
	
	/**
	 * Created as a field initializer, so it is bound to the main thread's looper and handleMessage
	 * may touch views.
	 */
	private android.os.Handler mHandler = new android.os.Handler()
	{
		
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case WHAT_BEACON_UPDATE:
				{
					// The worker thread only sends WHAT_BEACON_UPDATE with a non-null BeaconModel
					// in obj, so this cast and the reads below see a real beacon.
					mBeaconModel = (BeaconModel) msg.obj;
					
					if(mBeaconModel.getName()!=null && !mBeaconModel.getName().equals(""))
					{
						mBeaconName.setText(mBeaconModel.getName());
					}
					else
					{
						mBeaconName.setText(R.string.beacon_setting_name_tip_str);
					}
					
					if(mBeaconModel.getAddress()!=null 
							&& mBeaconModel.getAddress().getName()!=null
							&& !mBeaconModel.getAddress().getName().equals(""))
					{
						mLocationName.setText(mBeaconModel.getAddress().getName());
					}
					else
					{
						mLocationName.setText(R.string.beacon_setting_location_tip_str);
					}
					
					showToast(getResources().getString(R.string.beacon_setting_update_success_tip));
					// Runs only on success, after the labels have been redrawn from the new copy.
					refreshBeacon();
					
					break;
				}
				case WHAT_BEACON_UPDATE_FAILED:
				case WHAT_BEACON_UPDATE_ERROR:
				{
					showToast(getResources().getString(R.string.beacon_setting_update_failed_tip));
					break;
				}
				default:
					break;
			}
		}
	};
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// Ignores rapid repeat taps, so one tap cannot start the same child screen twice.
			if (!Utils.isFastDoubleClick())
			{
				switch (v.getId())
				{
					case R.id.beacon_setting_name_layout:
					{
						Intent intentChangeName = new Intent();
						intentChangeName.setClass(BeaconSettingActivity.this, ChangeProfileActivity.class);
						// The child screen gets the current beacon under the same "beacon" key
						// that onActivityResult reads back.
						intentChangeName.putExtra("beacon", mBeaconModel);
						intentChangeName.putExtra("isChangeBeaconName", true);
						startActivityForResult(intentChangeName, REQUEST_CHANGE_BEACON_NAME);
						break ;
					}
					case R.id.beacon_setting_location_bind_layout:
					{
						Intent intentLocationBind = new Intent();
						intentLocationBind.setClass(BeaconSettingActivity.this, LocationBindActivity.class);
						intentLocationBind.putExtra("beacon", mBeaconModel);
						startActivityForResult(intentLocationBind, REQUEST_LOCATION_BIND);
						break ;
					}
					default:
						break;
				}
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, 
			int resultCode, Intent data) 
	{
		switch (requestCode) 
		{
			case REQUEST_LOCATION_BIND: 
			{
				// Only a RESULT_OK result carries data; a cancelled child screen leaves the beacon
				// alone and sends no request.
				if (resultCode ==RESULT_OK) 
				{
					BeaconModel beacon = (BeaconModel)data.getSerializableExtra("beacon");
					requestBeaconUpdate(beacon);
				}
				break;
			}
			case REQUEST_CHANGE_BEACON_NAME:
			{
				if (resultCode ==RESULT_OK) 
				{
					BeaconModel beacon = (BeaconModel)data.getSerializableExtra("beacon");
					requestBeaconUpdate(beacon);
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Sends the changed beacon to the server on a background thread.
	 * @param beacon
	 */
	private void requestBeaconUpdate(BeaconModel beacon)
	{
		// The early return needs both a failed checkNetwork() and a non-null beacon; every other
		// combination goes on to build and send the request.
		if(!checkNetwork()&& beacon != null)
		{
			return ;
		}
		final RequestBeacon requestBeacon = new RequestBeacon();
		requestBeacon.setBeacon(beacon);
		new Thread()
		{

			@Override
			public void run()
			{
				// A fresh Message is built for each run, and exactly one is sent whatever the
				// outcome.
				Message msg = new Message();
				try
				{
					BeaconModel updateBeacon = AppHandler.getInstance().updateBeacon(requestBeacon);
					// A null result maps to WHAT_BEACON_UPDATE_ERROR, an AppException maps to
					// FAILED, and any other exception maps to ERROR.
					if(updateBeacon!=null)
					{
						msg.what = WHAT_BEACON_UPDATE;
						msg.obj = updateBeacon;
					}
					else
					{
						msg.what = WHAT_BEACON_UPDATE_ERROR;
					}
					
				}
				catch(AppException e)
				{
					e.printStackTrace();
					msg.what = WHAT_BEACON_UPDATE_FAILED;
					msg.obj = e;
				}
				catch (Exception e)
				{
					e.printStackTrace();
					msg.what = WHAT_BEACON_UPDATE_ERROR;
					msg.obj = e;
				}
				
				// Hands the result to the main thread, because views must not be touched from this
				// worker thread.
				mHandler.sendMessage(msg);
			}

			
		}.start();
	}
}
