/*
 * Fills a grid of tiles, each with a title, a hint text that is hidden when empty, and an icon
 * loaded from a drawable resource id. getView passes that id to setImage through the shared tmp
 * field, so tmp must be set just before setImage runs. Each bind appends the view and its bitmap
 * to viewList and bitmapList. recycleMemory trims both lists to the newest six when releaseMemory
 * is called, or after an OutOfMemoryError while loading.
 */
package com.garvanix.office.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvanix.office.R;

import java.util.ArrayList;

import quadaVan.AnalysisData;
import quadaVan.GlobalParameter;
import quadaVan.ZuJian;

public class OfficeAdapter extends android.widget.BaseAdapter {
	/*--------成员变量---------*/
	public ArrayList viewList = new ArrayList();
	private ArrayList bitmapList = new ArrayList();
	public ArrayList<AnalysisData> arrayList;//数据源

    String tmp;//临时缓存变量，用于可能的地方
	private Context context;
	private LayoutInflater layoutInflater;

	Bitmap bm;

	public int dataCode;//模块代码
	public AnalysisData data;//归类模型

	/*--------构造方法---------*/
	/**
	 * 构造方法
	 * @param context
	 * @param arrayList
	 */
	public OfficeAdapter(Context context, ArrayList<AnalysisData> arrayList) {
		super();
		this.context = context;
		this.arrayList = arrayList;
		layoutInflater = LayoutInflater.from(context);
	}
	/**
	 *  重载构造方法，带 模块代码
	 * @param mContext
	 */
	public OfficeAdapter(Context mContext,int dataCode, ArrayList<AnalysisData> arrayList) {
		super();
		this.context = mContext;
		this.dataCode = dataCode;
		this.arrayList = arrayList;
		layoutInflater = LayoutInflater.from(context);
	}


	/**
	 * 获取数据的长度
	 */
	public int getCount() {
		// A null list counts as empty, so the grid shows no tiles.
		if(arrayList !=null){
			return arrayList.size();
		}else
			return 0;
	}

	/**
	 * 在特定位置获取特定数据
	 */
	public Object getItem(int position) {
		if(arrayList !=null){
			return arrayList.get(position);
		}else
			return null;
	}

	/**
	 * 自定义视图项格式
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ZuJian holder = null;

		if (convertView == null) {
			/**************************************************************/
			//调用布局，实例化布局资源
			view = layoutInflater.inflate(R.layout.office_grid_row, null);
			holder = new ZuJian();
			holder.textview01 = view.findViewById(R.id.grid_view_row_title);
			holder.textview02 = view.findViewById(R.id.grid_view_row_num);
			holder.imageView01 = view.findViewById(R.id.grid_view_row_img);
			view.setTag(holder);//将Holder存储到convertView中
			/**************************************************************/
		} else {
			holder = (ZuJian) convertView.getTag();
		}
		/**
		 * 处理 标题
		 */
		tmp = arrayList.get(position).getGridVText01() == null?"暂无":arrayList.get(position).getGridVText01();
		// A missing title is shown as "暂无".
		holder.textview01.setText(tmp);
		/**
		 * 处理 提示信息
		 */
		tmp = arrayList.get(position).getGridVText02() == null?"":arrayList.get(position).getGridVText02();
		holder.textview02.setText(tmp);

		// An empty hint hides its TextView instead of leaving a blank gap.
		if(tmp.isEmpty())
			holder.textview02.setVisibility(View.GONE);
		else
			holder.textview02.setVisibility(View.VISIBLE);
		
		//图片资源ID
		tmp = String.valueOf(arrayList.get(position).getGridPicRecId());
		// The string "null", which is what String.valueOf gives for a null reference, is treated
		// like no id and becomes null.
		tmp = (tmp != null && !tmp.isEmpty() && !tmp.equals("null"))?tmp:null;

		try{
			/**
			 * 设置 图片
			 */
			setImage(holder.imageView01);
		}catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.out.println("recycleMemory 内存溢出");
			// After an OutOfMemoryError the older bitmaps are freed and the load is retried once;
			// a second error is not caught here.
			recycleMemory();
			setImage(holder.imageView01);
		}
		return view;
	}

	/**
	 * 释放因加载大量图片而占用的内存空间
	 */
	public void releaseMemory(){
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
			// Always removes index 0, so the oldest entries go first; n is fixed before the loop,
			// so with 9 views it runs 3 times and leaves the 6 newest.
			for(int i=0, n=viewList.size()-BUF_SIZE;i<n;i++){
				ImageView img = (ImageView) viewList.get(0);
				// Each dropped view gets the loading drawable in place of the bitmap that may be
				// recycled below.
				bm = GlobalParameter.readBitMap(context, R.drawable.loading);//获取图片流
				img.setImageBitmap(bm);
				viewList.remove(0);
			}
		}
		//2 clear bitmapList
		final int BUF_SIZE2 = size;
		if (bitmapList.size()>BUF_SIZE2) {
			for(int i=0, n=bitmapList.size()-BUF_SIZE2;i<n;i++){
				Bitmap bitmap = (Bitmap) bitmapList.get(0);
				if(!bitmap.isRecycled()){
					bitmap.recycle();
				}
				bitmapList.remove(0);
			}
		}
	}

	public long getItemId(int position) {
		return position;
	}

	private void setImage(ImageView img){
		Bitmap bitmap = GlobalParameter.readBitMap(context, Integer.parseInt(tmp));//获取图片流
		img.setImageBitmap(bitmap);
		// The view and its bitmap are appended together on every bind; recycleMemory later trims
		// each list to its newest six.
		viewList.add(img);
		bitmapList.add(bitmap);
	}
}
