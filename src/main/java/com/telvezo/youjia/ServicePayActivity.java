/*
 * Shows an order's mark and amount, fetches a UnionPay transaction number from the server, starts
 * the UnionPay plugin with it, then reports the plugin's result back to the server. A pay tap runs
 * NowPayTask, which stores the number in my_tn; a helper thread hands it to mHandler, and
 * handleMessage starts the payment on the main thread. onActivityResult turns the plugin's answer
 * into result_str, and the result dialog's button starts ResultPayTask, which posts result_str
 * with mBookid. Both tasks depend on mAmount and mBookid, which are read from the launching intent
 * in onCreate.
 */
package com.telvezo.youjia;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvezo.youjia.modle.RequestObject;
import com.telvezo.youjia.modle.ResponseObject;
import com.telvezo.youjia.parse.NowPayParser;
import com.telvezo.youjia.parse.RequestBuilder;
import com.telvezo.youjia.parse.ResultPayParser;
import com.telvezo.youjia.util.WcConnect;
import com.unionpay.UPPayAssistEx;

import java.util.HashMap;

public class ServicePayActivity extends WcActivity implements View.OnClickListener, Handler.Callback {
	 private String 	mAmount;
     private String 	mBookid;
	
	 private static final String TN_URL_01 = "http://222.66.233.198:8080/sim/gettn";// 银联支付流水。
	 private static final int PLUGIN_NOT_INSTALLED = -1;
     private static final int PLUGIN_NEED_UPGRADE = 2;

	    private String my_tn;
	    /**
	     * Mode passed to UPPayAssistEx.startPay with every transaction number.
	     */
	    private String mMode = "01";
	    /**
	     * Holds the mapped result code "1", "2" or "3" set in onActivityResult and read by
	     * ResultPayTask.
	     */
	    private String result_str;
	    private Handler mHandler = null;
	    private Runnable runnable;
	    
