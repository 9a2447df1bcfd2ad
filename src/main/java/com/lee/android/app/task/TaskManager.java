package com.lee.android.app.task;

import java.util.ArrayList;
import java.util.List;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a chain of tasks in the order they were added, each on the UI thread or on a worker thread
 * named after the chain, as its RunningStatus says. Each step gets the operation the step before
 * returned; a worker thread lives only while its step runs.
 */
public class TaskManager {

	private final String mThreadName;

	private final List<Task> mTasks = new ArrayList<Task>();

	private final Handler mUiHandler = new Handler(Looper.getMainLooper());

	/**
	 * Volatile because finish runs on whichever thread ran the last step, while isFinished may be
	 * read from another.
	 */
	private volatile boolean mFinished = false;

	public TaskManager(String threadName) {
		mThreadName = threadName;
	}

	public TaskManager next(Task task) {
		mTasks.add(task);
		return this;
	}

	/**
	 * Starts the chain. It returns at once; the first step runs on its own thread.
	 */
	public void execute() {
		runStep(0, new TaskOperation());
	}

	/**
	 * True once every step has run, or a step ended the chain.
	 */
	public boolean isFinished() {
		return mFinished;
	}

	private void runStep(final int index, final TaskOperation operation) {
		// A null operation from a step ends the chain early, just like running out of steps.
		if (index >= mTasks.size() || operation == null) {
			finish();
			return;
		}
		final Task task = mTasks.get(index);
		Runnable step = new Runnable() {
			@Override
			public void run() {
				// The next step is scheduled from inside this one, so steps never overlap and each
				// sees its predecessor's result.
				runStep(index + 1, task.onExecute(operation));
			}
		};
		if (task.getRunningStatus() == Task.RunningStatus.UI_THREAD) {
			mUiHandler.post(step);
		} else {
			// Every worker step gets a fresh thread with the chain's name; consecutive worker
			// steps don't share one.
			new Thread(step, mThreadName).start();
		}
	}

	private void finish() {
		mFinished = true;
	}
}
