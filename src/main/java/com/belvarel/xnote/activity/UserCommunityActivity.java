/*
 * Shows a paged waterfall list of communities and gates the create button on a beacon-binding
 * check. Network calls run on throwaway threads and post a Message to mHandler, which applies the
 * result on the thread that built the activity. onLoadMore fetches the page at currentPage and
 * moves the page forward when a list arrives. bindState decides whether tapping create opens
 * CreateCommunityActivity or a popup that leads to BeaconManageActivity. AppHandler callbacks with
 * id 11 insert or refresh a single community, or re-run the binding check.
 */
package com.belvarel.xnote.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belvarel.xnote.R;
import com.belvarel.xnote.adapter.WaterfallCommunityAdapter;
import com.belvarel.xnote.base.ActivityBase;
import com.belvarel.xnote.handler.AppHandler;
import com.belvarel.xnote.model.AppException;
import com.belvarel.xnote.model.BaseCommunity;
import com.belvarel.xnote.model.RequestBeaconList;
import com.belvarel.xnote.model.RequestCommunity;
import com.belvarel.xnote.model.ResponseCommunityList;
import com.belvarel.xnote.view.PopupMenu;
import com.belvarel.xnote.view.WaterfallListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Works as the list view's listener: the list view calls onLoadMore for paging, while onRefresh
 * and onScroll are left empty.
 */
public class UserCommunityActivity extends ActivityBase implements WaterfallListView.IWaterfallListViewListener {
    // adapter
    private WaterfallCommunityAdapter adapter;
    // 商圈列表
    private List<BaseCommunity> mCommunities;

    /**
     * Built in initPopupDialog during init, so it is null before then; closeDialog checks for null
     * because onPause can call it.
     */
    private PopupWindow pop;
    // viewflipper
    private ViewFlipper mFlipper;
    // 商圈列表视图
    private WaterfallListView mCommunityView;
    private RelativeLayout mRlytAdd;

    /**
     * The message codes are consecutive, 1 through 8. handleMessage has no case for the two
     * CHECK_BEACON failure codes, so a failed check leaves bindState unchanged.
     */
    private final int WHAT_COMMUNITY_LIST = 1;
    private final int WHAT_COMMUNITY_LIST_FAILED = WHAT_COMMUNITY_LIST + 1;
    private final int WHAT_COMMUNITY_LIST_ERROR = WHAT_COMMUNITY_LIST_FAILED
            + 1;
    private final int WHAT_REFRESH_COMMUNITY = WHAT_COMMUNITY_LIST_ERROR + 1;
    private final int WHAT_CHECK_BEACON = WHAT_REFRESH_COMMUNITY + 1;
    private final int WHAT_CHECK_BEACON_FAILED = WHAT_CHECK_BEACON + 1;
    private final int WHAT_CHECK_BEACON_ERROR = WHAT_CHECK_BEACON_FAILED + 1;
    private final int WHAT_REFRESH_CHECK = WHAT_CHECK_BEACON_ERROR + 1;

    /**
     * Counts pages and only moves forward in addCommunityToView. The request start index is
     * currentPage * pageSize, so page 2 with size 10 starts at 20.
     */
    private int currentPage = 0;
    private int pageSize = 10;
    /**
     * Starts false, so the create button shows the bind prompt until a check posts true.
     */
    private Boolean bindState = false;
    
