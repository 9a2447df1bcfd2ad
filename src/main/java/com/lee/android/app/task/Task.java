package com.lee.android.app.task;

/**
 * One step of a TaskManager chain. It runs on the UI thread or on the chain's worker thread, as
 * its RunningStatus says, and hands the operation on to the next step.
 */
public abstract class Task {

	public enum RunningStatus {
		UI_THREAD,
		WORK_THREAD
	}

	private final RunningStatus mRunningStatus;

	/**
	 * Fixed for the task's life; TaskManager reads it when the step's turn comes.
	 */
	public Task(RunningStatus status) {
		mRunningStatus = status;
	}

	public RunningStatus getRunningStatus() {
		return mRunningStatus;
	}

	/**
	 * @return the operation handed to the next step; null ends the chain here.
	 */
	public abstract TaskOperation onExecute(TaskOperation operation);
}
