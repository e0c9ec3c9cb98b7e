/*
 * Lets the user book the worker passed in the "person" extra. It shows the worker's details and
 * fills the name and address from a private preferences file, the phone from the user id, and the
 * date from a today/tomorrow/day-after picker. On the buy button the inputs are checked,
 * CommitTask sends a "bookPerson" request in the background, and the name and address are saved.
 * The task leaves either a booking id or a failure text in activity fields. onPostExecute reads
 * them on the UI thread to show success and move to ServicePersonCentre, or to show the error.
 */
package com.telvezo.youjia;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telvezo.youjia.conmon.CommonData;
import com.telvezo.youjia.modle.CommonInfo;
import com.telvezo.youjia.modle.PersonInfo;
import com.telvezo.youjia.modle.RequestObject;
import com.telvezo.youjia.modle.ResponseObject;
import com.telvezo.youjia.parse.CouponParser;
import com.telvezo.youjia.parse.RequestBuilder;
import com.telvezo.youjia.util.ServiceUtil;
import com.telvezo.youjia.util.SysApplication;
import com.telvezo.youjia.util.WcConnect;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class ServiceBuyActivity extends WcActivity implements View.OnClickListener {

	/**
	 * Preferences file holding the last entered name and address: initView reads it and
	 * onSaveContent writes it.
	 */
	private static final String FILE_NAME = "savePersonInfo";
	private TextView mAmount;
	private float amount;
	private Button mCommit;
	private TextView mFavorable_buy;
	private TextView mDate;

	// 声明个人信息的组件
	private EditText name;

	private EditText phone;
	private EditText address;
	private EditText otherRequest;

	private TextView mPrice_buy;

	// 获取打开app时缓存的数据
	private String mName;
	private String mPhone;
	private String mAddress;
	private String mOtherRequest;

	ArrayList<CommonInfo> list = null;
	/**
	 * Created by getDate and shifted by addDate and subDate; the year, month and day it yields
	 * feed both mDate and the booking time.
	 */
	private Calendar calendar;
	// 获取系统的当前时间在该对话面板上显示
	private int year;
	private int mMonth;
	private int mDay;
	/**
	 * Hour, minute and second are set only in getDate, so picking tomorrow or the day after keeps
	 * the time of the last getDate call.
	 */
	private int mHour;
	private int mMinute;
	private int mSecond;
	// date指日期
	String date;
	AlertDialog.Builder mDialog;
	AlertDialog.Builder mCouponDialog;
	String[] strDate = { "今天", "明天", "后天" };
	/**
	 * Offset of the shown day from today (0, 1 or 2); the picker uses it to move the calendar by
	 * the difference instead of recomputing from now.
	 */
	int dataTag = 0;

	// 服务器请求必须的参数
	private String payment = "0";
	/**
	 * None of these three is changed in this class; they reach the request as "0".
	 */
	private String num = "0";
	private String couponId = "0";
	private String[] mCouponsName;
	private String[] mCouponsValue;
	private PersonInfo personInfo = null;

	/**
	 * Set by CommitTask when no booking id comes back; onPostExecute shows it as a toast.
	 */
	String mFailStr = null;
	CommonInfo mCommonInfo = null;

	private float couponValue = 0;

	/**
	 * Set only on a successful request; being non-null selects the success branch in
	 * onPostExecute.
	 */
	private String bookid = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Without this extra personInfo stays null, and initView reads its fields, so callers must
		// supply it.
		if (intent != null && intent.hasExtra("person")) {
			personInfo = intent.getParcelableExtra("person");
		}
		// The layout must be set before initView and getDate: both look up views, and getDate
		// writes into mDate, which initView assigns.
		setContentView(R.layout.service_buy);
		initView();
		getDate();
		SysApplication.getInstance().addActivity(this);
	}

	/**
	 * Back is consumed: it shows the exit tips only on its first, non-repeated press and never
	 * finishes the activity. Other keys keep their default behaviour.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			ServiceHomeActivity.showTips(this);
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	void initView() {
		findViewById(R.id.btnBack_common).setOnClickListener(this);
		((TextView) findViewById(R.id.tvTitle_common))
				.setText(CommonData.className);
		((TextView) findViewById(R.id.tvClassName_buy)).setText("职业: "
				+ CommonData.className);
		((TextView) findViewById(R.id.tvPersonName_buy)).setText("姓名: "
				+ personInfo.employeeName);
		((TextView) findViewById(R.id.tvSex_buy)).setText("性别: "
				+ (personInfo.sex.equals("F") ? "女" : "男"));
		((TextView) findViewById(R.id.tvAge_buy)).setText("年龄: "
				+ personInfo.age);

		mDialog = new AlertDialog.Builder(this);
		mCouponDialog = new AlertDialog.Builder(this);

		System.out.println("输出工资："
				+ personInfo.salary.substring(personInfo.salary.length() - 3,
						personInfo.salary.length()));
		String salary = null;
		// If the last two characters are "00", the last three are cut, so "3500.00" shows as
		// "3500"; other values show unchanged. A salary shorter than three characters makes
		// substring throw.
		if (personInfo.salary.substring(personInfo.salary.length() - 2,
				personInfo.salary.length()).equals("00")) {
			salary = personInfo.salary.substring(0,
					personInfo.salary.length() - 3);
		} else {
			salary = personInfo.salary;
		}
		String html = "<html><body>" + "工资: <font color=\"#fa8219\">"
				+ "<small>￥</small><big>" + salary + "</big></font>"
				+ "<font color='#555555'>/" + personInfo.salaryUnit
				+ "</body></html>";
		((TextView) findViewById(R.id.tvSalary_buy)).setText(Html.fromHtml(html));
		// 个人信息的初始化
		name = (EditText) findViewById(R.id.etName_buy);
		otherRequest = (EditText) findViewById(R.id.otherRequest);
		phone = (EditText) findViewById(R.id.etPhone_buy);
		// 电话号码设置成自己的用户ID
		phone.setText(CommonData.getsUserId());
		address = (EditText) findViewById(R.id.etAddress_buy);
		mDate = (TextView) findViewById(R.id.tvDate_buy);
		mDate.setOnClickListener(this);

		mCommit = (Button) findViewById(R.id.btnBuy_buy);
		mCommit.setOnClickListener(this);

		// Empty defaults leave the fields blank when nothing was saved yet.
		SharedPreferences sharedPreferences = getSharedPreferences(FILE_NAME, MODE_PRIVATE);
		mName = sharedPreferences.getString("Name", "");
		mAddress = sharedPreferences.getString("Address", "");
		if (mName != null && !"".equals(mName)) {
			name.setText(mName);
		}
		if (mAddress != null && !"".equals(mAddress)) {
			address.setText(mAddress);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvDate_buy:
			mDialog.setTitle("请选择预约时间")
					.setItems(strDate, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Moves from the current offset to the picked one, e.g. tag 0 then
							// "后天" calls addDate twice, tag 2 then "明天" calls subDate once;
							// picking the already-shown day does nothing.
							switch (which) {
							case 0:
								// Rebuilds the calendar from the current time rather than stepping
								// back, which also refreshes hour, minute and second.
								getDate();
								dataTag = 0;
								break;
							case 1:
								if (dataTag == 0) {
									addDate();
									dataTag = 1;
								}
								if (dataTag == 2) {
									subDate();
									dataTag = 1;
								}
								break;
							case 2:
								if (dataTag == 0) {
									addDate();
									addDate();
									dataTag = 2;
								}
								if (dataTag == 1) {
									addDate();
									dataTag = 2;
								}
								break;

							default:
								break;
							}

						}
					}).show();
			break;

		case R.id.btnBuy_buy:
			mName = name.getText().toString().trim();
			mPhone = phone.getText().toString().trim();
			mAddress = address.getText().toString().trim();
			mOtherRequest = otherRequest.getText().toString().trim();
			// The phone check runs first, so an invalid number stops here before name and address
			// are looked at.
			if (!ServiceUtil.isPhoneNumber(mPhone)) {
				Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
				break;
			}
			// Name and address must be non-empty after trimming; onSaveContent runs right after
			// the task starts, while the request may still be running.
			if ("".equals(mName) || "".equals(mAddress)) {
				Toast.makeText(this, "请填入正确的个人信息!", Toast.LENGTH_SHORT).show();
			} else {
				// 网络请求
				new CommitTask().execute();
				// 将数据保存进本地缓存
				onSaveContent();
			}
			break;
		case R.id.btnBack_common:
			finish();
			break;
		default:
			break;

		}
	}

	// 获取当前时间并显示在TextView中
	void getDate() {
		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);

		calendar = Calendar.getInstance();
		// Calendar.MONTH counts from 0, hence + 1; the text has no zero padding, so month index 2
		// on day 5 ends as "-3-5".
		mMonth = calendar.get(Calendar.MONTH) + 1;

		mDay = calendar.get(Calendar.DAY_OF_MONTH);

		mHour = calendar.get(Calendar.HOUR_OF_DAY);
		mMinute = calendar.get(Calendar.MINUTE);
		mSecond = calendar.get(Calendar.SECOND);

		date = year + "-" + mMonth + "-" + mDay;
		mDate.setText(date);
	}

	void subDate() {

		// Calendar.add rolls over month and year, so stepping back from day 1 gives the last day
		// of the previous month.
		calendar.add(Calendar.DATE, -1);
		year = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH) + 1;
		mDay = calendar.get(Calendar.DAY_OF_MONTH);
		date = year + "-" + mMonth + "-" + mDay;
		mDate.setText(date);

	}

	void addDate() {
		calendar.add(Calendar.DATE, 1);
		year = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH) + 1;
		mDay = calendar.get(Calendar.DAY_OF_MONTH);
		date = year + "-" + mMonth + "-" + mDay;
		mDate.setText(date);

	}

	protected void onSaveContent() {
		SharedPreferences sharedPreferences = getSharedPreferences(FILE_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("Name", mName);
		editor.putString("Address", mAddress);
		// commit writes synchronously on the UI thread and returns whether the write succeeded;
		// the result is ignored.
		editor.commit();
	}

	/**
	 * Reads the fields filled in onClick and the date fields, and reports back only through bookid
	 * and mFailStr.
	 */
	class CommitTask extends AsyncTask<Void, Void, Void> {

		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(ServiceBuyActivity.this, "", "正在提交...");
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			RequestObject requestobj = new RequestObject();
			requestobj.method = "bookPerson";
			requestobj.map = new HashMap<String, String>();
			requestobj.map.put("userName", mName);
			requestobj.map.put("userId", CommonData.getsUserId());
			requestobj.map.put("companyId", personInfo.companyId);
			requestobj.map.put("phone", mPhone);
			requestobj.map.put("address", mAddress);
			requestobj.map.put("otherRequest", mOtherRequest);
			// Built from the same unpadded fields as mDate, with the time from the last getDate
			// call.
			requestobj.map.put("booktime", year + "-" + mMonth + "-" + mDay
					+ " " + mHour + ":" + mMinute + ":" + mSecond);
			requestobj.map.put("employeeId", personInfo.employeeId);
			requestobj.map.put("bigClassId", CommonData.bigClassId);
			requestobj.map.put("smallClassId", CommonData.smallClassId);
			requestobj.map.put("payment", payment + "");
			requestobj.map.put("jzgsId", "3");
			requestobj.map.put("num", num);
			requestobj.map.put("couponId", couponId);
			// Built outside the try, so an exception here is not turned into the network failure
			// text.
			String jsonstr = RequestBuilder.build(requestobj);
			try {
				ResponseObject responseobj;
				CouponParser parser = new CouponParser();
				responseobj = WcConnect.doRequest(jsonstr, parser);
				// Success needs both no message and a booking id; otherwise the server's message,
				// possibly null, becomes the failure text.
				if (responseobj.message == null
						&& responseobj.bookid != null) {
					bookid = responseobj.bookid;

				} else {
					mFailStr = responseobj.message;
				}
			} catch (Exception e) {
				mFailStr = "网络连接失败,请重试!";
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Any exception from dismiss is swallowed so the result is still shown.
			if (dialog != null && dialog.isShowing()) {
				try {
					dialog.dismiss();
					dialog = null;
				} catch (Exception exception) {
				}
			}

			// 自定义提示框
			if (bookid != null) {
				LayoutInflater inflater = getLayoutInflater();
				View my_Toast_View = inflater.inflate(R.layout.my_toast, null);
				((TextView) my_Toast_View.findViewById(R.id.myToastView))
						.setText("预约成功");
				Toast myToast = new Toast(ServiceBuyActivity.this);
				myToast.setView(my_Toast_View);
				myToast.setDuration(Toast.LENGTH_SHORT);
				myToast.show();

				// exit() runs after startActivity, so the new screen is started before the tracked
				// activities are closed.
				Intent intent = new Intent();
				intent.setClass(ServiceBuyActivity.this,
						ServicePersonCentre.class);
				startActivity(intent);
				// On success exit() runs right after ServicePersonCentre is started.
				SysApplication.getInstance().exit();
			} else {
				Toast.makeText(ServiceBuyActivity.this, mFailStr, Toast.LENGTH_SHORT).show();
			}

		}
	}

}
