/*
 * Shows the signed-in user's order history as a tappable list. onCreate wires the back button and
 * row clicks, then starts RecordTask, which on a background thread posts a "queryOrderHistory"
 * request for page loadPage with 20 rows per page. The task appends the parsed OrderInfo entries
 * to orderInfos and keeps the response's icon base path. Its onPostExecute then attaches a
 * RecordAdapter that reads that same list. Tapping a row opens ServiceDetailActivity, and each
 * row's review button opens ServiceReviewAddActivity with method "addEmployerComment".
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
import com.telvezo.youjia.util.PicLoad;
import com.telvezo.youjia.util.SysApplication;
import com.telvezo.youjia.util.WcConnect;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class ServiceRecordActivity extends WcActivity {
	private ListView mxListView;
	/**
	 * Appended on RecordTask's background thread and read on the UI thread by RecordAdapter and
	 * the row click handler; the adapter is only attached in onPostExecute, after the appends are
	 * done.
	 */
	private ArrayList<OrderInfo> orderInfos = new ArrayList<OrderInfo>();

	/**
	 * Server error text from the load; it is only shown as a toast when no orders were loaded.
	 */
	String mFailStr = null;

	private Context context;
	/**
	 * Prefix for icon paths, copied from the response's iconPath; it stays empty until a non-empty
	 * page arrives.
	 */
	String baseIconPath = "";

	/**
	 * Sent as pageIndex; nothing in this class changes it, so only the first page of 20 is
	 * requested.
	 */
	private String loadPage = "1";
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_not_pay);
		findViewById(R.id.btnBack_common).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		((TextView) findViewById(R.id.tvTitle_common)).setText("历史记录");
		mxListView = (ListView) findViewById(R.id.listview_notPay);
		mxListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// listview_notPay is an XListView: row 0 is its pull-to-refresh header
				position = position - 1;
				// "job" and "salary" are pre-formatted display strings: bigClassName "A" with
				// smallClassName "B" gives "A(B)", and salary "30" with salaryUnit "h" gives
				// "30元/h".
				Intent intent = new Intent(ServiceRecordActivity.this,
						ServiceDetailActivity.class);
				intent.putExtra("employeeId", orderInfos.get(position).employeeId);
				intent.putExtra("smallClassId", orderInfos.get(position).smallClassId);
				intent.putExtra("bigClassId", orderInfos.get(position).bigClassId);
				intent.putExtra("name", orderInfos.get(position).employeeName);
				intent.putExtra("job", orderInfos.get(position).bigClassName + "(" + orderInfos.get(position).smallClassName + ")");
				intent.putExtra("salary", orderInfos.get(position).salary + "元/" + orderInfos.get(position).salaryUnit);
				intent.putExtra("icon", orderInfos.get(position).icon);
				startActivity(intent);
			}
		});

		// The history is loaded once per onCreate, and the screen is registered with the shared
		// SysApplication instance.
		new RecordTask().execute();
		SysApplication.getInstance().addActivity(this);
	}

	/**
	 * Reads orderInfos directly; each position is both the list index and the item id.
	 */
	class RecordAdapter extends BaseAdapter {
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so inflation happens only without a convertView; every field and
			// the review listener are rebound below, and a reused row shows the current order.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) ServiceRecordActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.service_record_item,
						null);
			}

			if (orderInfos.size() > 0) {
				ImageView pic = (ImageView) convertView
						.findViewById(R.id.ivPic_recordItem);
				TextView name = (TextView) convertView
						.findViewById(R.id.tvName_recordItem);
				TextView price = (TextView) convertView
						.findViewById(R.id.tvPrice_recordItem);
				TextView job = (TextView) convertView
						.findViewById(R.id.tvClassName_recordItem);
				TextView review = (TextView) convertView
						.findViewById(R.id.btnReview_recordItem);

				// Captured as final so the review listener keeps this row's order instead of a
				// position that a recycled view would later change.
				final OrderInfo orderInfo = getItem(position);
				review.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ServiceRecordActivity.this,
								ServiceReviewAddActivity.class);
						intent.putExtra("method" , "addEmployerComment");
						intent.putExtra("employeeId", orderInfo.employeeId);
						intent.putExtra("bigClassId", orderInfo.bigClassId);
						intent.putExtra("smallClassId", orderInfo.smallClassId);
						intent.putExtra("name", orderInfo.employeeName);
						intent.putExtra("job", orderInfo.bigClassName + "(" + orderInfo.smallClassName + ")");
						intent.putExtra("salary", orderInfo.salary + "元/" + orderInfo.salaryUnit);
						intent.putExtra("icon", orderInfo.icon);
						startActivity(intent);
						
					}
				});

				// The icon path is baseIconPath + companyId + "/" + icon, e.g. "base/" + "7" + "/"
				// + "a.jpg" gives "base/7/a.jpg". The same image is requested through PicLoad and
				// again through a new ImageLoader built on each getView call.
				PicLoad.getImage(pic, "recordPic", baseIconPath + orderInfo.companyId + "/" + orderInfo.icon);
				ImageLoader imageLoader = new ImageLoader(context, true, "youjia",R.drawable.ic_launcher);
				imageLoader.DisplayImage(baseIconPath + orderInfo.companyId + "/" + orderInfo.icon	, pic);
				name.setText(orderInfo.employeeName);
				price.setText("金额:" + orderInfo.salary + "元/" + orderInfo.salaryUnit);
				job.setText("职位:" + orderInfo.bigClassName + "(" + orderInfo.smallClassName + ")");
			}

			return convertView;
		}
	}

	class RecordTask extends AsyncTask<Void, Void, Void> {
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(ServiceRecordActivity.this,
					"", "正在加载...");
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			RequestObject request = new RequestObject();
			request.method = "queryOrderHistory";
			request.map = new HashMap<String, String>();
			// userId comes from CommonData, and jzgsId is the fixed "3" used by the other requests
			// too.
			request.map.put("userId", CommonData.getsUserId());
			request.map.put("pageSize", "20");
			request.map.put("pageIndex", loadPage);
			request.map.put("jzgsId", "3");
			String jsonStr = RequestBuilder.build(request);

			try {
				OrderInfoParser orderInfoParser = new OrderInfoParser();
				ResponseObject responseObject = WcConnect.doRequest(jsonStr,
						orderInfoParser);

				// A null message means success; an empty or null dataList then leaves orderInfos
				// unchanged.
				if (responseObject.message == null) {
					if (responseObject.dataList != null
							&& responseObject.dataList.size() != 0) {
						CommonData.baseIconPath = responseObject.iconPath;
						baseIconPath = responseObject.iconPath;
						for (ResponseData responseData : responseObject.dataList) {
							// The cast holds because OrderInfoParser produced these entries.
							OrderInfo orderInfo = (OrderInfo) responseData;
							orderInfos.add(orderInfo);
						}
					}
				} else {
					mFailStr = responseObject.message;
				}
			} catch (Exception e) {
				// Network, parse or null-response failures are only printed, with mFailStr left
				// null, so onPostExecute shows nothing and the list stays empty.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void res) {
			// Runs on the UI thread, and the adapter is attached only when at least one order
			// loaded.
			if (orderInfos.size() > 0) {
				mxListView.setAdapter(new RecordAdapter());
			} else if (mFailStr != null) {
				Toast.makeText(ServiceRecordActivity.this, mFailStr,Toast.LENGTH_SHORT).show();
			}
			// The dismiss is guarded and wrapped so that a dismissal that throws, for example
			// after the activity's window is gone, does not crash the callback.
			if (progressDialog != null && progressDialog.isShowing()) {
				try {
					progressDialog.dismiss();
					progressDialog = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed; Back with no repeat shows the home tips instead of closing the screen.
		// Other keys keep their default behaviour.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			ServiceHomeActivity.showTips(this);
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases every image held by the static PicLoad.imageLoader when this screen is
        // destroyed.
        PicLoad.imageLoader.releaseImageAll();
    }
}
