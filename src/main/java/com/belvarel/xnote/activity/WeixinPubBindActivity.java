/*
 * Shows a web page in a WebView that carries the app's session as a cookie. Every link the page
 * follows stays inside the view and is requested again with a fixed Referer header. Long-pressing
 * an image opens a context menu whose save item downloads that image on a background task into the
 * Download folder of external storage, then asks the media scanner to index it. The image address
 * picked in onCreateContextMenu is kept in mImgUrl and read by that task. A WHAT_AUTHOR message
 * sent to mHandler moves on to the management screen and closes this one.
 */
package com.belvarel.xnote.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belvarel.xnote.R;
import com.belvarel.xnote.base.ActivityBase;
import com.belvarel.xnote.handler.AppHandler;
import com.belvarel.xnote.provider.Downloader;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class WeixinPubBindActivity extends ActivityBase {

    private WebView mWebView;

    private final int WHAT_AUTHOR = 1;

    /**
     * The start page. The session cookie is set for this address, and it is the first page loaded.
     */
    String mStartUrl = "http://dev.notes.example/weixin/open/start.html";

    /**
     * Address of the most recently long-pressed image; it stays empty until the context menu fires
     * on an image.
     */
    private String mImgUrl = "";

    @Override
    protected void init() {
        setContentView(R.layout.activity_weixinpub_bind_layout);
        super.init();
        setHeader();
        initWebView();
    }

    private void setHeader() {
        mFirstHeader.setVisibility(View.VISIBLE);
        mFirstTvTitle.setVisibility(View.VISIBLE);
        mFirstTvTitle.setText(R.string.weixin_pub_bind_tittle_str);
        mFirstLlytBack.setVisibility(View.VISIBLE);
        mFirstTvBack.setText(R.string.common_header_btn_back_str);
    }

    private void initWebView() {
        mWebView = (WebView) findViewById(R.id.webview);

        WebSettings webViewSettings = mWebView.getSettings();
        webViewSettings.setJavaScriptEnabled(true);

        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // All existing cookies are removed before the session value is set, so the start address
        // begins with only that cookie.
        cookieManager.removeAllCookie();
        cookieManager.setCookie(mStartUrl, AppHandler.getInstance().getSessionValue());
        // Flushes the cookie change before the first load.
        CookieSyncManager.getInstance().sync();

        mWebView.loadUrl(mStartUrl);
        // Every navigation the page starts comes back here. Returning true stops the WebView
        // loading it on its own, and the same URL is loaded again with the Referer header added.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("XXX", "shouldOverrideUrlLoading  view   " + view.getId() + "   url  " + url);
                Map<String, String> extraHeaders = new HashMap<>();
                extraHeaders.put("Referer", "http://dev.notes.example/weixin/open/start.html");
                view.loadUrl(url, extraHeaders);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d("XXX", "onPageFinished  " + url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d("XXX", "onPageStarted  " + url);
            }
        });

        // Needed so that a long press on the WebView calls onCreateContextMenu.
        registerForContextMenu(mWebView);

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Items are added only for image hits; any other hit adds nothing to the menu.
        if (v instanceof WebView) {
            WebView.HitTestResult result = ((WebView) v).getHitTestResult();
            if (null != result) {
                int type = result.getType();
                if (type == WebView.HitTestResult.IMAGE_TYPE ||
                        type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    // For these hit types getExtra() holds the image address, which is stored for
                    // the save task.
                    mImgUrl = result.getExtra();
                    getMenuInflater().inflate(R.menu.save_to_phone_menu, menu);
                    menu.setHeaderTitle(getResources().getString(R.string.weixin_pub_bind_menu_tittle_str));
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item is matched by its title text rather than its id, so this string must equal the
        // title in the menu resource.
        if (item.getTitle().equals(getResources().getString(R.string.weixin_pub_bind_save_to_phone_str))) {
            SaveImage saveImage = new SaveImage();
            saveImage.execute();
            return true;
        }
        return false;
    }

    private class SaveImage extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Returns a status string. On success it is the saved path with a prefix; on any
            // exception it is the failure text plus the exception message; it stays empty when the
            // download reports false.
            String result = "";
            try {
                String sdcard = Environment.getExternalStorageDirectory().toString();
                String ext = ".jpg";
                // Create the download directory
                File file = new File(sdcard + "/Download");
                if (!file.exists()) {
                    file.mkdirs();
                }
                // The name is the current time in milliseconds plus ".jpg", so saves made in
                // different milliseconds get different files.
                File fileName = new File(sdcard + "/Download/" + new Date().getTime() + ext);
                Boolean isDown = Downloader.getInstance().downloadFile(fileName.getAbsolutePath(), mImgUrl);
                if (isDown) {
                    // Only a successful download is handed to the media scanner.
                    scanFileAsync(WeixinPubBindActivity.this, fileName.getAbsolutePath());
                    result = getResources().getString(R.string.weixin_pub_bind_img_have_have_save_str) + fileName.getAbsolutePath();
                }
            } catch (Exception e) {
                result = getResources().getString(R.string.weixin_pub_bind_img_save_failed_str) + e.getLocalizedMessage();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

    public void scanFileAsync(Context ctx, String filePath) {
        // Broadcasts the file's URI so the media scanner indexes it and gallery apps can list it.
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.fromFile(new File(filePath)));
        ctx.sendBroadcast(scanIntent);
    }

    /**
     * WHAT_AUTHOR opens WeixinxPubManageActivity and finishes this screen, so going back does not
     * return here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_AUTHOR:
                    Intent intentManage = new Intent();
                    intentManage.setClass(WeixinPubBindActivity.this, WeixinxPubManageActivity.class);
                    startActivity(intentManage);
                    WeixinPubBindActivity.this.finish();
                    break;
                default:
                    break;
            }
        }
    };

}
