/*
 * Shows one worker's details on three ViewPager pages that can be picked from three tab labels,
 * with an indicator image that slides under the selected tab. The screen can be opened in two
 * ways: with a Parcelable PersonInfo in "person", or with separate string extras such as
 * employeeId, name, job, salary and icon. addFragment builds the three fragments from whichever
 * source is present and packs their arguments into "@"-joined strings. onCreate has to run
 * addFragment before initView, because initView hands the fragments list to the adapter that
 * onCreate then sets on the pager. Activity results are passed on to the first fragment.
 */
package com.telvezo.youjia;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvezo.youjia.adapter.DetailPagerAdapter;
import com.telvezo.youjia.conmon.CommonData;
import com.telvezo.youjia.modle.PersonInfo;
import com.telvezo.youjia.util.ExitApplication;
import com.telvezo.youjia.util.SysApplication;

import java.util.ArrayList;

/**
 * 实现详情页
 *
 */
public class ServiceDetailActivity extends FragmentActivity implements View.OnClickListener,ViewPager.OnPageChangeListener
{
	/**
	 * The three tab labels, which are also the children of linearLayout in page order.
	 */
	private TextView mTvDetail, mTvReviewAll, mTvReview;
	/** /来回移动*/
	private ImageView tag;
	
	/**
	 * The page currently shown. onPageSelected uses it to choose where the indicator animation
	 * starts and which tab to turn black again.
	 */
	private int currIndex = 0;
	private LinearLayout linearLayout;
	private int screenWidth;
	private RelativeLayout relativeLayout;
	/**
	 * position_one is a third of the screen width and position_two two thirds; for example a 1080
	 * px width gives 360 and 720.
	 */
	private int position_one , position_two;
	/** FragmentViewpager */
	private ViewPager mViewPager;
	private DetailPagerAdapter mAdapter;
	ArrayList<Fragment> fragments ;
	
	private PersonInfo person=null;

	/*--------------for double entry----------------*/
	private String employeeId=null,smallClassId="",name="",job="",salary="",icon="",bigClassId="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before setContentView.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		ExitApplication.getInstance().addActivity(this);
		
		Intent intent = getIntent();
		if(intent != null){
			
			if(intent.hasExtra("person")){
				/** 获取person */
				person = intent.getParcelableExtra("person");
				System.out.println("person的resume"+person.resume);
			}
			if(intent.hasExtra("smallClassId")){
				smallClassId = intent.getStringExtra("smallClassId");
			}
			
			if(intent.hasExtra("employeeId")){
				employeeId = 	intent.getStringExtra("employeeId");
			}
			if(intent.hasExtra("bigClassId")){
				bigClassId = 	intent.getStringExtra("bigClassId");
			}else{
				// When no bigClassId is passed, the shared CommonData value is used.
				bigClassId = CommonData.bigClassId;
			}
			if(intent.hasExtra("name")){
				name = intent.getStringExtra("name");
			}
			if(intent.hasExtra("job")){
				job = intent.getStringExtra("job");
			}
			if(intent.hasExtra("salary")){
				salary = intent.getStringExtra("salary");
			}
			if(intent.hasExtra("icon")){
				icon = intent.getStringExtra("icon");
			}
		}
		
		// The layout is set first because initView looks up views from it.
		setContentView(R.layout.service_detail);
		
		/**
		 * 添加Fragment
		 */
		addFragment();
		
		initView();
		
