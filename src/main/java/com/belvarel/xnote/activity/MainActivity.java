/*
 * Shows two swipeable waterfall feeds of notes, tab 0 ("chosen") and tab 1 ("lasted"), beneath a
 * header that reflects the logged-in user. Tab taps, page swipes, resume and AppHandler callbacks
 * all lead to handleLoad, which starts a refresh or a load-more on the current tab's list view.
 * The views report those actions through onRefresh and onLoadMore, which call loadData. loadData
 * fetches on a worker thread, from the local cache or the network, and drops notes by shielded
 * authors. Results return as Messages to mHandler on the UI thread, which applies them to that
 * tab's adapter and stops the spinner. init registers listeners on the shared AppHandler
 * singleton, and onDestroy removes the update listener.
 */
package com.belvarel.xnote.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvarel.xnote.R;
import com.belvarel.xnote.adapter.WaterfallMainAdapter;
import com.belvarel.xnote.base.ActivityBase;
import com.belvarel.xnote.handler.AppHandler;
import com.belvarel.xnote.handler.AppHandler.LoginListener;
import com.belvarel.xnote.model.AppException;
import com.belvarel.xnote.model.BaseNote;
import com.belvarel.xnote.model.NoteSummary;
import com.belvarel.xnote.model.RequestSummaryDetails;
import com.belvarel.xnote.model.ResponseActivityUrl;
import com.belvarel.xnote.model.UserModel;
import com.belvarel.xnote.provider.NetworkHelper;
import com.belvarel.xnote.provider.Utils;
import com.belvarel.xnote.view.WaterfallListView;
import com.belvarel.xnote.view.WaterfallListView.IWaterfallListViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the listener of both waterfall views. Because onRefresh and onLoadMore take no
 * arguments, curIndex, not the view that fired, decides which tab a load is for.
 */
public class MainActivity extends ActivityBase implements IWaterfallListViewListener{

    /**
     * One header per child of tab_header_llyt, indexed like the pager pages; the selected header
     * is disabled and the rest are enabled.
     */
    private LinearLayout[] tabHeaders;    
    private ViewPager mTabPager;
    private TextView mTvChosen;
    private TextView mTvLasted;
    private LinearLayout mLlytChosen;
    private LinearLayout mLlytLasted;
        
    private WaterfallListView mChoosenView;
    private WaterfallListView mLastedView;
   
    private List<BaseNote> choosenList;
    private List<BaseNote> lastedList;
        
    private WaterfallMainAdapter mChoosenAdapter;
    private WaterfallMainAdapter mLastedAdapter;
        
    /**
     * tabCount bounds the indexes that setCurPoint accepts. curIndex is the selected tab, 0 for
     * chosen and any other value for lasted, and every load and stop routine branches on it.
     */
    private int tabCount;
    private int curIndex;
    
    /**
     * what codes for the Messages that workers post to mHandler; for the load codes, arg1 carries
     * opt (1 refresh, 2 load more) and arg2 the tab index.
     */
    private final int WHAT_LOAD = 1;
    private final int WHAT_EMPTY = 2;
    private final int WHAT_FAILED = 3;
    private final int WHAT_ERROR = 4;
    
    /**
     * Posted by requestActivityUrl; mHandler has no case for these, so they reach its default
     * branch and change nothing.
     */
    private final int WHAT_ACTIVITY_SUCCESS = 5;
    private final int WHAT_ACTIVITY_FAILED = 6;
    private final int WHAT_RELOGIN = 7;
    private final int WHAT_UPDATE_HEADER = 8;
    /**
     * Page length for both refresh and load more requests.
     */
    private int pageSize = 10;
    
    /**
     * Set by onReLoad for id 2 and consumed by the next onResume, which defers the reload until
     * then.
     */
    private Boolean isReload = false;
  
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
      
        // The back key is not passed to super, so Activity's default back handling does not run
        // from this method; returning false reports the key as unhandled.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            return false;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }
    
    @Override
    protected void onResume() {
        
        super.onResume();
        
        if(isReload){
            // The flag is cleared before loading, so a single request produces only one reload.
            isReload = false;
            handleLoad();
        }
        
        updateHeaderView();
        
        Message msg = new Message();
        msg.arg1 = 0;
        msg.arg2 = 1;
        AppHandler.getInstance().enableUpdate(msg, 13);
    }
    
