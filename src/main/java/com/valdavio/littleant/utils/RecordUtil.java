/*
 * Records microphone audio to AMR narrowband files named by the current time in milliseconds
 * inside the audio folder that CreateStaticField returns. The constructor configures a recorder;
 * startRecord picks a new file and starts it, stopRecording stops and releases it. Because a stop
 * or a failed start leaves the recorder null, startRecord rebuilds it, so one instance can record
 * many times. path always holds the most recent file.
 */
package com.valdavio.littleant.utils;

import android.media.MediaRecorder;

import com.keyboard.utils.CreateStaticField;

import java.io.File;
import java.io.IOException;

public class RecordUtil {
    private MediaRecorder recorder;

    /**
     * Guards start and stop so repeated calls do not start or stop the recorder twice.
     */
    private boolean recording = false;

    private String path;

    public RecordUtil() {
        initRecord();
    }


    private void initRecord() {
        // MediaRecorder needs the source set before the output format and the format before the
        // encoder; this order must be kept.
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder
                .AMR_NB);
    }

    private String getPath() {
        File externalAudioDir = CreateStaticField.getSaveAudiosFolder();
        if (externalAudioDir != null && externalAudioDir.exists())
            path = new File(externalAudioDir, System.currentTimeMillis() + ".amr").getAbsolutePath();
        else
            path = new File(CreateStaticField.getSaveAudiosFolder(), System.currentTimeMillis() + ".amr").getAbsolutePath();

        UiUtils.log("path = " + path);
        return path;
    }

    public void startRecord() {
        if (!recording) {
            recording = true;
            // After stopRecording or a failed start the recorder has been released and nulled, so
            // it is rebuilt here.
            if (recorder == null) {
                initRecord();
            }
            try {
                // The output file must be set after the format and before prepare(); each call
                // makes a new file name.
                recorder.setOutputFile(getPath());
                recorder.prepare();
                recorder.start();  // Recording is now started
            } catch (IOException e) {
                UiUtils.log(e.toString());
                // On failure the flag and recorder are reset so the next startRecord tries again
                // from scratch.
                recording = false;
                recorder.release();
                recorder = null;
            }
        }
    }

    public void stopRecording() {
        if (recording) {
            recording = false;
            if (recorder != null) {
                try {
                    recorder.stop();
                } catch (Exception e) {
                    UiUtils.log(e.toString());
                } finally {
                    recorder.release();
                    recorder = null;
                }
            }
        }
    }

    public void deleteRecord() {
        // Stops first so the file is closed before it is deleted.
        stopRecording();
        if (path != null) {
            File file = new File(path);
            file.delete();
        }
    }

    public void uploadRecord() {

    }

    public boolean isRecording() {
        // Checks whether a recorder object exists, not the recording flag, so it is true right
        // after construction before any recording starts.
        return recorder != null;
    }

    public String getRecordPath() {
        return path;
    }
}
