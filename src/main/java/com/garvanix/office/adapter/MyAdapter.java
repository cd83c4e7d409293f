/*
 * Lists a day's clock-in records in a ListView, reusing row views through a ZuJian holder stored
 * as the view tag. The row position alone marks a punch as on-duty ("上") or off-duty ("下"). Each
 * row shows the punch time next to the scheduled time from AppApplication, and the place with a
 * Wi-Fi or location icon. A status label appears only on the first row and on a final off-duty
 * row. viewList and bitmapList record loaded images, and releaseMemory trims both to the newest
 * six through recycleMemory.
 */
package com.garvanix.office.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.client.AppApplication;
import com.garvanix.office.R;

import java.util.ArrayList;

import quadaVan.AnalysisData;
import quadaVan.GlobalParameter;
import quadaVan.ZuJian;

public class MyAdapter extends android.widget.BaseAdapter{
	/*--------成员变量---------*/
	public ArrayList viewList = new ArrayList();
	private ArrayList bitmapList = new ArrayList();
	public ArrayList<AnalysisData> arrayList;//数据源，数组列表

	private int[] iconId = {R.drawable.mx_task_icon_location,R.drawable.wifi_pic};

	Bitmap bm;

    String tmp;//临时缓存变量，用于可能的地方
	private Context context;
	private LayoutInflater layoutInflater;

	AppApplication app;
	/*--------构造方法---------*/
	/**
	 * 构造方法
	 * @param context
	 * @param arrayList
	 */
	public MyAdapter(Context context, ArrayList<AnalysisData> arrayList) {
		super();
		this.context = context;
		this.arrayList = arrayList;
		layoutInflater = LayoutInflater.from(context);
		// The application object must be an AppApplication or this cast throws ClassCastException;
		// it supplies the scheduled on-duty and off-duty times.
		app = (AppApplication) context.getApplicationContext();
	}



	/**
	 * 获取数据的长度
	 */
	public int getCount() {

		// arrayList must be non-null; getView also uses this count to decide whether to fill the
		// row.
		return arrayList.size();
	}

