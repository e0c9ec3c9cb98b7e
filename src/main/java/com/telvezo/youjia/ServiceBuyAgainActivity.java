/*
 * Shows a past order, passed in the "orderInfo" extra, read-only and queries the coupons attached
 * to it. initView fills the views from the order and starts CouponTask. The task sends
 * "queryOrderCoupon" in the background, collects the returned entries and keeps the first one in
 * commonInfo. onPostExecute shows that coupon's name and value when the list is non-empty. Back is
 * consumed the same way as on the booking screen, and the back button finishes the activity.
 */
package com.telvezo.youjia;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.telvezo.youjia.conmon.CommonData;
import com.telvezo.youjia.modle.CommonInfo;
import com.telvezo.youjia.modle.OrderInfo;
import com.telvezo.youjia.modle.RequestObject;
import com.telvezo.youjia.modle.ResponseData;
import com.telvezo.youjia.modle.ResponseObject;
import com.telvezo.youjia.parse.CouponParser;
import com.telvezo.youjia.parse.RequestBuilder;
import com.telvezo.youjia.util.WcConnect;

import java.util.ArrayList;
import java.util.HashMap;

public class ServiceBuyAgainActivity extends WcActivity implements
		View.OnClickListener {

	private TextView mAmount;
	private OrderInfo orderInfo;

	private String mFail;

	private CommonInfo commonInfo;

	private String couponId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// orderInfo stays null without this extra, yet initView and CouponTask read it, so the
		// extra is required.
		if (intent != null && intent.hasExtra("orderInfo")) {
			orderInfo = intent.getParcelableExtra("orderInfo");
			couponId = orderInfo.couponId;
		}
		setContentView(R.layout.service_buy_again);
		initView();
		String hasCoupon = "1";
		if (hasCoupon.equals(couponId)) {

		}

	}

	/**
	 * Back is consumed: it shows the exit tips only on its first, non-repeated press and never
	 * finishes this activity.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			ServiceHomeActivity.showTips(this);
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Starts CouponTask before filling the views; the task only reads orderInfo. The shown time
	 * drops the last 11 characters of booktime, and a shorter value makes substring throw.
	 */
	void initView() {
		new CouponTask().execute();
		findViewById(R.id.btnBack_common).setOnClickListener(this);
		((TextView) findViewById(R.id.tvTitle_common))
				.setText(orderInfo.bigClassName);
		mAmount = (TextView) findViewById(R.id.tvPrice_buyAgain);
		mAmount.setText(orderInfo.payment);
		((TextView) findViewById(R.id.tvClassName_buyAgain)).setText("职业: "
				+ orderInfo.smallClassName);
		((TextView) findViewById(R.id.tvPersonName_buyAgain)).setText("姓名: "
				+ orderInfo.employeeName);
		((TextView) findViewById(R.id.tvSex_buyAgain)).setText("性别: "
				+ (orderInfo.sex.equals("F") ? "女" : "男"));
		((TextView) findViewById(R.id.tvAge_buyAgain)).setText("年龄: "
				+ orderInfo.age);
		((TextView) findViewById(R.id.tvSalary_buyAgain)).setText("工资: "
				+ orderInfo.salary + "元" + "/" + orderInfo.salaryUnit);
		((TextView) findViewById(R.id.etName_buyAgain))
				.setText(orderInfo.userName);
		((TextView) findViewById(R.id.etPhone_buyAgain))
				.setText(orderInfo.phone);
		((TextView) findViewById(R.id.etAddress_buyAgain))
				.setText(orderInfo.address);
		((TextView) findViewById(R.id.etTime_buyAgain)).setText(orderInfo.booktime
				.substring(0, orderInfo.booktime.length() - 11));
		((TextView) findViewById(R.id.buyAgain_otherRequest))
				.setText(orderInfo.otherRequest);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack_common:
			finish();
			break;
		default:
			break;

		}
	}

	class CouponTask extends AsyncTask<Void, Void, ArrayList<CommonInfo>> {

		@Override
		protected ArrayList<CommonInfo> doInBackground(Void... params) {

			RequestObject requestObj = new RequestObject();

			requestObj.method = "queryOrderCoupon";
			requestObj.map = new HashMap<String, String>();
			requestObj.map.put("jzgsId", "3");
			requestObj.map.put("bookId", orderInfo.bookId);
			requestObj.map.put("userId", CommonData.getsUserId());
			String jsonstr = RequestBuilder.build(requestObj);
			ResponseObject responseObject;
			CouponParser couponParser = new CouponParser();

			// Returned on every path, never null, so onPostExecute can call size() directly; it
			// stays empty on an error message, an empty list or any exception.
			ArrayList<CommonInfo> list = new ArrayList<CommonInfo>();
			try {
				responseObject = WcConnect.doRequest(jsonstr, couponParser);

				// Each entry of the data list is cast to CommonInfo, so the parser must return
				// only that type here.
				if (responseObject.message == null
						&& responseObject.dataList != null
						&& responseObject.dataList.size() != 0) {
					for (ResponseData data : responseObject.dataList) {
						list.add((CommonInfo) data);
					}
					// Written on the background thread and read in onPostExecute, which runs only
					// after doInBackground has returned.
					commonInfo = (CommonInfo) responseObject.dataList.get(0);

					return list;
				}

			} catch (Exception e) {

				e.printStackTrace();
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<CommonInfo> result) {
			super.onPostExecute(result);

			// On an empty list the coupon views keep their layout text; otherwise the price is set
			// again to the order payment, the same value initView set.
			if (result.size() != 0) {

				((TextView) findViewById(R.id.tvFavorable_buyAgain))
						.setText(commonInfo.couponName);
				((TextView) findViewById(R.id.tvFavorablePrice_buyAgain))
						.setText(commonInfo.couponValue);
				((TextView) findViewById(R.id.tvPrice_buyAgain))
						.setText(orderInfo.payment);
				System.out.println("commonInfo优惠劵的名字:"
						+ commonInfo.couponName);
			}

		}
	}

}