    @Override
    protected void onDestroy() {
      
        // Unregisters the listener that init added, so the AppHandler singleton no longer calls
        // into this destroyed activity.
        AppHandler.getInstance().removeListener(mUpdateListener);
        
        super.onDestroy();
    }
    
    /**
     * Created on the UI thread during construction, so handleMessage runs there and may update
     * views for results posted from worker threads.
     */
    Handler mHandler = new Handler() {
       
        @Override
        public void handleMessage(Message msg) {
            
            super.handleMessage(msg);
            switch (msg.what) {
            
            case WHAT_LOAD:
            {   
                // addNoteToView applies the notes and then stops the spinner itself, so this case
                // does not call stopLoad.
                addNoteToView((List<BaseNote>)msg.obj, msg.arg1, msg.arg2);
            }
            break;
         
            case WHAT_EMPTY:
            {     
                stopLoad(msg.arg1, msg.arg2);
                // obj is the isCon that loadData captured, so the empty tip is shown only when the
                // device was online; an empty result while offline only stops the spinner.
                if((Boolean)msg.obj){
                    showToast(getResources().getString(R.string.main_notes_empty_tip), Toast.LENGTH_SHORT);
                }
            }
            break;
            
            case WHAT_FAILED:
            {   
                stopLoad(msg.arg1, msg.arg2);
                showToast(getResources().getString(R.string.main_notes_failed_tip), Toast.LENGTH_SHORT);
            }
            break;
            
            case WHAT_ERROR:
            {   
                stopLoad(msg.arg1, msg.arg2);
                showToast(getResources().getString(R.string.main_notes_error_tip), Toast.LENGTH_SHORT);
            }
            break;
            
            case WHAT_RELOGIN:
            {  
                // Posted by mLoginListener, so the logout and the LoginActivity start both happen
                // on the UI thread.
                logout();
            }
            break;
            
            case WHAT_UPDATE_HEADER:
            {  
                updateHeaderView();
            }
            break;
            
            default:
                break;
            }
        }
    };
    
    OnPageChangeListener mOnPageChangeListener = new OnPageChangeListener() {
      
        @Override
        public void onPageSelected(int position) {
         
            // When a tab tap already set curIndex, setCurPoint returns early, but handleLoad still
            // runs, so every page change loads the new page.
            setCurPoint(position); 
            handleLoad();
        }
        
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            
        }
        
