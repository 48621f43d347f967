/*
 * Test screen for copying one SuperImageView's transform onto another. The first button snapshots
 * img's matrix values into mPara and logs its intrinsic width. The second button rebuilds a matrix
 * from that snapshot, scales it by the width ratio of the two views and applies it to img2. The
 * copy therefore depends on the first button being pressed before the second.
 */
package com.belvarel.xnote.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.belvarel.xnote.R;
import com.belvarel.xnote.view.SuperImageView;

public class ZoomImageTestActiivty extends Activity {

    private SuperImageView img;
    private SuperImageView img2;
    private Button mTestButton;
    private Matrix mM = new Matrix();
    /**
     * This array holds the nine values of a 3x3 Matrix in the order that Matrix.getValues writes
     * them and Matrix.setValues reads them.
     */
    float[] mPara = new float[9];

    private Button btn2;



    @SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("XXX", "ZoomImageActivity  onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoom_test_layout);

        img = (SuperImageView) findViewById(R.id.zoom_test_img);
        img2 = (SuperImageView) findViewById(R.id.zoom_test_img2);
        mTestButton = (Button) findViewById(R.id.zoom_btn);
        btn2 = (Button) findViewById(R.id.zoom_btn2);

        mTestButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mM.set(img.getSuperImageViewMatrix());
                // This overwrites mPara with img's current transform, which the second button
                // later reads.
                mM.getValues(mPara);
                Matrix mmm1 = new Matrix();
                Matrix mmm2 = new Matrix();

                mmm1.set(img.getSuperImageViewMatrix());
                mmm2.set(img2.getSuperImageViewMatrix());

                Log.d("XXX", "intrinsic  width  " + img.getSuperIntrinsicWidth());

            }
        });


        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //利用本来的matrix直接设置在这个上面
                float scaleX = (float) img2.getWidth() / img.getWidth();
                Matrix mM2 = new Matrix();
                // Until the first button has been pressed, mPara still holds the zeros of a
                // freshly allocated array.
                mM2.setValues(mPara);
                // postScale applies the uniform ratio after the copied transform, scaling about
                // the origin so that the image keeps the same relative fit in img2.
                mM2.postScale(scaleX, scaleX);
                img2.setSuperImageViewMatrix(mM2);

            }
        });

    }

}
