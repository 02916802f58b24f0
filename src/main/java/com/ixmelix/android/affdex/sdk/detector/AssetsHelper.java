package com.ixmelix.android.affdex.sdk.detector;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies folders of the app's assets (the classifier files) into its private storage, where the
 * native engine reads them.
 */
class AssetsHelper {
    private static final String LOG_TAG = "affdex";
    private final Context context;

    AssetsHelper(Context context) {
        this.context = context;
    }

    /**
     * Where the assets folder of that name is copied to.
     */
    File getAssetsDestination(String assetsDir) {
        return new File(context.getFilesDir(), assetsDir);
    }

    /**
     * Deletes the folder and everything under it.
     */
    void deleteDirectory(File directory) {
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDirectory(child);
                } else {
                    child.delete();
                }
            }
        }
        directory.delete();
    }

    /**
     * Copies the assets folder, with its sub-folders, to getAssetsDestination(assetsDir). A
     * missing folder copies nothing.
     */
    void copyAssetsDir(String assetsDir) {
        try {
            copy(context.getAssets(), assetsDir, getAssetsDestination(assetsDir));
        } catch (IOException e) {
            Log.e(LOG_TAG, "copying assets " + assetsDir + " failed", e);
        }
    }

    private void copy(AssetManager assets, String path, File destination) throws IOException {
        String[] names = assets.list(path);
        if (names == null || names.length == 0) {
            // No entries below it: a file (or an empty or missing folder, which opening rejects).
            InputStream in;
            try {
                in = assets.open(path);
            } catch (IOException e) {
                return;
            }
            destination.getParentFile().mkdirs();
            try {
                OutputStream out = new FileOutputStream(destination);
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            return;
        }
        destination.mkdirs();
        for (String name : names) {
            copy(assets, path + "/" + name, new File(destination, name));
        }
    }
}
