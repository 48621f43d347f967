/*
 * Shows the likes and comments of one note, whose id and owner id come from the launching intent,
 * and lets the user post a comment, reply to one, or copy, delete or report one from a long-press
 * popup. Every network call runs on a plain background thread that builds a Message with one of
 * the WHAT_ codes and sends it to mHandler, which applies the result to the views on the UI
 * thread. Comment pages arrive through the WaterfallListView load-more callback, using mComments,
 * the list handed to the adapter at setup, for the page offset and last id. Reply state lives in
 * mCommentToNote and mCommentId: a tap on a comment sets it, and sending, touching the root layout
 * or deleting the target comment resets it. init fills in views, listeners and the adapter before
 * loadData starts the first requests.
 */
package com.belvarel.xnote.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ViewFlipper;

import com.belvarel.xnote.R;
import com.belvarel.xnote.adapter.CommentBoxAdapter;
import com.belvarel.xnote.base.ActivityBase;
import com.belvarel.xnote.handler.AppHandler;
import com.belvarel.xnote.model.AppException;
import com.belvarel.xnote.model.BaseComment;
import com.belvarel.xnote.model.BaseLike;
import com.belvarel.xnote.model.CommentContent;
import com.belvarel.xnote.model.RequestComment;
import com.belvarel.xnote.model.RequestLike;
import com.belvarel.xnote.model.RequestReport;
import com.belvarel.xnote.model.ResponseUpdateComment;
import com.belvarel.xnote.model.UserModel;
import com.belvarel.xnote.provider.BlackListFilter;
import com.belvarel.xnote.provider.Utils;
import com.belvarel.xnote.view.NoteLikeListView;
import com.belvarel.xnote.view.PopupMenu;
import com.belvarel.xnote.view.ResizeLayout;
import com.belvarel.xnote.view.WaterfallListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MagazineCommentActivity extends ActivityBase implements WaterfallListView.IWaterfallListViewListener {

    /**
     * Message codes sent from worker threads to mHandler. Each request kind has a success code, a
     * FAILED code for a null or unsuccessful response and an ERROR code for a caught exception.
     * WHAT_SCROLL carries a list position instead.
     */
    private final int WHAT_LIKE_LIST = 1;
    private final int WHAT_LIKE_LIST_FAILED = 2;
    private final int WHAT_LIKE_LIST_ERROR = 3;
    private final int WHAT_COMMENT_LIST = 4;
    private final int WHAT_COMMENT_LIST_FAILED = 5;
    private final int WHAT_COMMENT_LIST_ERROR = 6;
    private final int WHAT_ADD_COMMENT = 7;
    private final int WHAT_ADD_COMMENT_FAILED = 8;
    private final int WHAT_ADD_COMMENT_ERROR = 9;
    private final int WHAT_DELETE_COMMENT = 10;
    private final int WHAT_DELETE_COMMENT_FAILED = 11;
    private final int WHAT_DELETE_COMMENT_ERROR = 12;
    private final int WHAT_SCROLL = 13;

    private WaterfallListView mCommentView;
    private CommentBoxAdapter mCommensAdapter;
    private ViewFlipper mFlipper;
    private LinearLayout mDivider;

    private EditText mInputText;
    private ImageButton mCommit;
    private View mInputLlyt;
    private Button mMenuDelete;
    private Button mMenuCopy;
    private Button mMenuReport;
    private PopupWindow mPopupWindow;
    private View mTopLine;
    private View mBottomLine;
    private ResizeLayout resizeLlyt;

    /**
     * Stays -1 when the intent carries no "noteId". loadMoreComments, requestAddComment and
     * requestDeleteComment then send nothing.
     */
    private int noteId = -1;
    /**
     * Compared with the logged-in user's url id in onLongClick. A match selects the full popup
     * menu, type 3.
     */
    private int userId;
    /**
     * True means the next post goes to the note itself. False means it is a reply to the comment
     * in mCommentId.
     */
    private boolean mCommentToNote = true;
    /**
     * -1 whenever the input is not in reply mode, as set by initInputView and setInputView(false,
     * ...).
     */
    private int mCommentId;
    private NoteLikeListView mLikeListView;
    private List<BaseComment> mComments;
    /**
     * Suppresses the "no more comments" toast for the first page. Any comment-list result, success
     * or failure, clears it.
     */
    private boolean isFirstLoad = true;
    /**
     * Volatile because loadMoreComments writes it on the UI thread and loadComments reads it on
     * the worker thread.
     */
    private volatile BaseComment mLastComment;

    /**
     * Caps typed comments at 120 characters. It is the only filter set on mInputText.
     */
    InputFilter.LengthFilter messageFilter = new InputFilter.LengthFilter(120);

    /**
     * Number of comments asked for by each load-more request.
     */
    private int pageSize = 10;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
            case WHAT_ADD_COMMENT:{
                addCommentResult((BaseComment) msg.obj);
                break;
            }
            case WHAT_ADD_COMMENT_FAILED:
            case WHAT_ADD_COMMENT_ERROR:{
                showToast(getResources().getString(R.string.browse_add_comment_error));
                break;
            }
            case WHAT_DELETE_COMMENT:{
                deleteCommentResult((Integer) msg.obj);
                break;
            }
            case WHAT_DELETE_COMMENT_FAILED:
            case WHAT_DELETE_COMMENT_ERROR:{
                showToast(getResources().getString(R.string.browse_delete_comment_error));
                break;
            }
            case WHAT_COMMENT_LIST:{
                getCommentsResult((CommentContent) msg.obj);
                break;
            }
            case WHAT_COMMENT_LIST_FAILED:
            case WHAT_COMMENT_LIST_ERROR:{
                // A failed page still clears the first-load flag and stops the load-more footer.
                // The flipper then shows the empty view if no comments are loaded.
                if(isFirstLoad){
                    isFirstLoad = false;
                }
                updateFlipperView();
                stopLoading();
                break;
            }
            // WHAT_LIKE_LIST_FAILED and WHAT_LIKE_LIST_ERROR have no case here and fall into
            // default, so the like list stays as it was.
            case WHAT_LIKE_LIST:{
                setLikeListView((List<BaseLike>)msg.obj);
                break;
            }
            case WHAT_SCROLL:{
                scrollCommentView((Integer)msg.obj);
                break;
            }
            default:{
                break;
            }
            }
        }
    };

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Offline, the footer is just stopped. Otherwise the offset is the number of entries in
        // mComments; with 20 entries the request asks for index 20, count 10.
        if(!checkNetwork()){
            stopLoading();
        }else{
            loadMoreComments(mComments.size(), pageSize);
        }
    }

    @Override
    public void onScroll(int scrollY) {
        
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses the comment popup so it is not left showing while the activity is paused.
        closeDialog();
    }

    @Override
    protected void init() {
        // The content view must be set before the findViewById calls below. loadData runs last so
        // the adapter, filters and listeners exist before any result comes back.
        setContentView(R.layout.activity_magazine_comment_layout);
        super.init();

        mFlipper = (ViewFlipper) findViewById(R.id.magazine_comment_vf_flipper);
        mLikeListView = (NoteLikeListView)findViewById(R.id.magazine_comment_likelist_view);
        mDivider = (LinearLayout)findViewById(R.id.magazine_comment_divider);
        mCommentView = (WaterfallListView)findViewById(R.id.magazine_comment_listview);
        mInputText = (EditText) findViewById(R.id.comment_input_edt_content);
        mCommit = (ImageButton) findViewById(R.id.comment_input_btn_commit);
        mInputLlyt = findViewById(R.id.magazine_comment_input_footer);
        resizeLlyt = (ResizeLayout)findViewById(R.id.magazine_resize_llyt);

        // The like list, divider and comment list start hidden. updateFlipperView shows the
        // comment list and divider once comments arrive.
        mLikeListView.setVisibility(View.GONE);
        mDivider.setVisibility(View.GONE);
        mCommentView.setVisibility(View.GONE);


        mInputText.setFilters(new InputFilter[] {messageFilter});
        mLikeListView.setUserImageClickedListener(imageClickedListenerer);
        mLikeListView.setMoreBtnClickedListener(moreClickedListener);
        mCommit.setOnClickListener(mClickListener);
        resizeLlyt.setOnResizeListener(mOnResizeListener);
        resizeLlyt.setOnTouchListener(mOnTouchListener);
        setHeader();
        setCommentView();
        initInputView();
        initPopupDialog();
        loadData();
    }

    private void setHeader() {
        mFirstHeader.setVisibility(View.VISIBLE);
        mFirstTvTitle.setVisibility(View.VISIBLE);
        mFirstTvTitle.setText(R.string.magazine_comment_title_str);
        mFirstLlytBack.setVisibility(View.VISIBLE);
        mFirstTvBack.setText(R.string.common_header_btn_back_str);
    }

    private void setCommentView() {
        mComments = new ArrayList<BaseComment>();
        // Only load-more is enabled; refresh by pull or scroll is switched off.
        mCommentView.setPullLoadEnable(true);
        mCommentView.setPullRefreshScroll(false);
        mCommentView.setPullRefreshEnable(false);
        mCommensAdapter = new CommentBoxAdapter(this, mComments);
        mCommensAdapter.setOnCommentClickListener(mOnCommentClickListener);
        mCommentView.setWaterfallListViewListener(this, 0);
        mCommentView.setAdapter(mCommensAdapter);
    }

    private void initInputView() {
        // Resets to commenting on the note, with no reply target and an empty input.
        mCommentToNote = true;
        mCommentId = -1;
        mInputText.getEditableText().clear();
        mInputText.setHint(R.string.browse_input_comment_hint_str);
    }

    private void loadData() {
        // noteId defaults to -1, which blocks the comment requests; userId defaults to 0.
        noteId = getIntent().getIntExtra("noteId", -1);
        userId = getIntent().getIntExtra("userId", 0);
        requestLikeUsers();
        mCommentView.startLoadMore();
    }

    private void setLikeListView(List<BaseLike> likes){
       // Likes are blacklist-filtered first. The divider is hidden when no likes remain and shown
       // only when comments are loaded too. With likes but no comments it is left as it was.
       List<BaseLike> tempLikes = BlackListFilter.LikeFilter(likes);
       if(tempLikes == null || tempLikes.size() == 0){
           mDivider.setVisibility(View.GONE);
       }else if(mCommensAdapter.getCount() > 0){
           mDivider.setVisibility(View.VISIBLE);
       }
       mLikeListView.setData(tempLikes, false);
    }

    private void initPopupDialog() {
        View view = getLayoutInflater().inflate(R.layout.comment_menu_dialog_layout, null);
        mMenuDelete = (Button) view.findViewById(R.id.comment_menu_dialog_btn_delete);
        mMenuCopy = (Button) view.findViewById(R.id.comment_menu_dialog_btn_copy);
        mMenuReport = (Button) view.findViewById(R.id.comment_menu_dialog_btn_report);
        mTopLine = view.findViewById(R.id.comment_menu_dialog_top_line);
        mBottomLine = view.findViewById(R.id.comment_menu_dialog_bottom_line);
        View layoutView = view.findViewById(R.id.comment_menu_dialog_view);
        // The popup is built once and reused. keyListener lets Back or Menu close it.
        mPopupWindow = PopupMenu.getFullMenu(view, null, keyListener);
        // A touch on the menu's backdrop closes the popup.
        layoutView.setOnTouchListener(touchListener);
        mMenuDelete.setOnClickListener(mClickListener);
        mMenuCopy.setOnClickListener(mClickListener);
        mMenuReport.setOnClickListener(mClickListener);
    }

    private void openDialog(int commentId, int type) {
        // Buttons are laid out for the role before the check. If the popup is already showing,
        // this call only dismisses it and leaves the button tags unchanged.
        setDialogView(type);
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        } else {
            mPopupWindow.showAtLocation(mCommentView, Gravity.CENTER, 0, 0);
            // Each button's tag holds the comment id, which mClickListener reads back when the
            // button is pressed.
            mMenuDelete.setTag(commentId);
            mMenuCopy.setTag(commentId);
            mMenuReport.setTag(commentId);
        }
    }

    // type 0: someone else's comment, 1: own comment, 2: not logged in, otherwise: owner of the note
    private void setDialogView(int type) {
        // Every optional button and separator is hidden first, so each case below starts from the
        // same state. The top, middle, bottom or full backgrounds give the visible buttons their
        // stacked shapes.
        mMenuReport.setVisibility(View.GONE);
        mMenuDelete.setVisibility(View.GONE);
        mBottomLine.setVisibility(View.GONE);
        mTopLine.setVisibility(View.GONE);
        switch (type) {
        case 0: {
            mMenuCopy.setVisibility(View.VISIBLE);
            mMenuReport.setVisibility(View.VISIBLE);
            mMenuDelete.setVisibility(View.GONE);
            mBottomLine.setVisibility(View.GONE);
            mTopLine.setVisibility(View.VISIBLE);
            mMenuCopy.setBackgroundResource(R.drawable.comment_menu_dialog_btn_top_selector);
            mMenuReport.setBackgroundResource(R.drawable.comment_menu_dialog_btn_bottom_selector);
            break;
        }
        case 1: {
            mMenuCopy.setVisibility(View.VISIBLE);
            mMenuDelete.setVisibility(View.VISIBLE);
            mMenuReport.setVisibility(View.GONE);
            mBottomLine.setVisibility(View.GONE);
            mTopLine.setVisibility(View.VISIBLE);
            mMenuCopy.setBackgroundResource(R.drawable.comment_menu_dialog_btn_top_selector);
            mMenuDelete.setBackgroundResource(R.drawable.comment_menu_dialog_btn_bottom_selector);
            break;
        }
        case 2: {
            mMenuCopy.setVisibility(View.VISIBLE);
            mMenuReport.setVisibility(View.GONE);
            mMenuDelete.setVisibility(View.GONE);
            mBottomLine.setVisibility(View.GONE);
            mTopLine.setVisibility(View.GONE);
            mMenuCopy.setBackgroundResource(R.drawable.comment_menu_dialog_btn_full_selector);
            break;
        }
        // Reached with type 3 from onLongClick, when the logged-in user owns the note. All three
        // actions and both separators are shown.
        default: {
            mMenuCopy.setVisibility(View.VISIBLE);
            mMenuDelete.setVisibility(View.VISIBLE);
            mMenuReport.setVisibility(View.VISIBLE);
            mBottomLine.setVisibility(View.VISIBLE);
            mTopLine.setVisibility(View.VISIBLE);
            mMenuCopy.setBackgroundResource(R.drawable.comment_menu_dialog_btn_top_selector);
            mMenuDelete.setBackgroundResource(R.drawable.comment_menu_dialog_btn_middle_selector);
            mMenuReport.setBackgroundResource(R.drawable.comment_menu_dialog_btn_bottom_selector);
            break;
        }
        }
    }

    @SuppressWarnings("deprecation")
    private void copyMessage(int commentId){
        BaseComment tempComment = null;
        for(BaseComment comment : mComments){
            if(comment.getId() == commentId){
                tempComment = comment;
                break;
            }
        }
        if(tempComment != null){
            // Strictly greater than 11, so API level 11 itself takes the legacy
            // android.text.ClipboardManager branch below.
            if(Build.VERSION.SDK_INT > 11){
                ClipboardManager cbm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                cbm.setPrimaryClip(ClipData.newPlainText("message", tempComment.getText()));
            }else{
                android.text.ClipboardManager cbm = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                cbm.setText(tempComment.getText());
            }
        }
    }

    private void closeDialog() {
        if (mPopupWindow != null && mPopupWindow.isShowing())
            mPopupWindow.dismiss();
    }

    private void hideSoftKeyBoard() {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                mInputText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void showKeyBoard() {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(mInputText, 0);
    }

    private void gotoLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("loginTo", 3);
        startActivity(intent);
    }

    private boolean checkInput(String content) {
        boolean isChecked = false;
        // A null or blank text (per Utils.isBlank) shows a tip and returns false, so nothing is
        // sent.
        if (content == null || Utils.isBlank(content)) {
            isChecked = false;
            showToast(getResources().getString(R.string.browse_comment_not_null_tip));
        } else {
            isChecked = true;
        }
        return isChecked;
    }

    /**
     * isReply true switches to reply mode but keeps mCommentId and the hint as the caller set
     * them, then focuses the input and shows the keyboard. False returns to note mode, clears the
     * target, restores the note hint and hides the keyboard. isClear only decides whether the
     * typed text is wiped.
     */
    private void setInputView(Boolean isReply, Boolean isClear) {
        if (isReply) {
            mCommentToNote = false;
            if (isClear) {
                mInputText.getEditableText().clear();
            }
            mInputText.requestFocus();
            showKeyBoard();
        } else {
            mCommentToNote = true;
            mCommentId = -1;
            if (isClear) {
                mInputText.getEditableText().clear();
            }
            mInputText.setHint(R.string.browse_input_comment_hint_str);
            hideSoftKeyBoard();
        }
    }

    private void goToUserInfo(UserModel user){
        // Three outcomes: the logged-in user's own profile opens MainTabActivity after queuing an
        // update message, another user opens OtherNotesActivity with the user serialized in the
        // bundle, and a logged-out user is sent to login.
        if (AppHandler.getInstance().isLogin()) {
            if (user.getUrlId() == AppHandler.getInstance().getUserInfo().getUrlId()) {
                Message msgNotes = new Message();
                msgNotes.arg1 = 3;
                msgNotes.arg2 = 0;
                AppHandler.getInstance().enableUpdate(msgNotes, 13);
                Intent intentNotes = new Intent(MagazineCommentActivity.this, MainTabActivity.class);
                startActivity(intentNotes);
            } else {
                Intent intentOther = new Intent();
                intentOther.setClass(MagazineCommentActivity.this, OtherNotesActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("user", user);
                intentOther.putExtras(bundle);
                startActivity(intentOther);
            }
        } else {
            Intent intent = new Intent();
            intent.putExtra("loginTo", 3);
            intent.setClass(MagazineCommentActivity.this, LoginActivity.class);
            startActivity(intent);
        }
    }

    private void scrollCommentView(final int position){
        // Posting the scroll to the view's queue delays it until the list has processed the
        // adapter change that triggered it.
        mCommentView.post(new Runnable() {
            @Override
            public void run() {
                mCommentView.smoothScrollToPosition(position);
            }
        });
    }

    private void stopLoading() {
        mCommentView.stopLoadMore();
    }

    private void updateFlipperView() {
        // With comments, child 0 of the flipper shows the list, and the divider appears only if
        // the like list is visible. With none, child 1 is shown and the list and divider are
        // hidden.
        if (mCommensAdapter.getCount() > 0) {
            if(mLikeListView.getVisibility() == View.VISIBLE){
                mDivider.setVisibility(View.VISIBLE);
            }else{
                mDivider.setVisibility(View.GONE);
            }
            mCommentView.setVisibility(View.VISIBLE);
            mFlipper.setDisplayedChild(0);
        } else {
            mDivider.setVisibility(View.GONE);
            mCommentView.setVisibility(View.GONE);
            mFlipper.setDisplayedChild(1);
        }
    }

    private void getCommentsResult(CommentContent content) {
        // A non-empty page is blacklist-filtered and appended, and may add nothing if every entry
        // is filtered out. An empty page after the first load shows "no more". A null result only
        // stops loading and updates the flipper.
        if(content != null && content.getComments() != null){
           if(content.getComments().size() > 0){
               List<BaseComment> comments = BlackListFilter.CommentFilter(content);
               if (comments != null && comments.size() > 0) {
                   mCommensAdapter.addComments(comments);
               }
           }else if(!isFirstLoad){
               showToast(getResources().getString(R.string.comment_no_more_tip));
           }
        }
        stopLoading();
        updateFlipperView();
        if (isFirstLoad){
            isFirstLoad = false;
        }
    }

    private void addCommentResult(BaseComment comment) {
        // After adding the new comment, the list is scrolled to position 0 through a WHAT_SCROLL
        // message rather than directly.
        mCommensAdapter.addComment(comment);
        updateFlipperView();
        Message msg = new Message();
        msg.what = WHAT_SCROLL;
        msg.obj = 0;
        mHandler.sendMessage(msg);
    }
    
    private void deleteCommentResult(int id){
        mCommensAdapter.deleteComment(id);
        updateFlipperView();
        // If the deleted comment was the current reply target, the input leaves reply mode and its
        // text is cleared.
        if (!mCommentToNote && mCommentId == id) {
            setInputView(false, true);
        }
    }
    
    private void requestLikeUsers() {
        // Offline, no request is made and the like list keeps its initial hidden state.
        if (checkNetwork()) {
            new Thread() {
                public void run() {
                    Message msg = new Message();
                    try {
                        RequestLike request = new RequestLike();
                        request.setId(noteId);
                        request.setCommand(false);
                        List<BaseLike> likes = AppHandler.getInstance().getLikeList(request);
                        // A null list becomes WHAT_LIKE_LIST_FAILED. Exceptions become
                        // WHAT_LIKE_LIST_ERROR with the exception attached.
                        if (likes != null) {
                            msg.what = WHAT_LIKE_LIST;
                            msg.obj = likes;
                        } else {
                            msg.what = WHAT_LIKE_LIST_FAILED;
                        }
                    } catch (AppException e) {
                        e.printStackTrace();
                        msg.what = WHAT_LIKE_LIST_ERROR;
                        msg.obj = e;
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg.what = WHAT_LIKE_LIST_ERROR;
                        msg.obj = e;
                    }
                    mHandler.sendMessage(msg);
                }
            }.start();
        }
    }

    private void loadMoreComments(final int index, final int size) {
        // Without network or a note id, the footer is stopped at once so it does not stay in the
        // loading state.
        if (checkNetwork()&&noteId!=-1) {
            // Taken here on the UI thread so that the worker reads only mLastComment and never
            // mComments. It stays null when nothing is loaded yet, and then no last id is sent.
            mLastComment = mComments.size() > 0 ? mComments.get(mComments.size() - 1) : null;
            new Thread() {
                @Override
                public void run() {
                    mHandler.sendMessage(loadComments(index, size));
                }
            }.start();
        } else {
            stopLoading();
        }
    }

    /**
     * Runs on the worker thread and never throws: every exception is turned into a
     * WHAT_COMMENT_LIST_ERROR message, which the caller sends.
     */
    private Message loadComments(int start, int count) {
        Message msg = new Message();
        try {
            RequestComment request = new RequestComment();
            request.setId(noteId);
            request.setIndex(start);
            // Both the numeric offset and, when available, the id of the last loaded comment go
            // into the same request.
            request.setCount(count);
            request.setCommand(false);
            BaseComment lastComment = mLastComment;
            if(lastComment != null){
                // The last comment was taken on the main thread in loadMoreComments.
                request.setLastId(lastComment.getId());
            }
            CommentContent comments = AppHandler.getInstance().getComments(request);
            if (comments != null) {
                msg.what = WHAT_COMMENT_LIST;
                msg.obj = comments;
            } else {
                msg.what = WHAT_COMMENT_LIST_FAILED;
            }
        } catch (AppException e) {
            e.printStackTrace();
            msg.what = WHAT_COMMENT_LIST_ERROR;
            msg.obj = e;
        } catch (Exception e) {
            e.printStackTrace();
            msg.what = WHAT_COMMENT_LIST_ERROR;
            msg.obj = e;
        }
        return msg;
    }

    /**
     * Reply fields are copied into the request synchronously. The commit handler resets the reply
     * state with setInputView right after this call, and the request built here still carries the
     * earlier target.
     */
    public void requestAddComment(String commentContent) {
        if (checkNetwork()&&noteId!=-1) {
            final RequestComment request = new RequestComment();
            request.setId(noteId);
            request.setComment(commentContent);
            request.setCommand(false);
            if (!mCommentToNote) {
                request.setReply(true);
                request.setCommentId(mCommentId);
            }
            new Thread() {
                @Override
                public void run() {
                    Message msg = new Message();
                    try {
                        ResponseUpdateComment response = AppHandler.getInstance().publishComment(request);
                        // Success needs a non-null response, isDone() true and a returned comment.
                        // Anything else is reported as WHAT_ADD_COMMENT_FAILED.
                        if (response != null && response.isDone() && response.getComment() != null) {
                            msg.what = WHAT_ADD_COMMENT;
                            msg.obj = response.getComment();
                        } else {
                            msg.what = WHAT_ADD_COMMENT_FAILED;
                        }
                    } catch (AppException e) {
                        e.printStackTrace();
                        msg.what = WHAT_ADD_COMMENT_ERROR;
                        msg.obj = e;
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg.what = WHAT_ADD_COMMENT_ERROR;
                        msg.obj = e;
                    }
                    mHandler.sendMessage(msg);
                }
            }.start();
        }
    }

    /**
     * The request carries only the comment id, but a missing note id still blocks it.
     */
    public void requestDeleteComment(int commId) {
        if (checkNetwork()&&noteId!=-1) {
            final RequestComment request = new RequestComment();
            request.setCommentId(commId);
            request.setCommand(false);
            new Thread() {
                @Override
                public void run() {
                    Message msg = new Message();
                    try {
                        // The Boolean result is unboxed by the if. A null return throws a
                        // NullPointerException, which the generic catch turns into
                        // WHAT_DELETE_COMMENT_ERROR.
                        Boolean success = AppHandler.getInstance().deleteComment(request);
                        if (success) {
                            msg.what = WHAT_DELETE_COMMENT;
                            // The id is boxed into msg.obj and cast back to Integer in
                            // handleMessage.
                            msg.obj = request.getCommentId();
                        } else {
                            msg.what = WHAT_DELETE_COMMENT_FAILED;
                        }
                    } catch (AppException e) {
                        e.printStackTrace();
                        msg.what = WHAT_DELETE_COMMENT_ERROR;
                        msg.obj = e;
                    } catch (Exception e) {
                        msg.what = WHAT_DELETE_COMMENT_ERROR;
                        msg.obj = e;
                    }
                    mHandler.sendMessage(msg);
                }
            }.start();
        }
    }

    /**
     * Sends and forgets: no message is posted back, and the caller shows its toast before the
     * request finishes, whatever the outcome.
     */
    private void sendReport(int reportId) {
        if (checkNetwork()) {
            final RequestReport request = new RequestReport();
            request.setType("cmt");
            request.setId(reportId);
            new Thread() {
                @Override
                public void run() {
                    try {
                        AppHandler.getInstance().sendReport(request);
                    } catch (Error e) {
                        e.printStackTrace();
                    } catch (AppException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    CommentBoxAdapter.OnCommentClickListener mOnCommentClickListener = new CommentBoxAdapter.OnCommentClickListener() {
        @Override
        public void onLongClick(Object owner, int position, Object arg) {
            BaseComment comment = (BaseComment)arg;
            if (AppHandler.getInstance().isLogin()) {
                if (AppHandler.getInstance().getUserInfo().getUrlId() == userId) {
                    openDialog(comment.getId(), 3);
                } else if (AppHandler.getInstance().getUserInfo().getUrlId() == comment.getUserId()){
                    openDialog(comment.getId(), 1);
                } else {
                    openDialog(comment.getId(), 0);
                }
            } else {
                openDialog(comment.getId(), 2);
            }
        }
        
        @Override
        public void onClick(Object owner, int position, Object arg) {
            // Tapping a comment reveals the input footer if it was hidden.
            if(mInputLlyt.getVisibility() == View.GONE){
                mInputLlyt.setVisibility(View.VISIBLE);
            }
            BaseComment comment = (BaseComment)arg;
            // A second tap on the current reply target keeps the typed text. Tapping another
            // comment sets it as the new target, writes "reply to name:" into the hint and clears
            // the input.
            if (!mCommentToNote && (comment.getId() == mCommentId)) {
                setInputView(true, false);
            } else {
                mCommentId = comment.getId();
                mInputText.setHint(Utils.getEmojiStr(MagazineCommentActivity.this,
                        new StringBuilder(getResources().getString(R.string.browse_reply_comment_hint_str)).append(
                                comment.getName()).append(":").toString()));
                setInputView(true, true);
            }
        }
        
        @Override
        public void OnCommentUser(Object arg) {
            goToUserInfo((UserModel)arg);
        }
    };

    private android.view.View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.cover_header_tv_back:{
                onBackPressed();
                break;
            }
            case R.id.comment_input_btn_commit: {
                // The keyboard is hidden first. A logged-out user is sent to login and the typed
                // text stays in the input.
                hideSoftKeyBoard();
                if (!AppHandler.getInstance().isLogin()) {
                    gotoLogin();
                } else {
                    String content = mInputText.getText().toString();
                    if(checkInput(content)){
                        requestAddComment(content);
                        // Runs only when the text passed checkInput. The request already holds the
                        // text and reply target, so the input can be reset right away.
                        setInputView(false, true);
                    }
                }
                break;
            }
            case R.id.comment_menu_dialog_btn_delete: {
                // The tag comes from openDialog. Ids of 0 or less are ignored, but the popup is
                // still closed.
                int deleteId = (Integer) v.getTag();
                if (deleteId > 0) {
                    requestDeleteComment(deleteId);
                }
                closeDialog();
                break;
            }
            case R.id.comment_menu_dialog_btn_copy: {
                int copyId = (Integer) v.getTag();
                if (copyId > 0) {
                    copyMessage(copyId);
                    showToast(getResources().getString(R.string.browse_copy_comment_tip_str));
                }
                closeDialog();
                break;
            }
            case R.id.comment_menu_dialog_btn_report: {
                int reportId = (Integer) v.getTag();
                if (reportId > 0) {
                    sendReport(reportId);
                    showToast(getResources().getString(R.string.browse_report_comment_tip_str));
                }
                closeDialog();
                break;
            }
            default:
                break;
            }
        }
    };
    
    NoteLikeListView.UserImageClickedListenerer imageClickedListenerer = new NoteLikeListView.UserImageClickedListenerer() {

        @Override
        public void onUserImageClicked(int position, UserModel user) {
            goToUserInfo(user);
        }
    };
    
    NoteLikeListView.MoreBtnClickedListener moreClickedListener = new NoteLikeListView.MoreBtnClickedListener() {
        
        @Override
        public void onMoreClicked() {
            // Opens the full like list only when the like view holds at least one entry; the list
            // is passed as a Serializable extra.
            if(mLikeListView.getLikes()!=null&&mLikeListView.getLikes().size()>0){
                Intent intentLike = new Intent();
                intentLike.setClass(MagazineCommentActivity.this, LikesActivity.class);
                intentLike.putExtra("likes", (Serializable) mLikeListView.getLikes());
                intentLike.putExtra("isCommunity", false);
                intentLike.putExtra("id", noteId);
                startActivity(intentLike);
            }           
        }
    };

    private OnTouchListener touchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            closeDialog();
            // Returns true so the touch on the backdrop is consumed after closing the popup.
            return true;
        }
    };

    private OnKeyListener keyListener = new OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean isDismiss = false;
            // Only the ACTION_DOWN of Menu or Back closes the popup and consumes the key. Other
            // keys pass through.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK) {
                    closeDialog();
                    isDismiss = true;
                }
            }
            return isDismiss;
        }
    };
    
    ResizeLayout.OnResizeListener mOnResizeListener = new ResizeLayout.OnResizeListener() {
        
        @Override
        public void OnResize(int w, int h, int oldw, int oldh) {

        }
    };
    
    OnTouchListener mOnTouchListener = new OnTouchListener() {
        
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Any touch on the root layout leaves reply mode and hides the keyboard. Reply text is
            // cleared, while text typed for the note is kept. Returning false lets the touch reach
            // the views as usual.
            if (!mCommentToNote) {
                setInputView(false, true);
            } else {
                setInputView(false, false);
            }
            return false;
        }
    };

}
