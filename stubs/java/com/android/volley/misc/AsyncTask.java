// Stand-in for VolleyPlus's com.android.volley.misc.AsyncTask: execute() runs onPreExecute on the calling
// (main) thread, doInBackground on a background thread, then onPostExecute on the main looper.
package com.android.volley.misc;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Tasks run one at a time on a single shared daemon thread.
 */
public abstract class AsyncTask<Params, Progress, Result> {
    private static final Executor BACKGROUND = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "asynctask-stand-in");
            t.setDaemon(true);
            return t;
        }
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    /**
     * Calling execute again on the same task runs it again here, whereas AsyncTask throws
     * IllegalStateException on a second call.
     */
    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(final Params... params) {
        onPreExecute();
        BACKGROUND.execute(new Runnable() {
            @Override
            public void run() {
                final Result result = doInBackground(params);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
        return this;
    }
}
