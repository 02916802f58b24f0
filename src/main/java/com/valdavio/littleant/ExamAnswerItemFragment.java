package com.valdavio.littleant;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.utils.ExUploadImageUtils;

import uk.co.senab.photoview.PhotoView;

public class ExamAnswerItemFragment extends PagerItemFragment {

	private PhotoView image;
	private String path;

	/**
	 * The path is stored here and kept in the arguments, which a re-created fragment reads back in
	 * onCreate; the image is loaded from it later in onActivityPrepared.
	 */
	public ExamAnswerItemFragment(String path) {
		this.path = path;
		Bundle args = new Bundle();
		args.putString("path", path);
		setArguments(args);
	}

	public ExamAnswerItemFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			path = getArguments().getString("path");
		}
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.exam_answer_item, null);
		image = (PhotoView) view.findViewById(R.id.image);
		return view;
	}
	
	@Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        initImage();
    }
	
	private void initImage() {
        ExUploadImageUtils.getInstance(getActivity()).display(path, image);
    }

	@Override
	protected boolean hasActionBar() {
		return false;
	}

}
