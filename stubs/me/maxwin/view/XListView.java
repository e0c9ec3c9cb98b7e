/*
 * Stand-in for the pull-to-refresh list view me.maxwin.view.XListView, written from its callers in
 * this app: a ListView whose row 0 is a header that asks for a refresh when pulled down far enough
 * and let go, and, while loading more is enabled, a footer that asks for more when touched.
 */
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** How far, in pixels, the header must be pulled down to refresh on release. */
	private static final int REFRESH_DISTANCE = 60;

	private IXListViewListener listener;
	private final TextView header;
	private final TextView footer;
	private String refreshTime;
	private int headerHeight;
	private float lastY = -1;
	private boolean refreshing;
	private boolean loading;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		addHeaderView(header, null, false);
		setHeaderHeight(0);
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		footer.setPadding(0, 24, 0, 24);
		footer.setText("查看更多");
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!loading && listener != null) {
					loading = true;
					footer.setText("正在加载...");
					listener.onLoadMore();
				}
			}
		});
	}

	public void setPullLoadEnable(boolean enable) {
		if (enable && getFooterViewsCount() == 0) {
			addFooterView(footer, null, false);
		} else if (!enable) {
			removeFooterView(footer);
		}
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void stopRefresh() {
		refreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		footer.setText("查看更多");
	}

	public void setRefreshTime(String time) {
		refreshTime = time;
		setHeaderHeight(headerHeight);
	}

	private void setHeaderHeight(int height) {
		headerHeight = Math.max(0, height);
		header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				headerHeight));
		String hint = refreshing ? "正在刷新..."
				: headerHeight > REFRESH_DISTANCE ? "松开刷新数据" : "下拉刷新";
		header.setText(refreshTime == null ? hint : hint + "\n最近更新: " + refreshTime);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = lastY == -1 ? 0 : ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (!refreshing && getFirstVisiblePosition() == 0 && (headerHeight > 0 || deltaY > 0)) {
				setHeaderHeight(headerHeight + (int) (deltaY / 2));
				return true;
			}
			break;
		default:
			lastY = -1;
			if (!refreshing && headerHeight > REFRESH_DISTANCE && listener != null) {
				refreshing = true;
				setHeaderHeight(REFRESH_DISTANCE);
				listener.onRefresh();
			} else if (!refreshing) {
				setHeaderHeight(0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
