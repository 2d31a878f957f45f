/*
 * Shows each FileInfo's name in its row, inflating item_pdf only when no recycled row is given;
 * the full path is kept in FileInfo but is not shown.
 */
package com.belnevo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnevo.model.FileInfo;
import com.belnevo.shopmaoBussiness.R;

import java.util.List;

/**
 * Adapter for PDF file rows, showing each file's name.
 */
public class PdfAdapter extends AdapterBase<FileInfo> {

	public PdfAdapter(Context context, List<FileInfo> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.item_pdf, parent, false);
		}
		((TextView) convertView.findViewById(R.id.item_pdf_name)).setText(getItem(position).getFileName());
		return convertView;
	}
}
