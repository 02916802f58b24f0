/*
 * Runs file uploads and downloads as a background Android service, one transfer at a time per
 * direction. Callers send intents carrying a TransferFile under taskFile, where type 1 is an
 * upload and type 2 a download, or one file or a list of files to stop under stopTaskFile or
 * stopTaskFiles. Each direction keeps a FIFO queue whose element 0 is the running transfer.
 * taskQueueIds holds the ids of queued tasks of both kinds, and taskHttpUtilsList maps ids to live
 * xUtils handlers so a running transfer can be cancelled. Tasks are saved or deleted through
 * TaskBusinessService, changes are broadcast by notifyTask, and when a transfer finishes, fails or
 * is cancelled it leaves its queue and the new head is started.
 */
package com.valdavio.littleant.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.Log;

import com.android.volley.VolleyError;
import com.valdavio.littleant.App;
import com.valdavio.littleant.modle.CloudFile;
import com.valdavio.littleant.modle.Message;
import com.valdavio.littleant.modle.TransferFile;
import com.valdavio.littleant.modle.UploadTransferFile;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.utils.ExAsyncTask;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.ws.client.MsgConnection;
import com.valdavio.littleant.ws.protocol.message.MessageProtocol;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.bugly.crashreport.inner.InnerAPI;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class TaskService extends Service {
    /**
     * Intent extra key for a file to enqueue; notifyTask also uses it as the extra key of the
     * broadcast it sends.
     */
    public final static String taskFile = "taskFile";
    /**
     * Intent extra key for a single TransferFile to stop; it is read only when the intent carries
     * no taskFile.
     */
    public final static String stopTaskFile = "stopTaskFile";
    /**
     * Intent extra key for a List of TransferFile to stop in one call, handled by stopTasks.
     */
    public final static String stopTaskFiles = "stopTaskFiles";

    /**
     * Per-direction FIFO queues; element 0 is the transfer started by startTask, and the rest wait
     * in state_wait.
     */
    private LinkedList<TransferFile> upLoadTaskQueue, downLoadTaskQueue;
    /**
     * Task ids of all queued uploads and downloads together, used to spot a file sent twice and to
     * guard removal.
     */
    private LinkedList<String> taskQueueIds;
    /**
     * Last file passed to startTask, which reconnectRunnable restarts.
     */
    private TransferFile currentFile;
    /**
     * Live xUtils handlers keyed by task id, so stopTask can cancel the request of a running
     * transfer.
     */
    private LinkedHashMap<String, com.lidroid.xutils.http.HttpHandler> taskHttpUtilsList;
    /**
     * Bound to the looper of the thread that creates the service; it is used only to delay
     * reconnectRunnable.
     */
    private Handler handler = new Handler();
    /**
     * Count of reconnectRunnable runs; nothing in this class resets it.
     */
    private int num;
    /**
     * Runs once per reConnect call and does not reschedule itself. Only when the count equals
     * exactly 40 does it show the timeout toast without retrying; every other run, including the
     * 41st onward, shows a retry toast and restarts currentFile through startTask.
     */
    private Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            num++;
            if (num == 40) {
                ToastUtils.getInstance(InnerAPI.context).show("连接超时.....下载失败");
            } else {
                ToastUtils.getInstance(App.getContext()).show("网络异常,正在重试!");
                startTask(currentFile);
            }
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it is driven only through start
        // intents.
        return null;
    }

    @Override
    public void onCreate() {
        // Creates the empty queues and handler map, then calls TaskBusinessService.updateUserTask
        // once per service creation.
        super.onCreate();
        if (upLoadTaskQueue == null) {
            upLoadTaskQueue = new LinkedList<>();
        }
        if (downLoadTaskQueue == null) {
            downLoadTaskQueue = new LinkedList<>();
        }
        if (taskQueueIds == null) {
            taskQueueIds = new LinkedList<>();
        }
        if (taskHttpUtilsList == null) {
            taskHttpUtilsList = new LinkedHashMap<>();
        }
        TaskBusinessService.getInstance(getApplicationContext()).updateUserTask();
    }

    @SuppressLint("WrongConstant")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent can arrive when the system restarts the service after the default sticky
        // result of super.onStartCommand; it is ignored.
        if (intent != null) {
            TransferFile transferFile = (TransferFile) intent.getSerializableExtra(taskFile);
            if (transferFile != null) {
                // Repeats the onCreate initialisation so a start command never meets a null
                // collection.
                if (downLoadTaskQueue == null) {
                    downLoadTaskQueue = new LinkedList<>();
                }
                if (upLoadTaskQueue == null) {
                    upLoadTaskQueue = new LinkedList<>();
                }
                if (taskQueueIds == null) {
                    taskQueueIds = new LinkedList<>();
                }
                if (taskHttpUtilsList == null) {
                    taskHttpUtilsList = new LinkedHashMap<>();
                }
                // Type 1 is an upload and type 2 a download; a file of any other type is ignored.
                if (transferFile.getType() == 1) {
                    // An empty queue means nothing of this direction is running, so the file
                    // starts at once. It is added right after startTask so it becomes element 0,
                    // the running head, and its onStart callback saves it.
                    if (upLoadTaskQueue.size() == 0) {
                        transferFile.setState("state_start");
                        startTask(transferFile);
                        upLoadTaskQueue.add(transferFile);
                        taskQueueIds.add(transferFile.getTaskId());
                    } else {
                        // A file whose task id is already queued is taken as a stop request, so
                        // sending the same task twice cancels it. Otherwise it waits behind the
                        // head in state_wait and is saved now.
                        if (!taskQueueIds.contains(transferFile.getTaskId())) {
                            transferFile.setState("state_wait");
                            notifyTask(transferFile);
                            upLoadTaskQueue.add(transferFile);
                            taskQueueIds.add(transferFile.getTaskId());
                            TaskBusinessService.getInstance(getApplicationContext()).saveUserTask(transferFile);
                        } else {
                            stopTask(transferFile);
                        }
                    }
                } else if (transferFile.getType() == 2) {
                    if (downLoadTaskQueue.size() == 0) {
                        transferFile.setState("state_start");
                        startTask(transferFile);
                        downLoadTaskQueue.add(transferFile);
                        taskQueueIds.add(transferFile.getTaskId());
                    } else {

                        if (!taskQueueIds.contains(transferFile.getTaskId())) {
                            // Creates the parent folder of the target path ahead of time for a
                            // waiting download; a path with no parent is skipped.
                            if (transferFile.getFilePath() != null && !new File(transferFile.getFilePath()).exists()) {
                                File parentDir = new File(transferFile.getFilePath()).getParentFile();
                                if (parentDir != null) {
                                    parentDir.mkdirs();
                                }
                            }
                            transferFile.setState("state_wait");
                            notifyTask(transferFile);
                            downLoadTaskQueue.add(transferFile);
                            taskQueueIds.add(transferFile.getTaskId());
                            TaskBusinessService.getInstance(getApplicationContext()).saveUserTask(transferFile);
                        } else {
                            stopTask(transferFile);
                        }
                    }
                }
            } else {
                // Without taskFile the intent is a stop request; stopTaskFile and stopTaskFiles
                // may both be present and each is acted on.
                TransferFile stopTransferFile = (TransferFile) intent.getSerializableExtra(stopTaskFile);
                if (stopTransferFile != null) {
                    stopTask(stopTransferFile);
                }
                List<TransferFile> stopTransferFiles = (List<TransferFile>) intent.getSerializableExtra(stopTaskFiles);
                if (stopTransferFiles != null && stopTransferFiles.size() != 0) {
                    stopTasks(stopTransferFiles);
                }

            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void stopTask(final TransferFile transferFile) {
        Log.d("xgw2", "stopTask");
        // The stored record is deleted first, whatever the state. States other than state_wait and
        // state_start leave the queues as they are.
        TaskBusinessService.getInstance(getApplicationContext()).deleteUserTask(transferFile);
        // A waiting task has no request running, so marking it state_cancel and taking it out of
        // its queue is enough; the running head is not disturbed. Queue entries are matched by
        // task id, not by object.
        if (transferFile.getState().equals("state_wait")) {
            transferFile.setState("state_cancel");
            transferFile.setProgress(0);
            notifyTask(transferFile);
            if (transferFile.getType() == 1) {
                if (upLoadTaskQueue != null && upLoadTaskQueue.size() != 0) {
                    if (taskQueueIds.contains(transferFile.getTaskId())) {
                        for (int i = 0; i < upLoadTaskQueue.size(); i++) {
                            if (upLoadTaskQueue.get(i).getTaskId().equals(transferFile.getTaskId())) {
                                upLoadTaskQueue.remove(upLoadTaskQueue.get(i));
                                break;
                            }
                        }
                        taskQueueIds.remove(transferFile.getTaskId());
                    }
                }
            } else if (transferFile.getType() == 2) {
                if (downLoadTaskQueue != null && downLoadTaskQueue.size() != 0) {
                    if (taskQueueIds.contains(transferFile.getTaskId())) {
                        for (int i = 0; i < downLoadTaskQueue.size(); i++) {
                            if (downLoadTaskQueue.get(i).getTaskId().equals(transferFile.getTaskId())) {
                                // For a download, the file at the target path is deleted if it
                                // exists, in both the waiting and the running branch.
                                if (downLoadTaskQueue.get(i).getFilePath() != null && new File(downLoadTaskQueue.get(i).getFilePath()).exists()) {
                                    new File(downLoadTaskQueue.get(i).getFilePath()).delete();
                                }
                                downLoadTaskQueue.remove(downLoadTaskQueue.get(i));
                                break;
                            }
                        }
                        taskQueueIds.remove(transferFile.getTaskId());
                    }
                }
            }
        } else if (transferFile.getState().equals("state_start")) {
            // A running task is acted on only if a live handler is registered under its id; after
            // success or failure the handler is unregistered, so a finished task falls through
            // here.
            if (taskHttpUtilsList.containsKey(transferFile.getTaskId())) {
                taskHttpUtilsList.get(transferFile.getTaskId()).cancel();
                transferFile.setState("state_cancel");
                transferFile.setProgress(0);
                notifyTask(transferFile);
                if (transferFile.getType() == 1) {
                    if (upLoadTaskQueue != null && upLoadTaskQueue.size() != 0) {
                        if (taskQueueIds.contains(transferFile.getTaskId())) {
                            for (int i = 0; i < upLoadTaskQueue.size(); i++) {
                                if (upLoadTaskQueue.get(i).getTaskId().equals(transferFile.getTaskId())) {
                                    upLoadTaskQueue.remove(upLoadTaskQueue.get(i));
                                    break;
                                }
                            }
                            taskQueueIds.remove(transferFile.getTaskId());
                        }
                    }
                    // The cancelled task was the head, so the next file, if any, is started.
                    // Example: queue [A running, B, C]; cancelling A leaves [B, C] and starts B.
                    if (upLoadTaskQueue != null && upLoadTaskQueue.size() != 0) {
                        startTask(upLoadTaskQueue.get(0));
                    }
                } else if (transferFile.getType() == 2) {
                    if (downLoadTaskQueue != null && downLoadTaskQueue.size() != 0) {
                        if (taskQueueIds.contains(transferFile.getTaskId())) {
                            for (int i = 0; i < downLoadTaskQueue.size(); i++) {
                                if (downLoadTaskQueue.get(i).getTaskId().equals(transferFile.getTaskId())) {
                                    if (downLoadTaskQueue.get(i).getFilePath() != null && new File(downLoadTaskQueue.get(i).getFilePath()).exists()) {
                                        new File(downLoadTaskQueue.get(i).getFilePath()).delete();
                                    }
                                    downLoadTaskQueue.remove(downLoadTaskQueue.get(i));
                                    break;
                                }
                            }
                            taskQueueIds.remove(transferFile.getTaskId());
                        }
                    }
                    if (downLoadTaskQueue != null && downLoadTaskQueue.size() != 0) {
                        startTask(downLoadTaskQueue.get(0));
                    }
                }
                // Dropped last, after the next task was started and registered under its own id.
                taskHttpUtilsList.remove(transferFile.getTaskId());
            }
        }


    }

    /***
     * 暂停或取消
     */
    private void stopTasks(List<TransferFile> transferFiles) {
        Log.d("xgw2", "stopTask");
        // The last file in the list still in state_start is moved to the end, so waiting files
        // leave their queues before the running one is cancelled; cancelling the running head
        // starts the next queued file, which should not be one about to be cancelled. Example: [A
        // start, B wait] becomes [B, A], B is dequeued, then cancelling A starts whatever remains.
        // Only one running file is moved, and the list passed in is modified.
        TransferFile startTransferFile = null;
        for (int i = 0; i < transferFiles.size(); i++) {
            if (transferFiles.get(i).getState().equals("state_start")) {
                startTransferFile = transferFiles.get(i);
            }
        }
        if (startTransferFile != null) {
            transferFiles.remove(startTransferFile);
            transferFiles.add(startTransferFile);
        }
        for (int i = 0; i < transferFiles.size(); i++) {
            TransferFile transferFile = transferFiles.get(i);
            stopTask(transferFile);
        }
    }

    //开始上传或下载
    private void startTask(final TransferFile transferFile) {
        // Records the file for the retry runnable, then launches the transfer asynchronously.
        // Inside this method the local variable handler is the xUtils HttpHandler and hides the
        // Handler field.
        currentFile = transferFile;
        HttpUtils httpUtils = new HttpUtils();
        if (transferFile.getType() == 2) {
            // Downloads from getUrl straight to getFilePath; the callbacks below drive state,
            // progress and the queue.
            HttpHandler<File> handler = httpUtils.download(transferFile.getUrl(), transferFile.getFilePath(), new RequestCallBack<File>() {
                @Override
                public void onStart() {
                    super.onStart();
                    transferFile.setState("state_start");
                    notifyTask(transferFile);
                    TaskBusinessService.getInstance(getApplicationContext()).saveUserTask(transferFile);
                }

                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    // Progress is reset to 0 after success, and the length is taken from the
                    // downloaded file.
                    transferFile.setState("state_success");
                    transferFile.setProgress(0);
                    transferFile.setLength(responseInfo.result.length());
                    // Image downloads are also inserted into the MediaStore on a background task;
                    // a missing file only prints a stack trace.
                    if (App.isImageType(transferFile.getName())) {
                        new ExAsyncTask<Void>() {
                            @Override
                            public Void doInBackground() {
                                try {
                                    MediaStore.Images.Media.insertImage(InnerAPI.context.getContentResolver(), transferFile.getFilePath(), transferFile.getName(), null);
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                                return null;
                            }
                        }.execute();
                    }
                    // Asks the media scanner to index the downloaded file by its file URI.
                    InnerAPI.context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.parse("file://" + transferFile.getFilePath())));
                    notifyTask(transferFile);
                    // Removes the finished file from the queue by equals, drops its handler, then
                    // starts the new head if there is one. It is saved last, so the stored record
                    // holds state_success.
                    if (downLoadTaskQueue != null && downLoadTaskQueue.size() != 0) {
                        if (taskQueueIds.contains(transferFile.getTaskId())) {
                            downLoadTaskQueue.remove(transferFile);
                            taskQueueIds.remove(transferFile.getTaskId());
                        }
                    }
                    removeTaskQueue(transferFile);
                    if (downLoadTaskQueue != null && downLoadTaskQueue.size() != 0) {
                        startTask(downLoadTaskQueue.get(0));
                    }
                    TaskBusinessService.getInstance(getApplicationContext()).saveUserTask(transferFile);
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    // The handler entry is dropped before the state check. A task already marked
                    // state_cancel is left alone, because stopTask dequeues it and starts the next
                    // one itself. Otherwise the task is marked state_fail and the queue moves on
                    // as it does on success.
                    removeTaskQueue(transferFile);
                    if (!transferFile.getState().equals("state_cancel")) {
                        transferFile.setState("state_fail");
                        transferFile.setProgress(0);
                        notifyTask(transferFile);
                        if (downLoadTaskQueue != null && downLoadTaskQueue.size() != 0) {
                            if (taskQueueIds.contains(transferFile.getTaskId())) {
                                downLoadTaskQueue.remove(transferFile);
                                taskQueueIds.remove(transferFile.getTaskId());
                            }
                        }
                        removeTaskQueue(transferFile);
                        if (downLoadTaskQueue != null && downLoadTaskQueue.size() != 0) {
                            startTask(downLoadTaskQueue.get(0));
                        }
                        TaskBusinessService.getInstance(getApplicationContext()).saveUserTask(transferFile);
                    }
                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    super.onLoading(total, current, isUploading);
                    // current * 100 is divided as long integers before the cast, so progress is a
                    // whole percent: 1000 of 3000 bytes gives 100000 / 3000 = 33, stored as 33.0.
                    double progress = (double) (current * 100 / total);
                    transferFile.setProgress(progress);
                    notifyTask(transferFile);
                }
            });
            // Remove-then-put replaces the handler of a restarted id and also moves the entry to
            // the end of the LinkedHashMap, since put on an existing key keeps its old position.
            if (!taskHttpUtilsList.containsKey(transferFile.getTaskId())) {
                taskHttpUtilsList.put(transferFile.getTaskId(), handler);
            } else {
                taskHttpUtilsList.remove(transferFile.getTaskId());
                taskHttpUtilsList.put(transferFile.getTaskId(), handler);
            }
        } else if (transferFile.getType() == 1) {
            // Type 1 files must be UploadTransferFile instances; the cast throws otherwise.
            final UploadTransferFile uploadTransferFile = (UploadTransferFile) transferFile;
            RequestParams params = new RequestParams();
            // The local file is posted as a body parameter named file.
            params.addBodyParameter("file", new File(transferFile.getFilePath()));
            HttpHandler<String> handler = httpUtils.send(HttpRequest.HttpMethod.POST, transferFile.getUrl(), params, new RequestCallBack<String>() {

                @Override
                public void onStart() {
                    super.onStart();
                    transferFile.setState("state_start");
                    notifyTask(transferFile);
                    TaskBusinessService.getInstance(getApplicationContext()).saveUserTask(transferFile);
                }

                @Override
                public void onSuccess(final ResponseInfo<String> responseInfo) {
                    // The response body is stored as the task's URL with progress 100; a null body
                    // leaves the task as it is.
                    if (responseInfo.result != null) {
                        transferFile.setProgress(100);
                        transferFile.setUrl(responseInfo.result);
                        notifyTask(transferFile);
                        // With a non-empty message UUID, the upload belongs to a message: the
                        // message is fetched, its cloud file path or attachment address is set to
                        // the new URL, and it is sent over MsgConnection. Without one, a cloud
                        // file record is created instead.
                        if (((UploadTransferFile) transferFile).getMessageUUID() != null && !((UploadTransferFile) transferFile).getMessageUUID().equals("")) {
                            BusinessService.getInstance(InnerAPI.context).getMessageByUUID(new ObjectRequest<Message, QXResponse<Message>>() {
                                @Override
                                public void onResponse(QXResponse<Message> response) {
                                    super.onResponse(response);
                                    if (response.getResult() != null) {
                                        Message message = response.getResult();
                                        if (message.getCloudFile() != null) {
                                            message.getCloudFile().setPath(responseInfo.result);
                                            BusinessService.getInstance(InnerAPI.context).updateCloudFilePathByUUID(responseInfo.result, message.getCloudFile().getUuid());
                                        } else {
                                            if (message.getAttachment() != null) {
                                                message.getAttachment().setAddress(responseInfo.result);
                                                BusinessService.getInstance(InnerAPI.context).updateMessageAttachMentPathByUUID(responseInfo.result, message.getUuid());
                                                // For attachment type 3, the saved address is
                                                // cleared before the message is sent.
                                                if (message.getAttachment().getType() == 3) {
                                                    message.getAttachment().setSavedAddress("");
                                                }
                                            }
                                        }
                                        MessageProtocol messageProtocol = new MessageProtocol("message");
                                        messageProtocol.put("message", message);
                                        MsgConnection.getInstance(InnerAPI.context).send(messageProtocol);
                                        // Progress 100 is broadcast first; then state_success is
                                        // saved, progress is reset to 0 and broadcast again, so
                                        // listeners see both the completion and the final state.
                                        transferFile.setProgress(100);
                                        transferFile.setUrl(responseInfo.result);
                                        notifyTask(transferFile);
                                        transferFile.setState("state_success");
                                        TaskBusinessService.getInstance(getApplicationContext()).saveUserTask(transferFile);
                                        transferFile.setProgress(0);
                                        notifyTask(transferFile);
                                        // The upload queue advances only here, once this reply
                                        // arrives with a result; an error reply only shows a
                                        // toast.
                                        if (upLoadTaskQueue != null && upLoadTaskQueue.size() != 0) {
                                            if (taskQueueIds.contains(transferFile.getTaskId())) {
                                                upLoadTaskQueue.remove(transferFile);
                                                taskQueueIds.remove(transferFile.getTaskId());
                                            }
                                        }
                                        removeTaskQueue(transferFile);
                                        if (upLoadTaskQueue != null && upLoadTaskQueue.size() != 0) {
                                            startTask(upLoadTaskQueue.get(0));
                                        }
                                        TaskBusinessService.getInstance(getApplicationContext()).saveUserTask(transferFile);
                                    }
                                }

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    super.onErrorResponse(error);
                                    ToastUtils.getInstance(getApplicationContext()).show(error.getMessage());
                                }
                            }, ((UploadTransferFile) transferFile).getMessageUUID());
                        } else {
                            // Registers the upload as a cloud file from the user's colUid, the
                            // parent cloud file id, the name, the new URL and the length, each
                            // passed as a string; the returned id becomes the task's cloudFileId.
                            WebService.getInsance(getApplicationContext()).createCloudFile(new ObjectRequest<CloudFile, QXResponse<CloudFile>>() {
                                @Override
                                public void onResponse(QXResponse<CloudFile> response) {
                                    super.onResponse(response);
                                    if (response.getResult() != null) {
                                        transferFile.setProgress(100);
                                        transferFile.setUrl(responseInfo.result);
                                        transferFile.setCloudFileId(response.getResult().getId() + "");
                                        notifyTask(transferFile);
                                        transferFile.setState("state_success");
                                        TaskBusinessService.getInstance(getApplicationContext())
                                                .saveUserTask(transferFile);
                                        transferFile.setProgress(0);
                                        notifyTask(transferFile);
                                        if (upLoadTaskQueue != null && upLoadTaskQueue.size() != 0) {
                                            if (taskQueueIds.contains(transferFile.getTaskId())) {
                                                upLoadTaskQueue.remove(transferFile);
                                                taskQueueIds.remove(transferFile.getTaskId());
                                            }
                                        }
                                        removeTaskQueue(transferFile);
                                        if (upLoadTaskQueue != null && upLoadTaskQueue.size() != 0) {
                                            startTask(upLoadTaskQueue.get(0));
                                        }
                                        TaskBusinessService.getInstance(getApplicationContext()).saveUserTask(transferFile);
                                    }
                                }
                            }, App.getInstance(getApplicationContext()).getLoginUsers().getColUid() + "", uploadTransferFile.getParentCloudFileId(), transferFile.getName(), responseInfo.result, uploadTransferFile.getLength() + "");
                        }
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    Log.d("kk", "onFailure: reasion:" + s);
                    // Follows the download failure path, except the failed state is saved before
                    // the broadcast as well as after the queue moves on.
                    removeTaskQueue(transferFile);
                    if (!transferFile.getState().equals("state_cancel")) {
                        transferFile.setState("state_fail");
                        TaskBusinessService.getInstance(getApplicationContext()).saveUserTask(transferFile);
                        transferFile.setProgress(0);
                        notifyTask(transferFile);
                        if (upLoadTaskQueue != null && upLoadTaskQueue.size() != 0) {
                            if (taskQueueIds.contains(transferFile.getTaskId())) {
                                upLoadTaskQueue.remove(transferFile);
                                taskQueueIds.remove(transferFile.getTaskId());
                            }
                        }
                        removeTaskQueue(transferFile);
                        if (upLoadTaskQueue != null && upLoadTaskQueue.size() != 0) {
                            startTask(upLoadTaskQueue.get(0));
                        }
                        TaskBusinessService.getInstance(getApplicationContext()).saveUserTask(transferFile);
                    }

                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    super.onLoading(total, current, isUploading);
                    // Uses the same whole-percent long division as the download progress.
                    double progress = (double) (current * 100 / total);
                    Log.d("xgw2", "loading");
                    transferFile.setProgress(progress);
                    notifyTask(transferFile);
                }
            });
            // Registers the upload handler under its task id, with the same remove-then-put
            // ordering as for downloads.
            if (!taskHttpUtilsList.containsKey(transferFile.getTaskId())) {
                taskHttpUtilsList.put(transferFile.getTaskId(), handler);
            } else {
                taskHttpUtilsList.remove(transferFile.getTaskId());
                taskHttpUtilsList.put(transferFile.getTaskId(), handler);
            }
        }
    }

    private void removeTaskQueue(TransferFile transferFile) {
        // Unregisters only the handler for the task id; the task's place in its queue is not
        // touched, and an id with no entry is a no-op.
        if (taskHttpUtilsList.containsKey(transferFile.getTaskId())) {
            taskHttpUtilsList.remove(transferFile.getTaskId());
        }
    }

    /****
     * 重连
     */
    public void reConnect() {
        // Each call schedules one reconnectRunnable run after 3000 ms; n calls schedule n runs,
        // and each raises num by one.
        handler.postDelayed(reconnectRunnable, 3000);
    }

    public void notifyTask(TransferFile transferFile) {
        // Broadcasts the TransferFile under the taskFile key with action task_notify_state, so
        // receivers see its current state and progress.
        Intent intent = new Intent("task_notify_state");
        intent.putExtra(taskFile, transferFile);
        sendBroadcast(intent);
    }
}
