/*
 * Shows a paged, filterable list of service workers for one small class and opens a worker's
 * detail screen when a row is tapped. The class choices arrive in the "class" intent extra as
 * "name@id" strings, and the first one becomes the shared CommonData.smallClassId. District and
 * sort pop menus store their picked ids in string fields. ChoiceTask reads those fields, together
 * with loadPage, on a background thread and sends a queryEmployeeList request through WcConnect.
 * On the UI thread it replaces or extends personInfos, the list the adapter shows. Pull-to-refresh
 * restarts at page 1, and load-more moves to the next page until totalSize rows are covered.
 */
package com.telvezo.youjia;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvezo.youjia.adapter.ChoiceListAdaper;
import com.telvezo.youjia.conmon.CommonData;
import com.telvezo.youjia.conmon.PopMenu;
import com.telvezo.youjia.conmon.PopView;
import com.telvezo.youjia.modle.BigClassInfo;
import com.telvezo.youjia.modle.PersonInfo;
import com.telvezo.youjia.modle.RequestObject;
import com.telvezo.youjia.modle.ResponseData;
import com.telvezo.youjia.modle.ResponseObject;
import com.telvezo.youjia.parse.PersonInfoParser;
import com.telvezo.youjia.parse.RequestBuilder;
import com.telvezo.youjia.util.PicLoad;
import com.telvezo.youjia.util.SysApplication;
import com.telvezo.youjia.util.WcConnect;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import me.maxwin.view.XListView;

/**
 * Acts as the click listener for the header filters and back button, and as the XListView listener
 * for refresh and load-more gestures.
 */
public class ServiceChoiceActivity extends WcActivity implements View.OnClickListener, XListView.IXListViewListener
{	
	/**
	 * Its row 0 is the pull-refresh header, so a tap at position p maps to personInfos index p-1.
	 */
	private XListView mxListView;
	
	/**
	 * All request parameters are kept as strings; loadPage starts at "1" and totalSize stays "0"
	 * until the first successful response.
	 */
	private String districtId = "0", sortColumn = "0", loadPage = "1",totalSize="0";
	private TextView mClass, mPlace, mOrder;// mOrder:排序
	private LinearLayout all_choice_layout;// 头部
	private View view;// 弹出框基准
	private PopView classPop;
	private PopMenu placePop, orderPop;
	/**
	 * Each entry has the form "label@id": the label is shown in the header and the id is sent with
	 * the request. The index a menu reports is the index into this array.
	 */
	String[] places, orders;
	private ArrayList<BigClassInfo> classInfos;
	/**
	 * Written by the background thread when a request fails and read by onPostExecute for the
	 * toast.
	 */
	String mFailStr;
	
	private String timeText;
	/**
	 * Formats the last refresh time as month-day hour:minute for the XListView header.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	/**
	 * The adapter holds this same list object, so it is cleared and filled in place, followed by
	 * notifyDataSetChanged, rather than being replaced.
	 */
	private ArrayList<PersonInfo> personInfos;
	private ChoiceListAdaper listAdaper;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		if(intent != null && intent.hasExtra("class"))
		{
			String classInfo[] = intent.getStringArrayExtra("class");
			
			classInfos = new ArrayList<BigClassInfo>();
			
			for (String string : classInfo) 
			{
				BigClassInfo pinfo = new BigClassInfo();
				// Element 0 of the split is the name and element 1 is the id; for example
				// "Cleaning@12" gives className "Cleaning" and classId "12".
				pinfo.className = string.split("@")[0];
				pinfo.classId = string.split("@")[1];
				classInfos.add(pinfo);
			}
		}
		
		// The layout has to exist before initView looks up its views.
		setContentView(R.layout.service_choice);
		initView();

		
		
		// initView registered listeners that use personInfos and listAdaper, but they only run
		// after onCreate has returned.
		personInfos = new ArrayList<PersonInfo>();
		listAdaper = new ChoiceListAdaper(this, personInfos);
		mxListView.setAdapter(listAdaper);

		mxListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent(ServiceChoiceActivity.this, ServiceDetailActivity.class);

