/*
 * Lets one thread block until another hands over a result through setResult. setResult sets the
 * shared done flag, stores the result and wakes every waiter under lock. Both waitForResult forms
 * loop on done, so a wakeup before the result arrives just waits again. The Runnable form posts
 * the action to the UI thread and joins its helper thread.
 */
package com.dordero.shunguang.base.util;

import android.app.Activity;

import com.lidroid.xutils.util.LogUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class BlockingExecutor {
	private Object result;
	private final Activity activity;
	Thread thread;
	final Object lock = new Object();
	final AtomicBoolean done = new AtomicBoolean(false);

	public BlockingExecutor(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Throws if a result is already set; only the Runnable form clears done.
	 */
	public void waitForResult() {
		if (done.get()) {
			throw new IllegalStateException("already done");
		}
		synchronized (lock) {
			try {
				while (!done.get()) {
					LogUtils.i("wait for action's response");
					lock.wait();
					LogUtils.i("action finished");
				}
			} catch (InterruptedException e) {
			}
		}
	}

	public void waitForResult(final Runnable action) {
		done.set(false);
		thread = new Thread() {
			@Override
			public void run() {
				activity.runOnUiThread(action);
				synchronized (lock) {
					try {
						while (!done.get()) {
							LogUtils.i("wait for action's response");
							lock.wait();
							LogUtils.i("action finished");
						}
					} catch (InterruptedException e) {
					}
				}
			}
		};
		thread.start();
		try {
			thread.join();
		} catch (InterruptedException e) {

		}
	}

	/**
	 * The first call after done is cleared returns true; later calls return false and keep the
	 * first result.
	 */
	public synchronized boolean setResult(Object result) {
		if (done.get()) {
			return false;
		} else {
			synchronized (lock) {
				done.set(true);
				this.result = result;
				lock.notifyAll();
			}
			return true;
		}
	}

	public Object getResult() {
		return result;
	}
}
