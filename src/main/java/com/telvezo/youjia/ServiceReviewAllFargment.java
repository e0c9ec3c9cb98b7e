/*
 * Shows one employee's public reviews for one service class as a paged, pull-to-refresh list, 20
 * rows per page. The fragment argument is a single '@'-joined string that onCreate splits into the
 * ids and profile fields. Each load runs a new ReviewTask, which asks the server for page loadPage
 * and appends the rows to reviewInfos, the list the adapter draws from. Pull-down clears the list
 * and starts again at page 1. Load-more moves to the next page only while the server's total count
 * says rows remain. The add-review row opens ServiceReviewAddActivity, and a successful post
 * reloads from page 1.
 */
package com.telvezo.youjia;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telvezo.youjia.adapter.ReviewAdapter;
import com.telvezo.youjia.conmon.CommonData;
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
 * reviewInfos is handed by reference to ReviewAdapter, so each change to it must be followed by
 * notifyDataSetChanged on the UI thread.
 */
public class ServiceReviewAllFargment extends Fragment implements XListView.IXListViewListener {

    String employeeId;
    String smallClassId;
    private ArrayList<ReviewInfo> reviewInfos = new ArrayList<ReviewInfo>();
    private ReviewAdapter reviewAdapter;
    private XListView mxListView;
    private String name = "";
    private String job = "";
    private String salary = "";
    private String icon = "";
    private String bigClassId = "";
    /**
     * loadPage is the 1-based page last asked for, kept as a string because it goes straight into
     * the request map. totalSize is the server's row count and stays "0" until the first
     * successful reply, so load-more fetches nothing before that.
     */
    private String loadPage = "1";
    private String totalSize = "0";
    private LinearLayout mLiAddReview;

