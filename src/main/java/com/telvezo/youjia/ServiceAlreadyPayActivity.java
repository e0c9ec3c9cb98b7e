/*
 * Loads the current user's booked orders from the server and shows them as a list; tapping a row
 * opens the detail page of the booked worker. onCreate binds an adapter over orderInfos and starts
 * AlreadyTask, which shows a progress dialog and sends a queryOrderPay request off the main
 * thread. The task collects the parsed OrderInfo rows, and onPostExecute appends them and sets the
 * adapter again, or shows the failure message as a toast when no rows exist. The task also stores
 * the response's icon path in CommonData, and getView builds each row's photo URL from it. The
 * activity registers itself with SysApplication.
 */
package com.telvezo.youjia;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hy.imageloaderutil.ImageLoader;
import com.telvezo.youjia.conmon.CommonData;
import com.telvezo.youjia.modle.OrderInfo;
import com.telvezo.youjia.modle.RequestObject;
import com.telvezo.youjia.modle.ResponseData;
import com.telvezo.youjia.modle.ResponseObject;
import com.telvezo.youjia.parse.OrderInfoParser;
import com.telvezo.youjia.parse.RequestBuilder;
import com.telvezo.youjia.util.SysApplication;
import com.telvezo.youjia.util.WcConnect;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

