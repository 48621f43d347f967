/*
 * Shows a coupon received in the launching Intent under the Serializable extra "baseCoupon", lets
 * the user choose how many to exchange, and submits the exchange. init reads the coupon and, only
 * when it is present, sets up the header, views, cover size and coupon fields; otherwise no
 * listeners are attached. The chosen quantity lives in mNumber, which the +/- buttons (addNumber)
 * and typing (mTextWatcher) both update, and the watcher also recomputes the total points.
 * Submitting disables the exchange button and runs the request on a background thread, which posts
 * one of three result codes to mHandler on the main thread.
 */
package com.belvarel.xnote.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.base.ActivityBase;
import com.belvarel.xnote.handler.AppHandler;
import com.belvarel.xnote.model.BaseCoupon;
import com.belvarel.xnote.model.CouponType;
import com.belvarel.xnote.model.RequestCoupon;
import com.belvarel.xnote.model.ResponseExchangeCoupon;
import com.belvarel.xnote.provider.FormatProvider;
import com.belvarel.xnote.provider.ImageProvider;
import com.belvarel.xnote.provider.Utils;
import com.belvarel.xnote.view.PopupMenu;

/**
 * 兑换优惠券界面
 */
public class CouponExchangeActivity extends ActivityBase {

	/**
	 * These are the msg.what values that the worker thread in requestExchange sets and that
	 * mHandler switches on.
	 */
	private final int WHAT_EXCHANGE_SUCCESS = 1;
	private final int WHAT_EXCHANGE_FAILED = 2;
	private final int WHAT_EXCHANGE_ERROR = 3;

	private RelativeLayout mCoverLayout;// 封面数据显示的最上层
	private ImageView mCoverView;// 封面图片
	private TextView mCoverShop;// 封面图片上的店铺名字
	private TextView mCoverSummary;// 封面图片上的摘要描述

	private TextView mTvExchangeValue;// 兑换数据，折扣数
	private TextView mTvExchangeFixed;// 兑换数据，打折前原价
	private TextView mTvExchangePoint;// 兑换积分数
	private TextView mTvExchangeDate;// 兑换优惠券有效期

	private ImageButton mBtnDecrease;// 数量减少按钮
	private ImageButton mBtnIncrease;// 数量增加按钮
	private EditText mEdtNumber;// 购买优惠券数量
	private TextView mTvTotal;// 总积分
	private Button mBtnExchange;// 兑换按钮

	/**
	 * Null when the Intent has no "baseCoupon" extra, in which case init skips all view setup.
	 */
	private BaseCoupon mBaseCoupon;// 优惠券数据
	/**
	 * Starts at 1 and is changed by addNumber and the text watcher, both of which keep it at 1 or
	 * more.
	 */
	private int mNumber = 1;// 优惠券数量
	private PopupWindow mPopWindow;// 兑换失败提示弹出框

	/*
	 * 处理兑换结果。
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The Handler is built with no Looper argument while the activity is being
			// constructed, so it uses that thread's Looper and handleMessage runs there, which
			// lets it touch views.
			switch (msg.what) {
			case WHAT_EXCHANGE_SUCCESS:
				showToast(getResources().getString(
						R.string.coupon_exchange_success_tip));
				AppHandler.getInstance().enableReload(null, 7);
				Intent intentUser = new Intent(CouponExchangeActivity.this,
						UserCouponActivity.class);
				startActivity(intentUser);
				// Finishing means that pressing back from the coupon list does not return to this
				// screen after a completed exchange.
				finish();
				break;
			case WHAT_EXCHANGE_FAILED:
				// requestExchange disabled the button before starting the thread, so it must be
				// re-enabled here or the user could not retry.
				mBtnExchange.setEnabled(true);
				// arg1 carries the server's response code, which showExchangeFailTip maps to a
				// message.
				showExchangeFailTip(msg.arg1);
				break;
			case WHAT_EXCHANGE_ERROR:
				mBtnExchange.setEnabled(true);
				showToast(getResources().getString(R.string.coupon_exchange_error_tip));
				break;
			default:
				break;
			}
		}
	};

	/*
	 * 购买优惠券数量
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Clamping to the personal limit calls setText, which runs this watcher again with the
			// clamped text; the recursion stops because the clamped value passes both checks. If
			// the limit is below 1, 1 is not clamped to it, so the field settles on 1.
			try {
				// parseInt throws on empty text (a cleared field), non-digits or values beyond int
				// range; the catch swallows it, so mNumber and the total keep their previous
				// values.
				int input = Integer.parseInt(s.toString());
				// Example: with a limit of 5, typing 9 calls setText("5"), and the nested watcher
				// run sets mNumber to 5; the outer run then continues with input 5 and sets the
				// same values again.
				if (input > mBaseCoupon.getPersonalLimit() && input > 1) {
					input = mBaseCoupon.getPersonalLimit();
					mEdtNumber.setText("" + input);
				}
				// Example: typing 0 is replaced with 1 through the same nested watcher run.
				if (input < 1) {
					input = 1;
					mEdtNumber.setText("" + input);
				}
				mNumber = input;
				// Example: 3 coupons at 200 points each gives a total of 600.
				int totallPoints = mNumber * mBaseCoupon.getPoint();
				mTvTotal.setText("" + totallPoints);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clicks that Utils.isFastDoubleClick reports as too rapid are ignored, so a quick
			// double tap does not send two requests.
			if (Utils.isFastDoubleClick()) {
				return;
			}
			switch (v.getId()) {
			case R.id.coupon_exchange_btn_decrease:
				addNumber(false);
				break;
			case R.id.coupon_exchange_btn_increase:
				addNumber(true);
				break;
			case R.id.coupon_exchange_btn_commit:
				// checkNumber only rejects empty text; for any other text the request uses
				// mNumber, the last value the watcher accepted.
				if (checkNumber()) {
					requestExchange();
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void init() {
		// The layout is set before super.init, so the base class's init runs with this layout
		// already in place.
		setContentView(R.layout.activity_coupon_exchange_layout);
		super.init();

		// 获得intent里面的优惠券数据
		getIntentData();

		if (mBaseCoupon != null) {
			setHeader();
			initViews();
			initCoverView();
			setCouponView();
		}
	}

	/*
	 * 获取优惠券数据
	 */
	private void getIntentData() {
		mBaseCoupon = (BaseCoupon) getIntent().getSerializableExtra(
				"baseCoupon");
	}

