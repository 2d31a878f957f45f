package com.belnevo.model;

/**
 * One shop type; remarker holds its icon paths, separated by commas.
 */
public class ShopTypeDataModel {
	String code;
	String name;
	String remarker;

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getRemarker() {
		return remarker;
	}
}
