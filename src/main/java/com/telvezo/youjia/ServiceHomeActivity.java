/*
 * Home screen of the service app. Each category tile writes the chosen category name and id into
 * CommonData's static fields, then opens ServiceChoiceActivity with an array of subtype entries.
 * The call tile logs a call record in the background and then dials. The login button opens either
 * the login screen or the person centre, depending on CommonData's login flag. On creation,
 * VersionTask fetches the server version off the UI thread and, back on the UI thread, compares it
 * with the installed versionName to offer an update through UpdateManager.
 */
package com.telvezo.youjia;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.telvezo.youjia.conmon.CommonData;
import com.telvezo.youjia.modle.RequestObject;
import com.telvezo.youjia.modle.ResponseObject;
import com.telvezo.youjia.parse.RequestBuilder;
import com.telvezo.youjia.parse.SimpleParser;
import com.telvezo.youjia.parse.VersionParser;
import com.telvezo.youjia.update.MyApplication;
import com.telvezo.youjia.update.UpdateManager;
import com.telvezo.youjia.update.UpdateService;
import com.telvezo.youjia.util.SysApplication;
import com.telvezo.youjia.util.WcConnect;

import java.util.HashMap;

public class ServiceHomeActivity extends WcActivity implements View.OnClickListener {
	// string数组里面存的是每个选项的文字加关键字id
	private String[] classes;

	private UpdateManager updateManager;
	/**
	 * Counts update prompts already raised; checkVersion prompts only while it is below 1,
	 * VersionTask.onPostExecute while it is at most 1, and each increments it when it prompts.
	 */
	private int num = 0;

	private TelephonyManager telephonyManager;
	private Button mTvLogin;
	
	/**
	 * Server version string, written by VersionTask's background thread; it stays null when the
	 * request throws or the server returns a message.
	 */
	private String version = null;
	private boolean isLogin = false;
	/**
	 * Filled from getLine1Number in initView and sent with each call record.
	 */
	private String phoneNumber = "";
	private MyApplication myApplication;