	/*
	 * 获取控件
	 */
	private void initViews() {
		mCoverLayout = (RelativeLayout) findViewById(R.id.coupon_exchange_cover_rlyt_layout);
		mCoverView = (ImageView) findViewById(R.id.coupon_exchange_cover_iv_view);
		mCoverShop = (TextView) findViewById(R.id.coupon_exchange_cover_tv_shop);
		mCoverSummary = (TextView) findViewById(R.id.coupon_exchange_cover_tv_summary);

		mTvExchangeValue = (TextView) findViewById(R.id.coupon_exchange_tv_value);
		mTvExchangeFixed = (TextView) findViewById(R.id.coupon_exchange_tv_fixed);
		mTvExchangePoint = (TextView) findViewById(R.id.coupon_exchange_tv_point);
		mTvExchangeDate = (TextView) findViewById(R.id.coupon_exchange_tv_date);

		mBtnDecrease = (ImageButton) findViewById(R.id.coupon_exchange_btn_decrease);
		mBtnIncrease = (ImageButton) findViewById(R.id.coupon_exchange_btn_increase);
		mEdtNumber = (EditText) findViewById(R.id.coupon_exchange_edt_number);
		mTvTotal = (TextView) findViewById(R.id.coupon_exchange_tv_total_points);
		mBtnExchange = (Button) findViewById(R.id.coupon_exchange_btn_commit);

		mEdtNumber.addTextChangedListener(mTextWatcher);
		mBtnIncrease.setOnClickListener(mOnClickListener);
		mBtnDecrease.setOnClickListener(mOnClickListener);
		mBtnExchange.setOnClickListener(mOnClickListener);
	}

	/*
	 * 设置标题栏
	 */
	private void setHeader() {
		mSecondHeader.setVisibility(View.VISIBLE);
		mSecondTvTitle.setVisibility(View.VISIBLE);
		mSecondTvTitle.setText(R.string.coupon_exchange_tittle_str);
		mSecondLlytBack.setVisibility(View.VISIBLE);
	}

	/*
	 * 设置封面图片的长款比例
	 */
	private void initCoverView() {
		ViewGroup.LayoutParams params = mCoverView.getLayoutParams();
		// The cover is given a 16:9 aspect ratio from the screen width using integer division: a
		// 1080-pixel-wide screen gives 1080 * 9 / 16 = 607.
		params.height = Utils.getScreenWidth(this) * 9 / 16;

		ViewGroup.LayoutParams paramMask = mCoverLayout.getLayoutParams();
		// The overlay layout gets the same height, so the shop name and summary sit over exactly
		// the image area.
		paramMask.height = params.height;

		mCoverView.setLayoutParams(params);
		mCoverLayout.setLayoutParams(paramMask);
	}

