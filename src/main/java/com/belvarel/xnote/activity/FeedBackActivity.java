/*
 * Collects a feedback comment and a contact email, checks them, and sends them with device and app
 * details. A click on the commit button runs checkFeedback, then createRequest and sendFeedback.
 * sendFeedback calls AppHandler on a new thread and posts a success or error code to mHandler. The
 * handler runs on the activity's thread and closes the screen after either result, showing a
 * thanks toast only on success.
 */
package com.belvarel.xnote.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belvarel.xnote.R;
import com.belvarel.xnote.base.ActivityBase;
import com.belvarel.xnote.handler.AppHandler;
import com.belvarel.xnote.model.AppException;
import com.belvarel.xnote.model.RequestFeedback;
import com.belvarel.xnote.provider.Utils;

public class FeedBackActivity extends ActivityBase
{
    private EditText mComment;
    
    private EditText mContact;
    
    private Button   mCommitBtn;
    
    private final int WHAT_FEEDBACK_OK    = 0;
    
    private final int WHAT_FEEDBACK_ERROR = 1;
    
    private View.OnClickListener mClickListener = new View.OnClickListener()
    {
        
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.feedback_commit_btn:
                    // Nothing is sent unless both fields pass validation; the check that fails
                    // shows its own toast.
                    if (checkFeedback())
                    {
                        RequestFeedback request = createRequest();
                        sendFeedback(request);
                    }
                    break;
                
                default:
                    break;
            }
            
        }
    };
    
    private Handler mHandler = new Handler()
    {
        
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                // 0 is WHAT_FEEDBACK_OK; an error falls to default and shows no toast.
                case 0:
                    showToast(getResources().getString(R.string.feedback_thanks_for_comments_str));
                    break;
                
                default:
                    break;
            }
            // This is reached for both outcomes, so a failed send also leaves the screen.
            FeedBackActivity.this.onBackPressed();
        }
    };
    
    @Override
    protected void init()
    {
        setContentView(R.layout.activity_feedback_layout);
        super.init();
        setHeader();
        mComment = (EditText) findViewById(R.id.feedback_comment_et);
        mContact = (EditText) findViewById(R.id.feedback_contact_info_et);
        mCommitBtn = (Button) findViewById(R.id.feedback_commit_btn);
        mCommitBtn.setOnClickListener(mClickListener);
        
        // setFilters replaces the whole filter array, so the comment gets only the 200-character
        // cap and the contact gets only the emoji filter.
        mComment.setFilters(new InputFilter[] { new InputFilter.LengthFilter(200) });
        mContact.setFilters(new InputFilter[] { Utils.emojiFilter });
    }
    
    private void setHeader()
    {
        mFirstHeader.setVisibility(View.VISIBLE);
        mFirstTvTitle.setVisibility(View.VISIBLE);
        mFirstTvTitle.setText(R.string.feedback_tittle_str);
        mFirstLlytBack.setVisibility(View.VISIBLE);
        
        mFirstTvBack.setText(R.string.common_header_btn_back_str);
    }
    
    private boolean checkFeedback()
    {
        boolean checkOk = false;
        
        // A comment made only of spaces counts as empty.
        if (mComment.getText().toString().trim().length() == 0)
        {
            showToast(getResources().getString(R.string.feedback_input_comment_tip));
        }
        else if (mContact.getText() != null
                && !isEmail(mContact.getText().toString().trim()))
        {
            // This is also reached when the contact field is empty, because isEmail rejects an
            // empty string, so an email address is required in practice.
            showToast(getResources().getString(R.string.feedback_input_email_tip));
        }
        else
        {
            checkOk = true;
        }
        return checkOk;
    }
    
    private RequestFeedback createRequest()
    {
        RequestFeedback request = new RequestFeedback();
        // 设备信息
        request.setDeviceDetail(Build.MODEL);
        // 操作系统
        request.setOSDetail(Build.VERSION.RELEASE);
        // 描述内容
        request.setContent(mComment.getText().toString());
        // 设备ID
        request.setID(Build.SERIAL);
        // 邮箱地址，方便联系
        if (mContact.getText() != null)
        {
            // Trimmed the same way as in checkFeedback, so the value sent is the one that passed
            // isEmail.
            request.setEmail(mContact.getText().toString().trim());
        }
        // app版本
        PackageManager pm = getPackageManager();
        // If the package is not found, the app version stays unset; if the package has no
        // versionName, the text "null" is sent.
        try
        {
            PackageInfo pi = pm.getPackageInfo(getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (pi != null)
            {
                request.setAppVersion(pi.versionName == null ? "null" : pi.versionName);
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        
        return request;
        
    }
    
    private void sendFeedback(final RequestFeedback request)
    {
        if (request != null)
        {
            // With no network nothing is sent, and the screen stays open.
            if (checkNetwork())
            {
                new Thread()
                {
                    @Override
                    public void run()
                    {
                        // Each outcome ends in exactly one message to mHandler: a false return and
                        // any exception both become WHAT_FEEDBACK_ERROR, with the cause in obj.
                        Message msg = new Message();
                        try
                        {
                            boolean isFeedbackOk = AppHandler.getInstance()
                                    .feedback(request);
                            if (isFeedbackOk)
                            {
                                msg.what = WHAT_FEEDBACK_OK;
                            }
                            else
                            {
                                msg.what = WHAT_FEEDBACK_ERROR;
                                msg.obj = new Exception("response code not 0");
                            }
                            
                        }
                        catch (AppException e)
                        {
                            e.printStackTrace();
                            msg.what = WHAT_FEEDBACK_ERROR;
                            msg.obj = e;
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            msg.what = WHAT_FEEDBACK_ERROR;
                            msg.obj = e;
                        }
                        mHandler.sendMessage(msg);
                    }
                }.start();
            }
        }
    }
    
    /**
     * 匹配Email的正则表达式
     */
    public static boolean isEmail(String strEmail)
    {
        // matches() must cover the whole string: one or more letters, digits, dots, underscores or
        // hyphens, then an @, a domain label, optional further labels, and finally a dot and an
        // ending of letters only, so text with no dot after the @ fails.
        String strPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+";
        return strEmail.matches(strPattern);
    }
    
}
