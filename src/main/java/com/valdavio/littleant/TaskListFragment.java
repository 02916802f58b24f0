package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.modle.TransferFile;
import com.valdavio.littleant.modle.UploadTransferFile;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.BusinessService;
import com.valdavio.littleant.service.TaskBusinessService;
import com.valdavio.littleant.service.TaskService;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.ws.protocol.JsonProtocol;
import com.utils.ExUploadImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Upload (isUpload true) or download list. The tasks passed in are handed to TaskService, the
 * saved tasks of the same kind are read from TaskBusinessService, and every task_notify_state
 * broadcast of TaskService updates its row.
 */
@SuppressLint("ValidFragment")
public class TaskListFragment extends PagerItemFragment implements View.OnClickListener {

    private List<TransferFile> mTransferFiles;
    private boolean isUpload;
    private TaskAdapter mAdapter;
    private TaskStateReceiver mReceiver;

    /**
     * transferFiles may be null; then the list only shows the saved tasks.
     */
    public TaskListFragment(List<TransferFile> transferFiles, boolean isUpload) {
        this.mTransferFiles = transferFiles;
        this.isUpload = isUpload;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        if (hasActionBar()) {
            setRightText("全部取消");
            getRightText().setOnClickListener(this);
        }
        mAdapter = new TaskAdapter();
        mList.setAdapter(mAdapter);

        mReceiver = new TaskStateReceiver();
        IntentFilter filter = new IntentFilter("task_notify_state");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(mReceiver, filter);
        }