				// 列表第一行是下拉刷新头部
				PersonInfo personInfo;
				if ((position - 1) >= 0)
				{
					// Because of the header row, tapping position 1 opens the first person.
					personInfo = personInfos.get(position - 1);
					// Passes whatever value the shared CommonData.smallClassId holds at the moment
					// of the tap.
					intent.putExtra("smallClassId", CommonData.smallClassId);
					intent.putExtra("person", personInfo);
					ServiceChoiceActivity.this.startActivity(intent);
				}
			}
		});

		// The first page loads at once, with district "0" and sort "0".
		ChoiceTask choiceTask = new ChoiceTask();
		choiceTask.execute();

		SysApplication.getInstance().addActivity(this);

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed: the first press shows the exit prompt, repeats do nothing
		// further. Other keys keep their default behaviour.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			ServiceHomeActivity.showTips(ServiceChoiceActivity.this);
		}
		; 
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	//黑色背影
	public void setBackgroundBlack(View view ,int what){
		
		// 0 shows the header layout and 1 hides it; any other value changes nothing.
		switch(what){
		case 0:
			all_choice_layout.setVisibility(View.VISIBLE);
			
			break;
		case 1:
			all_choice_layout.setVisibility( View.GONE);
			
			break;
		}
	}
	/**
	 * 加载标题
	 * */
	public void setView(){
		// Refreshes the title and class label from CommonData after a class pick in classPop.
		TextView titile = (TextView)findViewById(R.id.tvTitle_common);
		titile.setText(CommonData.className);
		
		mClass.setText(CommonData.smallClassName);
		
		
	}
	
	//初始化View
	void initView(){
		//为ListView
		mxListView = (XListView)findViewById(R.id.xListView);
		//默认开启加载更多
		mxListView.setPullLoadEnable(true);
		//注册监听器
		mxListView.setXListViewListener(this);
		
		findViewById(R.id.btnBack_common).setOnClickListener(this);
		
		((TextView)findViewById(R.id.tvTitle_common)).setText(CommonData.className);
		findViewById(R.id.liOrder_Choice).setOnClickListener(this);
		findViewById(R.id.liPlace_Choice).setOnClickListener(this);
		findViewById(R.id.liClass_Choice).setOnClickListener(this);
		
		//			layout头部
		all_choice_layout = (LinearLayout)findViewById(R.id.all_choice_layout);
		
		
		//			布局基准
		view = findViewById(R.id.view_detial);
		//		获取头部TextView
		mClass = (TextView)findViewById(R.id.tvClass_Choice);
		mPlace = (TextView)findViewById(R.id.tvPlace_Choice);
		mOrder = (TextView)findViewById(R.id.tvOrder_Choice);
		//			获取自定义弹出框
		classPop = new PopView(this);
		// Unlike the place and order menus, this does not clear the list first; onPostExecute
		// clears it when the page-1 result arrives.
		classPop.setOnItemClickListener(new PopView.OnItemClickListener() {
			
			@Override
			public void onItemClickRight(int position) {
				ServiceChoiceActivity.this.setBackgroundBlack(all_choice_layout, 1);
				loadPage = "1";
				new ChoiceTask().execute();
				setView();
			}
			
			@Override
			public void onItemClick(int position) {
				
				
				
			}
			
			@Override
			public void onDissmissPop() { //清除背影
				ServiceChoiceActivity.this.setBackgroundBlack(all_choice_layout, 1);
			}
		});
		
		//地点筛选
		placePop = new PopMenu(this);
		// "全城@0" sends district "0", which is also the initial value, so choosing it returns to
		// the unfiltered state.
		places = new String[]{"全城@0","渝中区@3","沙坪坝@7","江北区@1","渝北区@2","南岸区@4","九龙坡@5","大渡口@6","北碚区@8","两江@9"};
		placePop.addItems(places);
		placePop.setOnItemClickListener(new PopMenu.OnItemClickListener() {

			@Override
			public void onItemClick(int position) {
				ServiceChoiceActivity.this.setBackgroundBlack(all_choice_layout, 1);
				mPlace.setText(places[position].split("@")[0]);
				districtId = places[position].split("@")[1];
				// A new filter empties the visible list at once and starts again from page 1.
				personInfos.clear();
				listAdaper.notifyDataSetChanged();
				loadPage = "1";
				new ChoiceTask().execute();
			}

			@Override
			public void onDissmiss() {
				ServiceChoiceActivity.this.setBackgroundBlack(all_choice_layout, 1);
				
			}
			
		});
		
		//排序弹出框
		orderPop = new PopMenu(this);
		// The initial sortColumn "0" matches none of these ids.
		orders = new String[]{"评分@1", "年龄@2", "价格@3","工作经验@4"};
		orderPop.addItems(orders);
		orderPop.setOnItemClickListener(new PopMenu.OnItemClickListener() {

			@Override
			public void onItemClick(int position) {
				ServiceChoiceActivity.this.setBackgroundBlack(all_choice_layout, 1);
				mOrder.setText(orders[position].split("@")[0]);
				sortColumn = orders[position].split("@")[1];
				personInfos.clear();
				listAdaper.notifyDataSetChanged();
				loadPage = "1";
				new ChoiceTask().execute();
				
			}

			@Override
			public void onDissmiss() {
				ServiceChoiceActivity.this.setBackgroundBlack(all_choice_layout, 1);
				
			}
			
		});
		
		// Preselects the first class and sets the shared smallClassId that ChoiceTask sends.
		CommonData.smallClassId = classInfos.get(0).classId;
		mClass.setText(classInfos.get(0).className);
	}
	@Override
	public void onClick(View v)
	{
		// Each pop opens below the anchor view. The back button returns before the header layout
		// is shown again.
		switch (v.getId())
		{
		case R.id.liClass_Choice:
			classPop.showAsDropDown(view);
			break;
		case R.id.liPlace_Choice:
			placePop.showAsDropDown(view);
			break;
		case R.id.liOrder_Choice:
			orderPop.showAsDropDown(view);
			break;
		case R.id.btnBack_common:
			finish();
			return;
		default:
			break;
		}
		setBackgroundBlack(all_choice_layout, 0);
	}
	
	

	
 
	
	/**
	 * Each instance runs one request, reading the filter fields and loadPage at the moment
	 * doInBackground runs.
	 */
	class ChoiceTask extends AsyncTask<Void, Void, ArrayList<PersonInfo>>
	{
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// ProgressDialog.show already displays the dialog; it stays up until onPostExecute
			// dismisses it.
			progressDialog = ProgressDialog.show(ServiceChoiceActivity.this, "", "正在加载...");
			progressDialog.show();
		}

		@Override
		protected ArrayList<PersonInfo> doInBackground(Void... params)
		{
			RequestObject requestobj = new RequestObject();
			requestobj.method = "queryEmployeeList";
			requestobj.map = new HashMap<String, String>();

			requestobj.map.put("smallClassId", CommonData.smallClassId);
			// Must stay equal to the 20 used in onLoadMore's end-of-list check.
			requestobj.map.put("pageSize", "20");
			requestobj.map.put("pageIndex", loadPage);
			requestobj.map.put("districtId", districtId);//地点id
			
			requestobj.map.put("sortColumn", sortColumn);
			// "jzgsId" and "cityId" are sent as fixed values whatever the filters are.
			requestobj.map.put("jzgsId", "3");
			requestobj.map.put("cityId", "1");

			String jsonstr = RequestBuilder.build(requestobj);
			// This local list shadows the field, so the background thread never touches the list
			// the adapter shows.
			ArrayList<PersonInfo> personInfos = null;
			try
			{
				PersonInfoParser personParseer = new PersonInfoParser();
				ResponseObject responseobj = WcConnect.doRequest(jsonstr, personParseer);

				// A null message means success; otherwise the server's message becomes the toast
				// text.
				if (responseobj.message == null)
				{
					personInfos = new ArrayList<PersonInfo>();
					// totalSize is updated even when the page is empty, so onLoadMore can see that
					// the end has been reached.
					totalSize = responseobj.totalsize;
					if (responseobj.dataList == null || responseobj.dataList.size() == 0)
					{
						return personInfos;
					}
					// 图片路径
					CommonData.baseIconPath = responseobj.iconPath;
					for (ResponseData responseData : responseobj.dataList)
					{
						// The parser returns ResponseData items, and each one is cast to
						// PersonInfo.
						PersonInfo personInfo = (PersonInfo) responseData;
						personInfos.add(personInfo);
					}
				}
				else
				{
					mFailStr = responseobj.message;
				}

			}
			catch (Exception e)
			{
				e.printStackTrace();
				// Any exception, whether from the connection, parsing or the cast, is reported
				// with this one generic message.
				mFailStr = "网络连接失败,请重试!";
			}

			// Null here means a server message or an exception.
			return personInfos;
		}

		/**
		 * This method runs on the main UI thread after
		 * {@link #doInBackground}. The specified result is the value returned
		 * by {@link #doInBackground}.<br />
		 * <br />
		 * This method won't be invoked if the task was cancelled.
		 * 
		 * @param result
		 *            The result of the operation computed by
		 *            {@link #doInBackground}.
		 * 
		 * @see #onPreExecute
		 * @see #doInBackground
		 * @see #onCancelled(Object)
		 */

		@Override
		protected void onPostExecute(ArrayList<PersonInfo> result)
		{
			if (result != null)
			{
				// A first page replaces the whole list; a later page shows its rows after the
				// earlier ones.
				if ("1".equals(loadPage))
				{
					personInfos.clear();
				}
				
				personInfos.addAll(result);
				listAdaper.notifyDataSetChanged();
				
			}
			else
			{
				// A later page that failed is asked for again by the next load-more.
				if (!"1".equals(loadPage))
				{
					// For example, if page "3" failed, loadPage drops back to "2".
					loadPage = String.valueOf(Integer.parseInt(loadPage) - 1);
				}
				Toast.makeText(ServiceChoiceActivity.this, mFailStr, Toast.LENGTH_SHORT).show();
			}
			// The dialog is dismissed after both a success and a failure.
			if (progressDialog != null && progressDialog.isShowing())
			{
				try
				{
					progressDialog.dismiss();
					progressDialog = null;

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Releases every image held by the shared loader when this screen closes.
		PicLoad.imageLoader.releaseImageAll();
	}
	@Override
	public void onRefresh() {
		// Clears the list, goes back to page 1 and reloads.
		personInfos.clear();
		listAdaper.notifyDataSetChanged();
		loadPage = "1";
		new ChoiceTask().execute();
		// Stops the refresh indicator right away instead of waiting for the task to finish.
		onLoad();
		System.out.println("已经刷新");
	}
	@Override
	public void onLoadMore() {
		// The page counter moves forward only when the next page is asked for. For example, with
		// totalSize 45, after page 3 the check gives 3*20 = 60 >= 45 and shows the end toast. If
		// no response has arrived yet, totalSize is "0" and the end toast shows.
		if(Integer.valueOf(loadPage)*20 >= Integer.valueOf(totalSize)){
			Toast.makeText(ServiceChoiceActivity.this, "已经到底啦O(∩_∩)O", Toast.LENGTH_SHORT).show();
		}else{
			// Incremented before execute because the task reads loadPage when it runs.
			loadPage = String.valueOf(Integer.parseInt(loadPage) + 1);
			new ChoiceTask().execute();
		}
		onLoad();
		System.out.println("totalSize-------->"+totalSize);
	}
	/**
	 * Ends both the header and the footer animations and stamps the current time as the refresh
	 * time.
	 */
	private void onLoad(){
		mxListView.stopRefresh();
		mxListView.stopLoadMore();
		setLastUpdateTime();
		mxListView.setRefreshTime(timeText);
	}
	
	private void setLastUpdateTime() {
		timeText = formatDateTime(System.currentTimeMillis());
	}
	
	private String formatDateTime(long time) {
        // A time of 0 gives an empty label rather than a formatted date.
        if (0 == time) {
            return "";
        }
        
        return mDateFormat.format(new Date(time));
    }
}
