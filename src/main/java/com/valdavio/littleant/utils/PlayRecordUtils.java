/*
 * Plays one audio file at a time through a single MediaPlayer and tracks pause and stop flags for
 * callers. Starting a new file releases the previous player first. stopPlay releases the player
 * and sets it to null, so after a stop or a failed start getPlayer returns null and isPlaying
 * returns false.
 */
package com.valdavio.littleant.utils;

import android.media.MediaPlayer;

import java.io.IOException;

public class PlayRecordUtils {
    private MediaPlayer instance;
    public boolean isPause;
    public boolean isStop;

    /**
     * Flags are cleared before the player is rebuilt, so even a failed start leaves isPause and
     * isStop false.
     */
    public void playRecord(final String recordPath) {
        setIsPause(false);
        setStop(false);
        // Releasing the old player before replacing it frees its native resources; only one player
        // is held at a time.
        if (instance != null) {
            instance.release();
        }
        instance = new MediaPlayer();
        try {
            instance.setDataSource(recordPath);
        } catch (IOException e) {
            e.printStackTrace();
            instance.release();
            instance = null;
            return;
        }

        UiUtils.log(" playRecord  " + recordPath);

        try {
            // prepare() is synchronous, so start() below only runs once the file is ready to play.
            instance.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            instance.release();
            instance = null;
            return;
        }
        instance.start();

    }

    public boolean isStop() {
        return isStop;
    }

    public void setStop(boolean stop) {
        isStop = stop;
    }

    public boolean isPause() {
        return isPause;
    }

    public void setIsPause(boolean isPause) {
        this.isPause = isPause;
    }

    public void pauseRecord() {
        if (instance != null) {
            setIsPause(true);
            instance.pause();
        }
    }

    public boolean isPlaying() {
        if (instance != null) {
            return instance.isPlaying();
        }
        return false;
    }

    /**
     * Resumes the existing player from where pauseRecord left it rather than reloading the file;
     * it has no effect after stopPlay, because the player is null by then.
     */
    public void resetRecord() {
        setIsPause(false);
        setStop(false);
        if (instance != null) {
            instance.start();
        }
    }

    public MediaPlayer getPlayer() {

        return instance;
    }

    public void stopPlay() {
        if (instance != null) {
            instance.stop();
            instance.release();
            instance = null;
        }

        // Set even when there is no player, so callers can treat stop as done in every case.
        setStop(true);
    }

}