    /**
     * Month-day hour:minute text shown in the list header as the last refresh time.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
    private String timeText;

    /**
     * 请求的错误信息
     */
    String mFailStr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Seven fields in this order: employee id, small class id, icon, name, job, salary, big
        // class id; "e1@s2@i@n@j@p@b" fills all seven. String.split drops trailing empty parts, so
        // an empty last field leaves fewer than seven.
        String[] paras = getArguments().getString("employeeId").split("@");
        // With too few parts every field keeps its default, so the ids stay null and the request
        // map carries nulls.
        if (paras.length == 0 || paras.length < 7) {
            return;
        }
        employeeId = paras[0];
        smallClassId = paras[1];
        icon = paras[2];
        name = paras[3];
        job = paras[4];
        salary = paras[5];
        bigClassId = paras[6];
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.service_fragment_review_all_, null);
        mxListView = (XListView) view.findViewById(R.id.xListView_review_all);
        mxListView.setPullLoadEnable(true);
        mxListView.setXListViewListener(this);
        // The adapter and this fragment share the same list object, so rows appended later show up
        // after a notify.
        reviewAdapter = new ReviewAdapter(getActivity(), reviewInfos);
        mxListView.setAdapter(reviewAdapter);
        mLiAddReview = (LinearLayout) view.findViewById(R.id.liAddReview_reviewAll);

        mLiAddReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ServiceReviewAddActivity.class);
                intent.putExtra("method", "addPublicComment");
                intent.putExtra("employeeId", employeeId);
                intent.putExtra("smallClassId", smallClassId);
                intent.putExtra("name", name);
                intent.putExtra("job", job);
                intent.putExtra("salary", salary);
                intent.putExtra("icon", icon);
                intent.putExtra("bigClassId", bigClassId);
                // Request code 5000 is the one onActivityResult checks before reloading.
                startActivityForResult(intent, 5000);
            }
        });
        // The first page loads as soon as the view exists; the task shows a progress dialog over
        // the screen.
        new ReviewTask().execute();
        return view;
    }

    /**
     * The one string is split in onCreate, so callers must join the fields with '@' in the order
     * onCreate reads them.
     */
    static ServiceReviewAllFargment newFragment(String employeeId) {
        ServiceReviewAllFargment reviewAllFargment = new ServiceReviewAllFargment();
        Bundle bundle = new Bundle();
        bundle.putString("employeeId", employeeId);
        reviewAllFargment.setArguments(bundle);
        return reviewAllFargment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and the shared flag must match, and the flag is reset here so one
        // post causes one reload.
        if (requestCode == 5000 && CommonData.isAddPublicReview) {
            Toast.makeText(getActivity(), "发表成功", Toast.LENGTH_SHORT).show();
            CommonData.isAddPublicReview = false;
            // The list is cleared before the reload because onPostExecute appends. Without the
            // clear, the first page would be added again after the old rows. loadPage goes back to
            // the first page.
            reviewInfos.clear();
            reviewAdapter.notifyDataSetChanged();
            loadPage = "1";
            new ReviewTask().execute();
        }
    }

    /**
     * A new task is made for each load, since an AsyncTask instance can run only once.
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
            requestobj.method = "queryPublicComment";
            requestobj.map = new HashMap<>();
            requestobj.map.put("employeeId", employeeId);
            requestobj.map.put("smallClassId", smallClassId);
            // loadPage is read here on the worker thread; onLoadMore has already moved it to the
            // page wanted.
            requestobj.map.put("pageIndex", loadPage);
            // This page size must match the 20 used in onLoadMore's end-of-list check.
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
                    // totalSize is stored before this check, so a reply with no rows still updates
                    // the count.
                    if (responseobj.dataList == null || responseobj.dataList.size() == 0) {
                        return withReview;
                    }

                    for (ResponseData response : responseobj.dataList) {
                        // The parser's items are cast to ReviewInfo; a cast failure lands in the
                        // catch below and shows the network message.
                        withReview.add((ReviewInfo) response);
                    }
                    return withReview;

                } else {
                    // 有错误信息
                    mFailStr = responseobj.message;
                    // null is the failure signal that onPostExecute tests, with mFailStr already
                    // set.
                    return null;
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Any exception thrown during the request or parse gets this one message.
                mFailStr = "网络连接失败,请重试!";
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<ReviewInfo> result) {
            // An empty list counts as success and leaves the rows as they are. Only null means
            // failure, and mFailStr holds its message.
            if (result != null) {
                reviewInfos.addAll(result);
                reviewAdapter.notifyDataSetChanged();
            } else {
                // A later page that failed is asked for again by the next load-more.
                if (!"1".equals(loadPage)) {
                    // For example, if page "3" fails, loadPage goes back to "2" and the next
                    // load-more asks for page 3 again. Page 1 stays at "1".
                    loadPage = String.valueOf(Integer.parseInt(loadPage) - 1);
                }
                // The screen may have been left while the request ran.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), mFailStr, Toast.LENGTH_SHORT).show();
                }
            }

            // The dialog is dismissed on success and failure alike.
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
        // The clear happens on the UI thread at once, and the adapter is told of it at once.
        reviewInfos.clear();
        reviewAdapter.notifyDataSetChanged();
        // Reset to page 1 so the next load-more asks for page 2.
        loadPage = "1";
        new ReviewTask().execute();
        // onLoad runs at once, so the pull header stops before the task ends; the task's progress
        // dialog covers the wait.
        onLoad();
        System.out.println("已经刷新");
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {

        // loadPage goes up only when the next page is fetched, and goes back when that fetch
        // fails, so a later load-more asks for the same page again.
        int page = Integer.parseInt(loadPage);
        page++;
        // 判断是否当前总长度大于数据库选择的信息总共的行数，若大于则不需要调用线程去数据库操作
        if ((page - 1) * 20 < Integer.valueOf(totalSize)) {
            loadPage = String.valueOf(page);
            new ReviewTask().execute();
        } else {
            // At the end loadPage is left as it is, so further pulls keep landing here.
            Toast.makeText(getActivity(), "已经到底啦O(∩_∩)O", Toast.LENGTH_SHORT).show();
        }
        onLoad();
        System.out.println("totalSize-------->" + totalSize);
    }

    /**
     * 停止刷新和加载更多
     */
    private void onLoad() {
        // Both indicators are stopped, whichever one the user pulled.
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
        // A zero time gives an empty label rather than the epoch.
        if (0 == time) {
            return "";
        }
        return mDateFormat.format(new Date(time));
    }
}