        @Override
        public void onPageScrollStateChanged(int arg0) {
            
        }
    };
    
    OnClickListener mTabClickListener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            
            // The tag is the Integer index set in setTabView. setCurrentItem fires onPageSelected
            // only if the page changes, and that callback does the load, so tapping the current
            // tab loads nothing.
            int pos = (Integer)v.getTag();
            setCurPoint(pos);
            mTabPager.setCurrentItem(pos);
        }
    };  
    
    OnClickListener mOnClickListener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
           
            // Repeated taps within the debounce window are ignored, so a double tap cannot start
            // the target activity twice.
            if(Utils.isFastDoubleClick()){
                return;
            }
            switch (v.getId()) {
            
            case R.id.common_first_header_iv_do:
            {
                Intent intentBusiness = new Intent();
                intentBusiness.setClass(MainActivity.this, WeixinPubSettingActivity.class);
                startActivity(intentBusiness);
            }
            break;
            
            case R.id.common_first_header_llyt_guangdian:
            {
                Intent intentPoints = new Intent();
                intentPoints.setClass(MainActivity.this, GuangDianActivity.class);
                startActivity(intentPoints);
            }
            break;

            default:
                break;
            }
        }
    }; 
    
    private AppHandler.UpdateListener mUpdateListener = new AppHandler.UpdateListener() {

        @Override
        public void onUpdate(Object data, int id) {
            
            // Only id 2 concerns this screen. refreshView passes null with id 2, and a null
            // payload here reloads the current tab and fetches the activity URL; runOnUiThread
            // keeps that view work on the UI thread whichever thread calls back.
            if(id == 2){  
                if(data == null){
                    runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            
                            handleLoad();
                            getActivityUrl();
                        }
                    });
                }else{
                    // Any non-null payload only redraws the header, routed through mHandler so it
                    // also runs on the UI thread.
                    Message message = new Message();
                    message.what = WHAT_UPDATE_HEADER;
                    mHandler.sendMessage(message);
                }
            }
        }
        
        @Override
        public void onReLoad(Object data, int id) {
           
            if(id == 2){  
                // Only sets the flag; onResume performs the load.
                isReload = true;
            }
        }
        
    };
    
    WaterfallMainAdapter.OnItemClickListener mOnItemClickListener = new WaterfallMainAdapter.OnItemClickListener() {
        
        @Override
        public void onItemClick(Object item, int position, Object data) {
            
            // data is the tapped item's note. Type 1 opens the magazine viewer, and type 0 or any
            // other value opens the normal viewer; in each case the note goes in the "note" extra.
            BaseNote note = (BaseNote)data;
          
            Intent intentBrowse = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("note", note);
            intentBrowse.putExtras(bundle);
            if(note.getType() == 0){
                intentBrowse.setClass(MainActivity.this, NormalBrowseActivity.class);
                startActivity(intentBrowse);
            }else if(note.getType() == 1){
                intentBrowse.setClass(MainActivity.this, MagazineBrowseActivity.class);
                startActivity(intentBrowse);
            }else{
                intentBrowse.setClass(MainActivity.this, NormalBrowseActivity.class);
                startActivity(intentBrowse); 
            }
        }
    };
    
    WaterfallMainAdapter.OnHeaderViewListener mOnHeaderViewListener = new WaterfallMainAdapter.OnHeaderViewListener(){

        @Override
        public void OnHeaderView(Object item, int position, Object data) {
            
            // Header taps need a login: a guest goes to LoginActivity, and a logged-in user opens
            // the tapped author's notes unless the author is themselves.
            if(AppHandler.getInstance().isLogin()){
                    
                UserModel user = (UserModel)data;
                // Tapping one's own avatar opens no profile; it sends arg1 3 and arg2 0 to
                // AppHandler with id 13.
                if(user.getUrlId() == AppHandler.getInstance().getUserInfo().getUrlId()){ 
                    Message msg = new Message();
                    msg.arg1 = 3;
                    msg.arg2 = 0;
                    AppHandler.getInstance().enableUpdate(msg, 13); 
                }else{  
                    Intent intentOther = new Intent();
                    intentOther.setClass(MainActivity.this, OtherNotesActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("user", user);
                    intentOther.putExtras(bundle);
                    startActivity(intentOther);
                } 
            }else{
                
                Intent intentOther = new Intent();
                // loginTo is 3 here and 4 in logout, which tells LoginActivity's two entry points
                // apart.
                intentOther.putExtra("loginTo", 3);
                intentOther.setClass(MainActivity.this, LoginActivity.class);
                startActivity(intentOther);
            }
        }
    };
    
    private LoginListener mLoginListener = new LoginListener() {  
        
        @Override
        public void onRelogin(Object data, int id) {
            
            // Posted rather than handled inline, so logout runs on the UI thread whatever thread
            // onRelogin arrives on.
            Message msg = new Message();
            msg.what = WHAT_RELOGIN;
            mHandler.sendMessage(msg);
        }
    };
    
    @Override
    public void onRefresh() {
       
        // A refresh always restarts at index 0 with opt 1 for the current tab.
        loadData(curIndex, 0, pageSize, 1);      
    }

    @Override
    public void onLoadMore() {
                
        // Load more continues from the size of the current tab's list. For example, holding 20
        // notes with pageSize 10 requests 10 notes from index 20, with opt 2.
        if(curIndex == 0){
            loadData(curIndex, choosenList.size(), pageSize, 2); 
        }else{
            loadData(curIndex, lastedList.size(), pageSize, 2); 
        }
    }

    @Override
    public void onScroll(int scrollY) {
        
    }
    
    @Override
    protected void init() {
       
        // The layout is set before super.init and before every findViewById below, so those
        // lookups resolve against this screen.
        setContentView(R.layout.activity_main_layout);
        super.init();
        
        setHeader();
        
        mTabPager = (ViewPager)findViewById(R.id.main_view_pager);
        mTvChosen = (TextView)findViewById(R.id.tab_header_tv_chosen);
        mTvLasted = (TextView)findViewById(R.id.tab_header_tv_lasted);
        mLlytChosen = (LinearLayout)findViewById(R.id.tab_header_llyt_chosen);
        mLlytLasted = (LinearLayout)findViewById(R.id.tab_header_llyt_lasted);
        
        mTabPager.setOnPageChangeListener(mOnPageChangeListener);
        
        // The update listener is removed in onDestroy; the login listener is installed with a
        // setter and replaces any earlier one.
        AppHandler.getInstance().addListener(mUpdateListener);
        AppHandler.getInstance().setLoginListener(mLoginListener);
                
        // setTabView has to run before setCurPoint is usable, and loadPagers before firstLoad,
        // because handleLoad reads the adapters that loadPagers creates. setChosenTab only paints
        // tab 0 as selected and leaves its header enabled.
        setTabView();
        
        loadPagers();
        
        setChosenTab();
        
        firstLoad();
    }
    
    @Override
    protected void refreshView() {
        
        // Passes null with id 2, the pair that mUpdateListener.onUpdate treats as a request to
        // reload.
        AppHandler.getInstance().enableUpdate(null, 2);
    }
    
    private void setHeader(){
     
        mFirstHeader.setVisibility(View.VISIBLE);
        mFirstIvTitle.setVisibility(View.VISIBLE);
    }
    
    private void setTabView(){
        
        // Resets the selection to the chosen tab, matching the pager's first page.
        curIndex = 0;
        
        LinearLayout mLayout = (LinearLayout)findViewById(R.id.tab_header_llyt);
        // The tab count comes from the layout, so the tags and tabHeaders indexes follow the child
        // order, which has to match the page order built in loadPagers.
        tabCount = mLayout.getChildCount();
        tabHeaders = new LinearLayout[tabCount];
        for (int i = 0; i < tabCount; i++) {
            
             tabHeaders[i] = (LinearLayout) mLayout.getChildAt(i);
             tabHeaders[i].setEnabled(true);    
             tabHeaders[i].setOnClickListener(mTabClickListener);
             tabHeaders[i].setTag(i);
        }
    }
    
    private void loadPagers(){
        
        // These two lists are handed to the adapters below, and onLoadMore, loadData and
        // searchData read their sizes to pick start indexes and cache behaviour.
        choosenList = new ArrayList<BaseNote>();
        lastedList = new ArrayList<BaseNote>();
        
        LayoutInflater mLi = LayoutInflater.from(this);
        View chosenView = mLi.inflate(R.layout.waterfall_chosen_layout, null);
        View lastedView = mLi.inflate(R.layout.waterfall_lasted_layout, null);
             
        final ArrayList<View> views = new ArrayList<View>();
        views.add(chosenView);
        views.add(lastedView);
        
        // The pages are the two fixed views, created once. instantiateItem returns the view itself
        // as the page key, so isViewFromObject can compare by identity, and destroyItem only
        // detaches the view, keeping it for reuse.
        PagerAdapter mPagerAdapter = new PagerAdapter() {
         
            @Override
            public boolean isViewFromObject(View view, Object object) {
                
                return view == object;
            }
            
            @Override
            public int getCount() {
                
                return views.size();
            }
            
            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager)container).removeView(views.get(position));
            }
            
            @Override
            public Object instantiateItem(View container, int position) {
              
                ((ViewPager)container).addView(views.get(position));
                return views.get(position);
            }
        };
        
        mTabPager.setAdapter(mPagerAdapter);
        
        // Both views enable load-more, and both register this activity with the same second
        // argument 0.
        mChoosenView = (WaterfallListView)chosenView.findViewById(R.id.main_chosen_waterfall);
        mChoosenView.setPullLoadEnable(true);
        mChoosenView.setWaterfallListViewListener(this, 0);
          
        mLastedView = (WaterfallListView)lastedView.findViewById(R.id.main_lasted_waterfall);
        mLastedView.setPullLoadEnable(true);
        mLastedView.setWaterfallListViewListener(this, 0);
        
        // Both adapters share the item layout and the same click and header listeners; each is
        // built over its own tab's list.
        mChoosenAdapter = new WaterfallMainAdapter(MainActivity.this, choosenList, R.layout.waterfall_item_main_layout, 0);
        mLastedAdapter = new WaterfallMainAdapter(MainActivity.this, lastedList, R.layout.waterfall_item_main_layout, 0);
        
        mChoosenAdapter.setOnItemClickListener(mOnItemClickListener);
        mChoosenAdapter.setOnHeaderViewListener(mOnHeaderViewListener);
        
        mLastedAdapter.setOnItemClickListener(mOnItemClickListener);
        mLastedAdapter.setOnHeaderViewListener(mOnHeaderViewListener);
        
        mChoosenView.setAdapter(mChoosenAdapter);
        mLastedView.setAdapter(mLastedAdapter);   
    }
    
    private void setCurPoint(int index){
      
        // Out-of-range indexes and reselecting the current tab do nothing. For example, with two
        // tabs, index 2 or -1 returns at once.
        if(index < 0 || index > tabCount - 1 || curIndex == index){
            
            return;
        }
        // The old header is re-enabled before the new one is disabled, so exactly one header is
        // disabled after a switch.
        tabHeaders[curIndex].setEnabled(true);
        tabHeaders[index].setEnabled(false);
        curIndex = index;
        // Index 0 paints the chosen colours; any other valid index paints the lasted colours.
        if(index == 0){
            setChosenTab();
        }else{
            setLastedTab();
        }
    }
    
    private void setChosenTab(){
        
        mTvChosen.setTextColor(getResources().getColor(R.color.maincolour));
        mLlytChosen.setBackgroundColor(getResources().getColor(R.color.maincolour));
        
        mTvLasted.setTextColor(getResources().getColor(R.color.fonthid));
        mLlytLasted.setBackgroundColor(getResources().getColor(R.color.tabheaderbgcolor));
    }
    
    private void setLastedTab(){
        
        mTvChosen.setTextColor(getResources().getColor(R.color.fonthid));
        mLlytChosen.setBackgroundColor(getResources().getColor(R.color.tabheaderbgcolor));
        
        mTvLasted.setTextColor(getResources().getColor(R.color.maincolour));
        mLlytLasted.setBackgroundColor(getResources().getColor(R.color.maincolour));
    }
    
    private void updateMessageTip(Boolean hasMessages){
        
        if(hasMessages){
          
            mMessageFooter.setImageResource(R.drawable.common_footer_has_messages);
        }else{
            mMessageFooter.setImageResource(R.drawable.common_footer_messages_selector);
        }
    }
    
    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 50 dp at density
     * 1.5 gives 75.5, which becomes 75, and at density 2.0 gives 100.5, which becomes 100.
     */
    private int dpToPx(float dpValue) {
        
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    
    private void updateHeaderView(){
        
        // A guest, or a logged-in state with no user info, hides both the seller icon and the
        // points panel.
        if(AppHandler.getInstance().isLogin()){
            UserModel user = AppHandler.getInstance().getUserInfo();
            if(user != null){
                // Sellers get only the seller icon; everyone else gets the points panel, and both
                // targets route to mOnClickListener.
                if(user.checkSeller() > 0){
                    mFirstIvDo.setVisibility(View.VISIBLE);
                    mFirstIvDo.setImageDrawable(getResources().getDrawable(R.drawable.common_header_seller_ico));
                    mFirstLlytGuangdian.setVisibility(View.GONE);
                    mFirstIvDo.setOnClickListener(mOnClickListener);   
                }else{
                    mFirstIvDo.setVisibility(View.GONE);
                    mFirstLlytGuangdian.setVisibility(View.VISIBLE);
                    // Below 1000 the point count is shown as text, for example 999 shows "999";
                    // from 1000 up an icon replaces the number.
                    if(user.getPiont().getPoint() < 1000){
                        mFirstTvGuangdian.setVisibility(View.VISIBLE);
                        mFirstIvGuangdian.setVisibility(View.GONE);
                        mFirstTvGuangdian.setText(String.valueOf(user.getPiont().getPoint()));
                        // The auto-sign status picks the text colour and the action icon in the
                        // number layout, and both icons in the icon layout.
                        if(AppHandler.getInstance().getAutoSignStatus()){
                            mFirstTvGuangdian.setTextColor(getResources().getColor(R.color.auto_sign_foreground_color));
                            mFirstIvGuangdianDo.setImageDrawable(getResources().getDrawable(R.drawable.common_header_guangdian_open_do_ico));
                        }else{
                            mFirstTvGuangdian.setTextColor(getResources().getColor(R.color.white));
                            mFirstIvGuangdianDo.setImageDrawable(getResources().getDrawable(R.drawable.common_header_guangdian_close_do_ico)); 
                        }
                    }else{
                        mFirstTvGuangdian.setVisibility(View.GONE);
                        mFirstIvGuangdian.setVisibility(View.VISIBLE);
                        if(AppHandler.getInstance().getAutoSignStatus()){
                            mFirstIvGuangdian.setImageDrawable(getResources().getDrawable(R.drawable.common_header_guangdian_open_sign_ico));
                            mFirstIvGuangdianDo.setImageDrawable(getResources().getDrawable(R.drawable.common_header_guangdian_open_do_ico));
                        }else{
                            mFirstIvGuangdian.setImageDrawable(getResources().getDrawable(R.drawable.common_header_guangdian_close_sign_ico));
                            mFirstIvGuangdianDo.setImageDrawable(getResources().getDrawable(R.drawable.common_header_guangdian_close_do_ico));
                        }
                    }
                    mFirstLlytGuangdian.setOnClickListener(mOnClickListener);
                }   
            }else{
                mFirstIvDo.setVisibility(View.GONE);
                mFirstLlytGuangdian.setVisibility(View.GONE);
            }     
        }else{
            mFirstIvDo.setVisibility(View.GONE);
            mFirstLlytGuangdian.setVisibility(View.GONE);
        } 
    }
    
    private void logout() {
        
        // The user's session is ended through AppHandler before LoginActivity is opened with
        // loginTo 4.
        AppHandler.getInstance().logout(MainActivity.this);
        
        Intent intentLogout = new Intent();
        intentLogout.putExtra("loginTo", 4);
        intentLogout.setClass(MainActivity.this, LoginActivity.class);
        startActivity(intentLogout);
    }
    
    private void firstLoad(){
      
        handleLoad();
    }
    
    private void handleLoad(){
                         
        // A tab that already shows notes is refreshed from the start, and an empty tab instead
        // gets a load-more, starting from index 0 because its list is empty.
        if(curIndex == 0){
            if(mChoosenAdapter.getCount() > 0){
                mChoosenView.startRefresh();
            }else{
                mChoosenView.startLoadMore();
            }
        }else{
            if(mLastedAdapter.getCount() > 0){
                mLastedView.startRefresh();
            }else{
                mLastedView.startLoadMore();
            }
        }  
    }
    
    private void loadData(final int searchType, final int index, final int size, final int opt){
      
        // Network state is read on the UI thread and handed to the worker, so searchData decides
        // between cache and network with the value seen at call time.
        final Boolean isCon = checkNetwork();
        // The tab's last note is taken here, on the UI thread that alone changes the lists.
        List<BaseNote> list = searchType == 0 ? choosenList : lastedList;
        final BaseNote lastNote = list.size() > 0 ? list.get(list.size() - 1) : null;
      
        // 开启线程获取数据
        new Thread() {
           
            public void run() {
                
                // The result Message always reaches mHandler, even after a failure, so the spinner
                // is always stopped.
                mHandler.sendMessage(searchData(searchType, index, size, opt, isCon, lastNote));
            }
        }.start();
    } 
    
    /**
     * Produces exactly one Message for the load. arg1 is opt and arg2 the tab index, so the
     * handler can route the result to the right adapter and spinner.
     */
    private Message searchData(int searchType, int index, int size, int opt, Boolean isCon, BaseNote lastNote){
        
        Message msg = new Message();
        try {
            
            List<BaseNote> notes = null;
            
            if(isCon){       
                if(searchType == 0){
                    // When online, a first page (an empty list) or a refresh first tries the local
                    // cache with the flag true; a non-null cache result skips the network
                    // entirely.
                    if(choosenList.size() <= 0 || opt == 1){
                        notes = AppHandler.getInstance().getNativeSummaryDetails(0, true);
                    }
                }else{
                    if(lastedList.size() <= 0 || opt == 1){
                        notes = AppHandler.getInstance().getNativeSummaryDetails(1, true);
                    }
                }
                
                if(notes == null){
                    
                    // Network fallback: asks for size notes starting at index.
                    RequestSummaryDetails request = new RequestSummaryDetails();
                    request.setCount(size);
                    request.setStartIndex(index);
                
                    if(searchType == 0){
                        // The id of the last shown note is sent only for load more (opt 2), so a
                        // refresh is never anchored to the old tail.
                        if(lastNote != null && opt == 2){
                            request.setLastId(lastNote.getId());
                        }
                        notes = AppHandler.getInstance().getChoosenSummary(request);
                    }else{
                        if(lastNote != null && opt == 2){
                            request.setLastId(lastNote.getId());
                        }
                        notes = AppHandler.getInstance().getLastedSummary(request);
                    }
               
                    if(notes != null){
                       if(searchType == 0){
                           // Only a first page or a refresh is written back to the tab's cache
                           // slot, 0 or 1; later pages are not cached.
                           if(choosenList.size() <= 0 || opt == 1){
                               AppHandler.getInstance().saveNativeSummaryDetails(notes, 0);
                           }
                       }else{
                           if(lastedList.size() <= 0 || opt == 1){
                               AppHandler.getInstance().saveNativeSummaryDetails(notes, 1);
                           }
                       }
                    }
                }
            }else{
                // When offline, only an empty tab reads the cache, with the flag false; otherwise
                // notes stays null and the load is reported as failed.
                if(searchType == 0){
                    if(choosenList.size() <= 0){
                        notes = AppHandler.getInstance().getNativeSummaryDetails(0, false);
                    }
                }else{
                    if(lastedList.size() <= 0){
                        notes = AppHandler.getInstance().getNativeSummaryDetails(1, false);
                    }
                }
            }
              
            if(notes != null){  
                
                // For a logged-in user, notes whose author urlId matches a shielded user are
                // removed in place. After a removal, i steps back and len shrinks so the next note
                // is not skipped: for [A, B, C] with B shielded, i=1 removes B and the next pass
                // checks C at index 1.
                if(AppHandler.getInstance().isLogin()){
                    List<UserModel> shields = AppHandler.getInstance().getNativeShields(false);
                    if(shields != null){
                        int len = notes.size();
                        for(int i = 0; i < len; ++i){   
                            int tempId = notes.get(i).getUser().getUrlId();
                            for(int j = 0; j < shields.size(); ++j){
                                if(tempId == shields.get(j).getUrlId()){
                                    notes.remove(i);
                                    --len;
                                    --i;
                                }
                            }    
                        }
                    }
                }
                
                // A list emptied by filtering is reported as WHAT_EMPTY, not as a failure.
                if(notes.size() > 0){
                    msg.what = WHAT_LOAD;
                    msg.obj = notes;
                    msg.arg1 = opt;
                    msg.arg2 = searchType;
                }else{
                    msg.what = WHAT_EMPTY;
                    msg.arg1 = opt;
                    msg.arg2 = searchType;
                    msg.obj = isCon;
                }
            }else{
                // A null result, meaning no cache hit and no network data, or offline with notes
                // already shown, maps to the failed tip.
                msg.what = WHAT_FAILED;
                msg.arg1 = opt;
                msg.arg2 = searchType;
            }
        } catch (AppException e) {
            // An AppException shows the same failed tip as a null result.
            e.printStackTrace();
            msg.what = WHAT_FAILED;
            msg.arg1 = opt;
            msg.arg2 = searchType;
        } catch (Exception e) { 
            // Any other exception maps to the error tip instead.
            e.printStackTrace();
            msg.what = WHAT_ERROR;
            msg.arg1 = opt;
            msg.arg2 = searchType;
        }
        return msg;
    }
    
    /**
     * Matches a summary against cached notes by id. A cached note is returned unless the device is
     * online and the summary's time is later than the cached date; in that case, and when no id
     * matches, a new BaseNote holding only the id is returned. For example, time 200 against
     * cached date 100 while online returns a new note.
     */
    private BaseNote checkNotes(NoteSummary tempNote, List<BaseNote> cacheNotes, Boolean isCon){
        
        BaseNote note;
        if(cacheNotes != null){
            for(int j = 0; j < cacheNotes.size(); j++){
                
                BaseNote cacheNote = cacheNotes.get(j);
                if(tempNote.getId() == cacheNote.getId()){
                    if(isCon){
                        if(tempNote.getTime() > cacheNote.getDate()){
                            note = new BaseNote();
                            note.setId(tempNote.getId());
                        }else{
                            note = cacheNotes.get(j);
                        }    
                    }else{
                        note = cacheNotes.get(j);
                    }
                    return note;
                }  
            }
        }
        
        note = new BaseNote();
        note.setId(tempNote.getId());
        return note;
    }
    
    /**
     * Merges newNotes into cacheNotes in place. A note whose id already exists replaces the cached
     * one only when its date is later, and unknown ids are appended. For example, a new note with
     * id 5 and date 300 replaces cached id 5 with date 200, and id 9 is added at the end.
     */
    private void updateCache(List<BaseNote> newNotes, List<BaseNote> cacheNotes){
        
        for(int i = 0; i < newNotes.size(); i++){
            BaseNote newTemp = newNotes.get(i);
            Boolean isExist = false;
            for(int j = 0; j < cacheNotes.size(); j++){
                BaseNote cacheTemp = cacheNotes.get(j);
                if(newTemp.getId() == cacheTemp.getId()){
                    if(newTemp.getDate() > cacheTemp.getDate()){
                        cacheNotes.set(j, newTemp);
                    }
                    isExist = true;
                }
            }
            
            if(!isExist){
                cacheNotes.add(newTemp);
            }
        }
    }
    
    /**
     * type is opt: 1 hands the notes to refreshItems for the tab, and any other value appends
     * them.
     */
    private void addNoteToView(List<BaseNote> notes, int type, int tabIndex){
        
        if(tabIndex == 0){
            // On refresh the notes go to refreshItems as they are, without the null or empty check
            // that load more applies.
            if(type == 1){
                mChoosenAdapter.refreshItems(notes);
            }else{
                if(notes != null && notes.size() > 0){
                    mChoosenAdapter.addItemLast(notes); 
                }
            }
        }else{
            if(type == 1){
                mLastedAdapter.refreshItems(notes);
            }else{
                if(notes != null && notes.size() > 0){
                    mLastedAdapter.addItemLast(notes); 
                }
            }
        }
        // The spinner is stopped after the adapter update, whatever branch ran.
        stopLoad(type, tabIndex);
    }
    
    /**
     * Stops only the spinner that matches the operation: the refresh header for opt 1, otherwise
     * the load-more footer, passing 50 dp converted to pixels.
     */
    private void stopLoad(int type, int tabIndex){
        
        if(tabIndex == 0){
            if(type == 1){
                mChoosenView.stopRefresh();
            }else{
                mChoosenView.stopLoadMore(dpToPx(50));
            }
        }else{
            if(type == 1){
                mLastedView.stopRefresh();
            }else{
                mLastedView.stopLoadMore(dpToPx(50));
            }
        }
    }
    
    /**
     * Stops both spinners on both tabs, regardless of which one is running.
     */
    private void stopLoading(){
        
        mChoosenView.stopRefresh();
        mChoosenView.stopLoadMore(dpToPx(50));
        mLastedView.stopRefresh();
        mLastedView.stopLoadMore(dpToPx(50));
    }
    
    private void getActivityUrl() {
    
        // Without a connection nothing is started and no message is posted.
        if (NetworkHelper.checkConnection(getApplicationContext())) {// 检测网络
        
            // 开启线程获取数据
            new Thread() {
               
                public void run() {
                    
                    mHandler.sendMessage(requestActivityUrl());
                }
            }.start();
        }
    }
    
    /**
     * Returns WHAT_ACTIVITY_SUCCESS with the URL string only when the response is done and carries
     * non-null data; every other outcome, including a thrown failure, returns
     * WHAT_ACTIVITY_FAILED.
     */
    private Message requestActivityUrl(){   
        
        Message msg = new Message();
        try {
            
            ResponseActivityUrl response = AppHandler.getInstance().getActivityUrl(); 
            if(response != null && response.isDone()){
                String urlStr = response.getData();
                if (urlStr != null) { 
                    msg.what = WHAT_ACTIVITY_SUCCESS;
                    msg.obj = urlStr;
                } else {
                    msg.what = WHAT_ACTIVITY_FAILED;
                }
            }else{
                msg.what = WHAT_ACTIVITY_FAILED;
            }
        } catch (Error e) {
            // Error is caught as well as Exception, so a failure of either kind still yields a
            // message instead of escaping the worker thread.
            e.printStackTrace();
            msg.what = WHAT_ACTIVITY_FAILED;
        } catch (AppException e) {
            e.printStackTrace();
            msg.what = WHAT_ACTIVITY_FAILED;
        } catch (Exception e) { 
            e.printStackTrace();
            msg.what = WHAT_ACTIVITY_FAILED;
        }
        return msg;
    }
}
