/*
 * Records microphone audio to AMR narrowband files in the audio folder that CreateStaticField
 * returns, and plays recordings back through the shared AudioPlayer. Callers must call initRecord
 * before each startRecord: stopRecording releases the recorder and sets it to null, and nothing
 * else here creates it again. cancelRecord stops the recording and deletes the last file.
 * playRecord and stopPlay share the AudioPlayer field, so stopPlay works only after playRecord has
 * set it.
 */
package com.valdavio.littleant.utils;

import android.media.MediaRecorder;

import com.keyboard.utils.CreateStaticField;

import java.io.File;
import java.io.IOException;

public class RecordUtilCopy {
    private MediaRecorder recorder;

    private boolean recording = false;

    private String path;

    /**
     * Public so callers can create the recorder before each recording; the source, then format,
     * then encoder order is required by MediaRecorder.
     */
    public void initRecord() {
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
            // The flag is set before the start is tried and stays set if prepare or start throws,
            // so the next startRecord call does nothing until stopRecording clears it.
            recording = true;
            try {
                recorder.setOutputFile(getPath());
                recorder.prepare();
                recorder.start();  // Recording is now started
            } catch (IOException e) {
                UiUtils.log(e.toString());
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
                    // Releasing and nulling means initRecord must run again before another
                    // recording.
                    recorder.release();
                    recorder = null;
                }
            }
        }
    }

    public void cancelRecord() {
        // Stopping first closes the file, so the delete below removes a finished file.
        stopRecording();
        if (path != null) {
            File file = new File(path);
            file.delete();
        }
    }

    public void uploadRecord() {

    }

    public void playRecord(final String recordPath) {
        // Fetches the shared AudioPlayer and keeps it, so stopPlay can reach it later.
        instance = AudioPlayer.getInstance();
        UiUtils.log("playRecord" + recordPath);

        instance.startPlay(recordPath, new AudioPlayer.AudioPlayListener() {
            @Override
            public void onStart() {
                UiUtils.log("onStart ");
            }

            @Override
            public void onError() {
                UiUtils.log("onError ");
                // Stops playback on any error reported by the player; start and complete are only
                // logged.
                stopPlay();
            }

            @Override
            public void onComplete() {
                UiUtils.log("onComplete ");
            }
        });
    }

    private AudioPlayer instance;

    public void stopPlay() {
        instance.stopPlay();
    }

    public String getRecordPath() {
        return path;
    }
}