    /**
     * 消息处理
     */
    Handler mHandler = new Handler() {

        // Applies results posted by the worker threads, so every adapter, list view and flipper
        // update runs on this handler's thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case WHAT_COMMUNITY_LIST:
                // The object here is the list returned by response.getCommunitys() in sendCommand.
                addCommunityToView((List<BaseCommunity>) msg.obj);
                break;
            case WHAT_COMMUNITY_LIST_FAILED:
            case WHAT_COMMUNITY_LIST_ERROR:
                // currentPage is not advanced on failure, so the next load-more asks for the same
                // page again.
                stopLoading();
                updateView();
                break;
            case WHAT_REFRESH_COMMUNITY:
                // arg1 == 1 inserts the community at the top; any other value updates the entry in
                // place.
                refreshCommunity((BaseCommunity) msg.obj,
                        (msg.arg1 == 1) ? true : false);
                break;
            case WHAT_CHECK_BEACON:
            	// The primitive result from checkBeaconBind was autoboxed into obj; a true result
            	// enables the create flow.
            	bindState = (Boolean) msg.obj;
            	break;
            case WHAT_REFRESH_CHECK:
            	checkBeaconBind();
            	break;
            }
        }
    };
    
    /**
     * 事件响应
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            // 新增
            case R.id.user_community_rlyt_create:
            	// bindState is read as last reported, so a tap before the first check returns sees
            	// false and gets the prompt.
            	if ( bindState ) {
            		// 开始建立
                    Intent intentCreate = new Intent();
                    intentCreate.setClass(UserCommunityActivity.this,
                            CreateCommunityActivity.class);
                    UserCommunityActivity.this.startActivity(intentCreate);
            	}
            	else {
            		// 绑定提示
            		openDialog();
            	}
                break;
            }
        }
    };

    /**
     * 事件响应
     */
    WaterfallCommunityAdapter.OnOpenCommunityListener mOnOpenCommunityListener = new WaterfallCommunityAdapter.OnOpenCommunityListener() {

        @Override
        public void onOpenCommunity(Object item, int position, Object arg) {
            // The community comes from arg; item and position are ignored.
            BaseCommunity community = (BaseCommunity) arg;
            if (community != null) {
                // Frozen and Online open the setup screen, Exam shows a verification tip, and any
                // other state does nothing.
                switch (community.getState()) {
                case Frozen:
                case Online:
                    Intent intentSetup = new Intent(UserCommunityActivity.this,
                    		SetupCommunityActivity.class);
                    // This putExtra overload compiles only if BaseCommunity is Serializable or
                    // Parcelable.
                    intentSetup.putExtra("community", community);
                    UserCommunityActivity.this.startActivity(intentSetup);
                    break;
                case Exam:
                    showToast(getResources().getString(R.string.user_community_verify_tip_str));
                    break;
                }
            }
        }
    };

    AppHandler.UpdateListener mUpdateListener = new AppHandler.UpdateListener() {

        @Override
        public void onUpdate(Object arg, int id) {
            // Only events with id 11 are handled here, and arg must be a Message carrying arg1 and
            // obj in the form handleMessage expects.
            if (id == 11) {
                Message msg = (Message) arg;
                // Only arg1 and obj are copied into a new Message, so the caller's Message is
                // never re-targeted or enqueued a second time.
                Message temp = new Message();
                temp.arg1 = msg.arg1;
                temp.obj = msg.obj;
                temp.what = WHAT_REFRESH_COMMUNITY;
            	mHandler.sendMessage(temp);
            }
        }

        @Override
        public void onReLoad(Object arg, int id) {
            // A reload event with id 11 re-runs the binding check on the main handler, for example
            // after beacons change.
            if (id == 11) {
                Message msg = new Message();
                msg.what = WHAT_REFRESH_CHECK;
                mHandler.sendMessage(msg);
            }
        }
    };
    
    /**
     * 事件响应
     */
    View.OnClickListener mPopupClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            // Only the confirm button goes to beacon management; cancel and every other click just
            // fall through to closeDialog.
            case R.id.delete_note_dialog_btn_sure:
            	Intent beaconIntent = new Intent();
                beaconIntent.setClass(UserCommunityActivity.this,
                        BeaconManageActivity.class);
                UserCommunityActivity.this.startActivity(beaconIntent);
                break;
            }
            closeDialog();
        }
    };
    
    /**
     * popWindow触摸
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A touch outside the popup closes it and consumes the event.
            if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                closeDialog();
                return true;
            }
            return false;
        }
    };

    /**
     * popWindow按键
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Matching only ACTION_DOWN closes the popup once per key press rather than again on
            // key up.
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK)) {
                closeDialog();
                return true;
            }
            return false;
        }
    };

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        
    }
    
    /**
     * 底部更多
     */
    @Override
    public void onLoadMore() {
        // With no network the spinner is stopped here, because loadCommunities posts nothing in
        // that case and the load would otherwise never finish.
        if (!checkNetwork()) {
            stopLoading();
        } else {
            loadCommunities(currentPage, pageSize);
        }
    }

    /**
     * 滑动事件
     */
    @Override
    public void onScroll(int scrollY) {
        
    }

    /**
     * 暂停时关闭弹窗
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses the popup so it does not stay shown while the activity is paused.
        closeDialog();
    }
    
    /**
     * 销毁时移除监听
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in init, so the AppHandler singleton stops calling back
        // into a destroyed activity.
        AppHandler.getInstance().removeListener(mUpdateListener);
    }

    /**
     * 初始化
     */
    @Override
    protected void init() {
        setContentView(R.layout.activity_user_community_layout);
        super.init();
        // Built before any listener can reach openDialog or closeDialog.
        initPopupDialog();
        // 加载header
        setHeader();
        mFlipper = (ViewFlipper) findViewById(R.id.user_community_vf_flipper);
        mCommunityView = (WaterfallListView) findViewById(R.id.user_community_list_view);
        mRlytAdd = (RelativeLayout) findViewById(R.id.user_community_rlyt_create);
        // 新增监听
        mRlytAdd.setOnClickListener(mOnClickListener);
        // 监听
        AppHandler.getInstance().addListener(mUpdateListener);
        
        // Must come before firstLoad, because loading uses mCommunityView and the adapter is
        // needed once results arrive.
        setCommunityView();
        // 开始加载
        firstLoad();
        // 判断是否已绑定
        checkBeaconBind();
    }

    /**
     * 刷新绑定状态
     */
    @Override
    protected void refreshView() {
        // Re-checks binding whenever the base class asks for a refresh, for example after
        // returning from beacon management.
        checkBeaconBind();
    }

    /**
     * 加载头部
     */
    private void setHeader() {
        // These header views are fields inherited from ActivityBase.
        mFirstHeader.setVisibility(View.VISIBLE);
        mFirstTvTitle.setVisibility(View.VISIBLE);
        mFirstTvTitle.setText(R.string.user_community_title_str);
        mFirstLlytBack.setVisibility(View.VISIBLE);
        mFirstTvBack.setText(R.string.common_header_btn_back_str);
    }

    /**
     * 配置列表
     */
    private void setCommunityView() {
        // The same list instance goes to the adapter below; updateView reads its size to choose
        // the flipper child.
        mCommunities = new ArrayList<BaseCommunity>();
        // 设置滑动
        mCommunityView.setPullLoadEnable(true);
        mCommunityView.setPullRefreshScroll(false);
        // 不允许刷新
        mCommunityView.setPullRefreshEnable(false);
        // Registers this activity as the list view's listener so that load-more reaches
        // onLoadMore.
        mCommunityView.setWaterfallListViewListener(this, 0);
        
        adapter = new WaterfallCommunityAdapter(this, mCommunities);
        adapter.setOnOpenCommunityListener(mOnOpenCommunityListener);
        View headerView = LayoutInflater.from(this).inflate(
                R.layout.user_community_list_header_layout, null, false);
        // The header is added before setAdapter and is passed as non-selectable.
        mCommunityView.addHeaderView(headerView, null, false);
        mCommunityView.setAdapter(adapter);
    }

    /**
     * 初始化Dialog
     */
    private void initPopupDialog() {
        View view = getLayoutInflater().inflate(
                R.layout.delete_note_dialog_layout, null);
        Button btnSure = (Button) view
                .findViewById(R.id.delete_note_dialog_btn_sure);
        Button btnCancel = (Button) view
                .findViewById(R.id.delete_note_dialog_btn_cancel);
        TextView tvTip = (TextView) view.findViewById(R.id.delete_note_dialog_tip_tv);
        tvTip.setText(R.string.manage_coupon_bind_beacon_tip_str);
        // Touch and key listeners go into the popup so that an outside tap, Back or Menu closes
        // it.
        pop = PopupMenu.getFullMenu(view, touchListener, keyListener);
        btnSure.setOnClickListener(mPopupClickListener);
        btnCancel.setOnClickListener(mPopupClickListener);
    }

    /**
     * 打开或关闭弹窗
     */
    private void openDialog() {
        // Toggles: a second call while the popup is showing hides it.
        if (pop.isShowing()) {
            pop.dismiss();
        } else {
            pop.showAtLocation((View) findViewById(R.id.user_community_vf_flipper),
                    Gravity.CENTER, 0, 0);
        }
    }

    /**
     * 关闭弹窗
     */
    private void closeDialog() {
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
        }
    }

    /**
     * 开始加载
     */
    private void firstLoad() {
        // Starting load-more on the list view begins the first page fetch.
        mCommunityView.startLoadMore();
    }

    /**
     * 添加到列表
     */
    private void addCommunityToView(List<BaseCommunity> communities) {
        // An empty or null page still advances currentPage; for example, an empty page 3 moves it
        // to 4.
        if (communities != null && communities.size() > 0) {
           adapter.addCommunities(communities);
        }
        currentPage++;
        // 结束加载
        stopLoading();
        // 更新视图
        updateView();
    }

    /**
     * 结束加载
     */
    private void stopLoading() {
        mCommunityView.stopLoadMore();
    }

    /**
     * 更新视图
     */
    private void updateView() {
        // Child 0 holds the list and child 1 is shown when the list is empty.
        if (mCommunities.size() > 0) {
            mFlipper.setDisplayedChild(0);
        } else {
            mFlipper.setDisplayedChild(1);
        }
    }
    
    /**
     * 刷新商圈内容
     */
    private void refreshCommunity(BaseCommunity community, Boolean isAdd) {
        // isAdd is unboxed here; it comes from the arg1 test in handleMessage and so is never
        // null.
        if (isAdd) {
            adapter.addTopCommunity(community);
            updateView();
        } else {
           adapter.refreshCommunity(community);
        }
    }
    
    /**
     * 加载数据
     */
    private void loadCommunities(final int index, final int size) {
        // With no network nothing is started or posted.
        if (checkNetwork()) {
            new Thread() {
                @Override
                public void run() {
                    // The blocking request runs on the worker thread, and only its Message result
                    // goes back to the handler.
                    mHandler.sendMessage(sendCommand(index, size));
                }
            }.start();
        }
    }
    
    /**
     * 请求商圈列表
     */
    private Message sendCommand(final int start, final int count) {
        Message msg = new Message();
        try {
            RequestCommunity request = new RequestCommunity();
            // Converts the page number to an item offset: page 0 gives 0, and page 3 with count 10
            // gives 30.
            request.setStartIndex(start * count);
            request.setCount(count);
            request.setCommand(1);
            ResponseCommunityList response = AppHandler.getInstance()
                    .getCreateCommunityList(request);
            // A done response carries the list; a not-done response carries its code in arg1,
            // which handleMessage does not read; a null response counts as an error.
            if (response != null && response.isDone()) {
                msg.what = WHAT_COMMUNITY_LIST;
                msg.obj = response.getCommunitys();
            } else if (response != null && (!response.isDone())) {
                msg.what = WHAT_COMMUNITY_LIST_FAILED;
                msg.arg1 = response.getCode();
            } else {
                msg.what = WHAT_COMMUNITY_LIST_ERROR;
            }
        } catch (AppException e) {
            e.printStackTrace();
            msg.what = WHAT_COMMUNITY_LIST_ERROR;
            msg.obj = e;
        } catch (Exception e) {
            e.printStackTrace();
            msg.what = WHAT_COMMUNITY_LIST_ERROR;
            msg.obj = e;
        }
        return msg;
    }
    
    /**
     * 查看Beacon绑定
     */
    private void checkBeaconBind() {
        if (checkNetwork()) {
            new Thread() {
                @Override
                public void run() {
                    Message msg = new Message();
                    try {
                        RequestBeaconList request = new RequestBeaconList();
                        // Any Error thrown during the check is caught as well and reported as a
                        // failure instead of ending the thread.
                        boolean state = AppHandler.getInstance().checkBeaconBind(request);
                        msg.what = WHAT_CHECK_BEACON;
                        msg.obj = state;
                    } catch (Error e) {
                        e.printStackTrace();
                        msg.what = WHAT_CHECK_BEACON_FAILED;
                    } catch (AppException e) {
                        e.printStackTrace();
                        msg.what = WHAT_CHECK_BEACON_FAILED;
                        msg.obj = e;
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg.what = WHAT_CHECK_BEACON_ERROR;
                        msg.obj = e;
                    }
                    // Exactly one message is posted for each check, whatever the outcome.
                    mHandler.sendMessage(msg);
                }
            }.start();
        }
    }

    /**
     * 测试
     */
    private void test() {
        // Appends five default-constructed communities straight to mCommunities.
        BaseCommunity bCommunity = new BaseCommunity();
        BaseCommunity bCommunity2 = new BaseCommunity();
        BaseCommunity bCommunity3 = new BaseCommunity();
        BaseCommunity bCommunity4 = new BaseCommunity();
        BaseCommunity bCommunity5 = new BaseCommunity();
        mCommunities.add(bCommunity);
        mCommunities.add(bCommunity2);
        mCommunities.add(bCommunity3);
        mCommunities.add(bCommunity4);
        mCommunities.add(bCommunity5);
    }
}
