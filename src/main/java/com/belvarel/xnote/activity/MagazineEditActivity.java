/*
 * Lets the user lay out a magazine-style note from picked photos. The first photo becomes a cover
 * and each further photo becomes a page, all held in mMagazineBlock, while contentPhotos mirrors
 * the pages as thumbnails for the horizontal strip. A ViewFlipper switches between the cover
 * editor, the selected-page editor and a plain mode, driven by the switcher and the strip adapter
 * callbacks. Text edits go through an inline EditBoardView, or a popup board for the cover top
 * title, and are written back according to mEditEventType. Photo locations are looked up one at a
 * time, with extra requests queued and the handler starting the next one after each result.
 */
package com.belvarel.xnote.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belvarel.xnote.R;
import com.belvarel.xnote.adapter.MagazineContentAdapter;
import com.belvarel.xnote.base.ActivityBase;
import com.belvarel.xnote.config.AppConfig;
import com.belvarel.xnote.handler.AppHandler;
import com.belvarel.xnote.handler.LocationHelper;
import com.belvarel.xnote.model.AddressModel;
import com.belvarel.xnote.model.BaseBlock;
import com.belvarel.xnote.model.BaseImage;
import com.belvarel.xnote.model.BeaconModel;
import com.belvarel.xnote.model.GpsModel;
import com.belvarel.xnote.model.GroupModel;
import com.belvarel.xnote.model.LocationModel;
import com.belvarel.xnote.model.MagazineBlock;
import com.belvarel.xnote.model.MagazineContent;
import com.belvarel.xnote.model.MagazineCover;
import com.belvarel.xnote.model.MagazineImage;
import com.belvarel.xnote.model.MagazinePage;
import com.belvarel.xnote.model.NoteContent;
import com.belvarel.xnote.model.NoteModel;
import com.belvarel.xnote.model.SplashTextContent;
import com.belvarel.xnote.provider.Utils;
import com.belvarel.xnote.view.CoverPopupWindow;
import com.belvarel.xnote.view.EditBoardView;
import com.belvarel.xnote.view.HorizontalListView;
import com.belvarel.xnote.view.MagazineContentView;
import com.belvarel.xnote.view.MagazineCoverView;
import com.belvarel.xnote.view.MagazineSwitcher;
import com.belvarel.xnote.view.MyLayout;
import com.belvarel.xnote.view.PopupMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * State shared by the listeners below: mMagazineBlock is the model, contentPhotos mirrors its
 * pages plus one trailing null slot, and mEditEventType and isChooseCover record which element the
 * open board or cover popup targets.
 */
public class MagazineEditActivity extends ActivityBase {

    /**
     * Request codes for startActivityForResult, dispatched in onActivityResult together with
     * MAGA_PUBLISH below.
     */
    private static final int IMAGE_SELECT = 1;
    private static final int COVER_SELECT = 2;
    private static final int ACTION_REQUEST_FEATHER = 4;
    /**
     * Child indexes passed to mFlipper.setDisplayedChild for the cover editor, the page editor and
     * the plain mode.
     */
    private static final int Flipper_Cover = 0;
    private static final int Flipper_Content = 1;
    private static final int Flipper_Normal = 2;

    private static final int MAGA_PUBLISH = 3;

    private static final String API_SECRET = "YOUR_API_SECRET";

    MyLayout mParentLayout;
    LinearLayout mCoverLayout;
    LinearLayout mContentLayout;
    FrameLayout mNormalLayout;
    ImageView mNormalTagView;
    private LinearLayout mSelectLayout;

    ViewFlipper mFlipper;

    /**
     * coverView edits the cover and coverContentView edits the selected page; both are created in
     * setFlipper with the computed flipper height.
     */
    MagazineCoverView coverView;
    MagazineContentView coverContentView;

    HorizontalListView contentsView;

    MagazineSwitcher mSwitcher;
    private EditBoardView mEditBoardView;

    MagazineContentAdapter adapter;
    /**
     * Thumbnail models for the strip adapter. Index i matches page i of mMagazineBlock, and a null
     * entry is kept at the end, so the size is the page count plus one; every insertion and
     * removal must keep both lists aligned.
     */
    List<GroupModel> contentPhotos;
    Button mLogoToNormal;

    Button mBtnCoverTitle;
    Button mBtnCoverLocation;
    Button mBtnContentLocation;

    /**
     * Popup board used only for the cover top title, built lazily in showTittlePopUpWindow and
     * reused afterwards.
     */
    private PopupWindow mTittlePopupWindow;

    ScrollView mScrollView;

    private TextView dialogText;
    private ImageView btnClose;
    private Button btnSure;
    private Button btnCancel;

    private CoverPopupWindow coverPopup;

    private static final int WHAT_LOCATION = 1;

    /**
     * The note being built or edited; its content holds the cover and the ordered page list that
     * the views, the save paths and the hand-off to the plain editor all read.
     */
    private MagazineBlock mMagazineBlock;

    /**
     * Community the note belongs to, taken from the edited note or from the launching intent (-1
     * when absent), and copied into each note built by createNote and into the hand-off to
     * EditNoteActivity.
     */
    private int communityId;

    /**
     * Confirm dialog shared by the leave prompt and the plain-mode prompt; openDialog changes its
     * texts and button tags for each use.
     */
    private PopupWindow pop;

    private LocationHelper mLocationHelper;

    /**
     * Location lookups waiting while LocationHelper is busy; addLocation offers to it and
     * handleLocation polls it after each result, so lookups run one after another.
     */
    private Queue<LocationModel> locationQueue;

    /**
     * Switcher thumbnails: index 0 selects the cover mode and the last index (1) selects the plain
     * mode in onSelect.
     */
    int[] datas = new int[] {
            R.drawable.cover_thumb,
            R.drawable.normal_thumb
    };

    /**
     * Text pools filled by loadArrayDatas: titleStrs for cover titles, topStrs for cover top
     * texts, and pageLeftStrs and pageRightStrs for page titles and page details.
     */
    String[] titleStrs;
    String[] topStrs;
    String[] pageLeftStrs;
    String[] pageRightStrs;

    /**
     * True when the intent carries an existing note; it chooses update over save, keeps the
     * original creation time, and makes goToNormalView delete the stored draft.
     */
    private Boolean isEdit = false;
    private NoteModel curNote;

    private String mOutputFilePath;

    /**
     * Moment this editing session started, in milliseconds; covers, pages and new notes store it
     * divided by 1000, in seconds.
     */
    Date curDate = new Date(System.currentTimeMillis());
    /**
     * Which text the open board changes: 1 cover top title, 2 cover note title, 3 cover address, 5
     * page title, 6 page subtitle, 7 page address; -1 until the first edit.
     */
    private int mEditEventType = -1;

    /**
     * Set by openCoverPopup: true when the popup was opened from the cover, false when opened from
     * a page; the image result handlers and editPhoto use it to pick their target.
     */
    private Boolean isChooseCover = false;

