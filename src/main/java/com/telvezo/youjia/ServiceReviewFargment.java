/*
 * Shows one employee's reviews from employers for one class as a paged, pull-to-refresh list of 20
 * rows per page. The fragment argument is an '@'-joined string whose first two parts are the
 * employee id and the class id. Each load runs a new ReviewTask. The task asks the server for page
 * loadPage, records the total row count and appends the rows to reviewInfos, the list the adapter
 * draws from. Pull-down clears the list and reloads page 1. Load-more advances the page only while
 * the count says rows remain.
 */
package com.telvezo.youjia;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.telvezo.youjia.adapter.ReviewAdapter;
import com.telvezo.youjia.modle.RequestObject;
import com.telvezo.youjia.modle.ResponseData;
import com.telvezo.youjia.modle.ResponseObject;
import com.telvezo.youjia.modle.ReviewInfo;
import com.telvezo.youjia.parse.RequestBuilder;
import com.telvezo.youjia.parse.ReviewInfoParser;
import com.telvezo.youjia.util.WcConnect;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import me.maxwin.view.XListView;

/**
 * reviewInfos is shared by reference with ReviewAdapter, so each change to it needs a
 * notifyDataSetChanged on the UI thread.
 */
public class ServiceReviewFargment extends Fragment implements XListView.IXListViewListener {

    String employeeId;
    String classId;
    private ArrayList<ReviewInfo> reviewInfos = new ArrayList<ReviewInfo>();
    private ReviewAdapter reviewAdapter;
    private XListView mxListView;
    /**
     * The page last asked for, as a string for the request map. totalSize is "0" until a reply
     * arrives, which blocks load-more until then.
     */
    private String loadPage = "1";
    private String totalSize = "0";
    
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
    private String timeText;
    
    
    /**
     * 请求的错误信息
     */
    String mFailStr;
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The argument needs at least two '@'-separated parts; "e1@s2" gives employeeId "e1" and
        // classId "s2". Any further parts are ignored.
        String[] paras = getArguments().getString("employeeId").split("@");
        employeeId = paras[0];
        classId = paras[1];
    }
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.service_fragment_review_, null);
        mxListView = (XListView) view.findViewById(R.id.xListView_review);
        mxListView.setPullLoadEnable(true);
        mxListView.setXListViewListener(this);
        reviewAdapter = new ReviewAdapter(getActivity(), reviewInfos);
        mxListView.setAdapter(reviewAdapter);
        // The first page loads as soon as the view is built.
        new ReviewTask().execute();
        return view;
    }
    
    static ServiceReviewFargment newFragment(String employeeId) {
        ServiceReviewFargment reviewFargment = new ServiceReviewFargment();
        Bundle bundle = new Bundle();
        bundle.putString("employeeId", employeeId);
        reviewFargment.setArguments(bundle);
        return reviewFargment;
    }
    
    
    /**
     * Each load makes a fresh task, since an AsyncTask instance runs only once.
     */
    class ReviewTask extends AsyncTask<Void, Void, ArrayList<ReviewInfo>> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(getActivity(), "", "正在加载...");
            progressDialog.show();
        }

        @Override
        protected ArrayList<ReviewInfo> doInBackground(Void... params) {

            RequestObject requestobj = new RequestObject();
            requestobj.method = "queryEmployerComment";
            requestobj.map = new HashMap<>();
            requestobj.map.put("employeeId", employeeId);
            // The class id is sent under the key smallClassId.
            requestobj.map.put("smallClassId", classId);
            requestobj.map.put("pageIndex", loadPage);
            // Must match the 20 in onLoadMore's row arithmetic.
            requestobj.map.put("pageSize", "20");
            requestobj.map.put("jzgsId", "3");
            String jsonstr = RequestBuilder.build(requestobj);
            try {
                ReviewInfoParser reviewInfoParser = new ReviewInfoParser();
                ResponseObject responseobj = WcConnect.doRequest(jsonstr, reviewInfoParser);
                
                if (responseobj.message == null) {
                    // 此时是无错误信息的
                    ArrayList<ReviewInfo> withReview = new ArrayList<ReviewInfo>();
                    // 获取信息的总数
                    totalSize = responseobj.totalsize;
                    if (responseobj.dataList == null || responseobj.dataList.size() == 0) {
                        return withReview;
                    }
                    
                    for (ResponseData response : responseobj.dataList) {
                        // Items that are not ReviewInfo throw here and are reported through the
                        // catch as a network failure.
                        withReview.add((ReviewInfo) response);
                    }
                    return withReview;
                    
                } else {
                    // 有错误信息
                    mFailStr=responseobj.message;
                    // null tells onPostExecute to show mFailStr instead of adding rows.
                    return null;
                }
                
            } catch (Exception e) {
                e.printStackTrace();
                mFailStr = "网络连接失败,请重试!";
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<ReviewInfo> result) {
            // An empty list is a success that adds nothing.
            if (result != null) {
                reviewInfos.addAll(result);
                reviewAdapter.notifyDataSetChanged();
            } else {
                // A later page that failed is asked for again by the next load-more.
                if (!"1".equals(loadPage)) {
                    loadPage = String.valueOf(Integer.parseInt(loadPage) - 1);
                }
                // The screen may have been left while the request ran.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), mFailStr, Toast.LENGTH_SHORT).show();
                }
            }

            // Runs on both paths so the dialog never outlives the request.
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
    
    
    /**
     * 在下拉时刷新
     */
    @Override
    public void onRefresh() {
        // Clearing first, then loading page 1, avoids appending the first page after the old rows.
        reviewInfos.clear();
        reviewAdapter.notifyDataSetChanged();
        loadPage = "1";
        new ReviewTask().execute();
        // Called before the task finishes, so the pull header stops at once while the progress
        // dialog stays up.
        onLoad();
        System.out.println("已经刷新");
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {

        // The page counter moves forward only when the check below lets the fetch go, and goes
        // back when the fetch fails, so a page that failed to load is asked for again.
        int page = Integer.parseInt(loadPage);
        page++;
        // 判断是否当前总长度大于数据库选择的信息总共的行数，若大于则不需要调用线程去数据库操作
        if ((page - 1) * 20 < Integer.valueOf(totalSize)) {
            loadPage = String.valueOf(page);
            new ReviewTask().execute();
        } else {
            Toast.makeText(getActivity(), "已经到底啦O(∩_∩)O", Toast.LENGTH_SHORT).show();
        }
        // Stops the footer spinner whether or not a fetch started.
        onLoad();
        System.out.println("已经加载更多");
    }
    
    /**
     * 停止刷新和加载更多
     */
    private void onLoad() {
        mxListView.stopRefresh();
        mxListView.stopLoadMore();
        
        setLastUpdateTime();
        mxListView.setRefreshTime(timeText);
    }
    
    /**
     * 加载更多完成之后更新时间
     */
    private void setLastUpdateTime() {
        timeText = formatDateTime(System.currentTimeMillis());

    }

    private String formatDateTime(long time) {
        // A zero time gives an empty label.
        if (0 == time) {
            return "";
        }
        return mDateFormat.format(new Date(time));
    }
}
