/*
 * Shows a local PDF by placing a MuPDFFragment inside a full-screen FrameLayout.
 * onActivityPrepared checks the path given to the constructor and either finishes with a toast or
 * calls showPDF. showPDF passes the path under the "pdf_path" argument. The viewer is added
 * through the activity's fragment manager, so onDestroy removes it there.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.utils.ToastUtils;
import com.lm.artifex.mupdfdemo.MuPDFFragment;

import java.io.File;

@SuppressLint("ValidFragment")
public class PDFViewFragment extends BaseFragment {

	private FrameLayout mContent;
	private MuPDFFragment pdffragment;
	private String mPdfPath;

	public PDFViewFragment(String pdfPath) {
		super();
		this.mPdfPath = pdfPath;
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		mContent = new FrameLayout(inflater.getContext());
		mContent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
		// The id lets the fragment transaction in showPDF locate this container.
		mContent.setId(R.id.pdf_container);


		return mContent;
	}

	@Override
	public void onStart() {
		super.onStart();


	}





	@Override
	public boolean back() {
		finish();
		return true;
	}


	@Override
	protected boolean hasActionBar() {
		return false;
	}

	@Override
	protected void onActivityPrepared(Bundle savedInstanceState) {
		if(mPdfPath==null){
			ToastUtils.getInstance(getActivity()).show("文件路径不能为空!");
			finish();
		}else if(!mPdfPath.regionMatches(true, mPdfPath.length() - 4, ".pdf", 0, 4)){
			File pdfFile = new File(mPdfPath);
			pdfFile.delete();
			ToastUtils.getInstance(getActivity()).show("文件格式错误!");
			finish();
		}else{
			File pdfFile = new File(mPdfPath);
			// A file that does not exist passes this check and is still handed to the viewer. Only
			// an existing empty file is deleted.
			if(pdfFile.exists()&&pdfFile.length()<=0){
				pdfFile.delete();
				ToastUtils.getInstance(getActivity()).show("文件内容不能为空!");
				finish();
			}else {
				checkAndShowPdf(mPdfPath);
			}
		}

	}
	private void checkAndShowPdf(String path){
		showPDF(path);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void showPDF(String path) {
		pdffragment = new MuPDFFragment();
		pdffragment.setPluginContext(getActivity());
		Bundle bundle = new Bundle();
		bundle.putString("pdf_path", path);

		pdffragment.setArguments(bundle);
		// commitAllowingStateLoss lets the replace go through even after the activity state has
		// been saved.
		getActivity().getFragmentManager().beginTransaction()
				.replace(R.id.pdf_container, pdffragment).commitAllowingStateLoss();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Skips removal when the viewer was never created (for example, after an early finish) or
		// when the activity is already gone.
		if(pdffragment!=null&&Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB&&getActivity()!=null){
			try{
				getActivity().getFragmentManager().beginTransaction()
						.remove(pdffragment).commitAllowingStateLoss();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

}
