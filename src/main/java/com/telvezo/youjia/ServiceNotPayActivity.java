/*
 * Lists the signed-in user's unpaid orders and lets each one be paid through the UnionPay plugin.
 * NotPayTask fetches orders on a background thread into orderInfos, which NotPayAdapter renders.
 * Tapping a row opens ServiceBuyAgainActivity, while a row's pay button runs NowPayTask to obtain
 * a transaction number into my_tn. A worker thread then posts that number to mHandler, whose
 * handleMessage starts the plugin on the main thread. The plugin's answer arrives in
 * onActivityResult, which turns it into a code in result_str that ResultPayTask reports to the
 * server, reloading the list after a success.
 */
package com.telvezo.youjia;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvezo.youjia.conmon.CommonData;
import com.telvezo.youjia.modle.OrderInfo;
import com.telvezo.youjia.modle.RequestObject;
import com.telvezo.youjia.modle.ResponseData;
import com.telvezo.youjia.modle.ResponseObject;
import com.telvezo.youjia.parse.NowPayParser;
import com.telvezo.youjia.parse.OrderInfoParser;
import com.telvezo.youjia.parse.RequestBuilder;
import com.telvezo.youjia.parse.ResultPayParser;
import com.telvezo.youjia.util.PicLoad;
import com.telvezo.youjia.util.WcConnect;
import com.unionpay.UPPayAssistEx;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import me.maxwin.view.XListView;

/**
 * 服务包未支付界面
 * 
 */

