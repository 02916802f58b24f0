/*
 * Runs doInBackground on a shared thread pool and delivers its result to onPostExecute on the
 * thread that created the task. execute first calls onPreExecute on the calling thread, then
 * queues the work; the pool thread wraps the result in a message with what = 2 and sends it to a
 * Handler. That Handler is made with the no-argument constructor, so it binds to the creating
 * thread's Looper, and the task must be created on a thread that has one.
 */
package com.valdavio.littleant.utils;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 实现一个预处理,异步,和回调的对象
 */
public abstract class ExAsyncTask<ARG> {

    /**
     * Static, so every task shares these 20 threads; further tasks wait in the pool's queue.
     */
    private static ExecutorService executors = Executors.newFixedThreadPool(20);

    /**
     * 异步工作前的预处理
     */
    public void onPreExecute() {

    }

    /**
     * 异步工作时调用的方法
     *
     * @return <ARG>
     */
    public abstract ARG doInBackground();

    /**
     * 异步工作完成后的回调
     *
     * @param in
     */
    public void onPostExecute(ARG in) {

    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                try {
                    // Any ClassCastException raised while delivering the result is dropped without
                    // a trace.
                    onPostExecute((ARG) msg.obj);
                } catch (ClassCastException e) {

                }
            }
        }
    };

    /**
     * 启动
     */
    public void execute() {
        onPreExecute();
        executors.execute(new Runnable() {
            @Override
            public void run() {
                // If this throws, no message is sent and onPostExecute is never called.
                ARG result = doInBackground();
                Message postMessage = new Message();
                postMessage.what = 2;
                postMessage.obj = result;
                handler.sendMessage(postMessage);
            }
        });
    }
}