    /**
     * Created with the activity on the main thread, so WHAT_LOCATION, posted after each location
     * result, starts the next queued lookup there; moveScrollToBottom also posts through it.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_LOCATION:
                    handleLocation();
                    break;
                default:
            }
        }
    };
    /**
     * Shared click handler for the header back and preview areas and for the cover and page
     * shortcut buttons; any of these clicks first cancels an inline board that is showing.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (Utils.isFastDoubleClick()) {
                return;
            }

            if (mEditBoardView.getVisibility() == View.VISIBLE) {
                mEditBoardView.cancelEdit();
            }
            switch (v.getId()) {
                case R.id.magazine_cover_btn_title:
                    coverView.openChooseSubTitle();
                    break;

                case R.id.magazine_cover_btn_location:
                    coverView.openLocation();
                    break;

                case R.id.magazine_content_btn_location:
                    coverContentView.openLocation();
                    break;

                // The plain-mode shortcut opens the confirm dialog in skip mode, where the sure
                // button leads to goToNormalView.
                case R.id.magazine_edit_logto_normal:
                    openDialog(true);
                    break;

                // Header back with the inline board open only closes the board and stops there, so
                // a second tap is needed to leave.
                case R.id.common_first_header_llyt_back:
                    if (mEditBoardView.getVisibility() == View.VISIBLE) {
                        editboardCancelAndDismiss();
                        return;
                    }

                    // Logged-in users get the note stored as a draft (state 0) before leaving,
                    // with a toast that differs between updating an edited draft and storing a new
                    // one; others get the login dialog.
                    if (AppHandler.getInstance().isLogin()) {
                        saveNativeNote(createNote(false));
                        if (isEdit) {
                            showToast("本篇草稿笔记已经更新保存");
                        } else {
                            showToast("本篇草稿笔记已经暂存");
                        }
                        onBackPressed();
                    } else {
                        openDialog(false);
                    }
                    break;

                // Preview sends a full note with blocks (state 2) to MagazineBrowseActivity; a
                // RESULT_OK returned under MAGA_PUBLISH closes this editor.
                case R.id.common_first_header_llyt_do:
                    Intent intentBrowse = new Intent(MagazineEditActivity.this, MagazineBrowseActivity.class);
                    intentBrowse.putExtra("preview", true);
                    intentBrowse.putExtra("notemodel", createNote(true));
                    startActivityForResult(intentBrowse, MAGA_PUBLISH);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Reacts to the mode switcher. The last thumbnail hides the page strip, shows the plain view
     * and hides the preview button; any other selection shows the cover editor, clears the strip
     * selection and puts the border on the switcher.
     */
    MagazineSwitcher.OnSelectListener mOnSelectListener = new MagazineSwitcher.OnSelectListener() {

        @Override
        public void onSelect(Object item, int position, Boolean isSelect, Boolean isUpdate) {
            if (position == datas.length - 1) {
                contentsView.setVisibility(View.INVISIBLE);
            } else {
                contentsView.setVisibility(View.VISIBLE);
            }

            if (isSelect) {
                if (position == datas.length - 1) {
                    mFlipper.setDisplayedChild(Flipper_Normal);
                    updateHeaderView(false);
                } else {
                    mFlipper.setDisplayedChild(Flipper_Cover);
                    updateHeaderView(true);
                    updateCoverShow(false);
                }
                adapter.changeAllState(false);
                mSwitcher.showBorder(true);
            } else {
                // Not a new selection: only an update brings the cover editor back and clears the
                // strip selection, otherwise nothing else changes.
                if (isUpdate) {
                    mFlipper.setDisplayedChild(Flipper_Cover);
                    updateHeaderView(true);
                    adapter.changeAllState(false);
                    mSwitcher.showBorder(true);
                }

            }

        }

    };
    /**
     * The strip's choose action opens ChooseActivity with type 2; the chosen paths come back under
     * IMAGE_SELECT and are appended as pages.
     */
    MagazineContentAdapter.OnChooseListener mChooseListener = new MagazineContentAdapter.OnChooseListener() {

        @Override
        public void onChoose(Object owner, Object item, int position) {
            Intent intentPhotes = new Intent();
            intentPhotes.putExtra("type", 2);
            intentPhotes.setClass(MagazineEditActivity.this, ChooseActivity.class);
            startActivityForResult(intentPhotes, IMAGE_SELECT);
        }

    };
    /**
     * arg is a Boolean: true means the thumbnail at position was tapped, false means it was
     * deleted.
     */
    MagazineContentAdapter.OnUpdateListener mOnUpdateListener = new MagazineContentAdapter.OnUpdateListener() {

        @Override
        public void onUpdate(Object owner, Object arg, int position) {
            if ((Boolean) arg) {
                // Tapping the thumbnail that is already selected does nothing; otherwise the page
                // editor shows that page and the switcher loses its border.
                if (adapter.getSelectIndex() != position) {
                    adapter.selectSingle(position);
                    updatePageShow(position);
                    mFlipper.setDisplayedChild(Flipper_Content);
                    mSwitcher.showBorder(false);
                }
            } else {
                // Deleting the selected page moves the selection first. The trailing null slot
                // makes size one larger than the page count, so position < size - 2 means a later
                // page exists. With 3 pages (size 4), deleting 1 selects 2, deleting 2 selects 1,
                // and deleting the only page (size 2, position 0) returns to the cover.
                if (adapter.getSelectIndex() == position) {
                    if (position < contentPhotos.size() - 2) {
                        adapter.selectSingle(position + 1);
                        mSwitcher.showBorder(false);
                        mFlipper.setDisplayedChild(Flipper_Content);
                        updatePageShow(position + 1);
                    } else if (position > 0) {
                        adapter.selectSingle(position - 1);
                        mSwitcher.showBorder(false);
                        mFlipper.setDisplayedChild(Flipper_Content);
                        updatePageShow(position - 1);
                    } else {
                        mFlipper.setDisplayedChild(Flipper_Cover);
                        mSwitcher.showBorder(true);
                    }
                }

                // Thumbnail and page are removed at the same index so the two lists stay aligned.
                contentPhotos.remove(position);
                mMagazineBlock.getContent().getPages().remove(position);
                adapter.notifyDataSetChanged();
            }

        }

    };

    /**
     * Cover editor callbacks: each stores its edit type in mEditEventType and opens a board
     * preloaded with the current text, with a null text becoming an empty string.
     */
    private MagazineCoverView.CoverViewEditListener mcoverViewEditListener = new MagazineCoverView.CoverViewEditListener() {

        @Override
        public void onChooseCover(View v) {
            openCoverPopup(v, true);
        }

        @Override
        public void onClickTittle(View v) {

            // The cover top title goes to the popup board from showTittlePopUpWindow instead of
            // the inline board.
            mEditEventType = 1;
            TextView tv = (TextView) v;
            String s = (tv.getText() == null) ? "" : tv.getText().toString();
            showTittlePopUpWindow(s);
        }

        @Override
        public void onClickSubTittle(View v) {
            TextView tv = (TextView) v;
            String s = (tv.getText() == null) ? "" : tv.getText().toString();
            mEditEventType = 2;
            // The second argument differs per element (16 here, 20 for addresses, 4 and 50 for
            // page texts); the third is one of the text pools or null.
            mEditBoardView.setEditType(mEditEventType, 16, null);
            mEditBoardView.setInputText(s);
            editBoardShow(mEditEventType);
        }

        @Override
        public void onClickLocation(View v, BeaconModel beacon) {
            TextView tv = (TextView) v;
            String s = (tv.getText() == null) ? "" : tv.getText().toString();
            mEditEventType = 3;
            mEditBoardView.setEditType(mEditEventType, 20, null);
            // Address edits also hand the current BeaconModel to the board; the data object that
            // comes back in onEditFinished is passed on to setAddress.
            mEditBoardView.setBeaconModel(beacon);
            mEditBoardView.setInputText(s);
            editBoardShow(mEditEventType);
        }
    };
    /**
     * Page editor callbacks, matching the cover ones with edit types 5 to 7; the title and
     * subtitle boards receive pageLeftStrs and pageRightStrs.
     */
    private MagazineContentView.ContentViewEditListener mContentViewEditListener = new MagazineContentView.ContentViewEditListener() {

        @Override
        public void onChooseCover(View v) {
            openCoverPopup(v, false);
        }

        @Override
        public void onClickTittle(View v) {
            TextView tv = (TextView) v;
            Log.d("XXX", "onClickTittle  " + tv.getText().toString());
            mEditEventType = 5;
            mEditBoardView.setEditType(mEditEventType, 4,
                    Arrays.asList(pageLeftStrs));
            String s = (tv.getText() == null) ? "" : tv.getText().toString();
            mEditBoardView.setInputText(s);
            editBoardShow(mEditEventType);

        }

        @Override
        public void onClickSubTittle(View v) {
            TextView tv = (TextView) v;
            String s = (tv.getText() == null) ? "" : tv.getText().toString();
            mEditEventType = 6;
            mEditBoardView.setEditType(mEditEventType,
                    50, Arrays.asList(pageRightStrs));
            mEditBoardView.setInputText(s);
            editBoardShow(mEditEventType);
        }

        @Override
        public void onClickLocation(View v, BeaconModel beacon) {
            TextView tv = (TextView) v;
            String s = (tv.getText() == null) ? "" : tv.getText().toString();
            mEditEventType = 7;
            mEditBoardView.setEditType(mEditEventType, 20, null);
            mEditBoardView.setBeaconModel(beacon);
            mEditBoardView.setInputText(s);
            editBoardShow(mEditEventType);
        }
    };

