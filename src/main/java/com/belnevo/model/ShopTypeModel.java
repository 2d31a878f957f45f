package com.belnevo.model;

import java.util.ArrayList;

/**
 * The shop types as the server answers them.
 */
public class ShopTypeModel {
	String status;
	ArrayList<ShopTypeDataModel> data;

	public String getStatus() {
		return status;
	}

	public ArrayList<ShopTypeDataModel> getData() {
		return data;
	}
}
