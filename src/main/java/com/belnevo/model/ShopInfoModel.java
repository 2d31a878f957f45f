/*
 * Holds one shop's fields as strings. Http fills them by reflection from the JSON keys of the same
 * names, so renaming a field changes which key it reads.
 */
package com.belnevo.model;

/**
 * One shop of the shop list.
 */
public class ShopInfoModel {
	String id;
	String name;
	String address;
	String description;
	String shopimg;
	String youhuitype;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getDescription() {
		return description;
	}

	public String getShopimg() {
		return shopimg;
	}

	public String getYouhuitype() {
		return youhuitype;
	}
}
