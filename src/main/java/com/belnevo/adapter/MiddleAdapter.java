/*
 * Lists shops from the caller's ShopInfoModel list. Each row shows a logo, name, shortened
 * address, description and a badge chosen by youhuitype. Logos are fetched with loadImage at 147
 * by 122. A result is applied only if the ImageView's tag still holds that URL, so a recycled row
 * never shows another shop's logo. Any exception while binding is printed and the row is returned
 * as it stands.
 */
package com.belnevo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevo.model.Constant;
import com.belnevo.model.ShopInfoModel;
import com.belnevo.shopmaoBussiness.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class MiddleAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The constructor replaces this with the caller's list reference, which getCount and getView
	 * read directly.
	 */
	ArrayList<ShopInfoModel> list = new ArrayList<ShopInfoModel>();
	private DisplayImageOptions options;
	ImageSize size;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public MiddleAdapter(Context context, ArrayList<ShopInfoModel> list) {
		super();
		this.context = context;
		this.list = list;
		
		options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.ic_shop_all) // 加载图片出现问题，会显示该图片
				.cacheInMemory(true) // 缓存至内存
				.cacheOnDisc(true) // 缓存至手机SD卡
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		
		// Target size passed to loadImage, 147 wide by 122 high, so the decoded bitmap is scaled
		// toward it.
		size = new ImageSize(147, 122);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Returns the position itself rather than the model; callers needing the shop must index the
	 * list.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		try {
			
			
			if (convertView == null) {
				holder = new ViewHolder();
				// Inflated with a null parent, so layout_ attributes on the root of item_middle
				// are not applied.
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_middle, null);
				holder.imageLogo = (ImageView) convertView
						.findViewById(R.id.imagelogo);
				holder.textName = (TextView) convertView
						.findViewById(R.id.item_textname);
				holder.textAddress = (TextView) convertView
						.findViewById(R.id.item_textaddress);
				holder.textContent = (TextView) convertView
						.findViewById(R.id.item_textcontent);
				holder.imageGive = (ImageView) convertView.findViewById(R.id.image_give);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
	
			if (list.size() >= 0) {
				ShopInfoModel model = list.get(position);
				
				final ImageView image = holder.imageLogo;
				// A recycled row shows the placeholder until its own logo arrives.
				image.setImageResource(R.drawable.ic_shop_all);
				// The tag is set before the load starts so onLoadingComplete can compare it with
				// the URL it finished.
				image.setTag(Constant.BASE_URL + model.getShopimg());
				
				// loadImage has no target view; the bitmap reaches the row only in
				// onLoadingComplete, and only while the row still shows that shop.
				imageLoader.loadImage(Constant.BASE_URL
						+ model.getShopimg(),size, options,new SimpleImageLoadingListener(){
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						if (imageUri.equals(image.getTag())) {
							image.setImageBitmap(loadedImage);
						}
					}
	
				});
				
				// "赠" and null both show ic_give, "券" shows ic_quan; any other value shows no
				// badge.
				String youhuiString = model.getYouhuitype();
				if(youhuiString != null){
					if(youhuiString.equals("赠")){
						holder.imageGive.setBackgroundResource(R.drawable.ic_give);
					}else if(youhuiString.equals("券")){
						holder.imageGive.setBackgroundResource(R.drawable.ic_quan);
					}else{
						// Resource 0 clears any badge left on a recycled row.
						holder.imageGive.setBackgroundResource(0);
					}
				}else{
					holder.imageGive.setBackgroundResource(R.drawable.ic_give);
				}
				
				holder.textName.setText(model.getName());
				
				// Addresses over 16 chars keep their first 15 plus "...", e.g. 20 chars gives 15 +
				// "..."; shorter ones, including exactly 16, are kept whole.
				if(model.getAddress().length() > 16){
					holder.textAddress.setText(model.getAddress().substring(0, 15)+"...");
				}else{
					holder.textAddress.setText(model.getAddress());
				}
				
				holder.textContent.setText(model.getDescription());
				
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 

		return convertView;
	}

	/**
	 * Stored as the row's tag so each reused row skips the findViewById lookups.
	 */
	class ViewHolder {
		ImageView imageLogo;
		TextView textName;
		TextView textAddress;
		TextView textContent;
		TextView textNear;
		ImageView imageGive;
	}

}
