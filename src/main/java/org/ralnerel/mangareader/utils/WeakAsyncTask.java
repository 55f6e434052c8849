/*
 * Holds an owner object weakly and forwards each main-thread callback to an overload that takes
 * that object, but only while the object is still reachable. Subclasses override the object-taking
 * overloads, because the plain onPreExecute and onProgressUpdate are final.
 */
package org.ralnerel.mangareader.utils;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public abstract class WeakAsyncTask<Obj, Params, Progress, Result> extends
        AsyncTask<Params, Progress, Result> {

    public final WeakReference<Obj> mObjectRef;

    public WeakAsyncTask(final Obj object) {
        mObjectRef = new WeakReference<>(object);
    }


    public void onPreExecute(final Obj object) {
    }


    @SuppressWarnings("UnusedParameters")
    public void onPostExecute(final Obj object, final Result result) {
    }


    @SuppressWarnings("UnusedParameters")
    public void onProgressUpdate(final Progress[] values, final Obj object) {
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
        final Obj object = mObjectRef.get();
        if (object != null) {
            onPreExecute(object);
        }
    }

    @Override
    public final void onProgressUpdate(final Progress[] values) {
        super.onProgressUpdate(values);
        final Obj object = mObjectRef.get();
        if (object != null) {
            onProgressUpdate(values, object);
        }
    }

    /**
     * This method is not final; when the object has been collected, the result is dropped.
     */
    @Override
    public void onPostExecute(final Result result) {
        super.onPostExecute(result);
        final Obj object = mObjectRef.get();
        if (object != null) {
            onPostExecute(object, result);
        }
    }


    /**
     * Runs on the shared thread pool, so tasks started this way may run in parallel with one
     * another.
     */
    public final void start(final Params... params) {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