	/*
	 * 设置优惠券信息显示
	 */
	private void setCouponView() {
		ImageProvider.Loader.displayImage(mBaseCoupon.getCover().getUrl(),
				mCoverView, ImageProvider.NormalOptionsWithFadeAndExif);
		mCoverSummary.setText(mBaseCoupon.getTitle());
		mCoverShop.setText(mBaseCoupon.getShopName());

		// Switching on a null category would throw a NullPointerException. Cash, Discount, Convert
		// and Other hide the original-price view. OnSale, Exchange and Gift show a value next to a
		// struck-through original price, and Gift always shows 0 as its value.
		switch (mBaseCoupon.getCategory()) {
		case Cash:
			mTvExchangeValue.setText(String.format(
					getResources().getString(R.string.coupon_detail_value_str),
					mBaseCoupon.getCash().getCash()));
			mTvExchangeFixed.setVisibility(View.GONE);
			break;
		case Discount:
			mTvExchangeValue.setText(String.format(getResources().getString(
					R.string.coupon_detail_discount_str), mBaseCoupon
					.getDiscount().getDiscount()));
			mTvExchangeFixed.setVisibility(View.GONE);
			break;
		case OnSale:
			mTvExchangeValue.setText(String.format(
					getResources().getString(R.string.coupon_detail_value_str),
					mBaseCoupon.getOnSale().getValue()));
			mTvExchangeFixed.setText(String.format(
					getResources().getString(R.string.coupon_detail_value_str),
					mBaseCoupon.getOnSale().getFixed()));
			// setFlags replaces every paint flag, so anti-aliasing is listed here along with
			// strike-through to keep it on.
			mTvExchangeFixed.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			mTvExchangeFixed.getPaint().setAntiAlias(true);
			break;
		case Gift:
			mTvExchangeValue.setText(String.format(
					getResources().getString(R.string.coupon_detail_value_str),
					"0"));
			mTvExchangeFixed.setText(String.format(
					getResources().getString(R.string.coupon_detail_value_str),
					mBaseCoupon.getGift().getValue()));
			mTvExchangeFixed.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			mTvExchangeFixed.getPaint().setAntiAlias(true);
			break;
		case Exchange:
			mTvExchangeValue.setText(String.format(
					getResources().getString(R.string.coupon_detail_value_str),
					mBaseCoupon.getExchange().getValue()));
			mTvExchangeFixed.setText(String.format(
					getResources().getString(R.string.coupon_detail_value_str),
					mBaseCoupon.getExchange().getFixed()));
			mTvExchangeFixed.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			mTvExchangeFixed.getPaint().setAntiAlias(true);
			break;
		case Convert:
		case Other:
			mTvExchangeValue.setText(String.format(
					getResources().getString(R.string.coupon_detail_save_str),
					mBaseCoupon.getValue()));
			mTvExchangeFixed.setVisibility(View.GONE);
			break;
		}
		mTvExchangePoint.setText(String.format(getResources().getString(
				R.string.coupon_detail_exchange_point_str), String
				.valueOf(mBaseCoupon.getPoint())));
		mTvExchangeDate.setText(appendTime(mBaseCoupon.getStartDate(),
				mBaseCoupon.getEndDate()));

		// initViews has already attached the watcher, so this setText runs it and fills in the
		// total points when the screen opens.
		mEdtNumber.setText(new StringBuilder(String.valueOf(mNumber))
				.toString());
		setAddButtons();
	}

	/*
	 * 优惠券时间显示
	 */
	private String appendTime(long timeStart, long timeEnd) {
		String ts = FormatProvider.getYMDInfo(timeStart);
		String te = FormatProvider.getYMDInfo(timeEnd);
		return String.format(getResources().getString(
				R.string.coupon_detail_validity_string), ts, te);
	}

	/*
	 * 增减优惠券数量
	 */
	@SuppressWarnings("deprecation")
	private void addNumber(boolean add) {
		int max = mBaseCoupon.getPersonalLimit();
		int tmpNumber = mNumber;
		if (add) {
			tmpNumber++;
		} else {
			tmpNumber--;
		}

		// Out-of-range steps are dropped without changing anything. Example: with a limit of 3 and
		// mNumber at 3, pressing + gives 4, which fails the check. The setText below also runs the
		// watcher, which refreshes the total.
		if (tmpNumber >= 1 && tmpNumber <= max) {
			mNumber = tmpNumber;
			mEdtNumber.setText("" + mNumber);
			setAddButtons();
		}
	}

