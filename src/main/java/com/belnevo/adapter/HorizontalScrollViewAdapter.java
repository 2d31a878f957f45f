/*
 * Builds the square tiles of a horizontal strip of shop types. getView inflates or reuses a tile,
 * sizes it from the screen width, and loads the first image path from the model's remarker through
 * the shared ImageLoader. It then shows the name and wires a click that broadcasts the tile's
 * position. getLayoutInflater and getItem come from AdapterBase.
 */
package com.belnevo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnevo.model.Constant;
import com.belnevo.model.ShopTypeDataModel;
import com.belnevo.shopmaoBussiness.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HorizontalScrollViewAdapter extends AdapterBase<ShopTypeDataModel> {

	private Context context;
	private DisplayImageOptions options;
	/**
	 * Set only by the four-argument constructor. getView reads screenWidth for every tile;
	 * screenHeight is not read in this class.
	 */
	private int screenWidth, screenHeight;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * 重写构造函数，传入上下文。
	 * 
	 * @param context
	 */
	public HorizontalScrollViewAdapter(Context context) {
		super(context);
		this.context = context;
		// RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, halving decoded bitmap
		// memory.
		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_shop_all) // 默认图片
			.showImageForEmptyUri(R.drawable.ic_shop_all) // url爲空會显示该图片，自己放在drawable里面的  
			.showImageOnFail(R.drawable.ic_shop_all) // 加载图片出现问题，会显示该图片  
			.cacheInMemory(true) // 缓存至内存  
			.cacheOnDisc(true) // 缓存至手机SD卡 
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
	}

	public HorizontalScrollViewAdapter(Context context,
			List<ShopTypeDataModel> list, int pScreenWidth, int pScreenHeight) {
		super(context, list);
		screenHeight = pScreenHeight;
		screenWidth = pScreenWidth;
		this.context = context;
		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_shop_all) // 默认图片
			.showImageForEmptyUri(R.drawable.ic_shop_all) // url爲空會显示该图片，自己放在drawable里面的  
			.showImageOnFail(R.drawable.ic_shop_all) // 加载图片出现问题，会显示该图片  
			.cacheInMemory(true) // 缓存至内存  
			.cacheOnDisc(true) // 缓存至手机SD卡 
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = getLayoutInflater().inflate(
					R.layout.list_item_mainindex_horiz_quan, parent, false);

			holder.main_layout = (LinearLayout) convertView
					.findViewById(R.id.main_layout);
			holder.big_pic = (ImageView) convertView
					.findViewById(R.id.itemImg1);
			holder.info = (TextView) convertView.findViewById(R.id.info);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		ViewGroup.LayoutParams lp = holder.main_layout.getLayoutParams();
		// Each tile is a square a quarter of the screen wide, using integer division: for a width
		// of 1080 the tile is 270 by 270.
		lp.width = screenWidth/4;
		lp.height = lp.width;
		holder.main_layout.setLayoutParams(lp);
		
		ViewGroup.LayoutParams lpPic = holder.big_pic.getLayoutParams();
		// The image is 55% of the tile side, truncated by the int cast: 1080 / 4.0 = 270, times
		// 0.55 = 148.5, giving 148.
		lpPic.width = (int) (screenWidth/4.0f*0.55f);
		lpPic.height = lpPic.width;
		holder.big_pic.setLayoutParams(lpPic);
		
		ShopTypeDataModel model = getItem(position);
		// Remarker is split on commas and only the first entry is appended to BASE_URL; a value
		// with no comma is used whole.
		String[] uri = model.getRemarker().split(",");
		imageLoader.displayImage(Constant.BASE_URL + uri[0], holder.big_pic,
				options);
		
		holder.info.setText(model.getName());
		
		// The listener is set on every bind so a recycled tile broadcasts its current position,
		// not the one it was first built for.
		holder.main_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Receivers registered for this action read the tapped index from the "position"
				// extra.
				intent.setAction("android.intent.action.SCROLL_VIEW");
				intent.putExtra("position", position);
				context.sendBroadcast(intent);
			}
		});
		
		return convertView;
	}
	
	/**
	 * Cached on the tile via setTag so findViewById runs only when a tile is first inflated.
	 */
	private static class ViewHolder{
		private LinearLayout main_layout;
		private ImageView big_pic;
		private TextView info;
	}
}
