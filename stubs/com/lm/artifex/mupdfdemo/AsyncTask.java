// Stand-in for the copy of AsyncTask that the MuPDF viewer plug-in (com.lm.artifex.mupdfdemo) ships,
// not served by any registry. Unlike the plug-in's native renderer this is ordinary code, so it is a
// working replacement: it hands each task on to android.os.AsyncTask (same serial execution, same
// threads for each step). Only the members the app uses.
package com.lm.artifex.mupdfdemo;

public abstract class AsyncTask<Params, Progress, Result> {

    private final android.os.AsyncTask<Params, Progress, Result> task = new android.os.AsyncTask<Params, Progress, Result>() {
        @Override
        protected void onPreExecute() {
            AsyncTask.this.onPreExecute();
        }

        @Override
        protected Result doInBackground(Params... params) {
            return AsyncTask.this.doInBackground(params);
        }

        @Override
        protected void onPostExecute(Result result) {
            AsyncTask.this.onPostExecute(result);
        }
    };

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onPostExecute(Result result) {
    }

    public final AsyncTask<Params, Progress, Result> execute(Params... params) {
        task.execute(params);
        return this;
    }
}