    // Edit types 1-4 belong to the cover view, 5-7 to the content page view
    private EditBoardView.EditBoardListener mEditBoardListener = new EditBoardView.EditBoardListener() {
        @Override
        public void onTextChaged(int editType, String content) {
            switch (editType) {
                case 1:
                    coverView.setTopTitle(content, false);
                    break;

                case 2:
                    coverView.setNoteTitle(content, false);
                    break;
                case 3:
                    coverView.setAddress(content, false, null);
                    break;

                case 5:
                    coverContentView.setTittle(content, false);
                    break;

                case 6:
                    Log.d("XXX", "onTextChaged   setSubTittle " + content);
                    coverContentView.setSubTittle(content, false);

                    break;

                case 7:
                    coverContentView.setAddress(content, false, null);
                    break;
            }
        }

        @Override
        public void onEditFinished(int editType, String content, Object data) {
            hideSoftKeyBoard();
            if (Utils.isBlank(content)) {
                MagazineEditActivity.this.showToast("请输入非空字符");
            } else {
                switch (editType) {
                    case 1:
                        coverView.setTopTitle(content, true);
                        break;

                    case 2:
                        coverView.setNoteTitle(content, true);
                        break;

                    case 3:
                        coverView.setAddress(content, true, data);
                        break;

                    case 5:
                        coverContentView.setTittle(content, true);
                        break;

                    case 6:
                        Log.d("XXX", "onEditFinished   setSubTittle " + content);
                        coverContentView.setSubTittle(content, true);
                        break;

                    case 7:
                        coverContentView.setAddress(content, true, data);
                        break;

                }
                editboardDismiss();
            }

        }

        @Override
        public void onCancelled(int editType, String originalValue) {
            switch (editType) {
                case 1:
                case 2:
                case 3:
                case 4:
                    coverView.cancelEdit(editType);
                    break;

                case 5:
                case 6:
                case 7:
                    coverContentView.cancelEdit(editType);
                    break;

            }
        }

    };
    /**
     * Registered on the edit board and on both editors' image views; it stops the outer ScrollView
     * from intercepting the current touch stream so the child keeps the gesture.
     */
    private EditBoardView.OnSubViewTouchedListener mSubViewTouchedListener = new EditBoardView.OnSubViewTouchedListener() {
        @Override
        public void onSubViewTouched(View v) {
            mScrollView.requestDisallowInterceptTouchEvent(true);
        }
    };
    /**
     * Applies a result through updateAddress, then posts WHAT_LOCATION so the next queued lookup
     * starts from the handler rather than inside this callback.
     */
    LocationHelper.OnLocationListener mOnLocationListener = new LocationHelper.OnLocationListener() {
        @Override
        public void onLocation(Object owner, Object arg0, Object arg1, int type, int id) {
            if (arg0 != null) {
                updateAddress((LocationModel) arg0, type, (String) arg1, (GpsModel) owner);
                Message msg = new Message();
                msg.what = WHAT_LOCATION;
                mHandler.sendMessage(msg);
            }

        }

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case IMAGE_SELECT:
                if (resultCode == RESULT_OK) {
                    addSelectImages(data.getExtras().getStringArrayList("imagesPath"));
                }
                break;
            case COVER_SELECT:
                if (resultCode == RESULT_OK) {
                    updateImageView(data.getExtras().getStringArrayList("imagesPath"));
                }
                break;

            case MAGA_PUBLISH:
                if (resultCode == RESULT_OK) {
                    Message msgNotes = new Message();
                    msgNotes.arg1 = 3;
                    msgNotes.arg2 = 0;
                    AppHandler.getInstance().enableUpdate(msgNotes, 13);
                    Intent intentNotes = new Intent(MagazineEditActivity.this, MainTabActivity.class);
                    startActivity(intentNotes);
                    finish();
                }
                break;
            default:
                break;
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    ;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mEditBoardView.getVisibility() == View.VISIBLE || (mTittlePopupWindow != null && mTittlePopupWindow.isShowing())) {
                editboardCancelAndDismiss();
                return true;
            }
            goBack();
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mTittlePopupWindow != null && mTittlePopupWindow.isShowing()) {
            mTittlePopupWindow.dismiss();
        }
        closeDialog();
    }

    ;

    @Override
    protected void onDestroy() {
        // Releases the location helper created in setLocation.
        super.onDestroy();
        mLocationHelper.dispose();
    }

    ;

    @Override
    protected void init() {
        setContentView(R.layout.activity_magazine_edit_layout);
        super.init();
        mFlipper = (ViewFlipper) findViewById(R.id.magazine_edit_flipper);
        mCoverLayout = (LinearLayout) findViewById(R.id.magazine_edit_cover_llyt);
        mContentLayout = (LinearLayout) findViewById(R.id.magazine_edit_content_llyt);
        mNormalLayout = (FrameLayout) findViewById(R.id.magazine_edit_normal_flyt);

        mLogoToNormal = (Button) findViewById(R.id.magazine_edit_logto_normal);

        contentsView = (HorizontalListView) findViewById(R.id.magazine_edit_content_listiew);

        mScrollView = (ScrollView) findViewById(R.id.magazine_edit_scroll);
        mSwitcher = (MagazineSwitcher) findViewById(R.id.magazine_edit_switcher);
        mEditBoardView = (EditBoardView) findViewById(R.id.magazine_edit_scroll_up_editboard);
        mSelectLayout = (LinearLayout) findViewById(R.id.magazine_edit_select);

        mParentLayout = (MyLayout) findViewById(R.id.magazine_edit_mylayout);

        mNormalTagView = (ImageView) findViewById(R.id.magazine_edit_normal_tag_view);

        mBtnCoverTitle = (Button) findViewById(R.id.magazine_cover_btn_title);
        mBtnCoverLocation = (Button) findViewById(R.id.magazine_cover_btn_location);

        mBtnContentLocation = (Button) findViewById(R.id.magazine_content_btn_location);

        setHeader();
        setFlipper();
        setSwitcher();
        setContentsView();
        setLocation();
        loadArrayDatas();
        loadView();
        mLogoToNormal.setOnClickListener(mOnClickListener);
        mEditBoardView.setEditBoardListener(mEditBoardListener);
        mEditBoardView.setOnEditboardListViewTouched(mSubViewTouchedListener);
        mSwitcher.setOnSelectListener(mOnSelectListener);

        mBtnContentLocation.setOnClickListener(mOnClickListener);
        mBtnCoverTitle.setOnClickListener(mOnClickListener);
        mBtnCoverLocation.setOnClickListener(mOnClickListener);

        initPopupDialog();
        initCoverPopup();
    }

    ;

    /**
     * Sizes the editors from the screen. The flipper height is the screen height minus the status
     * bar, 48dp and 161dp, and each editor gets that height. For example, a 1920 screen with a 72
     * status bar at density 3 gives 1920 - 72 - 144 - 483 = 1221.
     */
    private void setFlipper() {
        mNormalTagView.setImageDrawable(Utils.readBitmap(this, R.drawable.normal_tag));
        ViewGroup.LayoutParams params = mFlipper.getLayoutParams();
        int sH = Utils.getScreenHeight(this);
        int sta = Utils.getStatusHeight(this);
        params.height = sH - sta - Utils.dip2px(this, 48) - Utils.dip2px(this, 161);
        mFlipper.setLayoutParams(params);
        mFlipper.setDisplayedChild(Flipper_Cover);
        addCoverEditView(params.height);
        addContentEditView(params.height);
        setNormalView(params.height);
        setCoverLayout(params.height);
        setContentLayout(params.height);
    }

    /**
     * Computes the right and bottom margins of the cover shortcut buttons. scale maps a 1920-high
     * design to the real height, and detaWidth is the side gap left by a centred 1080:1920 page.
     * For height 1200, width 1080 and density 3: scale is 0.625, page width 675, gap 202.5, right
     * = 273 minus 264 (88dp) = 9, and bottom = 173.
     */
    private void setCoverLayout(int height) {
        LinearLayout.LayoutParams paramLocation = (LinearLayout.LayoutParams) mBtnCoverLocation.getLayoutParams();
        double scale = height / 1920.0;
        int viewWidth = Utils.dip2px(this, 88);
        int right;
        int bottom;
        double detaWidth = (Utils.getScreenWidth(this) - (int) (height * 1080.0 / 1920.0)) / 2.0;
        right = (int) (113 * scale + detaWidth);
        // When the offset is narrower than the 88dp button, a fixed 5px margin is used instead of
        // subtracting.
        if (right >= viewWidth) {
            right = right - viewWidth;
        } else {
            right = 5;
        }
        bottom = (int) (277 * scale);
        paramLocation.setMargins(0, 20, right, bottom);
        mBtnCoverLocation.setLayoutParams(paramLocation);

        LinearLayout.LayoutParams paramTitle = (LinearLayout.LayoutParams) mBtnCoverTitle.getLayoutParams();
        paramTitle.setMargins(0, 0, right, 0);
        mBtnCoverTitle.setLayoutParams(paramTitle);

    }

    /**
     * Same geometry for the page location button: top = 1432 * scale - 25dp, and left = 24 * scale
     * + gap, less 88dp or else 5. With height 1200 and density 3, top = 895 - 75 = 820.
     */
    private void setContentLayout(int height) {
        FrameLayout.LayoutParams paramLocation = (FrameLayout.LayoutParams) mBtnContentLocation.getLayoutParams();
        double scale = height / 1920.0;
        int viewWidth = Utils.dip2px(this, 88);
        int viewHeight = Utils.dip2px(this, 25);
        double detaWidth = (Utils.getScreenWidth(this) - (int) (height * 1080.0 / 1920.0)) / 2.0;
        int top;
        int left;
        top = (int) ((1432) * scale) - viewHeight;
        left = (int) (24 * scale + detaWidth);
        if (left >= viewWidth) {
            left = left - viewWidth;
        } else {
            left = 5;
        }
        paramLocation.setMargins(left, top, 0, 0);
        mBtnContentLocation.setLayoutParams(paramLocation);
    }

    private void setHeader() {
        mFirstHeader.setVisibility(View.VISIBLE);
        mFirstTvTitle.setVisibility(View.VISIBLE);
        mFirstTvTitle.setText(R.string.edit_note_title_str);
        mFirstLlytBack.setVisibility(View.VISIBLE);
        mFirstTvBack.setText(R.string.common_header_btn_cancel_str);
        mFirstLlytDo.setVisibility(View.VISIBLE);

        mFirstTvDoTip.setText(R.string.common_header_btn_preview_str);

        mFirstLlytBack.setOnClickListener(mOnClickListener);
        mFirstLlytDo.setOnClickListener(mOnClickListener);

    }

    /**
     * Keeps the 1080:1920 ratio: a height of 1221 gives a width of 686.
     */
    private void setNormalView(int height) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mNormalLayout.getLayoutParams();
        params.height = height;
        params.width = (int) (height * 1080.0 / 1920.0);
        mNormalLayout.setLayoutParams(params);
    }

    /**
     * Starts on the cover thumbnail, matching the Flipper_Cover child shown in setFlipper.
     */
    private void setSwitcher() {
        mSwitcher.setDataSet(datas);
        mSwitcher.show(0);
    }

    ;

    /**
     * The adapter receives contentPhotos; later code changes that list directly and then calls
     * notifyDataSetChanged.
     */
    private void setContentsView() {
        contentPhotos = new ArrayList<GroupModel>();

        adapter = new MagazineContentAdapter(this, contentPhotos);
        adapter.setOnChooseListener(mChooseListener);
        adapter.setOnUpdateListener(mOnUpdateListener);
        contentsView.setAdapter(adapter);

        contentsView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A drag in the strip stops the ScrollView from intercepting; returning false
                // still lets the list handle the event itself.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    mScrollView.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
    }

    ;

    private void addCoverEditView(int height) {
        coverView = new MagazineCoverView(this, height);
        coverView.setBorder();
        coverView.setImageViewTouchedListener(mSubViewTouchedListener);
        coverView.setCoverViewEditListener(mcoverViewEditListener);
        mCoverLayout.addView(coverView);
    }

    ;

    private void addContentEditView(int height) {
        coverContentView = new MagazineContentView(this, height);
        coverContentView.setBorder();
        coverContentView.setContentViewEditListener(mContentViewEditListener);
        coverContentView.setImageViewTouchedListener(mSubViewTouchedListener);
        mContentLayout.addView(coverContentView);
    }

    ;

    /**
     * Builds a file URI from the cover image or the selected page image, as picked by
     * isChooseCover, and passes it to startFeather.
     */
    private void editPhoto() {
        String strArr;
        if (isChooseCover) {
            strArr = mMagazineBlock.getContent().getCover().getImage().getInfo().getUrl();
        } else {
            MagazinePage page = mMagazineBlock.getContent().getPages().get(adapter.getSelectIndex());
            strArr = page.getImage().getInfo().getUrl();
        }
        Uri uri = Uri.parse("file://" + strArr);
        startFeather(uri);
    }

    /**
     * Only the first chosen path is used.
     */
    private void updateImageView(List<String> coverStrs) {
        if (isChooseCover) {
            updateCover(coverStrs.get(0), true);
        } else {
            updatePage(coverStrs.get(0), true);
        }
    }

    private void updateWithEdit(Uri uri) {
        if (isChooseCover) {
            updateCover(uri.getPath(), false);
        } else {
            updatePage(uri.getPath(), false);
        }
    }

    ;

    /**
     * isReset true means a newly chosen photo: the URL is set before resetCover, so the address
     * reset and the new location lookup use the new path. isReset false means an edited image: the
     * old file is deleted and rescanned only when checkDeleteFile accepts it. The view is
     * refreshed in both cases.
     */
    private void updateCover(String pathStr, Boolean isReset) {
        MagazineCover cover = mMagazineBlock.getContent().getCover();
        if (isReset) {
            cover.getImage().getInfo().setUrl(pathStr);
            resetCover(cover);
        } else {
            if (checkDeleteFile(cover.getImage().getInfo().getUrl())) {
                deleteFileNoThrow(cover.getImage().getInfo().getUrl());
                updateMedia(cover.getImage().getInfo().getUrl());
            }
        }
        cover.getImage().getInfo().setUrl(pathStr);
        updateCoverShow(true);
    }

    ;

    /**
     * Same as updateCover but for the selected page, and it does nothing when no page is selected
     * (-1); afterwards the strip thumbnail gets the new path.
     */
    private void updatePage(String pathStr, Boolean isReset) {
        if (adapter.getSelectIndex() != -1) {
            MagazinePage page = mMagazineBlock.getContent().getPages().get(adapter.getSelectIndex());
            if (isReset) {
                page.getImage().getInfo().setUrl(pathStr);
                resetPage(page);
            } else {
                if (checkDeleteFile(page.getImage().getInfo().getUrl())) {
                    deleteFileNoThrow(page.getImage().getInfo().getUrl());
                    updateMedia(page.getImage().getInfo().getUrl());
                }
            }
            page.getImage().getInfo().setUrl(pathStr);
            updatePageShow(adapter.getSelectIndex());
            updateContentsView(adapter.getSelectIndex(), pathStr);
        }
    }

    ;

    /**
     * Stores the new path in the strip model and selects that index again.
     */
    private void updateContentsView(int index, String pathStr) {
        GroupModel pageView = (GroupModel) adapter.getItem(index);
        pageView.setTopPath(pathStr);
        adapter.selectSingle(index);
    }

    ;

    private void updateModeShow(int index) {

    }

    ;

    /**
     * Edit mode reads the serialized note from editNote; new mode reads communityId and the picked
     * paths from imagesPath. Both then show the cover and put the border on the switcher.
     */
    private void loadView() {
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        if (isEdit) {
            curNote = (NoteModel) getIntent().getSerializableExtra("editNote");
            communityId = curNote.getCommunityId();
            loadEditView();
        } else {
            communityId = getIntent().getIntExtra("communityId", -1);
            List<String> pathStrs = getIntent().getExtras().getStringArrayList("imagesPath");
            createMagazineBlock(pathStrs);
        }
        updateCoverShow(false);
        mSwitcher.showBorder(true);
    }

    ;

    /**
     * Rebuilds the strip from the stored pages in order, unselected, then appends the trailing
     * null slot.
     */
    private void loadEditView() {
        mMagazineBlock = curNote.getMagazine();
        List<MagazinePage> pages = mMagazineBlock.getContent().getPages();
        for (int i = 0; i < pages.size(); i++) {
            GroupModel model = new GroupModel();
            model.setTopPath(pages.get(i).getImage().getInfo().getUrl());
            model.setSelected(false);
            contentPhotos.add(model);
        }
        contentPhotos.add(null);
    }

    ;

    /**
     * Needs at least one path: index 0 becomes the cover, and each later index becomes a page
     * whose id is its index in pathStrs. Each item's hashCode is the id of its location lookup,
     * which updateAddress matches later. For example, 3 paths give a cover and pages with ids 1
     * and 2.
     */
    private void createMagazineBlock(List<String> pathStrs) {
        mMagazineBlock = new MagazineBlock();
        MagazineContent content = new MagazineContent();
        MagazineCover cover = createCover(pathStrs.get(0));
        content.setCover(cover);
        addLocation(pathStrs.get(0), cover.hashCode());
        List<MagazinePage> pages = new ArrayList<MagazinePage>();
        content.setPages(pages);
        if (pathStrs.size() > 1) {
            for (int i = 1; i < pathStrs.size(); i++) {
                GroupModel model = new GroupModel();
                model.setTopPath(pathStrs.get(i));
                model.setSelected(false);
                contentPhotos.add(model);

                MagazinePage page = createPage(pathStrs.get(i), i);
                pages.add(page);
                addLocation(pathStrs.get(i), page.hashCode());
            }
        }
        contentPhotos.add(null);
        mMagazineBlock.setContent(content);
    }

    ;

    /**
     * A new cover gets a random title from titleStrs, the default address, the session date in
     * seconds and one text from topStrs.
     */
    private MagazineCover createCover(String coverStr) {
        MagazineCover cover = new MagazineCover();
        cover.setTitle(getCoverTitle());

        cover.setAddress(getResources().getString(R.string.edit_note_default_address_str));
        cover.setDate(curDate.getTime() / 1000);
        MagazineImage image = new MagazineImage();
        BaseImage coverImage = new BaseImage();
        coverImage.setLoadWay(true);
        coverImage.setUrl(coverStr);
        image.setInfo(coverImage);
        cover.setImage(image);
        List<String> texts = new ArrayList<String>();
        texts.add(getTopTile());
        cover.setTexts(texts);
        return cover;
    }

    ;

    /**
     * One random index picks both the title from pageLeftStrs and the details from pageRightStrs,
     * so the second array needs at least as many entries as the first.
     */
    private MagazinePage createPage(String pageStr, int index) {
        MagazinePage page = new MagazinePage();
        page.setId(index);
        page.setAddress(getResources().getString(R.string.edit_note_default_address_str));
        page.setDate(curDate.getTime() / 1000);
        MagazineImage image = new MagazineImage();
        BaseImage pageImage = new BaseImage();
        pageImage.setLoadWay(true);
        pageImage.setUrl(pageStr);
        image.setInfo(pageImage);
        page.setImage(image);
        List<String> texts = new ArrayList<String>();

        int textIndex = getPageTextIndex();
        texts.add(pageLeftStrs[textIndex]);
        texts.add(pageRightStrs[textIndex]);
        page.setTexts(texts);
        return page;
    }

    ;

    /**
     * Builds a fresh NoteModel around the shared mMagazineBlock. Drafts (isPreview false) get
     * state 0 and no blocks; previews get state 2 plus the blocks from createBlocks. An edited
     * note keeps its original creation time and cache, while a new note uses the session time in
     * seconds.
     */
    private NoteModel createNote(Boolean isPreview) {
        NoteModel tempNote = new NoteModel();
        tempNote.getNote().setCover(mMagazineBlock.getContent().getCover().getImage().getInfo());
        tempNote.setTitle(mMagazineBlock.getContent().getCover().getTitle());
        tempNote.setAddress(mMagazineBlock.getContent().getCover().getAddress());
        if (isEdit) {
            tempNote.setNoteCreateTime(curNote.getNoteCreateTime());
            tempNote.setCache(curNote.getCache());
        } else {
            tempNote.setNoteCreateTime(curDate.getTime() / 1000);
        }
        NoteContent content = new NoteContent();
        content.setMagazine(mMagazineBlock);
        if (isPreview) {
            tempNote.setNoteState(2);
            List<BaseBlock> blocks = new ArrayList<BaseBlock>();
            blocks.addAll(createBlocks());
            content.setBlocks(blocks);
        } else {
            tempNote.setNoteState(0);
        }
        tempNote.setContent(content);
        tempNote.setType(1);
        tempNote.setCommunityId(communityId);
        return tempNote;
    }

    ;

    private BaseBlock createBlock(NoteModel note) {
        BaseBlock block = new BaseBlock();
        block.setLocation(note.getAddress());
        block.setDate(note.getNoteCreateTime());
        block.setImages(mMagazineBlock.getContent().getImages());
        return block;
    }

    ;

    /**
     * Flattens the magazine into blocks: the cover block first, then one block per page in order,
     * each holding its single image and address. A page's second text, when present and non-null,
     * becomes the details.
     */
    private List<BaseBlock> createBlocks() {
        List<BaseBlock> blocks = new ArrayList<BaseBlock>();
        BaseBlock blockCover = new BaseBlock();
        MagazineCover cover = mMagazineBlock.getContent().getCover();
        blockCover.setLocation(cover.getAddress());
        blockCover.setDate(cover.getDate());
        List<BaseImage> coverImages = new ArrayList<BaseImage>();
        coverImages.add(cover.getImage().getInfo());
        blockCover.setImages(coverImages);
        blocks.add(blockCover);
        List<MagazinePage> pages = mMagazineBlock.getContent().getPages();
        int index = 0;
        for (MagazinePage page : pages) {
            BaseBlock block = new BaseBlock();
            block.setLocation(page.getAddress());
            // Each page block's date is offset from the cover date by index * 60 * 10 seconds, with
            // index starting at 1. The first page gets the cover date plus 600.
            block.setDate(cover.getDate() + (++index) * 60 * 10);
            List<BaseImage> images = new ArrayList<BaseImage>();
            images.add(page.getImage().getInfo());
            block.setImages(images);
            if (page.getTexts().size() > 1 && page.getTexts().get(1) != null) {
                block.setDetails(page.getTexts().get(1));
            }
            blocks.add(block);
        }
        return blocks;
    }

    /**
     * Must run before loadView, since addLocation uses both the queue and the helper; the helper
     * is given the default address string.
     */
    private void setLocation() {
        if (locationQueue == null) {
            locationQueue = new LinkedList<LocationModel>();
        }
        mLocationHelper = new LocationHelper();
        mLocationHelper.initLocation(this);
        mLocationHelper.setDefault(getResources().getString(R.string.edit_note_default_address_str));
        mLocationHelper.setOnLocationListener(mOnLocationListener);
    }

    /**
     * Edited notes are updated in place and new ones are saved; enableUpdate then flags the
     * change.
     */
    private void saveNativeNote(NoteModel note) {
        if (isEdit) {
            AppHandler.getInstance().updateNativeNote(note);
        } else {
            AppHandler.getInstance().saveNoteModel(note);
        }
        AppHandler.getInstance().enableUpdate(null, 0);
    }

    /**
     * Starts a lookup for one photo, tagged with the owner's hashCode as a string. While the
     * helper reports a running lookup (getState true), the request waits in locationQueue instead.
     */
    private void addLocation(String pathStr, int tag) {
        LocationModel loc = new LocationModel();
        loc.setId(String.valueOf(tag));
        loc.setDirect(false);
        List<String> srcs = new ArrayList<String>();
        srcs.add(pathStr);
        loc.setPhotos(srcs);
        if (mLocationHelper.getState()) {
            locationQueue.offer(loc);
        } else {
            mLocationHelper.start(loc);
        }
    }

    /**
     * Called from the handler after each result: starts the next waiting lookup, or resets the
     * helper when none remain.
     */
    private void handleLocation() {
        if (locationQueue.size() > 0) {
            mLocationHelper.start(locationQueue.poll());
        } else {
            mLocationHelper.reset();
        }
    }

    /**
     * Each picked path is inserted before the trailing null slot, or at 0 when only the slot
     * exists, and becomes a new page with id = page count + 1, plus a location lookup. For
     * example, with 2 pages and 1 pick, contentPhotos grows to size 4 with the new model at index
     * 2, and the page gets id 3.
     */
    private void addSelectImages(List<String> pathStrs) {
        for (String str : pathStrs) {
            GroupModel model = new GroupModel();
            model.setTopPath(str);
            model.setSelected(false);

            if (contentPhotos.size() >= 2) {
                contentPhotos.add(contentPhotos.size() - 1, model);
            } else if (contentPhotos.size() == 1) {
                contentPhotos.add(0, model);
            }
            MagazinePage page = createPage(str, mMagazineBlock.getContent().getPages().size() + 1);
            mMagazineBlock.getContent().getPages().add(page);
            addLocation(str, page.hashCode());
        }
        adapter.notifyDataSetChanged();
    }

    ;

    /**
     * Shows or hides the preview area in the header; INVISIBLE keeps its space in the layout.
     */
    private void updateHeaderView(Boolean isVisable) {
        if (isVisable) {
            mFirstLlytDo.setVisibility(View.VISIBLE);
        } else {
            mFirstLlytDo.setVisibility(View.INVISIBLE);
        }
    }

    ;

    private void updateCoverShow(Boolean isReset) {
        coverView.updateCoverView(mMagazineBlock.getContent().getCover());
    }

    ;

    /**
     * index is a page index, which equals the strip index because the two lists stay aligned.
     */
    private void updatePageShow(int index) {
        coverContentView.updateContentView(mMagazineBlock.getContent().getPages().get(index));
    }

    ;

    /**
     * Applies a lookup result to the cover or page whose hashCode matches the id of loc. A result
     * is used only when its type is higher than the stored location type, so an equal or lower
     * type is ignored. With GPS data, a BeaconModel carrying the address is attached; without it,
     * the beacon is cleared.
     */
    private void updateAddress(LocationModel loc, int type, String address, GpsModel gps) {
        if (loc != null) {
            MagazineCover cover = mMagazineBlock.getContent().getCover();
            // parseInt succeeds because addLocation stored the id as String.valueOf of the same
            // hashCode.
            if (cover.hashCode() == Integer.parseInt(loc.getId())) {
                if (cover.getLocType() < type) {
                    if (gps != null) {
                        BeaconModel beacon = new BeaconModel();
                        AddressModel aModel = new AddressModel();
                        aModel.setDetail(address);
                        beacon.setAddress(aModel);
                        beacon.setGps(gps);
                        cover.setBeaconAddress(beacon);
                    } else {
                        cover.setBeaconAddress(null);
                    }
                    coverView.setAddress(address, true, null);
                }
            } else {
                List<MagazinePage> pages = mMagazineBlock.getContent().getPages();
                for (MagazinePage page : pages) {
                    if (page.hashCode() == Integer.parseInt(loc.getId())) {
                        if (page.getLocType() < type) {
                            if (gps != null) {
                                BeaconModel beacon = new BeaconModel();
                                AddressModel aModel = new AddressModel();
                                aModel.setDetail(address);
                                beacon.setAddress(aModel);
                                beacon.setGps(gps);
                                page.setBeaconAddress(beacon);
                            } else {
                                page.setBeaconAddress(null);
                            }
                            // The page model is always written; when the page is the selected one,
                            // the content view shows the address too.
                            page.setAddress(address);
                            int selectedContent = adapter.getSelectIndex();
                            if (selectedContent != -1) {
                                if (pages.get(selectedContent) == page) {
                                    coverContentView.setAddress(address, true, null);
                                }
                            }
                        }
                        // Stops at the first matching page, whether or not the result was applied.
                        break;
                    }
                }
            }
        }
    }

    ;

    /**
     * Prefers the dynamic texts from AppHandler and falls back to the resource arrays group by
     * group. Subtitles and sub-contents are taken together only when both are non-empty, so
     * pageLeftStrs and pageRightStrs always come from the same source.
     */
    private void loadArrayDatas() {
        SplashTextContent content = AppHandler.getInstance().getDynamicText();
        if (content != null) {
            if (content.getNames() != null && content.getNames().length > 0) {
                topStrs = content.getNames();
            } else {
                topStrs = getResources().getStringArray(R.array.edit_magazine_default_cover_title_arr);
            }

            if (content.getTitles() != null && content.getTitles().length > 0) {
                titleStrs = content.getTitles();
            } else {
                titleStrs = getResources().getStringArray(R.array.magazine_edit_default_title_arr);
            }

            if (content.getSubTitles() != null && content.getSubTitles().length > 0 && content.getSubContents() != null && content.getSubContents().length > 0) {
                pageLeftStrs = content.getSubTitles();
                pageRightStrs = content.getSubContents();
            } else {
                pageLeftStrs = getResources().getStringArray(R.array.edit_magazine_default_content_title_arr);
                pageRightStrs = getResources().getStringArray(R.array.edit_magazine_default_content_subtitle_arr);
            }
        } else {
            titleStrs = getResources().getStringArray(R.array.magazine_edit_default_title_arr);
            topStrs = getResources().getStringArray(R.array.edit_magazine_default_cover_title_arr);
            pageLeftStrs = getResources().getStringArray(R.array.edit_magazine_default_content_title_arr);
            pageRightStrs = getResources().getStringArray(R.array.edit_magazine_default_content_subtitle_arr);
        }

    }

    ;

    /**
     * A newly chosen cover photo gets the default address, reset image parameters and a fresh
     * location lookup for its URL.
     */
    private void resetCover(MagazineCover cover) {
        cover.setAddress(getResources().getString(R.string.edit_note_default_address_str));
        cover.getImage().resetParas();
        addLocation(cover.getImage().getInfo().getUrl(), cover.hashCode());
    }

    ;

    /**
     * Page counterpart of resetCover, keyed by the page's hashCode.
     */
    private void resetPage(MagazinePage page) {
        page.setAddress(getResources().getString(R.string.edit_note_default_address_str));
        page.getImage().resetParas();
        addLocation(page.getImage().getInfo().getUrl(), page.hashCode());
    }

    ;

    private String getCoverTitle() {
        // Math.random() is below 1, so the index ranges from 0 to length-1.
        return titleStrs[(int) (Math.random() * titleStrs.length)];
    }

    ;

    /**
     * Same uniform pick as getCoverTitle, over topStrs.
     */
    private String getTopTile() {
        return topStrs[(int) (Math.random() * topStrs.length)];
    }

    ;

    /**
     * Index from 0 to the length of pageLeftStrs minus one; createPage also uses it for
     * pageRightStrs.
     */
    private int getPageTextIndex() {
        return (int) (Math.random() * pageLeftStrs.length);
    }

    ;

    private void editBoardShow(int type) {
        // Closes the title popup first, cancelling its edit, so only one board is open at a time.
        if (mTittlePopupWindow != null && mTittlePopupWindow.isShowing()) {
            EditBoardView eb = (EditBoardView) mTittlePopupWindow.getContentView();
            eb.cancelEdit();
            mTittlePopupWindow.dismiss();
        }

        // the cover top title is edited in its own popup window
        if (1 != type) {
            // The select layout is hidden while the inline board is open; editboardDismiss and
            // editboardCancelAndDismiss show it again.
            mSelectLayout.setVisibility(View.INVISIBLE);
            if (mEditBoardView.getVisibility() != View.VISIBLE) {
                mEditBoardView.show(true);
            }
            // Posted through the handler, so the scroll runs after the current event, once the
            // board has been shown.
            moveScrollToBottom();
        }

    }

    ;

    /**
     * Closes both boards after a committed edit without cancelling, then restores the select
     * layout.
     */
    private void editboardDismiss() {
        if (mTittlePopupWindow != null && mTittlePopupWindow.isShowing()) {
            mTittlePopupWindow.dismiss();
        }
        if (mEditBoardView.getVisibility() == View.VISIBLE) {
            mEditBoardView.dismiss(true);
        }
        mSelectLayout.setVisibility(View.VISIBLE);
    }

    ;

    /**
     * Abandons the current edit: hides the keyboard, cancels and dismisses the popup board and the
     * inline board, then restores the select layout.
     */
    private void editboardCancelAndDismiss() {
        hideSoftKeyBoard();
        if (mTittlePopupWindow != null && mTittlePopupWindow.isShowing()) {
            EditBoardView eb = (EditBoardView) mTittlePopupWindow.getContentView();
            eb.cancelEdit();
            mTittlePopupWindow.dismiss();
        }
        if (mEditBoardView.getVisibility() == View.VISIBLE) {
            mEditBoardView.cancelEdit();
            mEditBoardView.dismiss(true);
        }
        mSelectLayout.setVisibility(View.VISIBLE);
    }

    ;

    /**
     * The popup board is built once and reused, so later calls only refresh its text. It stays at
     * edit type 1 with topStrs, and touching outside it cancels the edit.
     */
    private void showTittlePopUpWindow(String Tittle) {
        if (mEditBoardView.getVisibility() == View.VISIBLE) {
            editboardCancelAndDismiss();
        }
        if (mTittlePopupWindow == null) {
            EditBoardView view = new EditBoardView(this);
            view.setEditType(1, 11, Arrays.asList(topStrs));
            view.setInputText(Tittle);
            view.setEditBoardListener(mEditBoardListener);
            view.setOnTouchedOutsideListener(new EditBoardView.OnTouchedOutsideListener() {
                @Override
                public void onTouchedOutside(View v) {
                    editboardCancelAndDismiss();
                }

            });
            mTittlePopupWindow = PopupMenu.getFitMenu(view, null, touchListener, keyListener);
            mTittlePopupWindow.setAnimationStyle(R.style.PopupAnima);
            mTittlePopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
            mTittlePopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        EditBoardView view = (EditBoardView) mTittlePopupWindow.getContentView();
        view.setInputText(Tittle);
        if (!mTittlePopupWindow.isShowing()) {
            // Anchored at the bottom of the window that holds coverView.
            mTittlePopupWindow.showAtLocation(coverView, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Touch handler for both popups. With the inline board open, a touch above its top on screen
     * cancels it and is consumed; a touch outside the popup closes the confirm dialog.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Boolean flag = false;
            if (mEditBoardView.getVisibility() == View.VISIBLE) {
                int[] location = new int[2];
                mEditBoardView.getLocationOnScreen(location);
                if (event.getRawY() < location[1]) {
                    editboardCancelAndDismiss();
                    flag = true;
                    return flag;
                }
            }
            if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                closeDialog();
                flag = true;
            }
            return flag;
        }
    };

    /**
     * Menu or back pressed inside a popup cancels the title board, closes the dialog and consumes
     * the key so the activity does not also react.
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                    (keyCode == KeyEvent.KEYCODE_MENU || (keyCode == KeyEvent.KEYCODE_BACK))) {
                if (mTittlePopupWindow != null && mTittlePopupWindow.isShowing()) {
                    editboardCancelAndDismiss();
                }
                closeDialog();
                return true;
            }

            return false;
        }
    };

    private void hideSoftKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(coverView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void moveScrollToBottom() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    /**
     * Inflates the shared confirm dialog once; its three buttons share mPopupClickListener.
     */
    private void initPopupDialog() {
        View view = getLayoutInflater().inflate(R.layout.edit_note_dialog_layout, null);
        dialogText = (TextView) view.findViewById(R.id.edit_note_dialog_text);
        btnSure = (Button) view.findViewById(R.id.edit_note_dialog_btn_sure);
        btnCancel = (Button) view.findViewById(R.id.edit_note_dialog_btn_cancel);
        btnClose = (ImageView) view.findViewById(R.id.edit_note_dialog_iv_close);
        pop = PopupMenu.getFullMenu(view, touchListener, keyListener);
        btnSure.setOnClickListener(mPopupClickListener);
        btnCancel.setOnClickListener(mPopupClickListener);
        btnClose.setOnClickListener(mPopupClickListener);
    }

    /**
     * Button tags hold the isSkip flag from openDialog. Outside skip mode, cancel discards editor
     * cache files and leaves, and sure opens LoginActivity. In skip mode, sure goes to the plain
     * editor and cancel just closes. Any click closes the dialog.
     */
    View.OnClickListener mPopupClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.edit_note_dialog_btn_cancel:
                    Boolean cancelSkip = (Boolean) v.getTag();
                    if (!cancelSkip) {
                        clearFiles();
                        onBackPressed();
                    }
                    break;

                case R.id.edit_note_dialog_btn_sure:
                    Boolean sureSkip = (Boolean) v.getTag();
                    if (sureSkip) {
                        goToNormalView();
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("loginTo", 3);
                        intent.setClass(MagazineEditActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }

                    break;

            }
            closeDialog();
        }

    };

    /**
     * isSkip picks the texts and hides the close icon in skip mode. Calling this while the dialog
     * is showing dismisses it instead.
     */
    private void openDialog(Boolean isSkip) {
        if (isSkip) {
            btnSure.setText(R.string.edit_note_dialog_skip_str);
            dialogText.setText(R.string.edit_note_dialog_skip_mode_str);
            btnClose.setVisibility(View.GONE);
        } else {
            btnSure.setText(R.string.delete_note_dialog_sure_str);
            dialogText.setText(R.string.edit_note_dialog_tip_str);
            btnClose.setVisibility(View.VISIBLE);
        }
        btnSure.setTag(isSkip);
        btnCancel.setTag(isSkip);
        if (pop.isShowing()) {
            pop.dismiss();
        } else {
            pop.showAtLocation((View) findViewById(R.id.magazine_edit_rlyt_popup), Gravity.CENTER, 0, 0);
        }

    }

    private void closeDialog() {
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
        }
    }

    /**
     * Created once; the listener handles both its choose and filter buttons.
     */
    private void initCoverPopup() {
        if (coverPopup == null) {
            coverPopup = new CoverPopupWindow(this, coverPopupClickListener);
        }
    }

    /**
     * Choose opens ChooseActivity with type 3 and returns under COVER_SELECT; filter edits the
     * current image. The popup closes after any button.
     */
    View.OnClickListener coverPopupClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            switch (arg0.getId()) {
                case R.id.magazine_cover_dialog_btn_choose:
                    Intent intentPhotes = new Intent();
                    intentPhotes.putExtra("type", 3);
                    intentPhotes.setClass(MagazineEditActivity.this, ChooseActivity.class);
                    startActivityForResult(intentPhotes, COVER_SELECT);
                    break;

                case R.id.magazine_cover_dialog_btn_filter:
                    editPhoto();
                    break;

                default:
                    break;
            }
            closeCoverPopup();
        }
    };

    /**
     * Ignored while the popup is already showing. isChooseCover is set before showing so the later
     * result knows its target. For the cover, the popup sits above the anchor (y offset = -anchor
     * height - popup height); for a page, it drops below and aligns with the anchor's right edge.
     */
    private void openCoverPopup(View v, Boolean isCover) {
        if (coverPopup != null && !coverPopup.isShowing()) {
            isChooseCover = isCover;
            if (isCover) {
                coverPopup.showAsDropDown(v,
                        0,
                        -v.getHeight() - coverPopup.getActualHeight());
            } else {
                coverPopup.showAsDropDown(v,
                        v.getWidth() - coverPopup.getActualWidth(),
                        0);
            }
        }
    }

    private void closeCoverPopup() {
        if (coverPopup != null && coverPopup.isShowing()) {
            coverPopup.dismiss();
        }
    }

    /**
     * An edited note is saved in place; a new note is not saved and is handed to the plain editor
     * instead.
     */
    private void goBack() {
        if (isEdit) {
            saveNativeNote(createNote(false));
            showToast("本篇草稿笔记已经更新保存");
        } else {
            goToNormalView();
        }
    }

    /**
     * Switches to the plain editor. An edited note's stored draft is deleted first, then the cover
     * URL followed by each page URL is passed with communityId to EditNoteActivity, and this
     * activity finishes.
     */
    private void goToNormalView() {
        if (isEdit) {
            AppHandler.getInstance().deleteNativeNote(curNote.getNoteCreateTime(), AppHandler.getInstance().getUserInfo().getUrlId());
            AppHandler.getInstance().enableUpdate(null, 0);
        }
        List<String> photos = new ArrayList<String>();
        photos.add(mMagazineBlock.getContent().getCover().getImage().getInfo().getUrl());
        List<MagazinePage> pages = mMagazineBlock.getContent().getPages();
        for (MagazinePage page : pages) {
            photos.add(page.getImage().getInfo().getUrl());
        }
        Intent intent = new Intent();
        intent.putExtra("communityId", communityId);
        intent.putStringArrayListExtra("imagesPath", (ArrayList<String>) photos);
        intent.setClass(MagazineEditActivity.this, EditNoteActivity.class);
        startActivity(intent);

        MagazineEditActivity.this.finish();
    }

    private void startFeather(Uri uri) {
    }

    private boolean isExternalStorageAvilable() {
        String state = Environment.getExternalStorageState();

        return Environment.MEDIA_MOUNTED.equals(state);
    }

    private File getTempFileName() {
        File file = new File(AppConfig.getInstance().getCacheFolder(), "cache_aviary_" + System.currentTimeMillis() + ".jpg");

        return file;
    }

    /**
     * Asks the media scanner to rescan a path after its file was deleted.
     */
    private void updateMedia(String filepath) {
        MediaScannerConnection.scanFile(this.getApplicationContext(), new String[]{filepath}, null, null);
    }

    /**
     * Hands a batch of deleted paths to AppHandler for the same rescan.
     */
    private void updateMedias(List<String> files) {
        String[] temps = new String[files.size()];
        files.toArray(temps);
        AppHandler.getInstance().updateMedias(temps);
    }

    /**
     * Returns false for a null path, since new File throws NullPointerException, and for a missing
     * file; otherwise returns the result of delete.
     */
    private boolean deleteFileNoThrow(String path) {
        File file;
        boolean done = false;
        try {
            file = new File(path);
        } catch (NullPointerException e) {
            return done;
        }
        if (file.exists()) {
            done = file.delete();
        }
        return done;
    }

    /**
     * Accepts only files that exist, sit directly in the app cache folder and carry the same name
     * prefix that getTempFileName uses; photos elsewhere are left alone. A null path gives false.
     */
    private Boolean checkDeleteFile(String path) {
        File file;
        try {
            file = new File(path);
        } catch (NullPointerException e) {
            return false;
        }
        Boolean done = false;
        if (file.exists()) {
            String fileName = file.getName();
            String folderStr = file.getParent();
            if (AppConfig.getInstance().isCacheFolder(folderStr) && fileName.startsWith("cache_aviary_")) {
                done = true;
            } else {
                done = false;
            }
        }
        return done;
    }

    /**
     * Deletes each accepted image among those returned by getImages, then rescans the removed
     * paths in one batch; nothing is sent when none were deleted.
     */
    private void clearFiles() {
        List<String> tempFiles = new ArrayList<String>();
        for (BaseImage image : mMagazineBlock.getContent().getImages()) {
            if (checkDeleteFile(image.getUrl())) {
                deleteFileNoThrow(image.getUrl());
                tempFiles.add(image.getUrl());
            }
        }
        if (tempFiles.size() > 0) {
            updateMedias(tempFiles);
        }
    }
}
