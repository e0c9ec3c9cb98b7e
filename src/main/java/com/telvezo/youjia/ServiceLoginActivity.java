/*
 * Login screen. It pre-fills the user name and password from the private "SavePWD" preferences
 * when the remember box was last checked. On login it validates the input, saves the preferences,
 * then runs LoginTask, which posts a login request and on success sets CommonData's login flag and
 * user id. After success it opens ServiceBuyActivity with the carried PersonInfo when flagged as a
 * purchase flow, otherwise the person centre, and finishes.
 */
package com.telvezo.youjia;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telvezo.youjia.conmon.CommonData;
import com.telvezo.youjia.modle.PersonInfo;
import com.telvezo.youjia.modle.RequestObject;
import com.telvezo.youjia.modle.ResponseObject;
import com.telvezo.youjia.parse.RequestBuilder;
import com.telvezo.youjia.parse.SimpleParser;
import com.telvezo.youjia.util.ServiceUtil;
import com.telvezo.youjia.util.SysApplication;
import com.telvezo.youjia.util.WcConnect;

import java.util.HashMap;

public class ServiceLoginActivity extends WcActivity implements
		View.OnClickListener {
	
	/**
	 * Both of these values come from the launching intent and are passed on unchanged to
	 * registration or to the buy screen.
	 */
	private PersonInfo mPersonInfo;
	private boolean mFlag_Buy = false;
	EditText EtUerName, EtPWD;
	String userName;
	String PWD;
	CheckBox mCheckBox;
	private final  String FILE_NAME = "SavePWD";
	/**
	 * Mirrors the remember checkbox; it defaults to true when nothing has been saved and is
	 * persisted under "flag".
	 */
	private boolean Flag = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mPersonInfo = intent.getParcelableExtra("person");
		mFlag_Buy = intent.getBooleanExtra("buyActivity",  false);
		setContentView(R.layout.service_login);

		initView();
		// 将Activity添加到Application里面便于管理
		SysApplication.getInstance().addActivity(this);
	}
	
	/** 
     * 监听返回键 
     */  
    @Override  
    public boolean onKeyDown(int keyCode,KeyEvent event){  
        // Only the first press opens the exit dialog; auto-repeats of a held back key are still
        // consumed but open no further dialogs.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){  
        	ServiceHomeActivity.showTips(this);
        }  
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);  
    }  
	
	// 初始化页面控件
	void initView() {
		/** 读取保存的内容 */
		SharedPreferences sharedPreferences = getSharedPreferences(
				FILE_NAME, MODE_PRIVATE);
		// Read before the checkbox is set, so the box shows the user's last saved choice.
		Flag = sharedPreferences.getBoolean("flag", true);
		
		findViewById(R.id.btnBack_common).setOnClickListener(this);

		((TextView) findViewById(R.id.tvTitle_common)).setText("登录");

		findViewById(R.id.btnLogin_login).setOnClickListener(this);
		findViewById(R.id.tvForgetPWD_login).setOnClickListener(this);
		findViewById(R.id.btnRegist_login).setOnClickListener(this);

		EtUerName = (EditText) findViewById(R.id.etName_login);
		EtPWD = (EditText) findViewById(R.id.etPasswrod_login);
		
		/** 初始化单选框 */
		mCheckBox = (CheckBox)findViewById(R.id.check_box);
		/** 设置当前的状态 */
		mCheckBox.setChecked(Flag);
		/** 设置CheckBox改变时的监听器 */
		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Flag = isChecked;
			}
		});
		// Saved values are loaded only when remembering is on; empty strings leave the fields
		// untouched.
		if(Flag){
			/** 加载用户名及密码 */
			userName = sharedPreferences.getString("userName", "");
			PWD = sharedPreferences.getString("PWD", "");
			if(null != userName && !"".equals(userName)){
				EtUerName.setText(userName);
			}
			if(null != PWD && !"".equals(PWD)){
				EtPWD.setText(PWD);
			}
			
		}
		

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.btnBack_common:
			finish();
			break;
		case R.id.btnLogin_login:
			userName = EtUerName.getText().toString().trim();
			PWD = EtPWD.getText().toString().trim();
			// Blank input, after trimming, shows a toast, and break leaves the switch without
			// saving or sending anything.
			if (userName.isEmpty() || PWD.isEmpty()) {
				Toast.makeText(this, "请输入用户名或密码!", Toast.LENGTH_SHORT).show();
				break;
			}
			// The user name must pass ServiceUtil's phone-number check.
			if (!ServiceUtil.isPhoneNumber(userName)) {
				Toast.makeText(this, "请输入正确的手机号码!", Toast.LENGTH_SHORT).show();
				break;
			}
			/*** 登录时，调用保存密码函数 ***/
			SavePWD();
			new LoginTask().execute();

			break;
		case R.id.btnRegist_login:
			intent.putExtra("person", mPersonInfo);
			intent.putExtra("buyActivity", mFlag_Buy);
			intent.setClass(this, ServiceRegistActivity.class);
			startActivity(intent);
			// Finishing here removes the login screen from the back stack once registration opens.
			finish();
			break;
		case R.id.tvForgetPWD_login:
			Toast.makeText(this, "此功能暂未开放", Toast.LENGTH_SHORT).show();
			break;

		}

	}

	/**
	 * 设置当注册成功时回调,把相应的用户名及密码显示到相应的位置上
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Reacts only to a successful registration result and copies the "name" and "pwd" extras
		// into the fields when present; a null intent is ignored.
		if (CommonData.RegistSucceed == requestCode
				&& RESULT_OK == resultCode) {
			if (null == data) {
				return;
			}
			if (data.hasExtra("name")) {
				EtUerName.setText(data.getStringExtra("name"));
			}
			if (data.hasExtra("pwd")) {
				EtPWD.setText(data.getStringExtra("pwd"));
			}
		}
	}
	
	/**
	 * 保存密码
	 */
	protected void SavePWD(){
		
		/*** 保存登录信息 ***/
		SharedPreferences sharedPreferences = getSharedPreferences(
				FILE_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("flag", Flag);
		editor.putString("userName", userName);
		// The user name is always stored, but the password only while Flag is true; otherwise an
		// empty string overwrites it. commit writes synchronously.
		editor.putString("PWD",  Flag ? PWD : "");
		editor.commit();
	}
	

	/**
	 * 登录连接服务器
	 */
	class LoginTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Carries a server or network error from the background thread to onPostExecute; null
		 * means no error.
		 */
		private String mMessage = null;
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(ServiceLoginActivity.this, "",
					"正在登录...");
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			RequestObject requestobj = new RequestObject();
			requestobj.method = "login";
			requestobj.map = new HashMap<String, String>();
			requestobj.map.put("userId", userName);
			requestobj.map.put("pwd", PWD);
			requestobj.map.put("jzgsId", "3");
			String jsonstr = RequestBuilder.build(requestobj);
			try {
				SimpleParser parser = new SimpleParser();
				ResponseObject responseobj = WcConnect.doRequest(jsonstr,parser);
				// A null message counts as success; the static login state is set here, off the UI
				// thread, before onPostExecute reads it.
				if (null == responseobj.message) {
					CommonData.setsIsLogin(true);// 把登录的状态改为true
					CommonData.setsUserId(userName);
				} else {
					mMessage = responseobj.message;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, including a parse failure, is reported to the user as a network
				// error.
				mMessage = "网络连接失败,请重试!";
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Dismissal is guarded, and any exception is only printed, so a dialog detached from
			// its window does not stop the result handling.
			if ((progressDialog != null) && progressDialog.isShowing()) {
				try {
					progressDialog.dismiss();
					progressDialog = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Success is read from the global flag in CommonData rather than from this task's
			// result.
			if (true == CommonData.issIsLogin()) {
				if (mFlag_Buy) {
					Intent intent = new Intent(ServiceLoginActivity.this,
							ServiceBuyActivity.class);
					intent.putExtra("person", mPersonInfo);
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(ServiceLoginActivity.this,
							ServicePersonCentre.class);
					startActivity(intent);
				}
				finish();

			}

			// Shows the server's message or the network error after the dialog is gone.
			if (mMessage != null) {
				Toast.makeText(ServiceLoginActivity.this, mMessage,
						Toast.LENGTH_SHORT).show();
				mMessage = null;
			}
		}

	}

}
