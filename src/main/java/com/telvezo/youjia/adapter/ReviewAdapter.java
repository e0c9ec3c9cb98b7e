/*
 * Binds a list of ReviewInfo records to rows of the service_review_item layout. Each row shows a
 * star rating parsed from the score, the user id, the review text and a shortened comment date.
 * Recycled rows are reused, but their child views are looked up again on every bind.
 */
package com.telvezo.youjia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.telvezo.youjia.R;
import com.telvezo.youjia.modle.ReviewInfo;

import java.util.ArrayList;

public class ReviewAdapter extends BaseAdapter {

	private Context context;

	private ArrayList<ReviewInfo> reviewInfos;

	public ReviewAdapter(Context context, ArrayList<ReviewInfo> reviewInfos) {

		this.context = context;
		this.reviewInfos = reviewInfos;
	}

	@Override
	public int getCount() {
		return reviewInfos.size();
	}

	@Override
	public ReviewInfo getItem(int position) {
		return reviewInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Inflates only when there is no recycled row to reuse; no holder is kept, so the
		// findViewById calls below repeat on every bind.
		if (convertView == null) {

			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.service_review_item, null);
		}
		
		// With an empty list getCount is 0, so this branch is not normally reached without data.
		if (reviewInfos != null && reviewInfos.size() > 0) {
			
			ReviewInfo reviewInfo = getItem(position);
			
			RatingBar ratingBar = (RatingBar) convertView.findViewById(R.id.rtScore_review);
			
			TextView username = (TextView) convertView.findViewById(R.id.tvUerName_detail);
			TextView content = (TextView) convertView.findViewById(R.id.tvContent_review);
			TextView time = (TextView) convertView.findViewById(R.id.tvTime_review);
			
			// The score string is parsed as a float, e.g. "4.5" gives 4.5 stars; text that is not
			// a number throws NumberFormatException.
			ratingBar.setRating(Float.parseFloat(reviewInfo.score));
			
			username.setText(reviewInfo.userId);
			content.setText(reviewInfo.content);
			// Drops the last two characters of commentDate, e.g. a value ending in ".0" loses that
			// ending; the value needs at least two characters.
			time.setText(reviewInfo.commentDate.substring(0, reviewInfo.commentDate.length() - 2));
		
		}
		return convertView;
	}

}