	/*
	 * 设置按钮的状态
	 */
	@SuppressWarnings("deprecation")
	private void setAddButtons() {
		// The - button is disabled at 1 and the + button at the personal limit. With a limit of 1
		// or less, both stay disabled.
		if (mNumber <= 1) {
			mBtnDecrease.setBackgroundResource(R.drawable.coupon_exchange_number_btn_shape_normal);
			mBtnDecrease
					.setImageResource(R.drawable.coupon_exchange_decrease_img_disable);
			mBtnDecrease.setEnabled(false);
		} else {
			mBtnDecrease.setBackgroundResource(R.drawable.coupon_exchange_number_btn_bg_selector);
			mBtnDecrease
					.setImageResource(R.drawable.coupon_exchange_decrease_img);
			mBtnDecrease.setEnabled(true);
		}

		if (mNumber >= mBaseCoupon.getPersonalLimit()) {
			mBtnIncrease
					.setBackgroundResource(R.drawable.coupon_exchange_number_btn_shape_normal);
			mBtnIncrease
					.setImageResource(R.drawable.coupon_exchange_increase_img_disable);
			mBtnIncrease.setEnabled(false);
		} else {
			mBtnIncrease
					.setBackgroundResource(R.drawable.coupon_exchange_number_btn_bg_selector);
			mBtnIncrease
					.setImageResource(R.drawable.coupon_exchange_increase_img);
			mBtnIncrease.setEnabled(true);
		}

	}

	/*
	 * 弹出兑换失败提示框
	 */
	private void showPopupWindow(String tip) {
		if (mPopWindow == null) {
			// 加载布局
			View view = getLayoutInflater().inflate(
					R.layout.coupon_exchange_fail_pop_layout, null);
			ImageButton closeBtn = (ImageButton) view
					.findViewById(R.id.coupon_exchange_pop_close_imgbtn);
			TextView mTipTv = (TextView) view
					.findViewById(R.id.coupon_exchange_pop_fail_tip_tv);

			// 注册监听器
			closeBtn.setOnClickListener(mOnClickListener);
			// 显示提示字符串
			mTipTv.setText(tip);

			// 调节PopWindow的宽高
			mPopWindow = PopupMenu.getFitMenu(view, null, null, null);
		}
		if (!mPopWindow.isShowing()) {
			mPopWindow.showAtLocation(mBtnIncrease, Gravity.CENTER, 0, 0);
			TextView tipTv = (TextView) mPopWindow.getContentView().findViewById(R.id.coupon_exchange_pop_fail_tip_tv);
			tipTv.setText(tip);
		}
	}

	/*
	 * 隐藏对话框
	 */
	private void hidePopWindow() {
		if (mPopWindow != null && mPopWindow.isShowing()) {
			mPopWindow.dismiss();
		}
	}

	/*
	 * 显示兑换失败提示
	 */
	private void showExchangeFailTip(int code) {
		String tip;

		// Codes 1000, 1101 and 1102 each map to their own string resource, and any other code,
		// including 0 when unset, gets the generic failure text. All of them are shown as a toast.
		switch (code) {
		case 1000:
			tip = getResources().getString(R.string.coupon_exchange_fail_expire_tip);
			break;
		case 1101:
			tip = getResources().getString(R.string.coupon_exchange_fail_limits_tip);
			break;
		case 1102:
			tip = getResources().getString(
					R.string.coupon_exchange_fail_not_enough_tip);
			break;
		default:
			tip = getResources().getString(R.string.coupon_exchange_fail_tip);
			break;
		}
		showToast(tip);
	}

	/*
	 * 检查数量是否符合条件
	 */
	private boolean checkNumber() {
		boolean isOK = true;
		// Only empty text is rejected here; text that does not parse as a number passes this
		// check.
		if (mEdtNumber.getText().toString().length() == 0) {
			isOK = false;
			showToast(getResources().getString(
					R.string.coupon_exchange_input_number_tip));
		}
		return isOK;
	}

	/*
	 * 请求兑换数据请求
	 */
	private void requestExchange() {
		// When checkNetwork returns false, nothing is sent and the button stays enabled.
		if (checkNetwork()) {
			mBtnExchange.setEnabled(false);

			// The request is built on the main thread from mNumber at the moment of the click and
			// is captured as final so the worker thread can read it.
			final RequestCoupon request = new RequestCoupon();
			request.setId(mBaseCoupon.getId());
			request.setNumber(mNumber);

			new Thread() {

				@Override
				public void run() {
					Message msg = new Message();
					try {
						// exchangeCoupon runs on this worker thread. A null response or any
						// exception becomes WHAT_EXCHANGE_ERROR, while a response that is not done
						// becomes WHAT_EXCHANGE_FAILED with its code in arg1.
						ResponseExchangeCoupon response = AppHandler
								.getInstance().exchangeCoupon(request);
						if (response != null) {
							if (response.isDone()) {
								msg.what = WHAT_EXCHANGE_SUCCESS;
							} else {
								msg.what = WHAT_EXCHANGE_FAILED;
								msg.arg1 = response.getCode();
							}
						} else {
							msg.what = WHAT_EXCHANGE_ERROR;
						}
					} catch (Exception e) {
						msg.what = WHAT_EXCHANGE_ERROR;
						e.printStackTrace();
					}
					// The result is handed to mHandler so that all UI changes happen on the main
					// thread rather than on this worker thread.
					mHandler.sendMessage(msg);
				}
			}.start();
		}
	}
}
