package com.download;

import android.os.AsyncTask;

/**
 * Runs the download tasks on the shared thread pool, so that several downloads fetch at once.
 */
public class TaskRunner
{
    private static final TaskRunner instance = new TaskRunner();

    public static TaskRunner getInstance()
    {
        return instance;
    }

    /**
     * A task handed over without parameters gets null instead of an empty array: a caller that
     * holds the task as AsyncTask&lt;?, ?, ?&gt; can only make an Object[], which a
     * doInBackground(Void...) would not take.
     */
    @SafeVarargs
    public final <Params> void execute(AsyncTask<Params, ?, ?> task, Params... params)
    {
        // Unlike AsyncTask.execute, which runs tasks one at a time, the thread pool runs them in
        // parallel; doInBackground must accept a null params array.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
            params.length == 0 ? null : params);
    }
}
