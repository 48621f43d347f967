/*
 * Shows a note's magazine as a swipeable ViewPager: a cover view first, then one content view per
 * magazine page. It runs either as a local preview of an unpublished NoteModel or as a browse of a
 * published note fetched from the server. Intent extras pick the path. The preview path uses the
 * passed NoteModel directly. The browse path uses a passed BaseNote, or first fetches the note
 * summary by id when the three string extras article_id, type and message_id are all present. Each
 * network request runs on its own Thread and posts a Message to mHandler, so view updates happen
 * on the main thread. mViewList holds the cover at index 0 and content views after it, and the
 * casts throughout rely on that.
 */
package com.belvarel.xnote.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.adapter.MagazinePagerAdapter;
import com.belvarel.xnote.base.ActivityBase;
import com.belvarel.xnote.handler.AppHandler;
import com.belvarel.xnote.handler.NoteUploader;
import com.belvarel.xnote.handler.ShareHelper;
import com.belvarel.xnote.model.AppException;
import com.belvarel.xnote.model.BaseLike;
import com.belvarel.xnote.model.BaseNote;
import com.belvarel.xnote.model.BaseResponse;
import com.belvarel.xnote.model.LikeState;
import com.belvarel.xnote.model.MagazineBlock;
import com.belvarel.xnote.model.MagazineCover;
import com.belvarel.xnote.model.MagazinePage;
import com.belvarel.xnote.model.NoteContent;
import com.belvarel.xnote.model.NoteModel;
import com.belvarel.xnote.model.RequestBrowse;
import com.belvarel.xnote.model.RequestLike;
import com.belvarel.xnote.model.RequestSummaryDetails;
import com.belvarel.xnote.model.ResponseLike;
import com.belvarel.xnote.provider.ScrimUtil;
import com.belvarel.xnote.provider.Utils;
import com.belvarel.xnote.view.MagazineContentView;
import com.belvarel.xnote.view.MagazineCoverView;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MagazineBrowseActivity extends ActivityBase implements ViewPager.OnPageChangeListener {

    /**
     * Message codes that the request threads put in msg.what; handleMessage switches on them to
     * update the UI on the main thread.
     */
    private final int WHAT_NOTE_CONTENT = 1;
    private final int WHAT_LIKE_STATE = 2;
    private final int WHAT_LIKE_STATE_ERROR = 3;
    private final int WHAT_NOTE_CONTENT_FAILED = 4;
    private final int WHAT_NOTE_CONTENT_ERROR = 5;
    private final int WHAT_LIKE = 7;
    private final int WHAT_LIKE_ERROR = 8;
    private final int WHAT_READ = 12;
    private final int WHAT_READ_ERROR = 13;
    private final int WHAT_UPDATE_VIEW = 14;
    private final int WHAT_NOTE_SUMMARY = 15;
    private final int WHAT_NOTE_SUMMARY_FAILED = 16;
    private final int WHAT_NOTE_SUMMARY_ERROR = 17;

    private ImageButton mCommentBtn;
    private ImageButton mLikeBtn;
    private ImageButton mShareBtn;
    private TextView mPublishBtn;
    private TextView mBackBtn;
    private ViewPager mMagazinePager;
    private LinearLayout mPagerLayout;
    private RelativeLayout mHeaderRlyt;

    /**
     * setData refills the same mViewList instance instead of reassigning it, because that instance
     * is the one handed to the adapter in init.
     */
    private MagazinePagerAdapter mPagerAdapter = null;
    private List<View> mViewList;

    /**
     * True when showing an unpublished NoteModel. It hides comment and like, hides share, and
     * shows the publish button.
     */
    private boolean isPreview = false;
    /**
     * Holds the magazine in both modes. In browse mode it is created around noteInfo and later
     * receives the fetched content.
     */
    private NoteModel mNote;
    private BaseNote noteInfo = null;

    /**
     * Pixel height given to the pager and to every page view. setPagerView computes it, and it
     * must be set before createViewList builds the views.
     */
    private int contentHeight;
    /**
     * mCurPage is set by onPageSelected. mLastPage starts at -1 so the first idle scroll state
     * always counts as a change.
     */
    private int mCurPage;
    Date curDate = new Date(System.currentTimeMillis());
    private int mLastPage = -1;
    /**
     * Read from the extras. A scrollType of 1 also carries a commentId into scrollId.
     */
    private int scrollType = 0;
    private int scrollId = -1;
    /**
     * Set by setData in preview mode, so the cover animation waits until onWindowFocusChanged.
     */
    Boolean isLoad = false;
    /**
     * Set by gotoLogin, so onResume refreshes the like state once after returning from login.
     */
    private Boolean isReload = false;

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the flag first so the query runs only once per return, then asks with the current
        // login state, which picks the logged-in or anonymous endpoint.
        if (isReload) {
            isReload = false;
            requestLikeState(AppHandler.getInstance().isLogin());
        }
    }

    @Override
    protected void init() {
        // setPagerView runs before getIntentData because the views built from the intent data need
        // contentHeight.
        setContentView(R.layout.activity_magazine_browse_layout);

        mCommentBtn = (ImageButton) findViewById(R.id.cover_header_comment_btn);
        mLikeBtn = (ImageButton) findViewById(R.id.cover_header_like_btn);
        mShareBtn = (ImageButton) findViewById(R.id.cover_header_share_btn);
        mPublishBtn = (TextView) findViewById(R.id.cover_header_tv_publish);
        mBackBtn = (TextView) findViewById(R.id.cover_header_tv_back);
        mMagazinePager = (ViewPager) findViewById(R.id.magazine_browse_pager);
        mPagerLayout = (LinearLayout) findViewById(R.id.magazine_browse_llyt);
        mHeaderRlyt = (RelativeLayout) findViewById(R.id.cover_header_rlyt);
        // setBackground needs API 16; older versions use setBackgroundDrawable with the same black
        // top scrim.
        if (Build.VERSION.SDK_INT >= 16)
            mHeaderRlyt.setBackground(ScrimUtil.makeCubicGradientScrimDrawable(
                    getResources().getColor(R.color.black), 2, Gravity.TOP));
        else
            mHeaderRlyt.setBackgroundDrawable(ScrimUtil.makeCubicGradientScrimDrawable(
                    getResources().getColor(R.color.black), 2, Gravity.TOP));
        // The header starts hidden; tapping a page toggles it through onViewClicked.
        mHeaderRlyt.setVisibility(View.INVISIBLE);
        mViewList = new ArrayList<View>();
        mPagerAdapter = new MagazinePagerAdapter(mViewList, this);

        // When the adapter instantiates a view, position 0 is bound to the cover. Any other
        // position n is bound to page n-1; for example, position 3 shows pages.get(2). Pages are
        // bound here, not in createViewList.
        mPagerAdapter.setAdapterListener(new MagazinePagerAdapter.MagazinePagerAdapterListener() {

            @Override
            public void onViewIstantiate(int position, View view) {
                Log.d("XXX", "onViewIstantiate  " + position);
                if (position == 0) {
                    MagazineCoverView coverView = (MagazineCoverView) view;
                    coverView.updateCoverView(mNote.getMagazine().getContent().getCover());
                    coverView.setCoverViewMode(false);
                } else {
                    MagazineContentView contentView = (MagazineContentView) view;
                    contentView.updateContentView(mNote.getMagazine().getContent().getPages().get(position - 1));
                    contentView.setContentViewMode(false);
                }
            }

            @Override
            public void onViewClicked(View view) {
                if (mHeaderRlyt.getVisibility() == View.VISIBLE)
                    mHeaderRlyt.setVisibility(View.INVISIBLE);
                else
                    mHeaderRlyt.setVisibility(View.VISIBLE);
            }
        });
        // The adapter is attached while mViewList is still empty; setData fills it later and
        // notifies.
        mMagazinePager.setAdapter(mPagerAdapter);

        mMagazinePager.setOnPageChangeListener(this);

        mCommentBtn.setOnClickListener(mClickListener);
        mLikeBtn.setOnClickListener(mClickListener);
        mShareBtn.setOnClickListener(mClickListener);
        mPublishBtn.setOnClickListener(mClickListener);
        mBackBtn.setOnClickListener(mClickListener);
        mPagerLayout.setOnClickListener(mClickListener);
        // Must run before getIntentData so contentHeight is known when views are created.
        setPagerView();
        getIntentData();
    }

    /**
     * Chooses how the note is obtained. With all three of article_id, type and message_id present
     * as strings, they are parsed as ints and the summary is fetched by id. Otherwise it falls
     * back to the typed extras scrollType, commentId, preview and notemodel/note, the same as when
     * there are no extras at all.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        Bundle bun = intent.getExtras();
        if (bun != null && bun.keySet() != null && bun.keySet().size() > 0) {
            String idStr = bun.getString("article_id");
            String typeStr = bun.getString("type");
            String msgIdStr = bun.getString("message_id");
            // If any one of the three strings is missing, the typed-extra path below is used even
            // though the bundle is not empty.
            if (idStr == null || typeStr == null || msgIdStr == null) {
                scrollType = getIntent().getIntExtra("scrollType", 0);
                if (scrollType == 1)
                    scrollId = getIntent().getIntExtra("commentId", -1);
                isPreview = getIntent().getBooleanExtra("preview", false);
                if (isPreview) {
                    mNote = (NoteModel) getIntent().getSerializableExtra("notemodel");
                    setPreview();
                    setPreviewDataView();
                } else {
                    noteInfo = (BaseNote) getIntent().getSerializableExtra("note");
                    setBrowse();
                    setBrowseDataView();
                }
            } else {
                // The summary arrives later as WHAT_NOTE_SUMMARY, and setSummaryNote then
                // continues as a normal browse.
                int noteid = Integer.parseInt(idStr);
                scrollType = Integer.parseInt(typeStr);
                scrollId = Integer.parseInt(msgIdStr);
                requestNoteSummary(noteid);
            }
        } else {
            scrollType = getIntent().getIntExtra("scrollType", 0);
            if (scrollType == 1)
                scrollId = getIntent().getIntExtra("commentId", -1);
            isPreview = getIntent().getBooleanExtra("preview", false);
            if (isPreview) {
                mNote = (NoteModel) getIntent().getSerializableExtra("notemodel");
                setPreview();
                setPreviewDataView();
            } else {
                noteInfo = (BaseNote) getIntent().getSerializableExtra("note");
                setBrowse();
                setBrowseDataView();
            }
        }
    }

    private void setPreview() {
        mCommentBtn.setVisibility(View.GONE);
        mLikeBtn.setVisibility(View.GONE);
        // INVISIBLE keeps the share button's space in the header layout, whereas GONE removes it.
        mShareBtn.setVisibility(View.INVISIBLE);
        mPublishBtn.setVisibility(View.VISIBLE);
    }

    private void setBrowse() {
        mCommentBtn.setVisibility(View.VISIBLE);
        mLikeBtn.setVisibility(View.VISIBLE);
        mShareBtn.setVisibility(View.VISIBLE);
        mPublishBtn.setVisibility(View.GONE);
    }

    private void setPreviewDataView() {
        setData(mNote.getMagazine());
    }

    /**
     * Does nothing when noteInfo is null. Otherwise it sets up share content, wraps noteInfo in
     * mNote, then starts the content and like-state requests on separate threads, so their replies
     * may arrive in either order.
     */
    private void setBrowseDataView() {
        if (noteInfo != null) {
            this.setShare();
            // mNote may already exist, so it is reused rather than replaced.
            if (mNote == null)
                mNote = new NoteModel();
            mNote.setNote(noteInfo);
            requestNote();
            requestLikeState(AppHandler.getInstance().isLogin());
        }
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Taps that Utils.isFastDoubleClick flags as too quick are dropped for every button.
            if (Utils.isFastDoubleClick()) {
                return;
            }
            switch (v.getId()) {
                case R.id.cover_header_tv_back:
                    onBackPressed();
                    break;
                case R.id.cover_header_tv_publish:
                    // Publishing needs the network and a logged-in user; without login it opens
                    // LoginActivity with loginTo 3 and stays here.
                    if (checkNetwork() == true) {
                        boolean isLoged = AppHandler.getInstance().isLogin();
                        if (isLoged) {
                            // startPublish returns true in all cases, so after starting the upload
                            // this activity reports RESULT_OK and closes.
                            if (MagazineBrowseActivity.this.startPublish()) {
                                setResult(RESULT_OK);
                                finish();
                            }
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("loginTo", 3);
                            intent.setClass(MagazineBrowseActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }
                    }
                    break;
                case R.id.cover_header_share_btn:
                    ShareHelper.getInstance().openCustomShare();
                    break;
                case R.id.cover_header_like_btn:
                    // The login state chooses between the logged-in and anonymous like endpoints
                    // inside requestLike.
                    requestLike(AppHandler.getInstance().isLogin());
                    break;
                case R.id.cover_header_comment_btn:
                    // Opens comments for this note, passing the note id and the author's user id
                    // from noteInfo.
                    Intent intentComment = new Intent(
                            MagazineBrowseActivity.this,
                            MagazineCommentActivity.class);
                    intentComment.putExtra("noteId", noteInfo.getId());
                    intentComment.putExtra("userId", noteInfo.getUserId());
                    startActivity(intentComment);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Created as a field of the activity, so it is bound to the main thread's looper and runs
     * these UI updates there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case WHAT_NOTE_CONTENT:
                    // A null content is ignored. Otherwise the content is stored in mNote, the
                    // views are rebuilt from its magazine, and the read is reported.
                    NoteContent noteGet = (NoteContent) msg.obj;
                    if (noteGet != null) {
                        if (mNote == null)
                            mNote = new NoteModel();
                        mNote.setContent(noteGet);
                        setData(noteGet.getMagazine());
                        // 上报浏览状态
                        requestRead();
                    }
                    break;
                case WHAT_NOTE_CONTENT_FAILED:
                    showToast(getResources().getString(R.string.browse_load_failed));
                    break;
                case WHAT_NOTE_CONTENT_ERROR:
                    showToast(getResources().getString(R.string.browse_load_error));
                    break;
                case WHAT_LIKE_STATE:
                    // The list is the ids from ResponseLike.getIds, which likeStateResult searches
                    // for this note's id.
                    likeStateResult((List<Integer>) msg.obj);
                    break;
                case WHAT_LIKE:
                    likeResult((BaseLike) msg.obj);
                    break;
                case WHAT_LIKE_ERROR:
                    showToast(getResources().getString(R.string.browse_ike_error_tip));
                    break;
                case WHAT_NOTE_SUMMARY:
                    setSummaryNote((BaseNote) msg.obj);
                    break;
                case WHAT_NOTE_SUMMARY_FAILED:
                // Both summary failure codes show the same load-failed toast.
                case WHAT_NOTE_SUMMARY_ERROR:
                    showToast(getResources().getString(R.string.browse_load_failed));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Rebinds one existing view in mViewList using the same mapping as onViewIstantiate: index 0
     * gets the cover, index n gets page n-1.
     */
    private void updateView(int position) {
        if (position == 0) {
            MagazineCoverView coverView = (MagazineCoverView) mViewList.get(0);
            coverView.updateCoverView(mNote.getMagazine().getContent().getCover());
            coverView.setCoverViewMode(false);
        } else {
            MagazineContentView contentView = (MagazineContentView) mViewList.get(position);
            contentView.updateContentView(mNote.getMagazine().getContent().getPages().get(position - 1));
            contentView.setContentViewMode(false);
        }
    }

    /**
     * Merges the push-style path into the regular browse flow once the summary has been fetched.
     */
    private void setSummaryNote(BaseNote summary) {
        noteInfo = summary;
        setBrowse();
        setBrowseDataView();
    }

    /**
     * The height is the full screen height when fullScreen succeeds, otherwise the screen height
     * minus the status bar. The width keeps a 1080:1920 ratio; for example, a height of 1776 gives
     * a width of (int)(1776 * 1080 / 1920) = 999.
     */
    private void setPagerView() {
        Boolean isFull = this.fullScreen(true);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mMagazinePager
                .getLayoutParams();

        if (isFull)
            contentHeight = Utils.getScreenHeight(this);
        else
            contentHeight = Utils.getScreenHeight(this) - Utils.getStatusHeight(this);

        params.height = contentHeight;
        params.width = (int) (contentHeight * 1080.0 / 1920.0);
        mMagazinePager.setLayoutParams(params);
    }

    /**
     * Rebuilds every page view, notifies the adapter and returns to the cover. Preview defers the
     * first animation to window focus through isLoad; browse starts it immediately.
     */
    private void setData(MagazineBlock magazine) {
        mViewList.clear();
        mViewList.addAll(createViewList(magazine));
        mPagerAdapter.notifyDataSetChanged();
        mMagazinePager.setCurrentItem(0);
        if (isPreview)
            isLoad = true;
        else
            setAnimView(0);
    }

    /**
     * Builds the cover view, then one content view per page labelled "i/count"; three pages give
     * 1/3, 2/3 and 3/3. A null page list yields only the cover. The author is the logged-in user's
     * nick in preview (none if logged out) and the note's user nick in browse.
     */
    private List<View> createViewList(MagazineBlock magazine) {
        List<View> list = new ArrayList<View>();
        MagazineCoverView coverView = new MagazineCoverView(this, this.contentHeight);
        coverView.updateCoverView(magazine.getContent().getCover());
        coverView.setCoverViewMode(false);
        list.add(coverView);
        List<MagazinePage> pages = magazine.getContent().getPages();
        int i, count;
        String author = null;
        if (pages != null) {
            i = 1;
            count = pages.size();
            if (isPreview) {
                if (AppHandler.getInstance().isLogin())
                    author = AppHandler.getInstance().getUserInfo().getNick();
            } else
                author = noteInfo.getUserNick();
            for (MagazinePage page : pages) {
                MagazineContentView contentView = new MagazineContentView(this,
                        this.contentHeight);
                contentView.setPageNum(i + "/" + count);
                // With no author, the editor line is left unset on every page.
                if (author != null)
                    contentView.setAuthor(getResources().getString(
                            R.string.magazine_browse_editor_str)
                            + author);
                contentView.setContentViewMode(false);
                list.add(contentView);
                i++;
            }
        }
        return list;
    }

    /**
     * A null like is ignored. A status of LikeState.Liked shows the pressed icon, and any other
     * status shows the normal icon.
     */
    private void likeResult(BaseLike like) {
        if (like != null) {
            this.setLikeButton(like.getStatus() == LikeState.Liked);
        }

    }

    private void setLikeButton(Boolean isLike) {
        mLikeBtn.setImageResource(isLike ? R.drawable.cover_header_like_press
                : R.drawable.cover_header_like_normal);
    }

    /**
     * Marks the button liked if this note's id is in the returned list. It never switches the
     * button back to unliked.
     */
    private void likeStateResult(List<Integer> likes) {
        for (Integer item : likes) {
            if (item.intValue() == mNote.getId()) {
                setLikeButton(true);
                break;
            }
        }
    }

    /**
     * Setting isReload makes onResume re-query the like state after login. noteInfo is passed
     * along with loginTo 3.
     */
    private void gotoLogin() {
        isReload = true;
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("loginTo", 3);
        intent.putExtra("noteInfo", noteInfo);
        startActivity(intent);
    }

    private void saveNativeNote(NoteModel note) {
        // enableUpdate is called only when the local save reports success.
        boolean state = AppHandler.getInstance().updateNativeNote(note);
        if (state)
            AppHandler.getInstance().enableUpdate(null, 0);
    }

    /**
     * Adds or clears FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS. It returns true if the window
     * calls succeed and false if any throws, and setPagerView uses that result to decide whether
     * to subtract the status bar height.
     */
    private Boolean fullScreen(boolean enable) {
        try {
            if (enable) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getWindow().setAttributes(lp);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            } else {
                WindowManager.LayoutParams attr = getWindow().getAttributes();
                attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().setAttributes(attr);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            }
            return true;
        } catch (Exception e) {

        }
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs the deferred preview animation once, on the first focus change after setData, then
        // clears the flag.
        if (isLoad) {
            isLoad = false;
            setAnimView(0);
        }
    }

    /**
     * Stops every view first so only the selected page animates. The cover animates only if there
     * is at least one content page. The last page is left stopped, and middle pages run
     * startRightAnim; with four views, index 0 animates the cover, 1 and 2 run right animations,
     * and 3 stays still.
     */
    private void setAnimView(int index) {
        this.stopAllViewAnim();
        if (index == 0) {
            if (mViewList.size() > 1)
                ((MagazineCoverView) mViewList.get(index)).startAnim();
        } else if (index == mViewList.size() - 1) {
            ((MagazineContentView) mViewList.get(index)).stopAnim();
        } else {
            ((MagazineContentView) mViewList.get(index)).startRightAnim();
        }
    }

    private void stopAllViewAnim() {
        // Index 0 is the cover and every later index is a content view, matching createViewList.
        for (int i = 0; i < mViewList.size(); i++) {
            if (i == 0)
                ((MagazineCoverView) mViewList.get(i)).stopAnim();
            else
                ((MagazineContentView) mViewList.get(i)).stopAnim();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passes activity results to the share library's SSO handler registered for this request
        // code, so share logins can complete; other request codes find no handler.
        UMSsoHandler ssoHandler = ShareHelper.getInstance().getController().getConfig()
                .getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Does nothing without network. It sends the single id as a one-item list and uses the first
     * returned note; an empty or null result gives FAILED, AppException gives FAILED, and any
     * other exception gives ERROR.
     */
    private void requestNoteSummary(final int id) {
        if (checkNetwork() == true) {
            new Thread() {
                @Override
                public void run() {
                    Message msg = new Message();
                    try {
                        List<Integer> ids = new ArrayList<Integer>();
                        ids.add(id);
                        RequestSummaryDetails reqNotes = new RequestSummaryDetails();
                        reqNotes.setNoteList(ids);
                        List<BaseNote> newNotes = AppHandler.getInstance().getListSummary(
                                reqNotes);
                        if (newNotes != null && newNotes.size() > 0) {
                            msg.what = WHAT_NOTE_SUMMARY;
                            msg.obj = newNotes.get(0);
                        } else
                            msg.what = WHAT_NOTE_SUMMARY_FAILED;
                    } catch (AppException e) {
                        e.printStackTrace();
                        msg.what = WHAT_NOTE_SUMMARY_FAILED;
                        msg.obj = e;
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg.what = WHAT_NOTE_SUMMARY_ERROR;
                        msg.obj = e;
                    }
                    mHandler.sendMessage(msg);
                }
            }.start();
        }
    }

    /**
     * Reads noteInfo's id on the worker thread. Null content or an AppException gives FAILED, and
     * other exceptions give ERROR.
     */
    private void requestNote() {
        if (checkNetwork() == true) {
            new Thread() {
                @Override
                public void run() {
                    Message msg = new Message();
                    try {
                        NoteContent content = AppHandler.getInstance().getNoteContent(noteInfo.getId());
                        if (content != null) {
                            msg.what = WHAT_NOTE_CONTENT;
                            msg.obj = content;
                        } else
                            msg.what = WHAT_NOTE_CONTENT_FAILED;
                    } catch (AppException e) {
                        e.printStackTrace();
                        msg.what = WHAT_NOTE_CONTENT_FAILED;
                        msg.obj = e;
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg.what = WHAT_NOTE_CONTENT_ERROR;
                        msg.obj = e;
                    }
                    mHandler.sendMessage(msg);
                }
            }.start();
        }
    }

    /**
     * Queries with command false and a one-item list holding mNote's id, using the logged-in or
     * anonymous search. A null, not-done or failing response posts WHAT_LIKE_STATE_ERROR, and
     * handleMessage has no case for that code, so the button stays as it was.
     */
    private void requestLikeState(final boolean isLogin) {
        if (checkNetwork() == true) {
            new Thread() {
                @Override
                public void run() {
                    Message msg = new Message();
                    try {
                        RequestLike request = new RequestLike();
                        request.setCommand(false);
                        List<Integer> list = new ArrayList<Integer>();
                        list.add(mNote.getId());
                        request.setSearchList(list);
                        ResponseLike like;
                        if (isLogin)
                            like = AppHandler.getInstance().searchLikeState(request);
                        else
                            like = AppHandler.getInstance().searchAnonyLikeState(request);
                        if (like != null) {
                            if (like.isDone()) {
                                msg.what = WHAT_LIKE_STATE;
                                msg.obj = like.getIds();
                            } else {
                                msg.what = WHAT_LIKE_STATE_ERROR;
                            }
                        } else {
                            msg.what = WHAT_LIKE_STATE_ERROR;
                        }
                    } catch (AppException e) {
                        e.printStackTrace();
                        msg.what = WHAT_LIKE_STATE_ERROR;
                        msg.obj = e;
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg.what = WHAT_LIKE_STATE_ERROR;
                        msg.obj = e;
                    }
                    mHandler.sendMessage(msg);
                }
            }.start();
        }
    }

    /**
     * Reports the view with command 0 only when mNote exists and the network is up. The result is
     * posted as WHAT_READ or WHAT_READ_ERROR, and handleMessage takes no action on either code.
     */
    private void requestRead() {
        if (mNote != null && checkNetwork() == true) {
            final RequestBrowse request = new RequestBrowse();
            request.setId(mNote.getId());
            request.setCommand(0);
            new Thread() {
                @Override
                public void run() {
                    Message msg = new Message();
                    try {
                        BaseResponse result = AppHandler.getInstance().updateNoteBrowse(request);
                        if (result.isDone()) { // code == 0
                            msg.what = WHAT_READ;
                            msg.obj = result;
                        } else {
                            msg.what = WHAT_READ_ERROR;
                            msg.obj = new Exception("response code not 0");
                        }
                    } catch (AppException e) {
                        e.printStackTrace();
                        msg.what = WHAT_READ_ERROR;
                        msg.obj = e;
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg.what = WHAT_READ_ERROR;
                        msg.obj = e;
                    }
                    mHandler.sendMessage(msg);
                }
            }.start();
        }
    }

    /**
     * Requires the network and an mNote. It sends the note id with command false to the logged-in
     * or anonymous like endpoint. A non-null response posts its BaseLike for likeResult; a null
     * response or any exception posts WHAT_LIKE_ERROR, which shows a toast.
     */
    private void requestLike(final boolean isLogin) {
        if (checkNetwork() == true && mNote != null) {
            new Thread() {
                @Override
                public void run() {
                    Message msg = new Message();
                    try {
                        RequestLike request = new RequestLike();
                        request.setId(mNote.getId());
                        request.setCommand(false);

                        ResponseLike resonse;
                        if (isLogin)
                            resonse = AppHandler.getInstance().excuteLike(request);
                        else
                            resonse = AppHandler.getInstance().excuteAnonyLike(request);
                        if (resonse != null) {
                            msg.what = WHAT_LIKE;
                            msg.obj = resonse.getLike();
                        } else {
                            msg.what = WHAT_LIKE_ERROR;
                        }
                    } catch (AppException e) {
                        msg.what = WHAT_LIKE_ERROR;
                        msg.obj = e;
                    } catch (Exception e) {
                        msg.what = WHAT_LIKE_ERROR;
                        msg.obj = e;
                    }
                    mHandler.sendMessage(msg);
                }
            }.start();
        }
    }

    /**
     * The uploader is initialised, filled by setUploader, and only then started; setUploader also
     * saves the note locally first.
     */
    private Boolean startPublish() {
        NoteUploader uploader = new NoteUploader();
        uploader.init();
        this.setUploader(uploader);
        uploader.start();
        return true;
    }

    private void setUploader(NoteUploader uploader) {
        // The cover photo is queued only when its info exists and getLoadWay is true, and
        // setHasCover records whether it was queued.
        MagazineCover cover = mNote.getMagazine().getContent().getCover();
        if (cover.getImage().getInfo() != null
                && cover.getImage().getInfo().getLoadWay() == true) {
            uploader.addPhoto(cover.getImage().getInfo());
            uploader.setHasCover(true);
        } else {
            uploader.setHasCover(false);
        }
        // Only beacon ids greater than zero are added; the same rule applies to each page below.
        if (cover.getBeaconAddress() != null && cover.getBeaconAddress().getId() > 0)
            uploader.addBeaconId(cover.getBeaconAddress().getId());
        List<MagazinePage> pages = mNote.getMagazine().getContent().getPages();

        if (pages != null) {
            for (MagazinePage page : pages) {
                if (page.getImage().getInfo() != null
                        && page.getImage().getInfo().getLoadWay() == true) {
                    uploader.addPhoto(page.getImage().getInfo());
                }
                if (page.getBeaconAddress() != null && page.getBeaconAddress().getId() > 0)
                    uploader.addBeaconId(page.getBeaconAddress().getId());
            }
        }
        // The note is saved locally before the user and note are handed to the uploader.
        // getUserInfo relies on the login checked in the publish click handler.
        saveNativeNote(mNote);
        uploader.setUserId(AppHandler.getInstance().getUserInfo().getUrlId());
        uploader.setUploadNote(mNote);
    }

    /**
     * Prepares the share helper with this activity, its platforms and noteInfo as the content, so
     * the share button opens a ready panel.
     */
    private void setShare() {
        ShareHelper.getInstance().setContext(this);
        ShareHelper.getInstance().addPlatform();
        ShareHelper.getInstance().setShareContent(noteInfo);
    }

    @Override
    public void onPageScrollStateChanged(int status) {
        // State 0 is ViewPager.SCROLL_STATE_IDLE. A message is posted only when the settled page
        // differs from the last one; for example, after swiping from 0 to 1, mCurPage is 1 and
        // mLastPage is 0, so one post is made and mLastPage becomes 1.
        if (status == 0 && mLastPage != mCurPage) {
            Message msg = new Message();
            msg.what = WHAT_UPDATE_VIEW;
            msg.obj = mCurPage;
            mHandler.sendMessage(msg);
            mLastPage = mCurPage;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int index) {
        // Records the page for onPageScrollStateChanged and moves the animation to it.
        mCurPage = index;
        setAnimView(index);
    }
}
