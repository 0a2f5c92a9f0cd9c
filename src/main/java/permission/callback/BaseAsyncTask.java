/*
 * Stands in for AsyncTask. execute queues doInBackground on one single-thread executor shared by
 * every subclass, so all tasks run one after another in the order they were submitted. The result
 * is then posted to the main looper for onPostExecute.
 */
package permission.callback;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground on a worker thread and onPostExecute on the main thread.
 */
public abstract class BaseAsyncTask<R> {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected abstract R doInBackground(Void... params);

    protected void onPostExecute(R result) {
    }

    public final void execute() {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // The call passes no arguments, so params is an empty array.
                final R result = doInBackground();
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
    }
}
