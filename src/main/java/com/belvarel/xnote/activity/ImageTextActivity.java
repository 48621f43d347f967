/*
 * Shows a list of image-text entries loaded in the background, and lets the user open one or go on
 * to add another. init wires the views, registers with the shared AppHandler for update events,
 * reads pubNumber from the launching intent, builds an adapter over a list this activity owns, and
 * then starts a load. searchImageTexts runs on a new thread and packs the result or failure into a
 * Message. mHandler applies that message on the main thread, refreshing the list and the flipper
 * that switches between the list page and an empty page. An update event with id 1 and a true
 * argument starts a reload.
 */
package com.belvarel.xnote.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.belvarel.xnote.R;
import com.belvarel.xnote.adapter.WeixinImageTextAdapter;
import com.belvarel.xnote.base.ActivityBase;
import com.belvarel.xnote.handler.AppHandler;
import com.belvarel.xnote.model.AppException;
import com.belvarel.xnote.model.BaseNote;
import com.belvarel.xnote.model.ImageTextModel;

import java.util.ArrayList;
import java.util.List;

public class ImageTextActivity extends ActivityBase {

	
	/**
	 * Read from the intent extras in getIntentData and passed on unchanged when the add button
	 * opens the select screen.
	 */
	private int pubNumber;
	private ImageButton btnAdd;
	private ListView imageTextView;
	private List<ImageTextModel> imageTextList;
	private WeixinImageTextAdapter adapter;
	private ViewFlipper mFlipper;
	
	/**
	 * Codes carried in Message.what from searchImageTexts to mHandler; each one selects a branch
	 * in handleMessage.
	 */
	private final int WHAT_LOAD = 1;
	private final int WHAT_LOAD_EMPTY = 2;
	private final int WHAT_LOAD_FAILED = 3;
	private final int WHAT_LOAD_ERROR = 4;
	
	public ImageTextActivity(){
		
	}
	@Override
	protected void onDestroy() {
		// Balances the addListener call in init, so the shared AppHandler stops calling back into
		// this activity once it is destroyed.
		AppHandler.getInstance().removeListener(mUpdateListener);
		super.onDestroy();
	}
	@Override
	protected void init() {
		// The content view must be set first so the findViewById calls below resolve against this
		// layout.
		setContentView(R.layout.activity_image_text_layout);
		super.init();
		setHeader();
		
		imageTextView = (ListView)findViewById(R.id.image_text_waterfall);
		btnAdd = (ImageButton)findViewById(R.id.image_text_btn_add);
		mFlipper = (ViewFlipper)findViewById(R.id.image_text_vf_flipper);
		btnAdd.setOnClickListener(mOnClickListener);
		AppHandler.getInstance().addListener(mUpdateListener);
		getIntentData();
		// setView has to run before loadData, because mHandler later refills the list and notifies
		// the adapter that setView creates.
		setView();
		loadData();
	}
	private void getIntentData(){
		pubNumber = getIntent().getExtras().getInt("pubNumber");
	}
	private void setHeader(){
		mFirstHeader.setVisibility(View.VISIBLE);
		mFirstTvTitle.setVisibility(View.VISIBLE);
		mFirstTvTitle.setText(R.string.image_text_title_str);
		mFirstLlytBack.setVisibility(View.VISIBLE);
		mFirstTvBack.setText(R.string.common_header_btn_back_str);
	}
	
	private void setView(){
		// The adapter keeps this list instance, so later loads clear and refill it rather than
		// replace it.
		this.imageTextList = new ArrayList<ImageTextModel>();
		this.adapter = new WeixinImageTextAdapter(this,imageTextList,R.layout.waterfall_weixin_single_layout,R.layout.waterfall_weixin_muti_layout);
		this.adapter.setOnBrowseListener(mOnBrowseListener);
		View headerView = LayoutInflater.from(this).inflate(R.layout.weixin_muti_list_header_layout, null, false);
		this.imageTextView.addHeaderView(headerView, null, false);
		this.imageTextView.setAdapter(this.adapter);
		// The list is still empty here, so the flipper starts on child 1 until data arrives.
		updateView();
	}
	
