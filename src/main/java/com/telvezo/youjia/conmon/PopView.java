/*
 * A two-pane drop-down picker: the left list holds six fixed big classes built in initData, and
 * the right list holds the small classes of the selected big class. A tap on the left list refills
 * the right list, highlights the tapped row and writes the class id and name into CommonData. A
 * tap on the right list writes the small class id and name into CommonData, notifies the listener
 * and closes the window. The first selection comes from CommonData.bigClassId at construction, and
 * a handler message posted once the last left row is bound draws its highlight.
 */
package com.telvezo.youjia.conmon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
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
import com.telvezo.youjia.modle.SmallClassInfo;

import java.util.ArrayList;

public class PopView implements PopupWindow.OnDismissListener {

	private LayoutInflater inflater;
	private ListView listView;
	private ListView listView_right;
	private PopupWindow popupWindow;
	private ArrayList<String> itemList;
	private Activity context;
	/**
	 * Created when the field is initialised, so it already exists when the constructor attaches it
	 * to the right list; it reads secondSmallClassList.
	 */
	private PopAdapterRight popAdapter_right = new PopAdapterRight();
	private OnItemClickListener listener;
	private int screenWidth;
	private int screenHigth;
	/**
	 * Index in bigClassList of the first selection, 0 by default. After the handler draws that
	 * highlight it becomes -1, so later messages do nothing.
	 */
	private int whichBigId = 0;

	/** 大类 */
	private ArrayList<BigClassInfo> bigClassList = new ArrayList<BigClassInfo>();
	/** 第一个大类下辖的------>家居清洁 */
	private ArrayList<SmallClassInfo> smallClassList1 = new ArrayList<SmallClassInfo>();
	/** 第二个大类下辖的------>病患陪护 */
	private ArrayList<SmallClassInfo> smallClassList2 = new ArrayList<SmallClassInfo>();
	/** 第三个大类下辖的------>老人护理 */
	private ArrayList<SmallClassInfo> smallClassList3 = new ArrayList<SmallClassInfo>();
	/** 第四个大类下辖的------>居家保姆 */
	private ArrayList<SmallClassInfo> smallClassList4 = new ArrayList<SmallClassInfo>();
	/** 第五个大类下辖的------>母婴护理 */
	private ArrayList<SmallClassInfo> smallClassList5 = new ArrayList<SmallClassInfo>();
	/** 第六个大类下辖的------>老年生活 */
	private ArrayList<SmallClassInfo> smallClassList7 = new ArrayList<SmallClassInfo>();
	
	/** 右边的数据类库 */
	public ArrayList<SmallClassInfo> secondSmallClassList = new ArrayList<SmallClassInfo>();

	/**
	 * onItemClick reports a left-pane tap, onItemClickRight a right-pane tap, and onDissmissPop
	 * any closing of the window.
	 */
	public interface OnItemClickListener {
		void onItemClick(int position);

		void onItemClickRight(int position);

		void onDissmissPop();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public PopView(Activity context) {
		
		// Runs first so the class lists and the right-pane data are ready before the adapters are
		// attached. The first selection depends on CommonData.bigClassId having been set before
		// construction.
		initData();

		WindowManager wm = context.getWindowManager();
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHigth = wm.getDefaultDisplay().getHeight();

		this.context = context;
		itemList = new ArrayList<String>();
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.service_detail_menu_dialog, null);
		
		listView = (ListView) view.findViewById(R.id.listview_menu);
		PopAdapter adapter = new PopAdapter();
		listView.setAdapter(adapter);		
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				//还原点击选择背景色
				secondSmallClassList.clear();
				// Clears the highlight from the previously tapped row, if any.
				if (currentView != null)
				currentView.setBackgroundDrawable(new BitmapDrawable());
				
				// The listener runs before CommonData is updated, so at this point it still sees
				// the previous bigClassId and className.
				if (listener != null)
					listener.onItemClick(position);

				// The right pane gets the tapped class's sublist, e.g. position 1 gives three
				// entries with ids "6", "7" and "8".
				secondSmallClassList.addAll(bigClassList.get(position).smallClassList);
				
				pos = position;