		/**
		 * 设置Adapter
		 */
		mViewPager.setAdapter(mAdapter);
		SysApplication.getInstance().addActivity(this);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			ServiceHomeActivity.showTips(ServiceDetailActivity.this);
		}
		; 
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	/**
	 * 初始化View
	 */
	public void initView()
	{
		//标题
		findViewById(R.id.btnBack_common).setOnClickListener(this);
		((TextView)findViewById(R.id.tvTitle_common)).setText(CommonData.className);
//		标题
		linearLayout = (LinearLayout)findViewById(R.id.liClasses_detail);
		DisplayMetrics dm = new DisplayMetrics();   
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    int screenW = dm.widthPixels;
	    // Tab offsets for the indicator: page 0 starts at 0, page 1 at a third, page 2 at two
	    // thirds.
	    position_one = (int)(screenW/3.0);
	    position_two = position_one*2;
		//动画效果
		relativeLayout = (RelativeLayout)findViewById(R.id.rlTitleGroup_detail);
		tag = new ImageView(this);
		tag.setLayoutParams(new ViewGroup.LayoutParams(screenWidth/3,ViewGroup.LayoutParams.WRAP_CONTENT));
		tag.setImageResource(R.drawable.detial_line);
		
		RelativeLayout.LayoutParams params;  
		// The indicator is a third of the screen wide and is aligned to the bottom of the title
		// group.
		params = new RelativeLayout.LayoutParams(screenWidth/3, ViewGroup.LayoutParams.WRAP_CONTENT );
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		relativeLayout.addView(tag, params);
//		标题
		mTvDetail = (TextView)findViewById(R.id.tvDetail_detial);
		mTvReview = (TextView)findViewById(R.id.tvReview_detial);
		mTvReviewAll = (TextView)findViewById(R.id.tvReviewAll_detial);
		//添加监听
		mTvDetail.setOnClickListener(this);
		mTvReview.setOnClickListener(this);
		mTvReviewAll.setOnClickListener(this);
		
		mViewPager = (ViewPager)findViewById(R.id.viewpager_detail);
		// A limit of 2 keeps all three pages alive on either side of the current one.
		mViewPager.setOffscreenPageLimit(2);// 缓存左右的Fragment，限制性能损耗
		mAdapter = new DetailPagerAdapter(getSupportFragmentManager(), fragments);
		mViewPager.setOnPageChangeListener(this);
	}
	/**
	 * 添加Fragment
	 */
	void addFragment()
	{
		fragments = new ArrayList<Fragment>();
	if(person!=null){
		//添加Fragment，需要id，和title（留待后用）
		ServicePersonFargment personFargment = ServicePersonFargment.newFragment(person);
		
		
		// The review fragment receives "employeeId@smallClassId".
		ServiceReviewFargment reviewFargment = ServiceReviewFargment.newFragment(person.employeeId+"@"+smallClassId);
		String salary_per;
		// A salary ending in "00" loses its last three characters, so "150.00" becomes "150"; any
		// other salary is kept as it is.
		if(person.salary.substring(person.salary.length()-2, person.salary.length()).equals("00"))
			 salary_per=person.salary.substring(0, person.salary.length()-3);
		else{
			 salary_per=person.salary;
		}
		// Packs seven "@"-separated fields: id, smallClassId, icon, name, the job label, the
		// salary label and bigClassId. The other branch uses the same order.
		ServiceReviewAllFargment reviewAllFargment = ServiceReviewAllFargment.newFragment(person.employeeId+"@"+smallClassId+"@"+person.icon+"@"+person.employeeName+"@"+"工种:"+CommonData.className+"@"+"薪资:"+salary_per+"元/"+person.salaryUnit+"@"+bigClassId);
	
		fragments.add(personFargment);
		fragments.add(reviewFargment);
		fragments.add(reviewAllFargment);
		
	}
	else{
		//添加Fragment，需要id，和title（留待后用）
		ServicePersonFargment personFargment = ServicePersonFargment.newFragment(employeeId,smallClassId);
		ServiceReviewFargment reviewFargment = ServiceReviewFargment.newFragment(employeeId+"@"+smallClassId);
		// Uses the same seven-field order, but job and salary are passed exactly as they arrived
		// in the extras.
		ServiceReviewAllFargment reviewAllFargment = ServiceReviewAllFargment.newFragment(employeeId+"@"+smallClassId+"@"+icon+"@"+name+"@"+job+"@"+salary+"@"+bigClassId);
		
		fragments.add(personFargment);
		fragments.add(reviewFargment);
		fragments.add(reviewAllFargment);
	}
		
	}
	@Override
	public void onClick(View view)
	{
		
		switch(view.getId())
		{
		case R.id.btnBack_common:
			finish();
			break;
		case R.id.tvDetail_detial:
			// Besides moving the pager, this sets currIndex to the same index that onPageSelected
			// assigns.
			mViewPager.setCurrentItem(0);
			currIndex = 0;
			break;
		case R.id.tvReview_detial:
			mViewPager.setCurrentItem(1);
			currIndex = 1;
			break;
		case R.id.tvReviewAll_detial:
			mViewPager.setCurrentItem(2);
			currIndex = 2;
			break;
		}
		
	}
	
	@Override
	public void onPageScrollStateChanged(int state)
	{
		
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		
	}
	
	@Override
	public void onPageSelected(int selectPosition)
	{
			Animation animation = null;
			
			((TextView)linearLayout.getChildAt(selectPosition)).setTextColor(0xff008c23);
			((TextView)linearLayout.getChildAt(currIndex)).setTextColor(Color.BLACK);

			// The indicator slides from the previous tab's offset to the new one; with a 1080 px
			// width, going from page 0 to page 1 moves it from 0 to 360.
			switch(selectPosition)
			{
				case 0:
					animation = new TranslateAnimation(position_one, 0, 0, 0);
					break;
				case 1:
					if(currIndex == 0){            
						
						 animation = new TranslateAnimation(0, position_one, 0, 0);
					}else if(currIndex == 2){
					
						 animation = new TranslateAnimation(position_two, position_one, 0, 0);  
					}
					break;
				case 2:
					animation = new TranslateAnimation(position_one, position_two, 0, 0);  
					break;
			}
			currIndex = selectPosition;
			// A 300 ms slide that leaves the indicator at the new tab.
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			tag.startAnimation(animation);
	}
	
	
	@Override
	protected void onDestroy()
	{
		// Empties the fragment list and removes this activity from ExitApplication's list before
		// the superclass teardown.
		if(fragments != null)
		{
			fragments.clear();
			fragments = null;
		}
		ExitApplication.getInstance().getActivityList().remove(this);
		super.onDestroy();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are passed only to the first fragment, the profile page.
		fragments.get(0).onActivityResult(requestCode, resultCode, data);
	}
}
