package com.valdavio.littleant;

import android.app.Activity;
import android.os.Bundle;

/**
 * Hosts a single FileChooseFragment. The request extras (key_publish, chooseFileName,
 * isHasPhoto, chooseNum, file_filter) are read by the fragment from this activity's intent.
 */
public class FileChooseActivity extends LittleAntActivity {

	/**
	 * Result code of a finished pick, with the chosen paths as the ArrayList extra "file". It is
	 * not RESULT_OK, so callers that read RESULT_OK as a photo pick route it to their file branch.
	 */
	public static final int RESULT_FILE = Activity.RESULT_FIRST_USER;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startFragment(new FileChooseFragment());
	}

}
