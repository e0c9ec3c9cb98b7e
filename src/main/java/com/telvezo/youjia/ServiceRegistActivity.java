/*
 * Registers a new account with a phone number and password, then logs in with the same
 * credentials. onClick checks the input in a fixed order: the name must pass
 * ServiceUtil.isPhoneNumber, the password must be 6 to 20 characters after trimming, and the
 * confirmation must match it. Only then does RegistTask post "register". On success it starts
 * LoginTask, which posts "login", sets CommonData's login flag and user id, and closes the screen.
 * The name, pwd and RPwd fields are written on the UI thread at click time and read by both tasks
 * on background threads.
 */
package com.telvezo.youjia;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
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

public class ServiceRegistActivity extends WcActivity implements View.OnClickListener{
	private String name;
	private String pwd;
	/**
	 * The confirmation password; LoginTask sends this one, which equals pwd once the check has
	 * passed.
	 */
	private String RPwd;
	private EditText mEtName;
	private EditText mEtPWD;
	private EditText mEtRPWD;
	/**
	 * RegistTask's error text, where null means success; it is reset after being shown so the next
	 * attempt starts clear.
	 */
	String mMessage;
	
	/**
	 * Taken from the launching intent and handed back unchanged to ServiceLoginActivity on Back,
	 * together with mFlag_Buy.
	 */
	private PersonInfo mPersonInfo;
	private boolean mFlag_Buy = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mPersonInfo = intent.getParcelableExtra("person");
		mFlag_Buy = intent.getBooleanExtra("buyActivity", false);
		
		setContentView(R.layout.service_regist);
		findViewById(R.id.btnBack_common).setOnClickListener(this);
		findViewById(R.id.btnRegist_fast).setOnClickListener(this);
		((TextView)findViewById(R.id.tvTitle_common)).setText("注册");
		mEtName = (EditText)findViewById(R.id.etName_regist);
		mEtPWD = (EditText)findViewById(R.id.etPasswrod_regist);
		mEtRPWD = (EditText)findViewById(R.id.etPasswrod_sure_regist);
		SysApplication.getInstance().addActivity(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnBack_common:
				// Back reopens the login screen explicitly with the same extras, then finishes,
				// instead of only finishing.
				Intent intent = new Intent(ServiceRegistActivity.this,ServiceLoginActivity.class);
				intent.putExtra("person", mPersonInfo);
				intent.putExtra("buyActivity", mFlag_Buy);
				startActivity(intent);
				finish();
				break;
			case R.id.btnRegist_fast:
				// The inputs are trimmed first, so " pass123 " counts as 7 characters.
				name = mEtName.getText().toString().trim();
				pwd = mEtPWD.getText().toString().trim();
				RPwd = mEtRPWD.getText().toString().trim();
				
				if(ServiceUtil.isPhoneNumber(name)){
					// Both bounds are inclusive: lengths 6 and 20 pass, 5 and 21 fail. Only the
					// first failing check shows a toast.
					if(pwd.length() >= 6 && pwd.length() <= 20){
						if(pwd.equals(RPwd)){
							new RegistTask().execute();
						}else{
							Toast.makeText(ServiceRegistActivity.this, "密码不一致", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(ServiceRegistActivity.this, "密码长度由6——20", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(ServiceRegistActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}
	
	class RegistTask extends AsyncTask<Void, Void, Void>{
		private ProgressDialog progressDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(ServiceRegistActivity.this, "", "正在注册...");
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			RequestObject request = new RequestObject();
			request.method = "register";
			request.map = new HashMap<String, String>();
			request.map.put("userId", name);
			request.map.put("pwd", pwd);
			request.map.put("jzgsId", "3");
			String jsonStr = RequestBuilder.build(request);

			try {
				SimpleParser simpleParser = new SimpleParser();

				ResponseObject responseObject = WcConnect.doRequest(
						jsonStr, simpleParser);

				// A non-null message means the server refused the request; an exception instead
				// sets a generic network failure text.
				if (responseObject.message != null) {
					mMessage = responseObject.message;
				}
			} catch (Exception e) {
				mMessage = "网络连接失败,请重试!";
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void res) {
			if (progressDialog != null && progressDialog.isShowing()) {
				try {
					progressDialog.dismiss();
					progressDialog = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Success immediately chains a login with the same name, using the confirmed password.
			if (mMessage == null) {
				Toast.makeText(ServiceRegistActivity.this,"注册成功",Toast.LENGTH_SHORT).show();
				new LoginTask().execute();
			} else {
				Toast.makeText(ServiceRegistActivity.this,mMessage, Toast.LENGTH_SHORT).show();
				mMessage = null;
			}
		}
	}
	
	class LoginTask extends AsyncTask<Void,Void,Void>{
		private ProgressDialog progressDialog;
		/**
		 * Error text for this login attempt only, kept per task instance.
		 */
		private String Message = null;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(ServiceRegistActivity.this, "", "正在登录...");
            progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			RequestObject request = new RequestObject();
	        request.method = "login";
	        request.map = new HashMap<String, String>();
	        request.map.put("userId", name);
	        request.map.put("pwd", RPwd);
	        request.map.put("jzgsId", "3");
	        String jsonStr = RequestBuilder.build(request);
	        
	        try {
	        	SimpleParser simpleParser = new SimpleParser();
	            ResponseObject responseObject = WcConnect.doRequest(jsonStr, simpleParser);
	            // A null message means the login succeeded; the shared login state and user id are
	            // set here for other screens to read.
	            if (responseObject.message == null) {
	            	CommonData.setsIsLogin(true);
	            	CommonData.setsUserId(name);
	            }else{
	            	Message = responseObject.message;
	            }
			} catch (Exception e) {
				e.printStackTrace();
				Message = "网络连接失败,请重试!";
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			if (progressDialog != null && progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                    progressDialog = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
			// Whether to close is decided by the shared login flag rather than by this task's
			// Message; the toast below still runs after finish.
			if(CommonData.issIsLogin()){
				finish();
			}
			if (Message != null) {
                Toast.makeText(ServiceRegistActivity.this, Message, Toast.LENGTH_SHORT).show();
                Message = null;
            }
		}
	}
}
