package com.belnevo.model;

import java.util.ArrayList;

/**
 * One page of the task list as the server answers it.
 */
public class TaskModel {
	String status;
	ArrayList<TaskDataModel> data;

	public String getStatus() {
		return status;
	}

	public ArrayList<TaskDataModel> getData() {
		return data;
	}
}