	/**
	 * 在特定位置获取特定数据
	 */
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	/**
	 * 自定义视图项格式
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ZuJian holder = null;

		// With no data, the given convertView is returned as it is.
		if(getCount()>0){

			if (convertView == null) {
				/**************************************************************/
				//调用布局，实例化布局资源
				view = layoutInflater.inflate(R.layout.clock_datas_row, null);
				holder = new ZuJian();
				holder.textview01 = (TextView) view.findViewById(R.id.flag);
				holder.textview02 = (TextView) view.findViewById(R.id.clockon_time_text);
				holder.textview03 = (TextView) view.findViewById(R.id.location_text);
				holder.textview04 = (TextView) view.findViewById(R.id.kaoqin_state_text);
				view.setTag(holder);//将Holder存储到convertView中
				/**************************************************************/
			} else {
				holder = (ZuJian) convertView.getTag();
			}

			/**
			 * 获取考勤结果
			 */
			tmp = arrayList.get(position).getRecordState();
			// A null or empty state is looked up under the key "Z", and any other state under its
			// upper-case form; a state missing from kaoQinStates falls back to "未获取".
			String mRecordState = GlobalParameter.kaoQinStates.get(tmp == null || tmp.isEmpty()? "Z":tmp.toUpperCase());
			if(mRecordState == null)
				mRecordState = "未获取";

			/**
			 * 处理打卡标志
			 */
			int flag = position+1;
			// Rows alternate by position: indexes 0, 2 and 4 are on-duty punches (blue, "上"), and
			// indexes 1 and 3 are off-duty punches (green, "下").
			boolean isShangBanDaKa = flag%2 != 0;

			holder.textview01.setBackgroundResource(isShangBanDaKa ? R.drawable.circle_blue_back:R.drawable.circle_green_back);
			holder.textview01.setText(isShangBanDaKa ? "上":"下");

			/**
			 * 设置上下班时间
			 */
			String shangBanTimeStr = isShangBanDaKa?"上班时间"+(app.getSbTime()!=null?app.getSbTime():"08:30"):
					"下班时间"+(app.getXbTime()!=null?app.getXbTime():"17:30");

			// The punch time is cut to hours and minutes and followed by the scheduled time in
			// brackets, which falls back to 08:30 (on-duty) or 17:30 (off-duty) when
			// AppApplication holds none.
			String timeStr = "打卡时间"+GlobalParameter.onlyHourMin(arrayList.get(position).getRecordDate())+"("+shangBanTimeStr+")";
			if(arrayList.get(position).isFlag()){
				String txtExtra = "自动打卡";
				timeStr = timeStr + txtExtra;
				// indexOf locates the appended "自动打卡", so the colour and size spans below cover
				// just that suffix, up to the end of the text.
				int startIndex = timeStr.indexOf(txtExtra);

				//设置部分文字单独改变颜色
				SpannableStringBuilder builder  = new SpannableStringBuilder(timeStr);
				ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.blue_text));
				builder.setSpan(foregroundColorSpan,startIndex,timeStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				//设置部分文字单独改变文字大小
				AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan((int)context.getResources().getDimension(R.dimen.smale_text_size));
				builder.setSpan(absoluteSizeSpan,startIndex,timeStr.length(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				holder.textview02.setText(builder);//设置时间提示
			}else{
				holder.textview02.setText(timeStr);//设置时间提示
			}

			/**
			 * 设置打卡位置和建筑名称
			 */
			holder.textview03.setText(arrayList.get(position).getSite());
			// getRecordType must be non-null; type "A" gets the Wi-Fi icon and any other type gets
			// the location icon.
			Drawable drawable = context.getResources().getDrawable(arrayList.get(position).getRecordType().equals("A")?R.drawable.wifi_pic:R.drawable.mx_task_icon_location);
			holder.textview03.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);

			//设置考勤状态
			if(position == 0 || (position == getCount()-1 && !isShangBanDaKa)){//如果是第 1个打卡模型或 最后一个下班打卡模型
                holder.textview04.setVisibility(View.VISIBLE);
                holder.textview04.setText(mRecordState);
				holder.textview04.setBackgroundResource(mRecordState.equals("正常")? R.drawable.half_circle_blue_back:R.drawable.half_circle_yellow_back);
			}else
                holder.textview04.setVisibility(View.GONE);
		}
		return view;
	}
	/**
	 * 释放因加载大量图片而占用的内存空间
	 */
	public void releaseMemory(){
		// Any Exception from the trim is caught and only a message is printed.
		try {
			recycleMemory();
		}catch (Exception e){
			System.out.println("releaseMemory 执行失败 ");
		}

	}
	/**
	 * 回收利用图片占用的内存空间
	 */
	private void recycleMemory() {
		int size = 6;
		//loop viewList,replace Bitmap by 图标
		final int BUF_SIZE = size;
		if(viewList.size() > BUF_SIZE){
			// Walks from the newest entry to be dropped down to index 0, so removing by index
			// never shifts an entry not yet visited; with 10 views, i runs from 3 to 0, dropping
			// the four oldest and keeping six.
			for(int i=viewList.size()-BUF_SIZE-1;i>=0;i--){
				ImageView img = (ImageView) viewList.get(i);
				// Each dropped view is reset to the error_pic drawable so it stops showing a
				// bitmap that may be recycled below.
				bm = GlobalParameter.readBitMap(context, R.drawable.error_pic);//获取图片流
				img.setImageBitmap(bm);
				viewList.remove(i);
			}
		}
		//2 clear bitmapList
		final int BUF_SIZE2 = size;
		if (bitmapList.size()>BUF_SIZE2) {
			for(int i=bitmapList.size()-BUF_SIZE2-1;i>=0;i--){
				Bitmap bitmap = (Bitmap) bitmapList.get(i);
				// Bitmaps that are already recycled are skipped, and the entry is removed either
				// way.
				if(!bitmap.isRecycled()){
					bitmap.recycle();
				}
				bitmapList.remove(i);
			}
		}
	}

	public long getItemId(int position) {
		return position;
	}

	private void setImage(ImageView img){
		// tmp must hold a drawable resource id as a decimal string, because it is parsed here; a
		// non-numeric value throws NumberFormatException.
		Bitmap bitmap = GlobalParameter.readBitMap(context, Integer.parseInt(tmp));//获取图片流
		img.setImageBitmap(bitmap);
		viewList.add(img);
		bitmapList.add(bitmap);
	}
}