	/**
	 * Download location handed both to UpdateService and to UpdateManager.
	 */
	private String apkUrl = "http://www.vendor.example/employ/3/app.apk";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_home);
		isLogin = getIntent().getBooleanExtra("isLogin", false);
		initView();
		// The version check runs asynchronously, so any update dialog appears only after the
		// network reply, once onPostExecute runs.
		new VersionTask().execute();
	}

	/**
	 * Compares MyApplication.localVersion with the server version; because equals(null) is false,
	 * the dialog also appears while version is still null. The update button starts UpdateService
	 * with the app name and apkUrl as extras.
	 */
	public void checkVersion() {
		if (num < 1) {
			/*** 判断服务器版本号是否与本地版本号一致 ***/
			myApplication = (MyApplication) getApplication();
			if ( !MyApplication.localVersion.equals(version)) {
				num++;
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle("软件升级").setMessage("发现新版本,建议立即更新使用.")
						.setPositiveButton("更新", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 开启更新服务UpdateService
								Intent updateIntent = new Intent(
										ServiceHomeActivity.this, UpdateService.class);
								updateIntent.putExtra("app_name", getResources().getString(
										R.string.app_name));
								updateIntent.putExtra("apkUrl", apkUrl);
								startService(updateIntent);

							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});

				alert.create().show();
			}

		}
	}

	// 初始化页面控件
	public void initView() {
		// 定义获取系统电话对象
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// 获取手机号码
		phoneNumber = telephonyManager.getLine1Number();
		
		// Every tile and the login button route through this activity's onClick.
		findViewById(R.id.home_call).setOnClickListener(this);
		findViewById(R.id.liHour_work).setOnClickListener(this);
		findViewById(R.id.liPatient).setOnClickListener(this);
		findViewById(R.id.liOld_man).setOnClickListener(this);
		findViewById(R.id.liBaby).setOnClickListener(this);
		findViewById(R.id.liCooking).setOnClickListener(this);
		findViewById(R.id.liOld_man_many).setOnClickListener(this);

		mTvLogin = (Button) findViewById(R.id.tvLogin);
		mTvLogin.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// Each category case sets CommonData.className and bigClassId before starting
		// ServiceChoiceActivity, so the next screen can read the selection from static state. The
		// "class" extra lists entries as text plus id joined by "@"; for example, "特级@6" is the
		// label 特级 with id 6.
		switch (v.getId()) {
		case R.id.liHour_work:
			classes = new String[] { "家居清洁@1"};
			CommonData.className = "家居清洁";
			CommonData.bigClassId = "1";
			intent.setClass(this, ServiceChoiceActivity.class);
			intent.putExtra("class", classes);
			startActivity(intent);
			break;
		case R.id.liPatient:
			CommonData.className = "病患陪护";
			CommonData.bigClassId = "2";
			classes = new String[] { "特级@6", "一级@7", "二级@8" };
			intent.setClass(this, ServiceChoiceActivity.class);
			intent.putExtra("class", classes);
			startActivity(intent);
			break;
		case R.id.liOld_man:
			CommonData.className = "老人护理";
			CommonData.bigClassId = "3";
			classes = new String[] { "不能自理老人@9", "半自理老人@10", "能自理@24" };
			intent.setClass(this, ServiceChoiceActivity.class);
			intent.putExtra("class", classes);
			startActivity(intent);
			break;
		case R.id.liBaby:
			CommonData.className = "母婴护理";
			CommonData.bigClassId = "5";
			classes = new String[] { "月嫂@14", "育儿嫂@16", "崔乳师@25" };
			intent.setClass(this, ServiceChoiceActivity.class);
			intent.putExtra("class", classes);
			startActivity(intent);
			break;
		case R.id.liCooking:
			CommonData.className = "居家保姆";
			CommonData.bigClassId = "4";
			classes = new String[] { "全天@11", "半天@12", "白天@13" };
			intent.setClass(this, ServiceChoiceActivity.class);
			intent.putExtra("class", classes);
			startActivity(intent);
			break;
		case R.id.liOld_man_many:
			CommonData.className = "老年生活";
			CommonData.bigClassId = "7";
			classes = new String[] { "养老院@20", "托老所@21", "养老社区@22", "老年公寓@23" };
			intent.setClass(this, ServiceChoiceActivity.class);
			intent.putExtra("class", classes);
			startActivity(intent);
			break;
		case R.id.home_call:
			Intent myIntentCall = new Intent(Intent.ACTION_CALL, Uri
					.parse("tel:4000000000"));
			// The call record is sent on its own background task, so dialing is not held up by the
			// network.
			new AddCallTask().execute();
			startActivity(myIntentCall);
			break;
		case R.id.tvLogin:
				// The login flag decides the target; the two request codes let a result tell
				// whether the login screen or the person centre returned.
				if (false == CommonData.issIsLogin()) {
					intent.setClass(this, ServiceLoginActivity.class);
					startActivityForResult(intent, CommonData.HomeLogin);
				} else {
					intent.setClass(this, ServicePersonCentre.class);
					startActivityForResult(intent, CommonData.PersonCentre);
				}
			
			break;
		default:
			break;
		}
	}

	// 点击拨打电话时记录通话
	class AddCallTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Sends an addCallRecord request carrying jzgsId "3", the device number and the
			// current user id. The parsed reply is ignored, and failures are only printed.
			RequestObject requestObject = new RequestObject();
			requestObject.method = "addCallRecord";
			requestObject.map = new HashMap<String, String>();
			requestObject.map.put("jzgsId", "3");
			requestObject.map.put("phone", phoneNumber);
			requestObject.map.put("userId", CommonData.getsUserId());
			String jsonStr = RequestBuilder.build(requestObject);
			SimpleParser parser = new SimpleParser();
			try {
				WcConnect.doRequest(jsonStr, parser);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

	}

	/**
	 * 访问服务器端版本号
	 */
	class VersionTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Asks the server for its version with the same jzgsId "3"; a reply whose message is
			// null is treated as success.
			RequestObject requestObject = new RequestObject();
			requestObject.method = "queryVersion";
			requestObject.map = new HashMap<String, String>();
			requestObject.map.put("jzgsId", "3");
			String jsonStr = RequestBuilder.build(requestObject);
			VersionParser parser = new VersionParser();
			try {
				ResponseObject responseObject = WcConnect.doRequest(jsonStr,
						parser);
				if (responseObject.message == null) {
					version = responseObject.version;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the UI thread and reads the installed versionName from PackageManager. The
			// prompt appears only when the local version is non-empty, the server version is
			// non-null and the two differ. For example, local "1.0" against server "1.1" opens
			// UpdateManager's dialog, while a failed request (version null) shows nothing.
			if(num <= 1){
					/*** 获取本地apk版本信息 */
					String localVersion = "";
						PackageInfo pi;
						try {
							pi = getApplicationContext().getPackageManager().getPackageInfo(
									getPackageName(), 0);
							localVersion = pi.versionName;
						} catch (PackageManager.NameNotFoundException e1) {
							e1.printStackTrace();
						}
			        System.out.println("本地版本是：->"+localVersion+"    "+"服务器端版本是：-->"+version);
				/*** 判断服务器版本号是否与本地版本号一致 ***/
				if (!localVersion.equals(version) &&!localVersion.equals("") && version != null) {
					num ++;
						updateManager = new UpdateManager(ServiceHomeActivity.this,
								apkUrl);
						// 检测更新
						updateManager.checkUpdateInfo(
								//参数为一个Cancel接口,传递一个匿名参数过去,此参数为canelAction下载取消操作;
								new UpdateManager.Cancel() {
									@Override
									public void cancelAction() {
										// Cancelling only logs; num has already been incremented,
										// so this path does not prompt again.
										System.out.println("取消更新");
									}
								});
					}
			}

		}

	}

	/** 页面重启时，调用该方法 */
	@Override
	protected void onRestart() {
		super.onRestart();
		System.out.println("返回Home的时候调用了我~~~~~~~登录成功");
		// On returning here while logged in, the login button switches to the person-centre
		// background; this method has no path that switches it back.
		if (CommonData.issIsLogin()) {
			mTvLogin.setBackgroundResource(R.drawable.service_person_center_bg);
		}
	}
	/** 监听按键，弹出退出提示 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showTips(this);
		}
		// Returning true for the back key consumes it, so the activity is not finished and only
		// the exit dialog appears; other keys go to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);

	}

	/**
	 * Static so the login screen can reuse it. Confirming clears the login flag and user id,
	 * closes the activities held by SysApplication, brings up the launcher's home screen and then
	 * kills this process. Cancelling does nothing beyond the dialog closing itself.
	 */
	public static void showTips(final Context activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		builder.setTitle("你确定要退出程序？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				CommonData.setsIsLogin(false);
				CommonData.setsUserId("");
				SysApplication.getInstance().exit();
				Intent intent = new Intent(Intent.ACTION_MAIN);  
				intent.addCategory(Intent.CATEGORY_HOME);  
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
				activity.startActivity(intent);
				android.os.Process.killProcess(android.os.Process.myPid());  

			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});

		builder.create().show();

	}

}
