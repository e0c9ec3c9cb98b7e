/*
 * Binds a list of PersonInfo records to rows of the service_choice_item layout for a ListView, and
 * reuses recycled rows through a ViewHolder kept in each row's tag. For each record, getView shows
 * a tag image only when isBook equals "0" and loads a photo from a path built on
 * CommonData.baseIconPath. It also formats the employee id, place, salary, score and career time
 * into the row's text views. The list is held by reference, so edits to it appear only after the
 * ListView refreshes.
 */
package com.telvezo.youjia.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hy.imageloaderutil.ImageLoader;
import com.telvezo.youjia.R;
import com.telvezo.youjia.conmon.CommonData;
import com.telvezo.youjia.modle.PersonInfo;

import java.util.ArrayList;

public class ChoiceListAdaper extends BaseAdapter {
	
	private Context context;
	
	private ArrayList<PersonInfo> arrayList;

	/**
	 * Reread from CommonData on every bind, so a base path set after this adapter is built still
	 * applies.
	 */
	private String baseIocnPath = "";
	
	public ChoiceListAdaper(Context context,ArrayList<PersonInfo> arrayList) {
		
		this.context = context;
		this.arrayList = arrayList;
		baseIocnPath = CommonData.baseIconPath;
	}


	public int getCount() {
		return arrayList.size();
	}


	/**
	 * The position must lie in 0..size-1, or ArrayList.get throws.
	 */
	public PersonInfo getItem(int position) {

		return arrayList.get(position);
	}


	/**
	 * The id is just the position, so it does not follow an item when the list is reordered.
	 */
	public long getItemId(int position) {
		return position;
	}


	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder;
		// View lookups run once per inflated row; a recycled row takes its holder back from its
		// tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.service_choice_item, null);
			viewHolder = new ViewHolder();
			
			viewHolder.tag = (ImageView) convertView.findViewById(R.id.ivTagOk_choice_item);
			viewHolder.pic = (ImageView) convertView.findViewById(R.id.ivPic_choice_item);
			viewHolder.name = (TextView) convertView.findViewById(R.id.tvName_choice_item);
			viewHolder.number = (TextView) convertView.findViewById(R.id.tvNumber_choice_item);
			viewHolder.place = (TextView) convertView.findViewById(R.id.tvPlace_choice_item);
			viewHolder.price = (TextView) convertView.findViewById(R.id.tvPrice_choice_item);
			viewHolder.grade = (TextView) convertView.findViewById(R.id.tvGrade_choice_item);
			viewHolder.time = (TextView) convertView.findViewById(R.id.tvTime_choice_item);
			
			convertView.setTag(viewHolder);
			
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		PersonInfo personInfo = getItem(position);	
		
		if (personInfo != null) {
			
			// Visibility is set for every row bound, so a recycled row never keeps the tag of a
			// previous booked item.
			if ("0".equals(personInfo.isBook)) {
				viewHolder.tag.setVisibility(View.VISIBLE);
			} else {
				viewHolder.tag.setVisibility(View.GONE);
			}
			
			baseIocnPath = CommonData.baseIconPath;
			// The image path is base path + companyId + "/" + icon, e.g. base + "12/a.png" when
			// companyId is "12" and icon is "a.png".
			ImageLoader imageLoader = new ImageLoader(context, true,"youjia",R.drawable.ic_launcher);
			imageLoader.DisplayImage(baseIocnPath + personInfo.companyId +"/"+ personInfo.icon, viewHolder.pic);
			
			viewHolder.name.setText(personInfo.employeeName);
			// Only the last 8 characters of employeeId are shown, e.g. "0000012345678" gives
			// "12345678"; an id shorter than 8 characters makes substring throw.
			viewHolder.number.setText("人员编号:" +personInfo.employeeId.substring(personInfo.employeeId.length() - 8));
			viewHolder.place.setText("最近服务:" +personInfo.servicePlace);
			
			String suffixRemove = "";
			
			// A salary ending in "00" loses its last three characters, so "150.00" shows as "150"
			// while "150.50" is kept whole; salary needs at least three characters here.
			if (personInfo.salary.substring(personInfo.salary.length() - 2, personInfo.salary.length()).equals("00")) {
				suffixRemove = personInfo.salary.substring(0, personInfo.salary.length() -3);
			} else {
				suffixRemove = personInfo.salary;
			}
			
			// The price is built as HTML: a small currency sign and a big amount in orange, then
			// "/" and the unit in grey. Html.fromHtml turns this into styled text.
			String html = "<html><body><font color=\"#fa8219\"><small>￥</small><big>" + suffixRemove + "</big></font><font color='#555555'>/" +personInfo.salaryUnit+"</body></html>";  
			viewHolder.price.setText(Html.fromHtml(html));
			viewHolder.grade.setText("综合评分:" +personInfo.score);
			viewHolder.time.setText("工作经验:" +personInfo.careerTime +"个月");
			
		}
		return convertView;
	}
	
	
	/**
	 * Caches the eight child views of one row so that rebinding skips findViewById.
	 */
	final class ViewHolder {
		ImageView tag;
		ImageView pic;
		TextView name;
		TextView number;
		TextView place;
		TextView price;
		TextView grade;
		TextView time;
	}

}
