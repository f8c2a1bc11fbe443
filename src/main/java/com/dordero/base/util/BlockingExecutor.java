/*
 * Lets a caller block until another thread reports a result. waitForResult(Runnable) starts a
 * thread that posts the action to the activity's UI thread and then waits on lock until done is
 * set. The caller joins that thread, so it returns only after setResult or an interrupt. The done
 * flag, result and lock link the waiting and reporting sides.
 */
package com.dordero.base.util;

import android.app.Activity;

import com.lidroid.xutils.util.LogUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class BlockingExecutor {
	
	private final Activity activity;
    final Object lock = new Object();
    final AtomicBoolean done = new AtomicBoolean(false);
    Thread thread;
	private Object result;

    public BlockingExecutor(Activity activity) {
        this.activity = activity;
    }
    
    
    /**
     * Throws once a result is in, because only waitForResult(Runnable) clears done.
     */
    public void waitForResult() {
        if(done.get()) {
            throw new IllegalStateException("already done");
        }

        synchronized(lock) {
            try {
                while(!done.get()) {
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

        thread = new Thread(new Runnable() {
            public void run() {
                activity.runOnUiThread(action);
                synchronized(lock) {
                    try {
                        while(!done.get()) {
                            LogUtils.i("wait for action's response");
                            lock.wait();
                            LogUtils.i("action finished");
                        }
                    } catch (InterruptedException e) {
                    }
                }
            }
        });

        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
        }
    }

    /**
     * Only the first call after done is cleared stores the result, wakes waiters and returns true.
     * Later calls return false and keep the first result.
     */
    public synchronized boolean setResult(Object result) {
        boolean finished = false;
        if(done.get()) {
            finished = false;
        } else {
            synchronized(lock) {
                done.set(true);
                this.result = result;
                lock.notifyAll();
                finished = true;
            }
        }
        return finished;
    }
    
    public Object getResult() {
    	return result;
    }
	
}