				// getChildAt takes an index among visible children, counted from the first visible
				// row.
				currentView = listView.getChildAt(position - listView.getFirstVisiblePosition());
				currentView.setBackgroundColor(Color.WHITE);
				
				
				// The class id is not always position + 1: position 5 stores "7".
				CommonData.bigClassId = bigClassList.get(position).classId;
				CommonData.className = bigClassList.get(position).className;
				// Redraws the right pane with the new sublist.
				popAdapter_right.notifyDataSetChanged();
			}
		});

		listView_right = (ListView) view.findViewById(R.id.listview_menu_right);

		listView_right.setAdapter(popAdapter_right);
		listView_right.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The position indexes secondSmallClassList, which always matches what the right
				// pane shows.
				CommonData.smallClassId = secondSmallClassList.get(position).smallClassId;
				CommonData.smallClassName = secondSmallClassList.get(position).smallClassName;
				
				if (listener != null)
					listener.onItemClickRight(position);
				// The listener runs before dismiss, so onItemClickRight comes before
				// onDissmissPop.
				dismiss();
			}
		});

		popupWindow = new PopupWindow(view, screenWidth,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOnDismissListener(this);
	}

	private final class PopAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Always 6 rows, the fixed big classes from initData.
			return bigClassList.size();
		}

		@Override
		public Object getItem(int position) {
			return bigClassList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.service_popmenu_item,
						null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.groupItem = (TextView) convertView
						.findViewById(R.id.tvName_popmenu);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.groupItem.setText(bigClassList.get(position).className);
			
			// Position 5 is the last left row, so once it is bound the rows exist and the handler
			// can find the first selection with getChildAt. The message is handled later on the
			// handler's thread. If row 5 is bound again the message is sent again, but it does
			// nothing because whichBigId is then -1.
			if (position == 5) {
				
				handler.sendEmptyMessage(0);

				System.out.println("第几个位置------------>"+position);
			}
			
			
			return convertView;
		}

		private final class ViewHolder {
			TextView groupItem;
		}
	}

	private final class PopAdapterRight extends BaseAdapter {

		@Override
		public int getCount() {
			return secondSmallClassList.size();
		}

		@Override
		public Object getItem(int position) {
			return secondSmallClassList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.service_popmenu_item,
						null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.groupItem = (TextView) convertView
						.findViewById(R.id.tvName_popmenu);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.groupItem.setText(secondSmallClassList.get(position).smallClassName);

			return convertView;
		}

		private final class ViewHolder {
			TextView groupItem;
		}
	}

	/**
	 * Fills itemList; both adapters here read other lists.
	 */
	public void addItems(ArrayList<BigClassInfo> classInfos) {
		for (BigClassInfo classinfo : classInfos) {
			itemList.add(classinfo.className);
		}
	}

	public void addItems(String[] items) {
		for (String string : items) {
			// Keeps the text before the first "@"; a string without "@" is kept whole.
			itemList.add(string.split("@")[0]);
		}
	}

	public void addItem(BigClassInfo classInfo) {
		itemList.add(classInfo.className);
	}

	/**
	 * Focus and outside touch are applied to the window after it is shown by calling update().
	 */
	public void showAsDropDown(View parent) {
		popupWindow.showAsDropDown(parent);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	/**
	 * Fires for every dismissal, whether it comes from a tap on the right pane or an outside
	 * touch.
	 */
	@Override
	public void onDismiss() {
		if (listener != null) {
			listener.onDissmissPop();
		}
	}

	/**
	 * Builds six big classes, gives each its fixed list of small classes, then picks the first
	 * selection by matching CommonData.bigClassId. Calling it again appends another six big
	 * classes to bigClassList.
	 */
	public void initData() {

		// 大类赋值
		for (int i = 0; i < 6; i++) {
			bigClassList.add(new BigClassInfo());

			switch (i) {
			case 0:
				bigClassList.get(i).classId = "1";
				bigClassList.get(i).className = "家居清洁";
				break;
			case 1:
				bigClassList.get(i).classId = "2";
				bigClassList.get(i).className = "病患陪护";
				break;
			case 2:
				bigClassList.get(i).classId = "3";
				bigClassList.get(i).className = "老人护理";
				break;
			case 3:
				bigClassList.get(i).classId = "4";
				bigClassList.get(i).className = "居家保姆";
				break;
			case 4:
				bigClassList.get(i).classId = "5";
				bigClassList.get(i).className = "母婴护理";
				break;
			case 5:
				// The sixth class uses id "7", not "6", and that id is what CommonData.bigClassId
				// receives when this row is tapped.
				bigClassList.get(i).classId = "7";
				bigClassList.get(i).className = "老年生活";
				break;
			}
		}

		// 第一个大类的选项
		smallClassList1.add(new SmallClassInfo());
		smallClassList1.get(0).smallClassId = "1";
		smallClassList1.get(0).smallClassName = "家居清洁";

		// 第二个大类的选项
		for (int i = 0; i < 3; i++) {
			smallClassList2.add(new SmallClassInfo());
			switch (i) {
			case 0:
				smallClassList2.get(i).smallClassId = "6";
				smallClassList2.get(i).smallClassName = "特级";
				break;
			case 1:
				smallClassList2.get(i).smallClassId = "7";
				smallClassList2.get(i).smallClassName = "一级";
				break;
			case 2:
				smallClassList2.get(i).smallClassId = "8";
				smallClassList2.get(i).smallClassName = "二级";
				break;

			}

		}

		// 第三个大类的选项
		for (int i = 0; i < 3; i++) {
			smallClassList3.add(new SmallClassInfo());
			switch (i) {
			case 0:
				smallClassList3.get(i).smallClassId = "9";
				smallClassList3.get(i).smallClassName = "不能自理老人";
				break;
			case 1:
				smallClassList3.get(i).smallClassId = "10";
				smallClassList3.get(i).smallClassName = "半自理老人";
				break;
			case 2:
				smallClassList3.get(i).smallClassId = "24";
				smallClassList3.get(i).smallClassName = "能自理";
				break;
			}

		}

		// 第四个大类的选项
		for (int i = 0; i < 3; i++) {
			smallClassList4.add(new SmallClassInfo());

			switch (i) {
			case 0:
				smallClassList4.get(i).smallClassId = "11";
				smallClassList4.get(i).smallClassName = "全天";
				break;
			case 1:
				smallClassList4.get(i).smallClassId = "12";
				smallClassList4.get(i).smallClassName = "半天";
				break;
			case 2:
				smallClassList4.get(i).smallClassId = "13";
				smallClassList4.get(i).smallClassName = "白天";
				break;
			}

		}

		// 第五个大类的选项
		for (int i = 0; i < 3; i++) {
			smallClassList5.add(new SmallClassInfo());

			switch (i) {
			case 0:
				smallClassList5.get(i).smallClassId = "14";
				smallClassList5.get(i).smallClassName = "月嫂";
				break;
			case 1:
				smallClassList5.get(i).smallClassId = "16";
				smallClassList5.get(i).smallClassName = "育儿嫂";
				break;
			case 2:
				smallClassList5.get(i).smallClassId = "25";
				smallClassList5.get(i).smallClassName = "催乳师";
				break;
			}
		}

		// 第六个大类的选项
		for (int i = 0; i < 4; i++) {
			smallClassList7.add(new SmallClassInfo());

			switch (i) {
			case 0:
				smallClassList7.get(i).smallClassId = "20";
				smallClassList7.get(i).smallClassName = "养老院";
				break;
			case 1:
				smallClassList7.get(i).smallClassId = "21";
				smallClassList7.get(i).smallClassName = "托老所";
				break;
			case 2:
				smallClassList7.get(i).smallClassId = "22";
				smallClassList7.get(i).smallClassName = "养老社区";
				break;
			case 3:
				smallClassList7.get(i).smallClassId = "23";
				smallClassList7.get(i).smallClassName = "老年公寓";
				break;
			}

		}

		// Sublists are attached by index, so they depend on the order bigClassList was filled in.
		bigClassList.get(0).smallClassList.addAll(smallClassList1);
		bigClassList.get(1).smallClassList.addAll(smallClassList2);
		bigClassList.get(2).smallClassList.addAll(smallClassList3);
		bigClassList.get(3).smallClassList.addAll(smallClassList4);
		bigClassList.get(4).smallClassList.addAll(smallClassList5);
		bigClassList.get(5).smallClassList.addAll(smallClassList7);

		String ChoiceBigId = CommonData.bigClassId;
		// The last match wins; if nothing matches, whichBigId stays 0, e.g. a bigClassId of ""
		// selects the first class.
		for (int i = 0; i < bigClassList.size(); i++) {
			if (bigClassList.get(i).classId.equals(ChoiceBigId)) {
				whichBigId = i;
			}
		}
		
		// Fills the right pane in advance so it already shows the first selection's small classes
		// when the window opens.
		secondSmallClassList.addAll(bigClassList.get(whichBigId).smallClassList);
	}
	
	/**
	 * The left row that is highlighted; it stays null until the first highlight or the first tap.
	 */
	View currentView;
	private int pos;
	/** 主线程Handler */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Runs only for the first message after construction.
				if (whichBigId != -1) {
					
					// The row at whichBigId is highlighted only while it is a visible child;
					// otherwise getChildAt returns null.
					currentView = listView.getChildAt(whichBigId - listView.getFirstVisiblePosition());
					if (currentView != null)
					currentView.setBackgroundColor(Color.WHITE);
					
					// Marks the first-selection highlight as done.
					whichBigId = -1;
				}
				
				break;

			default:
				break;
			}

			super.handleMessage(msg);
		}
	};
	
}
