package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.SystemClock;

import com.example.shuangke.emotiondetection.utils.FaceSendUtils;
import com.valdavio.littleant.utils.ActivityUtils;
import com.valdavio.littleant.utils.SendTopicFaceUtils;

import java.io.File;

/**
 * The page of a face topic, opened by a student who did not publish it. While the page is open
 * the face emotions are sampled; on leaving, they are written with the reading time and sent for
 * the topic attachment through SendTopicFaceUtils.
 */
@SuppressLint("ValidFragment")
public class FaceSendWebViewFragment extends WebViewFragment {

	private long mAttachmentId;
	private long mStartTime;

	public FaceSendWebViewFragment(String url, long attachmentId) {
		super(url);
		this.mAttachmentId = attachmentId;
	}

	@Override
	protected void onActivityPrepared(Bundle savedInstanceState) {
		super.onActivityPrepared(savedInstanceState);
		mStartTime = SystemClock.elapsedRealtime();
		// Samples from an earlier page must not be sent with this one.
		FaceSendUtils.getInstance(getActivity()).clearTopicList();
		FaceSendUtils.getInstance(getActivity()).setFaceCanYu(true);
		FaceSendUtils.getInstance(getActivity()).setStartTimer(true);
		FaceSendUtils.getInstance(getActivity()).startFaceEmojiTimer();
		FaceSendUtils.getInstance(getActivity()).setStartTimer(false);
		FaceSendUtils.getInstance(getActivity()).startFaceSendService(getActivity());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (getActivity() == null || ActivityUtils.getInstance().isDead(getActivity())) {
			return;
		}
		FaceSendUtils.getInstance(getActivity()).stopFaceSendTimer();
		FaceSendUtils.getInstance(getActivity()).setFaceCanYu(false);
		FaceSendUtils.getInstance(getActivity()).stopFaceSendService(getActivity());
		long elapsedTime = SystemClock.elapsedRealtime() - mStartTime;
		File file = new File(App.getSaveFolder(), "topic_face_" + mAttachmentId + ".json");
		SendTopicFaceUtils.getInstance(getActivity()).writeJsonToFile(file.getAbsolutePath(), mAttachmentId,
				FaceSendUtils.getInstance(getActivity()).getTopicFaceList(), elapsedTime);
		FaceSendUtils.getInstance(getActivity()).clearTopicList();
	}
}
