package com.belnevo.model;

import java.util.ArrayList;

/**
 * One page of the shop list as the server answers it.
 */
public class ShopModel {
	String status;
	ArrayList<ShopInfoModel> data;

	public String getStatus() {
		return status;
	}

	public ArrayList<ShopInfoModel> getData() {
		return data;
	}
}
