// Stand-in for the app's emoticons keyboard (com.keyboard, a customised XhsEmoticonsKeyboard), not
// served by any registry: where recorded voice files go.
package com.keyboard.utils;

import android.os.Environment;

import java.io.File;

public class CreateStaticField {

    private CreateStaticField() {
    }

    /** The folder for recorded audio on external storage, created when missing. */
    public static File getSaveAudiosFolder() {
        File folder = new File(Environment.getExternalStorageDirectory(), "keyboard/audios");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }
}
