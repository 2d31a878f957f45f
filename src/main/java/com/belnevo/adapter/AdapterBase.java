/*
 * Backs a BaseAdapter with a list kept by reference, so the count and the items follow whatever
 * the list holds when the view asks. Subclasses supply getView and inflate their rows through
 * getLayoutInflater.
 */
package com.belnevo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base adapter over a list of items; subclasses only build the rows.
 */
public abstract class AdapterBase<T> extends BaseAdapter {

	private Context context;
	/**
	 * The list is not copied: changes the caller makes to it show after notifyDataSetChanged.
	 */
	private List<T> list;

	public AdapterBase(Context context) {
		this(context, new ArrayList<T>());
	}

	public AdapterBase(Context context, List<T> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// A row's position doubles as its id.
		return position;
	}

	public LayoutInflater getLayoutInflater() {
		return LayoutInflater.from(context);
	}
}
