package com.lee.android.app.task;

/**
 * What one step of a TaskManager chain hands to the next: its params.
 */
public class TaskOperation {

	/**
	 * Null until a step sets it; the first step of a chain always gets null params.
	 */
	private Object[] mTaskParams;

	public Object[] getTaskParams() {
		return mTaskParams;
	}

	public void setTaskParams(Object[] params) {
		mTaskParams = params;
	}

	/**
	 * Hands the next step an empty params array, so it can tell "nothing to report" by length.
	 */
	public void setTaskParamsEmpty() {
		mTaskParams = new Object[0];
	}
}
