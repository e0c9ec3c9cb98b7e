/*
 * Shows a full-width drop-down PopupWindow holding one list of strings. Callers fill the list
 * through addItems or addItem, then call showAsDropDown. A tap on an item reports its position to
 * the listener and then closes the window. Any dismissal reports onDissmiss, so a tap triggers
 * onItemClick first and onDissmiss second.
 */
package com.telvezo.youjia.conmon;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvezo.youjia.R;
import com.telvezo.youjia.modle.BigClassInfo;

import java.util.ArrayList;

public class PopMenu implements AdapterView.OnItemClickListener,PopupWindow.OnDismissListener{

	private LayoutInflater inflater;
	private ListView listView;
	private PopupWindow popupWindow;
	private ArrayList<String> itemList;
	private Activity context;
	
	/**
	 * May be null; both callbacks check for null before calling it.
	 */
	private OnItemClickListener listener;
	
	private int screenWidth;
	private int screenHigth;
	
	/**
	 * 菜单点击监听器
	 */
	public interface OnItemClickListener{
		void onItemClick(int position);
		void onDissmiss();
	}
	
	public void setOnItemClickListener(OnItemClickListener listener){
		this.listener = listener;
	}
	
	/**
	 * Reads the screen size, then inflates the menu layout and wires the list, its adapter and the
	 * PopupWindow.
	 */
	public PopMenu(Activity context){
		
		WindowManager wm = context.getWindowManager();
		
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHigth = wm.getDefaultDisplay().getHeight();
		
		this.context = context;
		// The initial capacity is 5; the list grows past that as needed.
		itemList = new ArrayList<String>(5);
		
		inflater =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.service_detail_menu_dialog, null);
		
		listView = (ListView) view.findViewById(R.id.listview_menu);
		ListView listView_right = (ListView) view.findViewById(R.id.listview_menu_right);
		
		// The layout is shared with a two-pane picker; only its left list is used here, so the
		// right list is hidden.
		listView_right.setVisibility(View.GONE);
		
		PopAdapter adapter = new PopAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		// The window spans the full screen width, and its height wraps the list.
		popupWindow = new PopupWindow(view,screenWidth,ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable is set so that on older platform versions the window can be closed
		// by an outside touch or the back key.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOnDismissListener(this);
	}
	
	private final class PopAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return itemList.size();
		}

		@Override
		public Object getItem(int position) {
			return itemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView==null){
				convertView = inflater.inflate(R.layout.service_popmenu_item, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				// The holder is already stored in the tag, and setting its field afterwards still
				// updates that same object.
				holder.groupItem = (TextView)convertView.findViewById(R.id.tvName_popmenu);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			holder.groupItem.setText(itemList.get(position));
			return convertView;
		}
		
		private final class ViewHolder{
			TextView groupItem;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(listener!=null)
			listener.onItemClick(position);
		// The listener runs before dismiss, so its onItemClick always comes before onDissmiss.
		dismiss();
	}
	
	/**
	 * The adapter is not notified of additions, so items should be added before showAsDropDown.
	 */
	public void addItems(ArrayList<BigClassInfo> classInfos){
		for (BigClassInfo classinfo : classInfos) {
			itemList.add(classinfo.className);
		}
	}
	
	public void addItems(String[] items){
		for (String string : items) {
			// Keeps the text before the first "@", e.g. "Cleaning@3" gives "Cleaning"; a string
			// without "@" is kept whole.
			itemList.add(string.split("@")[0]);
		}
	}
	
	public void addItem(BigClassInfo classInfo){
		itemList.add(classInfo.className);
	}
	
	/**
	 * Focus and outside touch are set after showing, and update() then applies them to the visible
	 * window.
	 */
	public void showAsDropDown(View parent){
		popupWindow.showAsDropDown(parent);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}
	
	public void dismiss(){
		popupWindow.dismiss();
	}

	@Override
	public void onDismiss() {
		if(listener!=null)
			listener.onDissmiss();
	}

	
}
