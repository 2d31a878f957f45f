/*
 * Fills each task row from a TaskDataModel: the image path is joined to the server's base address
 * and loaded into the row's picture, and the two text fields go into their text views.
 */
package com.belnevo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevo.model.Constant;
import com.belnevo.model.TaskDataModel;
import com.belnevo.shopmaoBussiness.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Adapter for task rows: picture, short text and details.
 */
public class LeftAdapter extends AdapterBase<TaskDataModel> {

	public LeftAdapter(Context context, List<TaskDataModel> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; every field is set again below, so nothing from an
		// earlier row stays.
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.item_left, parent, false);
		}
		TaskDataModel model = getItem(position);
		// The image path is relative, so Constant.BASE_URL goes in front; the image loader fetches
		// the image and sets it on the view by itself.
		ImageLoader.getInstance().displayImage(Constant.BASE_URL + model.getImgpath(),
				(ImageView) convertView.findViewById(R.id.item_left_image));
		((TextView) convertView.findViewById(R.id.item_left_jianjie)).setText(model.getJianjie());
		((TextView) convertView.findViewById(R.id.item_left_detail)).setText(model.getDetailinfo());
		return convertView;
	}
}
