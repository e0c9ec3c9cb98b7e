/*
 * Fragment that shows one worker's details and a buy button. The worker comes either as a
 * PersonInfo in the arguments, from newFragment(PersonInfo), or is fetched by PersonInfoTask using
 * the employeeId and samllClassId arguments, from newFragment(String, String). fillView formats
 * the PersonInfo fields into the views once data is present. The buy button opens the purchase
 * screen when logged in, or the login screen with a buyActivity flag otherwise.
 */
package com.telvezo.youjia;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telvezo.youjia.conmon.CommonData;
import com.telvezo.youjia.modle.PersonInfo;
import com.telvezo.youjia.modle.RequestObject;
import com.telvezo.youjia.modle.ResponseObject;
import com.telvezo.youjia.parse.PersonInfoParser;
import com.telvezo.youjia.parse.RequestBuilder;
import com.telvezo.youjia.util.PicLoad;
import com.telvezo.youjia.util.WcConnect;

import java.util.HashMap;

public class ServicePersonFargment extends Fragment {
	private PersonInfo personInfo;
	/**
	 * Default to "" so the detail request still sends both keys when the arguments lack them.
	 */
	private String employeeId="";
	private String samllClassId="";
	private ImageView mPic ;
	private TextView  name;
	private TextView age;
	private TextView number;
	RatingBar ratingBar;
	private TextView price;
	private TextView experience;
	private TextView Jianjie;
	private TextView fuwufanwei;
	private TextView zhengshu;
	private TextView Lvli;
	private Button button;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			if (bundle.containsKey("person")) {
				// Each key is read only if present, so the fields keep their defaults for missing
				// keys.
				personInfo = bundle.getParcelable("person");
			}
			if (bundle.containsKey("employeeId")) {
				employeeId = bundle.getString("employeeId");
			}
			
