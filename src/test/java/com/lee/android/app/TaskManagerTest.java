/*
 * Tests the TaskManager chain: each Task runs on the thread its RunningStatus names, steps run in
 * the order added, and the TaskOperation one step returns is the one the next receives. mSteps
 * records each step so order, thread and params can be checked as one string.
 */
package com.lee.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import com.lee.android.app.task.Task;
import com.lee.android.app.task.TaskManager;
import com.lee.android.app.task.TaskOperation;

@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {

	private final List<String> mSteps = new ArrayList<String>();

	@Test
	public void chainRunsStepsInOrderOnTheirThreadsHandingParamsOn() throws Exception {
		final Thread main = Thread.currentThread();
		TaskManager manager = new TaskManager("test_chain");
		manager.next(new Task(Task.RunningStatus.UI_THREAD) {
			@Override
			public TaskOperation onExecute(TaskOperation operation) {
				mSteps.add("ui1:" + (Thread.currentThread() == main));
				operation.setTaskParams(new Object[] {"a"});
				return operation;
			}
		}).next(new Task(Task.RunningStatus.WORK_THREAD) {
			@Override
			public TaskOperation onExecute(TaskOperation operation) {
				// A work step runs off the main thread on a thread named after the manager, here
				// test_chain.
				mSteps.add("work:" + (Thread.currentThread() == main) + ":" + Thread.currentThread().getName());
				operation.setTaskParams(new Object[] {operation.getTaskParams()[0] + "b"});
				return operation;
			}
		}).next(new Task(Task.RunningStatus.UI_THREAD) {
			@Override
			public TaskOperation onExecute(TaskOperation operation) {
				mSteps.add("ui2:" + (Thread.currentThread() == main) + ":" + operation.getTaskParams()[0]);
				return operation;
			}
		}).execute();
		assertFalse(manager.isFinished());
		// Up to 100 rounds of 20 ms, about two seconds: idling drains UI steps on the main looper
		// while the worker thread runs.
		for (int i = 0; i < 100 && !manager.isFinished(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertTrue(manager.isFinished());
		// "ab" shows the worker appended b to the a set by the first step.
		assertEquals("[ui1:true, work:false:test_chain, ui2:true:ab]", mSteps.toString());
	}

	@Test
	public void aStepReturningNullEndsTheChain() throws Exception {
		TaskManager manager = new TaskManager("test_stop");
		manager.next(new Task(Task.RunningStatus.UI_THREAD) {
			@Override
			public TaskOperation onExecute(TaskOperation operation) {
				mSteps.add("first");
				// A null return ends the chain, so the second step never runs and the manager
				// still reports finished.
				return null;
			}
		}).next(new Task(Task.RunningStatus.UI_THREAD) {
			@Override
			public TaskOperation onExecute(TaskOperation operation) {
				mSteps.add("second");
				return operation;
			}
		}).execute();
		ShadowLooper.idleMainLooper();
		assertTrue(manager.isFinished());
		assertEquals("[first]", mSteps.toString());
	}
}
