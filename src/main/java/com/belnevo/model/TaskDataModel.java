/*
 * Holds one task's strings, which Http sets from the JSON keys matching each field name and
 * LeftAdapter shows.
 */
package com.belnevo.model;

/**
 * One task of the task list.
 */
public class TaskDataModel {
	String id;
	String imgpath;
	String jianjie;
	String detailinfo;

	public String getId() {
		return id;
	}

	public String getImgpath() {
		return imgpath;
	}

	public String getJianjie() {
		return jianjie;
	}

	public String getDetailinfo() {
		return detailinfo;
	}
}