	private void loadData(){
		// With no network, no thread is started and the view keeps its current flipper page.
		if(checkNetwork()){
			new Thread(){

				@Override
				public void run() {
					mHandler.sendMessage(searchImageTexts());
				}
			}.start();
		}
	}
	/**
	 * Runs on the worker thread. A non-empty list gives WHAT_LOAD with the list in obj, and null
	 * or empty gives WHAT_LOAD_EMPTY. An AppException gives WHAT_LOAD_FAILED, and any other
	 * exception gives WHAT_LOAD_ERROR, each with the exception in obj.
	 */
	private Message searchImageTexts(){
		Message msg = new Message();
		try {
			List<ImageTextModel> imageTexts = AppHandler.getInstance().getImageTextList();
			if(imageTexts!= null && imageTexts.size()>0){
				msg.what = WHAT_LOAD;
				msg.obj = imageTexts;
			}else{
				msg.what = WHAT_LOAD_EMPTY;
			}
		} catch (AppException e) {
			e.printStackTrace();
			msg.what = WHAT_LOAD_FAILED;
			msg.obj = e;
		}catch (Exception e) {
			e.printStackTrace();
			msg.what = WHAT_LOAD_ERROR;
			msg.obj = e;
		}
		return msg;
	}
	
	private void addImageTextToView(List<ImageTextModel> imageTexts){
		this.imageTextList.clear();
		this.imageTextList.addAll(imageTexts);
		this.adapter.notifyDataSetChanged();
		updateView();
	}
	
	private void updateView(){
		// Size 3 after a load shows child 0, the list; size 0 shows child 1.
		if(this.imageTextList.size()>0){
			mFlipper.setDisplayedChild(0);
		}else{
			mFlipper.setDisplayedChild(1);
		}
	}
	
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case WHAT_LOAD:
				addImageTextToView((List<ImageTextModel>)msg.obj);
				break;
			case WHAT_LOAD_EMPTY:
				updateView();
				break;
			case WHAT_LOAD_FAILED:
				updateView();
				showToast(getResources().getString(R.string.image_text_list_failed_tip), Toast.LENGTH_SHORT);
				break;
			case WHAT_LOAD_ERROR:
				updateView();
				showToast(getResources().getString(R.string.image_text_list_error_tip), Toast.LENGTH_SHORT);
				break;
			}
		}
	};
	
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("pubNumber", pubNumber);
			intent.setClass(ImageTextActivity.this, ImageTextSelectActivity.class);
			startActivity(intent);
		}
	};
	
	private AppHandler.UpdateListener mUpdateListener = new AppHandler.UpdateListener() {

		@Override
		public void onUpdate(Object arg, int id) {
			// The Boolean cast is only evaluated when id is 1, because of the short-circuit; other
			// ids, or a false argument, are ignored.
			if(id == 1 &&(Boolean)arg){
				loadData();
			}
		}
		public void onReLoad(Object arg, int id){
			
		}
	};
	
	WeixinImageTextAdapter.OnBrowseListener mOnBrowseListener = new WeixinImageTextAdapter.OnBrowseListener() {
		
		@Override
		public void onBrowse(Object owner, Object arg, int position) {
			BaseNote note = (BaseNote)arg;
			Intent intentBrowse = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("note", note);
			intentBrowse.putExtras(bundle);
			// Type 1 opens the magazine browser; type 0 and every other type open
			// NormalBrowseActivity.
			if(note.getType()==0){
				intentBrowse.setClass(ImageTextActivity.this, NormalBrowseActivity.class);
				startActivity(intentBrowse);
			}else if(note.getType()==1){
				intentBrowse.setClass(ImageTextActivity.this, MagazineBrowseActivity.class);
				startActivity(intentBrowse);
			}else{
				intentBrowse.setClass(ImageTextActivity.this, NormalBrowseActivity.class);
				startActivity(intentBrowse);
			}
		}
	};
}
