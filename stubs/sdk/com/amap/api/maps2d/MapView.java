package com.amap.api.maps2d;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.Polyline;

/*
 * Stand-in for the AMap 2D map SDK (a renderer): a plain view holding its AMap. It draws no tiles:
 * a plain ground with the map's lines and markers (dots) placed by the Web Mercator projection of
 * the camera, and the shown info window above its marker. A tap on a marker goes to the marker
 * click listener (unhandled: its info window shows), a tap on the info window to the info window
 * click listener.
 */
public class MapView extends FrameLayout {

	private final AMap mMap = new AMap(this);
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mDensity;
	private View mInfoWindow;
	private Marker mInfoWindowFor;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = getResources().getDisplayMetrics().density;
		setWillNotDraw(false);
		setClickable(true);
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public AMap getMap() {
		return mMap;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
		mMap.clear();
	}

	static double mercatorX(double longitude) {
		return (longitude + 180) / 360;
	}

	static double mercatorY(double latitude) {
		double s = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, latitude))));
		return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
	}

	static LatLng fromMercator(double x, double y) {
		return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
	}

	private PointF toScreen(LatLng point) {
		CameraPosition camera = mMap.getCameraPosition();
		double scale = 256 * Math.pow(2, camera.zoom);
		return new PointF((float) ((mercatorX(point.longitude) - mercatorX(camera.target.longitude)) * scale + getWidth() / 2.0),
				(float) ((mercatorY(point.latitude) - mercatorY(camera.target.latitude)) * scale + getHeight() / 2.0));
	}

	/** Called by AMap when anything changed: redraws and (re)builds the info window. */
	void refresh() {
		final Marker marker = mMap.getInfoWindowMarker();
		if (marker != mInfoWindowFor) {
			if (mInfoWindow != null) {
				removeView(mInfoWindow);
				mInfoWindow = null;
			}
			mInfoWindowFor = marker;
			if (marker != null) {
				mInfoWindow = infoWindow(marker);
				mInfoWindow.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mMap.mInfoWindowClickListener != null) {
							mMap.mInfoWindowClickListener.onInfoWindowClick(marker);
						}
					}
				});
				addView(mInfoWindow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			}
		}
		requestLayout();
		invalidate();
	}

	private View infoWindow(Marker marker) {
		AMap.InfoWindowAdapter adapter = mMap.mInfoWindowAdapter;
		View window = adapter != null ? adapter.getInfoWindow(marker) : null;
		if (window != null) {
			return window;
		}
		View contents = adapter != null ? adapter.getInfoContents(marker) : null;
		if (contents == null) {
			TextView text = new TextView(getContext());
			text.setTextColor(0xFF333333);
			text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
			contents = text;
		}
		FrameLayout frame = new FrameLayout(getContext());
		GradientDrawable background = new GradientDrawable();
		background.setColor(0xFFFFFFFF);
		background.setStroke((int) mDensity, 0xFFBBBBBB);
		background.setCornerRadius(6 * mDensity);
		frame.setBackground(background);
		int pad = (int) (8 * mDensity);
		frame.setPadding(pad, pad, pad, pad);
		frame.addView(contents);
		return frame;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mInfoWindow != null && mInfoWindowFor != null) {
			PointF p = toScreen(mInfoWindowFor.getPosition());
			int w = mInfoWindow.getMeasuredWidth(), h = mInfoWindow.getMeasuredHeight();
			int x = Math.round(p.x) - w / 2, y = Math.round(p.y - 10 * mDensity) - h;
			mInfoWindow.layout(x, y, x + w, y + h);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFF2EFE9);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		for (Polyline line : mMap.mPolylines) {
			Path path = new Path();
			for (LatLng point : line.getPoints()) {
				PointF p = toScreen(point);
				if (path.isEmpty()) {
					path.moveTo(p.x, p.y);
				} else {
					path.lineTo(p.x, p.y);
				}
			}
			mPaint.setColor(line.getColor());
			mPaint.setStrokeWidth(line.getWidth());
			canvas.drawPath(path, mPaint);
		}
		for (Marker marker : mMap.mMarkers) {
			PointF p = toScreen(marker.getPosition());
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(0xFFE53935);
			canvas.drawCircle(p.x, p.y, 8 * mDensity, mPaint);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(2 * mDensity);
			mPaint.setColor(0xFFFFFFFF);
			canvas.drawCircle(p.x, p.y, 8 * mDensity, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			for (int i = mMap.mMarkers.size() - 1; i >= 0; i--) {
				Marker marker = mMap.mMarkers.get(i);
				PointF p = toScreen(marker.getPosition());
				if (Math.hypot(p.x - event.getX(), p.y - event.getY()) <= 24 * mDensity) {
					if (mMap.mMarkerClickListener == null || !mMap.mMarkerClickListener.onMarkerClick(marker)) {
						marker.showInfoWindow();
					}
					return true;
				}
			}
		}
		return super.onTouchEvent(event);
	}
}
