/*
 * Lazily creates one shared cached thread pool that runs the socket tasks, each on a new or reused
 * thread.
 */
package com.cn.melritia.manager.socket;

import java.util.Timer;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池管理
 * 
 */
public class ThreadManager {
	private static ThreadManager instance;
	private ExecutorService executor;
	private Timer timer;
	private WorkTaskQueue taskQueue;

	private ThreadManager() {
		executor = Executors.newCachedThreadPool();
		timer = new Timer();
		taskQueue = new WorkTaskQueue();
	}

	public static synchronized ThreadManager getInstance() {
		if (instance == null) {
			instance = new ThreadManager();
		}
		return instance;
	}

	/**
	 * 执行单个线程
	 */
	public void execute(Runnable runnable) {
		if (runnable != null) {
			executor.execute(runnable);
		}
	}

	/**
	 * The instance stays in place after shutdown, so later execute calls reach a shut-down
	 * executor, which rejects them.
	 */
	public void shutdown() {
		try {
			executor.shutdown();
			timer.cancel();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * 一个接一个地执行一系列的任务
	 */
	private class WorkTaskQueue extends ConcurrentLinkedQueue<Runnable> {
		private static final long serialVersionUID = 1L;

		@Override
		public boolean add(final Runnable task) {
			super.add(task);
			// A runner starts only when this add left exactly one task queued. It runs tasks in
			// order and polls each one after it finishes, so tasks added meanwhile are picked up
			// by the same runner.
			if (size() == 1) {

				executor.execute(new Runnable() {
					@Override
					public void run() {
						task.run();
						poll();
						Runnable nextTask;
						while ((nextTask = peek()) != null) {
							nextTask.run();
							poll();
						}
					}
				});
			}
			return true;
		}
	}
}