//已支付页面
public class ServiceAlreadyPayActivity extends WcActivity implements AdapterView.OnItemClickListener{
	private ArrayList<OrderInfo> orderInfos = new ArrayList<OrderInfo>();	//已支付列表数据
	private AlreadyPayAdapter alreadyAdapter;									//已支付适配器
	private ListView mxListView;									//控件：	listView
	/**
	 * Written by AlreadyTask.doInBackground, either with the server's message or with a fixed
	 * network-failure text, and read in onPostExecute. It stays null after a successful request.
	 */
	String mFailStr = null;
	private String loadPage = "1" ;
	private String timeText;
	private SimpleDateFormat mDateFormat=new SimpleDateFormat("MM-dd HH:mm");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_not_pay);
		
		findViewById(R.id.btnBack_common).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView)findViewById(R.id.tvTitle_common)).setText("已预约人员");
		// The adapter keeps a reference to the same orderInfos list that AlreadyTask fills on the
		// main thread, so rows appear once the list view is refreshed.
		alreadyAdapter = new AlreadyPayAdapter(this, orderInfos);
		mxListView = (ListView) findViewById(R.id.listview_notPay);
		mxListView.setAdapter(alreadyAdapter);
		mxListView.setOnItemClickListener(this);
		
		AlreadyTask alreadyTask = new AlreadyTask();
		alreadyTask.execute();
		// Registration happens after the task starts, so the task is already running when the
		// activity is added to the application's list.
		SysApplication.getInstance().addActivity(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			ServiceHomeActivity.showTips(this);
		}
		// Back is consumed: it shows the exit tips instead of finishing this page. Other keys keep
		// their default behaviour.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	//点击进入已支付详情
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// listview_notPay is an XListView: row 0 is its pull-to-refresh header
		position = position - 1;
		if (position<0 && position>orderInfos.size()) {
			return;
		}
		// The extras copy the row's ids, the worker name, a "big(small)" job label and a
		// "salary元/unit" text, so the detail page can render without another lookup.
		Intent intent = new Intent(ServiceAlreadyPayActivity.this, ServiceDetailActivity.class);
		intent.putExtra("employeeId",orderInfos.get(position).employeeId);
		intent.putExtra("smallClassId", orderInfos.get(position).smallClassId);
		intent.putExtra("bigClassId",orderInfos.get(position).bigClassId);
		intent.putExtra("name", orderInfos.get(position).employeeName);
		intent.putExtra("job", orderInfos.get(position).bigClassName+"("+orderInfos.get(position).smallClassName+")");
		intent.putExtra("salary", orderInfos.get(position).salary+"元/"+orderInfos.get(position).salaryUnit);
		intent.putExtra("icon", orderInfos.get(position).icon);
		// CommonData.className is shared global state, so the last row tapped overwrites the value
		// any other page reads.
		CommonData.className = orderInfos.get(position).bigClassName;
		startActivity(intent);
		System.out.println("position-------->"+position);
		
	}

	//已支付页listView适配器
	class AlreadyPayAdapter extends BaseAdapter{

		private Context mContext;					//上下文
		private ArrayList<OrderInfo> mlist;			//适配器要使用数据列表

		/**
		 * The adapter holds the list it is given rather than a copy, so later addAll calls on
		 * orderInfos change what getCount returns.
		 */
		public AlreadyPayAdapter(Context context,ArrayList<OrderInfo> list){
			mContext = context;
			mlist = list;
		}
		/**
		 * 返回列表长度
		 */
		public int getCount() {
			return mlist.size();
		}
		/**
		 * 返回数据项
		 */
		public OrderInfo getItem(int position) {
			return mlist.get(position);
		}
		public long getItemId(int position) {
			return position;
		}
		/**
		 * viewholder类，用作于复用
		 */
		final class ViewHolder{
			TextView pay;						//费用
			TextView name;						//姓名
			TextView age;					//年龄
			TextView number;					//编号
			TextView jop;						//职位
			TextView orderTime;					//预约时间
			ImageView icon;					//服务人员照片
		}
		/**
		 * getView reuses a row view through its ViewHolder tag and inflates a new one only when
		 * convertView is null. It then fills every field from the OrderInfo at that position.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
			if (convertView==null)
			{
				holder = new ViewHolder();
				convertView=((LayoutInflater)ServiceAlreadyPayActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
						inflate( R.layout.service_already_pay_item, null);
				holder.pay=(TextView)convertView.findViewById(R.id.already_pay);
				holder.name=(TextView)convertView.findViewById(R.id.already_name);
				holder.jop=(TextView)convertView.findViewById(R.id.already_jop);
				holder.orderTime=(TextView)convertView.findViewById(R.id.already_ordertime);
				holder.number=(TextView)convertView.findViewById(R.id.already_number);
				holder.age=(TextView)convertView.findViewById(R.id.already_suffer);
				holder.icon=(ImageView)convertView.findViewById(R.id.already_icon);
				convertView.setTag(holder);
			}else
			{
				holder=(ViewHolder)convertView.getTag();
			}	

			OrderInfo item = getItem(position);
			String tv_pay ;
			//以"00"结尾的金额去掉小数部分显示
			if (item.salary.substring(item.salary.length()-2, item.salary.length()).equals("00")) {
				 // For example, the salary "150.00" has length 6 and ends in "00", so substring(0,
				 // 3) gives "150". A salary such as "150.50" is shown unchanged.
				 tv_pay = item.salary.substring(0, item.salary.length()-3);
			} else{
				tv_pay = item.salary;
			}
			if(item!=null){
				// A new ImageLoader is created for every bind. The URL joins
				// CommonData.baseIconPath, the company id, a slash and the icon name, so it
				// depends on AlreadyTask having stored the icon path first.
				new ImageLoader(mContext, true, "youjia", R.drawable.ic_launcher).
				DisplayImage(CommonData.baseIconPath+item.companyId+"/"+item.icon, holder.icon);
				holder.name.setText(item.employeeName);
				// Only the last eight characters of the id are shown. For example, "AB1234567890"
				// (length 12) becomes substring(4, 12) = "34567890".
				holder.number.setText("编号:"+item.employeeId.substring(item.employeeId.length()-8, item.employeeId.length()));
				holder.age.setText("年龄:"+item.age);
				holder.pay.setText(tv_pay+"/"+item.salaryUnit);
				holder.jop.setText("职位:"+item.bigClassName+"("+item.smallClassName+")");
				// Only the first ten characters of booktime are shown.
				holder.orderTime.setText("预约时间:"+item.booktime.substring(0, 10));
			}
			return convertView;
		}	
	}
	
	/**
	 * Runs once per onCreate. The network call and parsing happen in doInBackground, and the list
	 * and UI are changed only in onPostExecute on the main thread.
	 */
	class AlreadyTask extends AsyncTask<Void, Void, Void>{
		
		private ProgressDialog progressDialog;
		private ArrayList<OrderInfo> loaded = new ArrayList<OrderInfo>();
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog=ProgressDialog.show(ServiceAlreadyPayActivity.this, "", "正在加载...");
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			RequestObject requestobj = new RequestObject();
			// The request names the server method and carries a parameter map. RequestBuilder
			// turns it into the JSON string that WcConnect sends.
			requestobj.method = "queryOrderPay";
			
			requestobj.map = new HashMap<>();
			requestobj.map.put("userId", CommonData.getsUserId());	//用户id
			requestobj.map.put("jzgsId", "3");		//家政公司的id
			String jsonstr = RequestBuilder.build(requestobj);
			try {
				OrderInfoParser orderInfoParser = new OrderInfoParser();
				ResponseObject responseobj = WcConnect.doRequest(jsonstr, orderInfoParser);
				// The icon path is stored before the message is checked, so it is updated even
				// when the server reports an error.
				CommonData.baseIconPath=responseobj.iconPath;
				// A null message means success. Any other message becomes the toast text, and no
				// rows are added.
				if(responseobj.message==null){
					if(responseobj.dataList!=null&&responseobj.dataList.size()!=0){
						for (ResponseData responddata : responseobj.dataList) {
							// Rows are gathered on the background thread. onPostExecute adds them
							// to the list on the main thread and sets the adapter again.
							loaded.add((OrderInfo)responddata);
						}
					}
				}else {
					mFailStr = responseobj.message;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, whether from the request or from the cast to OrderInfo, is
				// replaced by this fixed retry message.
				mFailStr = "网络连接失败,请重试!";
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// Rows are appended to the existing list. Because the task runs only once per
			// onCreate, the list starts empty.
			orderInfos.addAll(loaded);
			if (orderInfos.size() > 0) {
				// Setting the same adapter again makes the ListView query the new count and
				// redraw. When the list is empty, only a non-null mFailStr produces a toast; an
				// empty successful result shows nothing.
				mxListView.setAdapter(alreadyAdapter);
			}else{
				if (mFailStr != null) {
					Toast.makeText(ServiceAlreadyPayActivity.this, mFailStr, Toast.LENGTH_SHORT).show();
					}
				}
			// The dismiss is wrapped in try/catch, and the reference is cleared so a second
			// dismiss is skipped.
			if (progressDialog!=null&&progressDialog.isShowing()) {
				try {
					progressDialog.dismiss();
					progressDialog = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