        // The new tasks go first and are started once; the service queues whatever it cannot
        // start at once.
        if (mTransferFiles != null) {
            for (TransferFile transferFile : mTransferFiles) {
                mAdapter.add(transferFile);
                startTask(transferFile);
            }
            mTransferFiles = null;
        }
        ObjectRequest<TransferFile, QXResponse<List<TransferFile>>> request = new ObjectRequest<TransferFile, QXResponse<List<TransferFile>>>() {
            @Override
            public void onResponse(QXResponse<List<TransferFile>> response) {
                super.onResponse(response);
                if (response.getResult() == null) {
                    return;
                }
                // Saved tasks already listed, matched by task id, are skipped.
                for (TransferFile saved : response.getResult()) {
                    if (findTask(saved.getTaskId()) == null) {
                        mAdapter.getDatas().add(saved);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        };
        if (isUpload) {
            TaskBusinessService.getInstance(getActivity()).getAllUploadTask(request);
        } else {
            TaskBusinessService.getInstance(getActivity()).getAllDownLoadTask(request);
        }
    }

    private TransferFile findTask(String taskId) {
        for (TransferFile file : mAdapter.getDatas()) {
            if (file.getTaskId() != null && file.getTaskId().equals(taskId)) {
                return file;
            }
        }
        return null;
    }

    private void startTask(TransferFile transferFile) {
        Intent intent = new Intent(getActivity(), TaskService.class);
        intent.putExtra(TaskService.taskFile, transferFile);
        getActivity().startService(intent);
    }

    private void stopTask(TransferFile transferFile) {
        Intent intent = new Intent(getActivity(), TaskService.class);
        intent.putExtra(TaskService.stopTaskFile, transferFile);
        getActivity().startService(intent);
        removeUploadMessage(transferFile);
    }

    /**
     * A cancelled upload that belongs to a chat message takes the unsent message away, from the
     * local store and from an open chat.
     */
    private void removeUploadMessage(TransferFile transferFile) {
        if (transferFile instanceof UploadTransferFile) {
            String messageUUID = ((UploadTransferFile) transferFile).getMessageUUID();
            if (messageUUID != null && !"".equals(messageUUID)) {
                BusinessService.getInstance(getActivity()).deleteMessage(messageUUID);
                JsonProtocol protocol = new JsonProtocol("command_teacher_upload_cancel");
                protocol.put("removeMessageUUID", messageUUID);
                sendBroadcast(protocol);
            }
        }
    }

    private boolean isRunning(TransferFile transferFile) {
        return "state_wait".equals(transferFile.getState()) || "state_start".equals(transferFile.getState());
    }

    @Override
    public void onClick(View v) {
        if (v == getRightText()) {
            ArrayList<TransferFile> runningFiles = new ArrayList<>();
            for (TransferFile file : mAdapter.getDatas()) {
                if (isRunning(file)) {
                    runningFiles.add(file);
                }
            }
            if (runningFiles.size() == 0) {
                ToastUtils.getInstance(getActivity()).show("没有进行中的任务");
                return;
            }
            Intent intent = new Intent(getActivity(), TaskService.class);
            intent.putExtra(TaskService.stopTaskFiles, runningFiles);
            getActivity().startService(intent);
            for (TransferFile file : runningFiles) {
                removeUploadMessage(file);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        return isUpload ? "上传列表" : "下载列表";
    }

    @Override
    protected String onCreateEmptyMessage() {
        return "暂无任务";
    }

    /**
     * Copies state, progress, url and length from TaskService's copy into the listed task, or
     * lists a task of this kind that is not shown yet.
     */
    private class TaskStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Object extra = intent.getSerializableExtra(TaskService.taskFile);
            if (!(extra instanceof TransferFile) || mAdapter == null) {
                return;
            }
            TransferFile changed = (TransferFile) extra;
            TransferFile listed = findTask(changed.getTaskId());
            if (listed == null) {
                if ((changed.getType() == 1) == isUpload) {
                    mAdapter.add(changed, true);
                }
                return;
            }
            listed.setState(changed.getState());
            listed.setProgress(changed.getProgress());
            listed.setUrl(changed.getUrl());
            listed.setLength(changed.getLength());
            mAdapter.notifyDataSetChanged();
        }
    }

    private class TaskAdapter extends EXBaseAdapter<TransferFile> {

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            if (getCount() == 0) {
                showEmptyView();
            } else {
                dismissEmptyView();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.task_list_item_layout, parent, false);
                holder.image_type = (ImageView) convertView.findViewById(R.id.image_type);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_size = (TextView) convertView.findViewById(R.id.tv_size);
                holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
                holder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
                holder.tv_operate = (TextView) convertView.findViewById(R.id.tv_operate);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final TransferFile item = getItem(position);
            File file = new File(item.getName() == null ? "" : item.getName());
            if (FileChooseFragment.isImage(file) && item.getFilePath() != null && new File(item.getFilePath()).exists()) {
                ExUploadImageUtils.getInstance(parent.getContext()).display(Uri.fromFile(new File(item.getFilePath())).toString(), holder.image_type);
            } else if (FileChooseFragment.isApk(file)) {
                holder.image_type.setImageResource(R.drawable.icon_file_find_apk);
            } else if (FileChooseFragment.isMusic(file)) {
                holder.image_type.setImageResource(R.drawable.icon_mp3_cloud_file);
            } else if (FileChooseFragment.isMovie(file)) {
                holder.image_type.setImageResource(R.drawable.icon_movie_cloud_file);
            } else if (FileChooseFragment.isPDF(file)) {
                holder.image_type.setImageResource(R.drawable.icon_pdf_cloud_file);
            } else if (FileChooseFragment.isPPT(file)) {
                holder.image_type.setImageResource(R.drawable.icon_ppt_cloud_file);
            } else {
                holder.image_type.setImageResource(R.drawable.icon_other_cloud_file);
            }
            holder.tv_name.setText(item.getName());
            holder.tv_size.setText(Formatter.formatFileSize(parent.getContext(), item.getLength()));
            holder.progress.setProgress((int) item.getProgress());
            String state = item.getState();
            if (state == null) {
                // Not yet taken up by TaskService; its first broadcast sets the state.
                holder.tv_state.setText("等待中");
                holder.progress.setVisibility(View.VISIBLE);
                holder.tv_operate.setVisibility(View.GONE);
            } else if ("state_wait".equals(state)) {
                holder.tv_state.setText("等待中");
                holder.progress.setVisibility(View.VISIBLE);
                holder.tv_operate.setText("取消");
                holder.tv_operate.setVisibility(View.VISIBLE);
            } else if ("state_start".equals(state)) {
                holder.tv_state.setText((isUpload ? "上传中 " : "下载中 ") + (int) item.getProgress() + "%");
                holder.progress.setVisibility(View.VISIBLE);
                holder.tv_operate.setText("取消");
                holder.tv_operate.setVisibility(View.VISIBLE);
            } else if ("state_success".equals(state)) {
                holder.tv_state.setText(isUpload ? "上传成功" : "下载成功");
                holder.progress.setVisibility(View.GONE);
                holder.tv_operate.setVisibility(View.GONE);
            } else if ("state_cancel".equals(state)) {
                // TaskService drops the saved record of a stopped task, so it cannot be resumed.
                holder.tv_state.setText("已取消");
                holder.progress.setVisibility(View.GONE);
                holder.tv_operate.setVisibility(View.GONE);
            } else {
                holder.tv_state.setText(isUpload ? "上传失败" : "下载失败");
                holder.progress.setVisibility(View.GONE);
                holder.tv_operate.setText("重试");
                holder.tv_operate.setVisibility(View.VISIBLE);
            }
            holder.tv_operate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Running tasks are stopped; failed ones are queued again.
                    if (isRunning(item)) {
                        stopTask(item);
                    } else if ("state_fail".equals(item.getState())) {
                        item.setProgress(0);
                        startTask(item);
                    }
                }
            });
            return convertView;
        }
    }

    private class ViewHolder {
        ImageView image_type;
        TextView tv_name;
        TextView tv_size;
        TextView tv_state;
        ProgressBar progress;
        TextView tv_operate;
    }
}
