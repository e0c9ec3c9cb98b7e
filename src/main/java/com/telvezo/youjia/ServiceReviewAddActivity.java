/*
 * Collects a star rating and comment text for an employee and submits them. onCreate reads the
 * display data and ids from the intent, falling back to CommonData's class ids when those extras
 * are absent, and builds a local icon file path. initView then shows all of this. On submit,
 * onClick requires a rating above zero and non-empty trimmed text. AddReviewTask then posts a
 * request whose method name comes from the intent, sending the user, employee, class ids, content
 * and score; success sets CommonData.isAddPublicReview and closes the screen.
 */
package com.telvezo.youjia;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvezo.youjia.conmon.CommonData;
import com.telvezo.youjia.modle.RequestObject;
import com.telvezo.youjia.modle.ResponseObject;
import com.telvezo.youjia.parse.RequestBuilder;
import com.telvezo.youjia.parse.SimpleParser;
import com.telvezo.youjia.util.WcConnect;

import java.util.HashMap;

public class ServiceReviewAddActivity extends WcActivity implements View.OnClickListener{
	EditText mEtReview;
	RatingBar ratingBar;
	
	/**
	 * Failure text from AddReviewTask, where null means success; it is reset after being shown so
	 * a retry starts clear.
	 */
	String mMessage;
	
	/**
	 * The request method name comes from the "method" extra, e.g. "addEmployerComment" from the
	 * record screen; it is null when the extra is absent.
	 */
	String method;
	String employeeId = "";
	String bigClassId;
	String smallClassId;
	String mComtent = "";
	/**
	 * The rating is sent as text through mScore + "", so 4.5f becomes "4.5".
	 */
	float mScore;
	private TextView name_Tv;
	private TextView job_Tv;
	private TextView salary_Tv;
	private ImageView icon_Pic;
	
	private String name;
    private String job;
    private String salary;
    private String icon;
    private String path;
    
    ScrollView mScrollView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	Intent intent = getIntent();
		if(intent != null){
			method = intent.getStringExtra("method");
			employeeId = intent.getStringExtra("employeeId");
			name = intent.getStringExtra("name");
			job = intent.getStringExtra("job");
			salary = intent.getStringExtra("salary");
			icon = intent.getStringExtra("icon");
			// hasExtra is checked rather than null, so an extra that is present but null still
			// replaces the CommonData fallback.
			if(intent.hasExtra("smallClassId"))
				smallClassId = intent.getStringExtra("smallClassId");
			else
				smallClassId = CommonData.smallClassId;
			if(intent.hasExtra("bigClassId"))
				bigClassId = intent.getStringExtra("bigClassId");
			else
				bigClassId = CommonData.bigClassId;
		}
	    // The icon is read from a local file, e.g. icon "a.jpg" gives "<external
	    // storage>/service/images/a.jpg"; without an icon extra, path stays null and no image is
	    // loaded.
	    if (icon != null) {
	    	path = Environment.getExternalStorageDirectory().getPath()+ "/service/images/" + icon;
		}
		setContentView(R.layout.service_review_add);
		initView();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed; Back with no repeat shows the home tips rather than leaving the
		// screen. Other keys keep their default behaviour.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			ServiceHomeActivity.showTips(this);
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	void initView(){
		mScrollView = (ScrollView)findViewById(R.id.scrollContent);
		mScrollView.setVerticalScrollBarEnabled(false);//不设置垂直滚动条显示  
		mScrollView.setHorizontalScrollBarEnabled(false);
		name_Tv = (TextView)findViewById(R.id.tvName_addReview);
		name_Tv.setText(name);
		job_Tv = (TextView)findViewById(R.id.tvClassName_addReview);
		job_Tv.setText(job);
		salary_Tv = (TextView)findViewById(R.id.tvPrice_addReview);
		salary_Tv.setText(salary);
		icon_Pic = (ImageView)findViewById(R.id.icon_addReview);
		if (!TextUtils.isEmpty(path)) {
			// decodeFile returns null for a missing or undecodable file, which leaves the
			// ImageView without an image.
			Bitmap bm = BitmapFactory.decodeFile(path);
			icon_Pic.setImageBitmap(bm);
		}
		findViewById(R.id.btnBack_common).setOnClickListener(this);
		((TextView) findViewById(R.id.tvTitle_common)).setText("评论");
		mEtReview = (EditText)findViewById(R.id.et_addReview);
		ratingBar = (RatingBar)findViewById(R.id.rating_addReview);
		
		findViewById(R.id.btn_addReview).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnBack_common:
				finish();
				break;
			case R.id.btn_addReview:
				mScore = ratingBar.getRating();
				mComtent = mEtReview.getText().toString().trim();
				// The score is checked before the text, so a zero rating blocks sending even when
				// a comment was typed.
				if(mScore <= 0){
					Toast.makeText(ServiceReviewAddActivity.this, "请打上评分!", Toast.LENGTH_SHORT).show();
				}else{
					if(mComtent.length() > 0){
						new AddReviewTask().execute();
					}else{
						if (mComtent.length() <= 0) {
							Toast.makeText(ServiceReviewAddActivity.this,"请输入内容",Toast.LENGTH_SHORT).show();
						}
					}
				}
				break;
			default:
				break;
		}
	}
	
	class AddReviewTask extends AsyncTask<Void, Void, Void>{
		private ProgressDialog progressDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(ServiceReviewAddActivity.this, "", "正在加载...");
			progressDialog.show();
		}
		@Override
		protected Void doInBackground(Void... params) {
			RequestObject request = new RequestObject();
			request.method = method;
			request.map = new HashMap<String, String>();
			request.map.put("jzgsId", "3");
			request.map.put("userId", CommonData.getsUserId());
			request.map.put("employeeId", employeeId);
			request.map.put("bigClassId", bigClassId);
			request.map.put("smallClassId", smallClassId);
			request.map.put("content", mComtent);
			// The score is sent as a string, e.g. 3.0f becomes "3.0".
			request.map.put("score", mScore+"");
			String jsonStr = RequestBuilder.build(request);
			
			try {
				SimpleParser simpleParser = new SimpleParser();

				ResponseObject responseObject = WcConnect.doRequest(jsonStr, simpleParser);

				if (responseObject.message != null) {
					mMessage = responseObject.message;
				}
			} catch (Exception e) {
				mMessage = "网络连接失败,请重试!";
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
			// On success the shared isAddPublicReview flag is set before finishing; the toast is
			// shown after finish is called.
			if(mMessage == null){
				CommonData.isAddPublicReview = true;
				finish();
				Toast.makeText(ServiceReviewAddActivity.this, "评论成功！！！", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(ServiceReviewAddActivity.this, mMessage, Toast.LENGTH_SHORT).show();
				mMessage = null;
			}

		}
	}
}
