/*
 * Personal centre screen: shows the logged-in user id and links to the history, applications and
 * home screens. On creation it starts UserInfoTask, which queries the user's info and shows a
 * toast with the server's message if the server returns one. The exit dialog clears the shared
 * login state in CommonData and closes the screen.
 */
package com.telvezo.youjia;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telvezo.youjia.conmon.CommonData;
import com.telvezo.youjia.modle.RequestObject;
import com.telvezo.youjia.modle.ResponseObject;
import com.telvezo.youjia.parse.CommonInfoParser;
import com.telvezo.youjia.parse.RequestBuilder;
import com.telvezo.youjia.util.SysApplication;
import com.telvezo.youjia.util.WcConnect;

import java.util.HashMap;

public class ServicePersonCentre extends WcActivity implements
		View.OnClickListener {

	/**
	 * Set only when the server returns an error message; onPostExecute shows it as a toast.
	 */
	String mMessage = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_person_centre);
		// The task touches views only through a Toast in onPostExecute, so it can be started
		// before initView.
		new UserInfoTask().execute();
		initView();
		SysApplication.getInstance().addActivity(this);

	}
	


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		

	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	    	ServiceHomeActivity.showTips(this);
	         
	    }

		// Back is always consumed; the first press shows tips via ServiceHomeActivity.showTips.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}



	void initView() {
		findViewById(R.id.rlPasswrod_mycentre).setOnClickListener(this);
		findViewById(R.id.rlShopPhone_mycentre).setOnClickListener(this);
		findViewById(R.id.btnBack_common).setOnClickListener(this);
		((TextView) findViewById(R.id.tvTitle_common)).setText("个人中心");
		findViewById(R.id.btnExit_mycentre).setOnClickListener(this);
		findViewById(R.id.rlHistory_mycentre).setOnClickListener(this);
		findViewById(R.id.rlMyApply_mycentre).setOnClickListener(this);
		((TextView) findViewById(R.id.tvUserId_mycentre)).setText("用户名:  "
				+ CommonData.getsUserId());
	}

	@Override
	public void onClick(View v) {
		Class<?> cl = null;
		switch (v.getId()) {
		case R.id.btnBack_common:
			// The screen is finished here, but because cl is set, the home screen is still started
			// below with isLogin set.
			cl = ServiceHomeActivity.class;
			finish();
			break;
		case R.id.rlPasswrod_mycentre:
			Toast.makeText(this, "此功能暂未开放，请期待下一版本", Toast.LENGTH_SHORT).show();
			return;
			
		case R.id.rlShopPhone_mycentre:
			Toast.makeText(this, "此功能暂未开放，请期待下一版本", Toast.LENGTH_SHORT).show();
			return;
			
		case R.id.rlMyApply_mycentre:
			cl = ServiceAlreadyPayActivity.class;
			break;
			
		case R.id.rlHistory_mycentre:
			cl = ServiceRecordActivity.class;
			break;
		case R.id.btnExit_mycentre:
			showDialog();
			return;
		}
		// Ids not handled above leave cl null, so nothing is started.
		if (cl != null) {
			Intent intent = new Intent(this, cl);
			intent.putExtra("isLogin", true);
			startActivity(intent);
		}
	}

	void showDialog() {
		AlertDialog.Builder alertDialogBuilder =

		new AlertDialog.Builder(ServicePersonCentre.this);
		alertDialogBuilder.setTitle("你确定要退出登陆状态？");

		alertDialogBuilder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Logging out clears both the login flag and the stored user id before the
						// screen closes.
						CommonData.setsIsLogin(false);
						CommonData.setsUserId("");
						finish();
					}
				});
		// 按下取消button
		alertDialogBuilder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		alertDialogBuilder.create().show();

	}
	
	
	String orderNum = "";

	class UserInfoTask extends AsyncTask<Void, Void, Void> {


		@Override
		protected Void doInBackground(Void... params) {

			RequestObject requestobj = new RequestObject();
			requestobj.method = "queryUserInfo";
			requestobj.map = new HashMap<String, String>();
			requestobj.map.put("userId", CommonData.getsUserId());
			// The request always carries the fixed jzgsId "3" together with the current user id.
			requestobj.map.put("jzgsId", "3");

			String jsonstr = RequestBuilder.build(requestobj);

			try {
				CommonInfoParser parser = new CommonInfoParser();

				ResponseObject responseobj = WcConnect.doRequest(jsonstr,
						parser);

				if (responseobj.message == null) {
					// orderNum keeps its previous value, initially "", when the response carries
					// none.
					if (responseobj.orderNum == null) {
					} else {
						orderNum = responseobj.orderNum;
					}

				} else {
					mMessage = responseobj.message;
				}
			} catch (Exception e) {

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (mMessage != null) {
				Toast.makeText(ServicePersonCentre.this, mMessage,
						Toast.LENGTH_SHORT).show();
			}

		}

	}
}
