package com.telvezo.youjia;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.TextView;

import com.telvezo.youjia.update.MyApplication;

public class ServiceStartActivity extends WcActivity {

	private MyApplication myApplication;
	private final long WAIT_TIME = 3000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_start);
		initView();
		// The delayed jump runs even if the user leaves this screen before the wait ends. Calling
		// finish() removes the splash screen from the back stack.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(ServiceStartActivity.this,
				        ServiceHomeActivity.class);
				startActivity(intent);
				// 实现页面切换
				finish();
			}
		}, WAIT_TIME);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
		        && event.getRepeatCount() == 0) {
			ServiceHomeActivity.showTips(this);
		}
		// Back is consumed, so it never closes the splash screen on its own. It only shows the exit
		// tips; other keys keep their default behaviour.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	private TextView Now_Version;

	public void initView() {
		Now_Version = (TextView) findViewById(R.id.start_version);
		Now_Version
		        .setText(MyApplication.localVersion + "");
	}

}
