/*
 * Contract for running an AsyncTask, with the typed varargs passed on as its parameters.
 */
package com.galdarix.i.haier.android.common.executor;

import android.os.AsyncTask;

public interface AsyncTaskExecInterface {
  <T> void execute(AsyncTask<T,?,?> task, T... args);
}
