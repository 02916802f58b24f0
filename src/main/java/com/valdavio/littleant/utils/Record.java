package com.valdavio.littleant.utils;

import android.media.MediaRecorder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 可暂停的 AMR 录音。每段录音写成一个文件，stop 时拼成一个文件（AMR 文件去掉后面各段的文件头即可相接）。
 */
public class Record {

    /**
     * Every AMR-NB file starts with this header.
     */
    private static final int AMR_HEADER_LENGTH = 6;

    private File folder;
    private File audioFile;
    private List<File> segments = new ArrayList<File>();
    private MediaRecorder recorder;

    /**
     * @param folderPath the folder the recording is written to
     */
    public Record(String folderPath) {
        folder = new File(folderPath);
        audioFile = new File(folder, UUID.randomUUID().toString() + ".amr");
    }

    /**
     * Starts recording; false when the microphone can't be opened.
     */
    public boolean start() {
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return startSegment();
    }

    public void pause() {
        stopSegment();
    }

    public void resume() {
        startSegment();
    }

    /**
     * Ends the recording and joins its parts into the file getAudioFilePath names.
     */
    public void stop() {
        stopSegment();
        if (segments.isEmpty()) {
            return;
        }
        try {
            OutputStream out = new FileOutputStream(audioFile);
            try {
                byte[] buffer = new byte[8192];
                for (int i = 0; i < segments.size(); i++) {
                    InputStream in = new FileInputStream(segments.get(i));
                    try {
                        if (i > 0) {
                            in.skip(AMR_HEADER_LENGTH);
                        }
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    } finally {
                        in.close();
                    }
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            audioFile.delete();
            return;
        }
        for (File segment : segments) {
            segment.delete();
        }
        segments.clear();
    }

    /**
     * True while sound is being recorded, false when paused or stopped.
     */
    public boolean isRecording() {
        return recorder != null;
    }

    public String getAudioFilePath() {
        return audioFile.getAbsolutePath();
    }

    private boolean startSegment() {
        if (recorder != null) {
            return true;
        }
        File segment = new File(folder, UUID.randomUUID().toString() + ".part.amr");
        MediaRecorder mediaRecorder = new MediaRecorder();
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setOutputFile(segment.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            mediaRecorder.release();
            return false;
        }
        recorder = mediaRecorder;
        segments.add(segment);
        return true;
    }

    private void stopSegment() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // Stopping right after starting leaves no data; the empty part is dropped.
            e.printStackTrace();
            segments.remove(segments.size() - 1).delete();
        }
        recorder.release();
        recorder = null;
    }
}
