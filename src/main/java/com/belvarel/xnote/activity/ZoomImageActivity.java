/*
 * Shows images full screen in a swipeable pager that closes on a single tap. onCreate picks a mode
 * from the launching intent: with the "fromSettingActivity" extra it shows the one avatar of the
 * current user, and otherwise it shows the serialized "images" list starting at "imgPosition". The
 * inner adapter reads the fromActivity field on every call to decide both the page count and where
 * each page loads from, so that field must be set before the adapter is attached.
 */
package com.belvarel.xnote.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.belvarel.xnote.R;
import com.belvarel.xnote.handler.AppHandler;
import com.belvarel.xnote.model.BaseImage;
import com.belvarel.xnote.model.UserModel;
import com.belvarel.xnote.provider.ImageProvider;
import com.belvarel.xnote.view.imageviewpager.ImagePagerAdapter;
import com.belvarel.xnote.view.imageviewpager.ImageViewPager;
import com.belvarel.xnote.view.imageviewpager.ImageViewTouchForPager;

import java.util.List;

public class ZoomImageActivity extends Activity {

    private ImageViewPager viewPager;

    private final int FROM_ACTIVITY_SETTING = 1;
    private final int FROM_ACTIVITY_BROWSE = 2;

    /**
     * Holds FROM_ACTIVITY_SETTING or FROM_ACTIVITY_BROWSE once onCreate has run; before that it is
     * 0, which matches neither mode.
     */
    private int fromActivity;

    private List<BaseImage> imageList = null;
    private int startPosition;

    private MyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("XXX", "ZoomImageActivity  onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoomimg_layout);

        Intent intent = getIntent();
        // A missing extra defaults to false, so any launch without it is treated as browse mode.
        boolean fromSettingActivity = intent.getBooleanExtra("fromSettingActivity", false);

        if (fromSettingActivity) {
            //来自设置界面

            fromActivity = FROM_ACTIVITY_SETTING;
            viewPager = (ImageViewPager) findViewById(R.id.viewpager);

            adapter = new MyAdapter(this);
            viewPager.setAdapter(adapter);
        } else {
            //来自浏览图片的界面

            //解析和初始化数据
            fromActivity = FROM_ACTIVITY_BROWSE;
            // If the "images" extra is absent, imageList stays null and getCount reports 0 pages
            // instead of failing.
            imageList = (List<BaseImage>) intent.getSerializableExtra("images");
            startPosition = intent.getIntExtra("imgPosition", 0);
            viewPager = (ImageViewPager) findViewById(R.id.viewpager);

            adapter = new MyAdapter(this);
            viewPager.setAdapter(adapter);
            // A missing "imgPosition" means page 0, the first image.
            viewPager.setCurrentItem(startPosition);
        }
    }


    private class MyAdapter extends ImagePagerAdapter {

        public MyAdapter(Context context) {
            super(context);
        }

        @Override
        protected void setupImageView(ImageViewTouchForPager imageView, int position) {

            if (fromActivity == FROM_ACTIVITY_BROWSE) {
                BaseImage image = imageList.get(position);
                if (image.getLoadWay()) {
                    ImageProvider.Loader.displayImage("file://" + image.getUrl(), imageView, ImageProvider.NormalOptions);
                } else {//网络
                    ImageProvider.Loader.displayImage(image.getUrl(), imageView, ImageProvider.NormalOptions);
                }
            } else if (fromActivity == FROM_ACTIVITY_SETTING) {
                //进行用户头像的显示
                UserModel user = AppHandler.getInstance().getUserInfo();
                // With no user information there is nothing to show, so the screen closes while
                // the page is being set up.
                if (user == null) {
                    finish();
                    return;
                }
                //头像必是从网络中取得
                ImageProvider.Loader.displayImage(user.getUrl(), imageView, ImageProvider.NormalOptions);
            }

            imageView.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    // A confirmed single tap closes the viewer. Both double-tap callbacks return
                    // false, so this listener does not consume double taps.
                    finish();
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    return false;
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent e) {
                    return false;
                }


            });
        }

        @Override
        public int getCount() {
            if (fromActivity == FROM_ACTIVITY_BROWSE) {
                return imageList == null ? 0 : imageList.size();
            } else if (fromActivity == FROM_ACTIVITY_SETTING) {
                // Settings mode always has a single page, matching the one avatar that
                // setupImageView loads.
                return 1;//头像的个数为1
            }
            return 0;
        }
    }

}