			if (bundle.containsKey("samllClassId")) {
				samllClassId = bundle.getString("samllClassId");
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.service_fragment_person, null);
		mPic = (ImageView) view.findViewById(R.id.ivPic_detial);
		name = (TextView) view.findViewById(R.id.tvName_detail);
		age = (TextView) view.findViewById(R.id.tvAge_detail);
		number = (TextView) view.findViewById(R.id.tvNumber_detail);
		ratingBar = (RatingBar) view.findViewById(R.id.ratingGrade_detail);
		price = (TextView) view.findViewById(R.id.tvPrice_detail);
		 experience = (TextView) view.findViewById(R.id.tvExperience_detail);
		 Jianjie = (TextView) view.findViewById(R.id.tvJianjie_detail);
		 fuwufanwei = (TextView) view.findViewById(R.id.tvFuwufanwei_detail);
		 zhengshu = (TextView) view.findViewById(R.id.tvZhengshu_detail);
		 Lvli = (TextView) view.findViewById(R.id.tvLvli_detail);
		 button = (Button) view.findViewById(R.id.btnBuy_detail);
		
		
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// If the detail request has not finished yet, personInfo is still null when it is
				// put in the intent.
				if (CommonData.issIsLogin()) {
					Intent intent = new Intent(getActivity(),
							ServiceBuyActivity.class);
					intent.putExtra("person", personInfo);
					startActivity(intent);

				} else {
					Intent intent = new Intent(getActivity(),
							ServiceLoginActivity.class);
					intent.putExtra("person", personInfo);
					// Tells the login screen the user was on the way to buying.
					intent.putExtra("buyActivity", true);

					startActivity(intent);
				}
			}
		});
		// setOnClickListener makes the button clickable again, so fill the view afterwards
		if(personInfo!=null){
			fillView();
		}else{
			// Without a passed-in PersonInfo, the views stay empty until PersonInfoTask finishes
			// and calls fillView.
			new PersonInfoTask().execute();
		}
		return view;
	}
	
	static ServicePersonFargment newFragment(PersonInfo person) {
		ServicePersonFargment personFargment = new ServicePersonFargment();
		Bundle bundle = new Bundle();
		bundle.putParcelable("person", person);
		personFargment.setArguments(bundle);
		return personFargment;
	}
	
	static ServicePersonFargment newFragment(String employeeId, String samllClassId) {
		ServicePersonFargment personFargment = new ServicePersonFargment();
		Bundle bundle = new Bundle();
		bundle.putString("employeeId", employeeId);
		bundle.putString("samllClassId", samllClassId);
		
		
		personFargment.setArguments(bundle);
		return personFargment;
	}
	void fillView(){
		// Any isBook value other than "1", including null, makes the button unclickable, though it
		// stays visible.
		if (!"1".equals(personInfo.isBook)) {
			button.setClickable(false);
		}
		PicLoad.getImage(
				mPic,
				"detialPic",
				(CommonData.baseIconPath + personInfo.companyId + "/" + personInfo.icon));

		name.setText(personInfo.employeeName
				+ (personInfo.sex.equals("F") ? "(女)" : "(男)"));
		age.setText("年龄:" + personInfo.age);
		// Shows the last 8 characters of the id, so the id must be at least 8 characters long.
		number.setText("编号:" + personInfo.employeeId.substring(personInfo.employeeId.length()-8));
		// score must be a numeric string, or parseFloat throws.
		ratingBar.setRating(Float.parseFloat(personInfo.score));
		String sal=null;
		// A salary ending in "00" loses its last three characters, so "150.00" becomes "150",
		// while "150.50" is shown unchanged.
		if (personInfo.salary
				.substring(personInfo.salary.length() - 2, personInfo.salary.length())
				.equals("00")) {
			sal = personInfo.salary.substring(0, personInfo.salary.length() - 3);
		}else{
			sal=personInfo.salary;
		}
		String pri = "￥" + sal + "/"
				+ personInfo.salaryUnit;
		SpannableString sb = new SpannableString(pri);
		// The size span starts at 1, so only the number is enlarged, while the colour span starts
		// at 0 and also covers the currency sign; both stop before "/". For "￥150/天", "150" is
		// enlarged and "￥150" is coloured.
		sb.setSpan(new RelativeSizeSpan(1.5f), 1, pri.indexOf("/"),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sb.setSpan(new ForegroundColorSpan(0xfffa8219), 0,
				pri.indexOf("/"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		price.setText(sb);
		experience.setText("工作时间:" + personInfo.careerTime + "个月"
				+ "\n最近服务:" + personInfo.servicePlace);
		if (!"".equals(personInfo.serviceScope)&&personInfo.serviceScope!=null) {
			StringBuilder stringBuilder = new StringBuilder();

			// Entries separated by "@@" are joined with "、" and the trailing separator is cut off:
			// "a@@b" becomes "a、b".
			for (String string : personInfo.serviceScope.split("@@")) {
				stringBuilder.append(string + "、");
			}
			String string = stringBuilder.toString();
			fuwufanwei.setText(string.subSequence(0, string.length() - 1));
		}else{
			fuwufanwei.setText("无");
		}
		
		if (!"".equals(personInfo.certificate)&& personInfo.certificate!=null) {
			StringBuilder stringBuilder = new StringBuilder();
			// Certificates are shown one per line, and the last newline is dropped.
			for (String string : personInfo.certificate.split("@@")) {
				stringBuilder.append(string + "\n");
			}
			String string = stringBuilder.toString();
			zhengshu.setText(string.subSequence(0, string.length() - 1));
		}else{
			zhengshu.setText("无");
		}
		
		if (!"".equals(personInfo.introduction)&& personInfo.introduction!=null) {
			Jianjie.setText(personInfo.introduction);
		}else{
			Jianjie.setText("无");
		}
		
		if (!"".equals(personInfo.resume)&&personInfo.resume!=null) {
			StringBuilder stringBuilder = new StringBuilder();

			String[] strings = personInfo.resume.split("@@");
			for (String string : strings) {
				// Each entry needs at least three "#" parts: the first is the year, the second the
				// months served, and the third is shown in between, so "2015#6#X" gives "2015年
				// X   服务6月".
				String[] time = string.split("#");
				stringBuilder.append(time[0] + "年     " + time[2] + "   服务"
						+ time[1] + "月" + "\n");
			}
			String string = stringBuilder.toString();
			Lvli.setText(string.subSequence(0, string.length() - 1));
		}else{
			Lvli.setText("无");
		}
	
	}
	/**
	 * Set only when the server returns an error message; onPostExecute then shows a toast instead
	 * of filling the views.
	 */
	String mFailStr;
	class PersonInfoTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			RequestObject requestobj = new RequestObject();
			requestobj.method = "queryEmployeeDetail";
			
			requestobj.map = new HashMap<String, String>();

			

			// The request key is spelled smallClassId, while the field and argument key are
			// spelled samllClassId.
			requestobj.map.put("smallClassId", samllClassId);
			requestobj.map.put("employeeId", employeeId);
			requestobj.map.put("jzgsId", "3");

			String jsonstr = RequestBuilder.build(requestobj);
			try {
				PersonInfoParser personInfoParser = new PersonInfoParser();
				ResponseObject responseobj = WcConnect.doRequest(jsonstr,
						personInfoParser);
				if (responseobj.message == null) {
					// Only the first element of the list is used; an empty or missing list leaves
					// personInfo null, and nothing is filled.
					if(responseobj.dataList != null&&responseobj.dataList.size() != 0)
					personInfo = (PersonInfo) responseobj.dataList.get(0);
				}else {
					mFailStr=responseobj.message; 
				}
			} catch (Exception e) {
				// After an exception neither personInfo nor mFailStr is set, so onPostExecute does
				// nothing.
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (mFailStr != null) {
				// The screen may have been left while the request ran.
				if (getActivity() != null) {
					Toast.makeText(getActivity(), mFailStr, Toast.LENGTH_SHORT).show();
				}
			} else {
				if (personInfo != null) {
					fillView();
				}
			}
		}

	}
	class EmptyTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}
	}
}
