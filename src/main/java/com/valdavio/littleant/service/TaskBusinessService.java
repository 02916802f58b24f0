/*
 * Stores and reads upload and download transfer records per logged-in user through a DbUtils
 * database. getInstance caches one instance per application context in a static map. The async
 * methods wrap the syn* methods in ExAsyncTask, and the two query methods report results through
 * an ObjectRequest. The transfer type decides the table: 1 uses UploadTransferFile and 2 uses
 * DownloadTransferFile.
 */
package com.valdavio.littleant.service;

import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyError;
import com.valdavio.littleant.App;
import com.valdavio.littleant.modle.DownloadTransferFile;
import com.valdavio.littleant.modle.TransferFile;
import com.valdavio.littleant.modle.UploadTransferFile;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.utils.ExAsyncTask;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskBusinessService {


    private DbUtils mDbUtils;
    /**
     * Keyed by application context, so every Activity or Service context of one app maps to the
     * same instance.
     */
    private static Map<Context, TaskBusinessService> sMap = new HashMap<>();

    private Context mContext;

    /**
     * A null context leaves mContext and mDbUtils null; the two query methods check mContext and
     * do nothing in that case.
     */
    private TaskBusinessService(Context cxt) {
        if (cxt != null) {
            mContext = cxt;
            mDbUtils = App.getInstance(mContext).getDatabaseUtils();
        }
    }

    public static TaskBusinessService getInstance(Context cxt) {
        TaskBusinessService service;
        // Without a usable context a fresh uncached instance is returned instead of null, so
        // callers can call methods without a null check.
        if (cxt == null || cxt.getApplicationContext() == null) {
            service = new TaskBusinessService(null);
        } else {
            Context appliactionContext = cxt.getApplicationContext();
            if (!sMap.containsKey(appliactionContext)) {
                sMap.put(appliactionContext, new TaskBusinessService(appliactionContext));
            }
            service = sMap.get(appliactionContext);
        }
        return service;
    }

    /**
     * Reports through request in order: onRequestStart, then onResponse with the current user's
     * upload rows ordered by createTime. On a DbException, onErrorResponse is called from
     * doInBackground, and onPostExecute still sends onResponse with a null result.
     */
    public void getAllUploadTask(final ObjectRequest<TransferFile, QXResponse<List<TransferFile>>> request) {
        if (mContext != null) {
            new ExAsyncTask<List<TransferFile>>() {

                @Override
                public void onPreExecute() {
                    super.onPreExecute();
                    request.onRequestStart();
                }

                @Override
                public List<TransferFile> doInBackground() {
                    List<TransferFile> bgs = null;
                    try {
                        bgs = mDbUtils.findAll(Selector.from(UploadTransferFile.class).where("hostId", "=", App.getInstance(mContext).getLoginUsers().getColUid()).orderBy("createTime", true));
                    } catch (DbException e) {
                        e.printStackTrace();
                        Log.d("xgw2", "getAllUploadTask error:" + e.getMessage());
                        request.onErrorResponse(new VolleyError(e.getMessage()));
                    }
                    return bgs;
                }

                @Override
                public void onPostExecute(List<TransferFile> result) {
                    super.onPostExecute(result);
                    QXResponse<List<TransferFile>> res = new QXResponse<>();
                    res.setResult(result);
                    request.onResponse(res);
                }
            }.execute();
        }
    }

    /**
     * Same flow as getAllUploadTask, reading the download table instead.
     */
    public void getAllDownLoadTask(final ObjectRequest<TransferFile, QXResponse<List<TransferFile>>> request) {
        if (mContext != null) {
            new ExAsyncTask<List<TransferFile>>() {

                @Override
                public void onPreExecute() {
                    super.onPreExecute();
                    request.onRequestStart();
                }

                @Override
                public List<TransferFile> doInBackground() {
                    List<TransferFile> bgs = null;
                    try {
                        bgs = mDbUtils.findAll(Selector.from(DownloadTransferFile.class).where("hostId", "=", App.getInstance(mContext).getLoginUsers().getColUid()).orderBy("createTime", true));
                    } catch (DbException e) {
                        e.printStackTrace();
                        Log.d("xgw2", "getAllDownLoadTask error:" + e.getMessage());
                        request.onErrorResponse(new VolleyError(e.getMessage()));
                    }
                    return bgs;
                }

                @Override
                public void onPostExecute(List<TransferFile> result) {
                    super.onPostExecute(result);
                    QXResponse<List<TransferFile>> res = new QXResponse<>();
                    res.setResult(result);
                    request.onResponse(res);
                }
            }.execute();
        }
    }

    /**
     * Skips a null record; the work runs in synSaveUserTask.
     */
    public void saveUserTask(final TransferFile transferFile) {
        new ExAsyncTask<Void>() {
            @Override
            public Void doInBackground() {
                if (transferFile != null) {
                    synSaveUserTask(transferFile);
                }
                return null;
            }
        }.execute();
    }

    /**
     * Acts as an upsert keyed by taskId and hostId. The hostId is stamped only when a user is
     * logged in. When no user is logged in, or the type is neither 1 nor 2, no lookup runs and the
     * record is always inserted.
     */
    public void synSaveUserTask(TransferFile transferFile) {

        if (App.getInstance(mContext).getLoginUsers() != null) {
            transferFile.setHostId(App.getInstance(mContext).getLoginUsers().getColUid());
        }
        TransferFile findTransfile = null;
        try {
            // type 1 = upload, type 2 = download
            if (App.getInstance(mContext).getLoginUsers() != null && transferFile.getType() == 1) {
                findTransfile = mDbUtils.findFirst(Selector.from(UploadTransferFile.class).where("taskId", "=", transferFile.getTaskId()).and("hostId", "=", App.getInstance(mContext).getLoginUsers().getColUid()));
            } else if (App.getInstance(mContext).getLoginUsers() != null && transferFile.getType() == 2) {
                findTransfile = mDbUtils.findFirst(Selector.from(DownloadTransferFile.class).where("taskId", "=", transferFile.getTaskId()).and("hostId", "=", App.getInstance(mContext).getLoginUsers().getColUid()));

            }
            if (findTransfile == null) {
                mDbUtils.save(transferFile);
            } else {
                // Only these five columns are overwritten, e.g. an existing type-1 record with the
                // same taskId gets its new state and url while its other columns stay.
                mDbUtils.update(transferFile, "state", "url", "CloudFileId", "filePath", "length");
            }
        } catch (DbException e) {
            e.printStackTrace();
            Log.d("xgw2", "synSaveUserTask error:" + e.getMessage());
        }
    }

    /**
     * A null or empty list does nothing; the records are saved one by one in a single background
     * task.
     */
    public void saveUserTask(final List<TransferFile> transferFiles) {
        new ExAsyncTask<Void>() {

            @Override
            public Void doInBackground() {
                if (transferFiles != null && transferFiles.size() > 0) {
                    for (TransferFile transferFile : transferFiles) {
                        synSaveUserTask(transferFile);
                    }
                }
                return null;
            }
        }.execute();
    }

    /**
     * Runs synUpdateUserTask in the background.
     */
    public void updateUserTask() {
        new ExAsyncTask<Void>() {

            @Override
            public Void doInBackground() {
                synUpdateUserTask();
                return null;
            }
        }.execute();
    }

    public void deleteUserTask(final TransferFile transferFile) {
        new ExAsyncTask<Void>() {

            @Override
            public Void doInBackground() {
                if (transferFile != null) {
                    synDeleteUserTask(transferFile);
                }
                return null;
            }
        }.execute();
    }

    /**
     * A null or empty list does nothing; each record is deleted on its own.
     */
    public void deleteUserTask(final List<TransferFile> transferFiles) {
        new ExAsyncTask<Void>() {

            @Override
            public Void doInBackground() {
                if (transferFiles != null && transferFiles.size() > 0) {
                    for (TransferFile transferFile : transferFiles) {
                        synDeleteUserTask(transferFile);
                    }
                }
                return null;
            }
        }.execute();
    }

    /**
     * Deletes only the current user's rows with the matching taskId from the table chosen by type,
     * and needs a logged-in user. Types other than 1 and 2 are ignored.
     */
    public void synDeleteUserTask(TransferFile transferFile) {
        if (transferFile != null) {
            try {
                if (transferFile.getType() == 2) {
                    mDbUtils.delete(DownloadTransferFile.class, WhereBuilder.b("taskId", "=", transferFile.getTaskId()).and("hostId", "=", App.getInstance(mContext).getLoginUsers().getColUid()));
                } else if (transferFile.getType() == 1) {
                    mDbUtils.delete(UploadTransferFile.class, WhereBuilder.b("taskId", "=", transferFile.getTaskId()).and("hostId", "=", App.getInstance(mContext).getLoginUsers().getColUid()));
                }
            } catch (DbException e) {
                e.printStackTrace();
                Log.d("xgw2", "synDeleteUserTask error:" + e.getMessage());
            }
        }
    }

    /**
     * Goes over every user's records in both tables. Any state other than state_success becomes
     * state_fail, e.g. a row left mid-transfer, and only the state column is written.
     */
    private void synUpdateUserTask() {
        try {
            List<TransferFile> uploadFile = mDbUtils.findAll(Selector.from(UploadTransferFile.class));
            List<TransferFile> downLoadFile = mDbUtils.findAll(Selector.from(DownloadTransferFile.class));
            if (uploadFile != null) {
                for (int i = 0; i < uploadFile.size(); i++) {
                    if (!uploadFile.get(i).getState().equals("state_success")) {
                        uploadFile.get(i).setState("state_fail");
                        mDbUtils.update(uploadFile.get(i), "state");
                    }

                }
            }
            if (downLoadFile != null) {
                for (int i = 0; i < downLoadFile.size(); i++) {
                    if (!downLoadFile.get(i).getState().equals("state_success")) {
                        downLoadFile.get(i).setState("state_fail");
                        mDbUtils.update(downLoadFile.get(i), "state");
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

}