   private LinearLayout mBack;
   private RelativeLayout mPay;
   private TextView mPay_mark;
   private TextView mPay_money;
   private TextView mTitle_common;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_pay);
		
		// Both extras must be present: init calls methods on them and throws if either is null.
		Intent intent = getIntent();
        mAmount=intent.getStringExtra("mAmount");
        mBookid = intent.getStringExtra("mBookid");
        
		// Created on the main thread with this activity as callback, so messages from the helper
		// thread in NowPayTask run handleMessage on the UI thread.
		mHandler = new Handler(this);
		
        init();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		

	    // Only the first press calls showTips; a held key repeats without showing it again.
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	    	ServiceHomeActivity.showTips(this);
	         
	    }

		// The back key is always consumed, so the activity is never closed by the system back
		// handling; other keys go to the superclass.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}


	public void init(){
		
		 mPay=(RelativeLayout) findViewById(R.id.pay);
		
	     // An amount of exactly "0" hides the pay row, so no payment can be started for a free
	     // order.
	     if(mAmount.equals("0")){
	    	 
	    	 mPay.setVisibility(View.GONE);
	    	 
	     }
		
		 mBack=(LinearLayout) findViewById(R.id.btnBack_common);
		 mPay_mark=(TextView) findViewById(R.id.pay_mark);
		 mPay_money=(TextView) findViewById(R.id.pay_money);
		 mTitle_common=(TextView) findViewById(R.id.tvTitle_common);
		 
		 // Shows the first 12 characters of the order id, so mBookid must be at least 12
		 // characters long.
		 mPay_mark.setText(mBookid.substring(0, 12));
		 mPay_money.setText(mAmount+"￥");
		 mTitle_common.setText("在线支付");
		 
		 mPay.setOnClickListener(this);
		 mBack.setOnClickListener(this);
		 
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.btnBack_common:
			// Leaving goes back to the home screen explicitly with isLogin set, then closes this
			// screen.
			Intent intent = new Intent(this, ServiceHomeActivity.class);
			 intent.putExtra("isLogin", true);
			 startActivity(intent);
			finish();
			break;
        case R.id.pay:
        	//通过获取交易流水来启动支付
        	NowPayTask nowPayTask=new NowPayTask();
        	  nowPayTask.execute();
			break;
		}

	}
    //生成订单、获取交易流水、采用handler来操作UI控件
    class NowPayTask extends AsyncTask<Void, Void, Void>{

    	private ProgressDialog dialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog=ProgressDialog.show(ServicePayActivity.this, "", "正在加载...");
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Cleared first so a failed or rejected request leaves null, which handleMessage
			// treats as a network error.
			my_tn = null;
			RequestObject requestObject=new RequestObject();
			requestObject.method="purchase";
			
			requestObject.map=new HashMap<String, String>();
			requestObject.map.put("bookId", mBookid);
			//支付金额
			requestObject.map.put("payment",
					String.valueOf(Math.round(Double.parseDouble(mAmount)*100)));
			requestObject.map.put("orderDes", "");//备注就暂无
			String jsonStr=RequestBuilder.build(requestObject);
			
			try {
				NowPayParser nowPayParser=new NowPayParser();
				ResponseObject responseObject=WcConnect.doRequest(jsonStr, nowPayParser);
				// A null message means the server accepted the order; only then is the transaction
				// number kept.
				if(responseObject.message==null){
					 my_tn=responseObject.tn;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			 if (dialog != null && dialog.isShowing()) {
				try {
					dialog.dismiss();
					dialog = null;
				} catch (Exception e) {
				}
			}
			 
	    // my_tn is read and posted from a separate thread; the Handler brings the result back to
	    // the main thread.
	    new Thread(new Runnable() {
			
			@Override
			public void run() {
				String tn = null;
				try {
					tn=my_tn;
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message msg=mHandler.obtainMessage();
				msg.obj=tn;
				mHandler.sendMessage(msg);
			}
		}).start();
	}
    }
    @Override
    public boolean handleMessage(Message msg) {
        // A null or empty number shows a retry dialog instead of starting payment.
        if (msg.obj == null || ((String) msg.obj).length() == 0) {
        	 AlertDialog.Builder builder=new AlertDialog.Builder(ServicePayActivity.this);
         	builder.setTitle("错误提示");
         	builder.setMessage("网络连接失败,请重试!");
         	builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
         	builder.create().show();
        } else {
            String tn = (String) msg.obj;
            int ret = UPPayAssistEx.startPay(this, null, null, tn, mMode);
			// -1 means the plugin is missing and 2 means it needs an upgrade; both offer to
			// install it.
			if (ret == PLUGIN_NOT_INSTALLED || ret == PLUGIN_NEED_UPGRADE) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ServicePayActivity.this);
				builder.setTitle("提示");
				builder.setMessage("完成购买需要安装银联支付控件，是否安装？");

				// The button labelled "确定" installs the plugin even though it is set as the
				// negative button, and "取消" only closes the dialog.
				builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						UPPayAssistEx.installUPPayPlugin(ServicePayActivity.this);
						dialog.dismiss();
					}
				});

				builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		}
		return false;
	}

	/*
	 * 处理银联手机支付控件返回的支付结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null intent, such as one returned without a result, is ignored and nothing is
        // reported.
        if (data == null) {
               return;
        }
        String msg="";
        String str = data.getExtras().getString("pay_result");
        // Kept as the raw string when it is none of success, fail or cancel; in that case msg
        // stays empty and the raw value is reported.
        result_str=str;
        if (str.equalsIgnoreCase("success")) {
        	result_str="1";
            msg = "支付成功！";
        } else if (str.equalsIgnoreCase("fail")) {
        	result_str="2";
            msg = "支付失败！";
        } else if (str.equalsIgnoreCase("cancel")) {
        	result_str="3";
            msg = "用户取消了支付";
        }
       
        AlertDialog.Builder builder=new AlertDialog.Builder(ServicePayActivity.this);
	    builder.setTitle("支付结果通知");
	    builder.setMessage(msg);
	    builder.setInverseBackgroundForced(true);
	    builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// The result is reported only when the dialog's button is pressed.
				ResultPayTask resultPayTask=new ResultPayTask();
				resultPayTask.execute();
			
				dialog.dismiss();
			}
		});
	    builder.create().show();
		
	}
	
	//将在线支付的结果通知给服务器
	class ResultPayTask extends AsyncTask<Void, Void, Void>{

			@Override
			protected Void doInBackground(Void... params) {
				
				RequestObject requestObject=new RequestObject();
				requestObject.method="storePayResultByFront";
				
				requestObject.map=new HashMap<String, String>();
				requestObject.map.put("bookId", mBookid);
				requestObject.map.put("payResultFront", result_str);
				String jsonStr=RequestBuilder.build(requestObject);
				
				ResultPayParser resultPayParser=new ResultPayParser();
				try {
					ResponseObject responseObject = WcConnect.doRequest(jsonStr, resultPayParser);
					if (responseObject.message == null) {
						String resultCode=responseObject.resultCode;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Only success ("1") moves on to the personal centre; after fail or cancel the
				// user stays here and can pay again.
				if(result_str.equals("1")){
					Intent intent=new Intent(ServicePayActivity.this,ServicePersonCentre.class);
					startActivity(intent);
					finish();
					System.out.println("支付成功！！！跳转到个人中心界面");
				}
			}
	}
}
