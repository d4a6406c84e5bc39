package com.async.compat;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

/**
 * Runs an AsyncTask on a given executor.
 */
public class AsyncTaskExecutor {

  /**
   * Runs the task on exec, or on AsyncTask.THREAD_POOL_EXECUTOR when exec is null.
   */
  public static void execute(Executor exec, AsyncTask<Void, ?, ?> task) {
    if (exec == null) {
      exec = AsyncTask.THREAD_POOL_EXECUTOR;
    }
    // AsyncTask throws if this task was already started, so a task can be executed only once.
    task.executeOnExecutor(exec);
  }
}