public class ServiceNotPayActivity extends WcActivity implements Handler.Callback,
		XListView.IXListViewListener {

	/**
	 * Return codes of UPPayAssistEx.startPay that handleMessage treats as needing the plugin
	 * installed or upgraded.
	 */
	private static final int PLUGIN_NOT_INSTALLED = -1;
	private static final int PLUGIN_NEED_UPGRADE = 2;
	private ArrayList<OrderInfo> orderInfos = new ArrayList<OrderInfo>();
	private XListView mxListView;
	String mFailStr = null;
	String baseIconPath = "";
	private Handler mHandler = null;
	private Runnable runnable;

	private static final String TN_URL_01 = "http://222.66.233.198:8080/sim/gettn";
	/**
	 * Mode passed as the last argument of every startPay call.
	 */
	private String mMode = "01";
	private String my_tn;

	/**
	 * Page number kept as a string; onRefresh resets it to "1" and onLoadMore increments it.
	 */
	private String loadPage = "1";
	/**
	 * Payment outcome set in onActivityResult and read by ResultPayTask: "1" success, "2" fail,
	 * "3" cancel.
	 */
	private String result_str;
	private String timeText;

	/**
	 * Index into orderInfos of the order being acted on. The item click and the pay button write
	 * it, and NowPayTask and ResultPayTask read it, so it must be set before either task runs.
	 */
	private int orderInfosPosition;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	NotPayAdapter notPayAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.service_not_pay);

		notPayAdapter = new NotPayAdapter();
		// The handler is built here on the main thread, so messages sent from the worker thread in
		// runnable are handled on the main thread, where the plugin and dialogs can be shown.
		mHandler = new Handler(this);
		// 把取得的tn交给主线程启动支付插件
		runnable = new Runnable() {
			public void run() {
				System.out.println("new Thread 98");
				String tn = null;
				try {
					tn = my_tn;
					System.out.println("new Thread 117");
				} catch (Exception e) {
					e.printStackTrace();
				}

				System.out.println("new Thread 123");
				// The tn travels as msg.obj and is null when NowPayTask got none; handleMessage
				// treats null or empty as a network failure.
				Message msg = mHandler.obtainMessage();
				msg.obj = tn;
				System.out.println("new Thread 126");
				mHandler.sendMessage(msg);
			}

		};

		findViewById(R.id.btnBack_common).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						finish();
					}
				});
		((TextView) findViewById(R.id.tvTitle_common)).setText("未支付订单");

		mxListView = (XListView) findViewById(R.id.listview_notPay);
		mxListView.setPullLoadEnable(true);
		mxListView.setXListViewListener(this);
		mxListView.setAdapter(notPayAdapter);
		mxListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(ServiceNotPayActivity.this,
						ServiceBuyAgainActivity.class);
				// Positions reported here count the list's leading row, so position 1 maps to
				// orderInfos index 0. getView's adapter position needs no such shift.
				orderInfosPosition = position - 1;
				intent.putExtra("orderInfo",
						orderInfos.get(orderInfosPosition));
				startActivity(intent);

			}
		});

		new NotPayTask().execute();// 加载未支付订单
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees every image held by the shared PicLoad loader when the screen is destroyed.
		PicLoad.imageLoader.releaseImageAll();
	}

	public boolean handleMessage(Message msg) {

		// A null or empty tn skips the plugin entirely and falls through to the network error
		// dialog.
		if (msg.obj != null && ((String) msg.obj).length() != 0) {
			String tn = (String) msg.obj;

			int ret = UPPayAssistEx.startPay(this, null, null, tn, mMode);

			// 银联手机支付控件未被安装或需要升级时，提示用户安装
			if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED) {

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("提示");
				builder.setMessage("完成购买需要安装银联支付控件，是否安装？");

				// The negative button carries the confirm label and starts the install; the
				// positive button carries the cancel label and only closes the dialog.
				builder.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								// 如果用户同意安装银联支付控件
								UPPayAssistEx.installUPPayPlugin(ServiceNotPayActivity.this);
								dialog.dismiss();
							}
						});

				builder.setPositiveButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("错误提示");
			builder.setMessage("网络连接失败,请重试!");
			builder.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
		// Returning false lets the Handler's own handleMessage run as well, which this Handler
		// does not override.
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// With no data, no dialog is shown and no result is reported to the server.
		if (data == null) {
			return;
		}

		String msg = "";
		/*
		 * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
		 */
		result_str = data.getExtras().getString("pay_result");

		// Any other string leaves result_str holding the raw value and msg empty, and that raw
		// value is still sent by ResultPayTask.
		if (result_str.equalsIgnoreCase("success")) {
			// 支付成功
			result_str = "1";
			msg = "支付成功！";

		} else if (result_str.equalsIgnoreCase("fail")) {
			// 支付失败！
			result_str = "2";
			msg = "支付失败！";
		} else if (result_str.equalsIgnoreCase("cancel")) {
			result_str = "3";
			// 用户取消了支付
			msg = "用户取消了支付";
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("支付结果通知");
		builder.setMessage(msg);
		builder.setInverseBackgroundForced(true);

		// 发送结果给业务服务器处理
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The result is reported only after the user confirms, using the
				// orderInfosPosition chosen when paying.
				new ResultPayTask().execute();
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	/**
	 * 未支付
	 * 
	 */
	class NotPayTask extends AsyncTask<Void, Void, ArrayList<OrderInfo>> {

		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(ServiceNotPayActivity.this, "",
					"正在加载...");
			progressDialog.show();
		}

		@Override
		protected ArrayList<OrderInfo> doInBackground(Void... params) {

			RequestObject requestobj = new RequestObject();
			requestobj.method = "queryOrderNoPay";
			requestobj.map = new HashMap<String, String>();
			requestobj.map.put("userId", CommonData.getsUserId());
			requestobj.map.put("jzgsId", "3");

			String jsonstr = RequestBuilder.build(requestobj);

			ArrayList<OrderInfo> list = null;
			try {
				OrderInfoParser orderInfoParser = new OrderInfoParser();
				ResponseObject responseobj = WcConnect.doRequest(jsonstr,
						orderInfoParser);

				// A server message yields a null list and sets mFailStr for a toast. No data
				// yields an empty list, which clears the screen. Otherwise each item is cast to
				// OrderInfo. An exception leaves list null without touching mFailStr.
				if (responseobj.message != null) {
					mFailStr = responseobj.message;
				} else {
					list = new ArrayList<OrderInfo>();
					if (responseobj.dataList == null
							|| responseobj.dataList.size() == 0) {
						return list;
					}
					// The icon base path is stored here for getView and also in CommonData.
					baseIconPath = responseobj.iconPath;
					CommonData.baseIconPath = responseobj.iconPath;
					for (ResponseData data : responseobj.dataList) {
						list.add((OrderInfo) data);
					}
					return list;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<OrderInfo> result) {

			// A non-null result replaces the whole list, an empty one included; null keeps the
			// current rows and only toasts when a message is set.
			if (result != null) {
				orderInfos.clear();
				orderInfos.addAll(result);
				notPayAdapter.notifyDataSetChanged();
			} else if (mFailStr != null) {
				Toast.makeText(ServiceNotPayActivity.this, mFailStr,
						Toast.LENGTH_SHORT).show();
			}

			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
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

	class NotPayAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return orderInfos.size();
		}

		@Override
		public OrderInfo getItem(int position) {
			return orderInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(
						R.layout.service_notpayment_item, null);

			}

			if (orderInfos.size() > 0) {
				OrderInfo orderInfo = getItem(position);
				ImageView pic = (ImageView) convertView
						.findViewById(R.id.ivPic_notPayItem);
				TextView name = (TextView) convertView
						.findViewById(R.id.tvName_notPayItem);
				TextView price = (TextView) convertView
						.findViewById(R.id.tvPrice_notPayItem);
				TextView job = (TextView) convertView
						.findViewById(R.id.tvClassName_notPayItem);
				Button pay = (Button) convertView
						.findViewById(R.id.btnPay_notPayItem);
				// The listener is replaced on every bind, so a recycled row pays for the order it
				// currently shows.
				pay.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						orderInfosPosition = position;
						new NowPayTask().execute();
					}
				});
				// The icon URL is baseIconPath + companyId + "/" + icon, e.g. base "B/", company
				// "7" and icon "a.png" give "B/7/a.png".
				PicLoad.getImage(
						pic,
						"notPayPic",
						baseIconPath + orderInfo.companyId + "/"
								+ orderInfo.icon);
				name.setText(orderInfo.employeeName);
				job.setText("职位:" + orderInfo.smallClassName);
				price.setText("金额:￥" + orderInfo.payment);

			}
			return convertView;
		}

	}

	/**
	 * 未支付（立即支付）
	 * 
	 */
	class NowPayTask extends AsyncTask<Void, Void, Void> {

		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(ServiceNotPayActivity.this, "",
					"正在加载...");
			dialog.show();

		}

		@Override
		protected Void doInBackground(Void... params) {
			// Clearing first makes a failed request hand null to handleMessage instead of an
			// earlier order's tn.
			my_tn = null;
			RequestObject requestObject = new RequestObject();
			requestObject.method = "purchase";
			requestObject.map = new HashMap<String, String>();
			// Both bookId and payment come from the order at orderInfosPosition. Payment is a yuan
			// string scaled to fen: "19.99" times 100 is 1998.999…, which Math.round turns into
			// 1999. A non-numeric payment throws here, before the request is sent.
			requestObject.map.put("bookId",
					orderInfos.get(orderInfosPosition).bookId);
			// 金额换算成分
			requestObject.map
					.put("payment",
							String.valueOf(Math.round(
									Double.parseDouble(orderInfos
											.get(orderInfosPosition).payment) * 100)));
			requestObject.map.put("orderDes", "");
			String jsonStr = RequestBuilder.build(requestObject);

			try {
				NowPayParser nowPayParser = new NowPayParser();
				ResponseObject responseObject = WcConnect.doRequest(jsonStr,
						nowPayParser);
				if (responseObject.message == null) {
					my_tn = responseObject.tn;
				}
			} catch (Exception e) {

				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// After the dialog closes, runnable is started on a new thread whether or not a tn was
			// obtained, so each completed pay task produces exactly one handleMessage call.
			if (dialog != null) {
				if (dialog.isShowing()) {
					try {
						dialog.dismiss();
						dialog = null;
					} catch (Exception e) {
					}

				}
			}
			// 启动支付插件
			new Thread(runnable).start();

		}

	}

	/**
	 * 发送支付结果
	 */

	class ResultPayTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			RequestObject requestObject = new RequestObject();
			requestObject.method = "storePayResultByFront";
			requestObject.map = new HashMap<String, String>();
			requestObject.map.put("bookId",
					orderInfos.get(orderInfosPosition).bookId);
			// result_str still holds the code set in onActivityResult when this runs.
			requestObject.map.put("payResultFront", result_str);
			String jsonStr = RequestBuilder.build(requestObject);

			ResultPayParser parser = new ResultPayParser();
			try {
				ResponseObject responseObject = WcConnect.doRequest(jsonStr,
						parser);
				if (responseObject.message == null) {
					String resultCode = responseObject.resultCode;

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Only a success reloads the list from the server; fail and cancel leave the rows as
			// they are.
			if (result_str.equals("1")) {
				new NotPayTask().execute();
			}

		}

	}

	// 下面的方法为上拉加载、下拉刷新
	// 刷新数据
	@Override
	public void onRefresh() {
		// Clearing before the request empties the screen while loading. onLoad runs right after
		// the task starts, so the pull indicators stop before the data arrives.
		orderInfos.clear();
		notPayAdapter.notifyDataSetChanged();
		loadPage = "1";
		new NotPayTask().execute();
		onLoad();

		System.out.println("已经刷新");
	}

	// 加载更多
	@Override
	public void onLoadMore() {
		// The page string is parsed, incremented and stored back, e.g. "1" becomes "2".
		int i = Integer.parseInt(loadPage);
		loadPage = String.valueOf(++i);
		new NotPayTask().execute();
		onLoad();
		System.out.println("已经加载更多");
	}

	private void onLoad() {
		mxListView.stopRefresh();
		mxListView.stopLoadMore();
		setLastUpdateTime();
		mxListView.setRefreshTime(timeText);
	}

	private void setLastUpdateTime() {
		timeText = formatDateTime(System.currentTimeMillis());
	}

	private String formatDateTime(long time) {
		// A zero time gives an empty label; any other time is formatted as month-day hour:minute
		// by mDateFormat.
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}
}
