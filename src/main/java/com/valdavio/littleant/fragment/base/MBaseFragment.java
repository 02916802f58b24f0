/*
 * Base fragment that stores the attached Activity and sends content-view creation to a
 * one-argument hook. Once the activity is prepared, it sets up the action bar and then calls the
 * subclass's initData. It also swaps child fragments into a container and writes bitmaps as JPEG
 * files.
 */
package com.valdavio.littleant.fragment.base;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valdavio.littleant.App;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.utils.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;

public abstract class MBaseFragment extends BaseFragment {
 /**
  * Holds the fragment from the latest replaceFragment call; each call overwrites it.
  */
 private BaseFragment fragment;
public Activity mactivity;
	
	@Override
	public void onAttach(Activity act) {
		super.onAttach(act);
		mactivity=act;
	}
	
	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup contentContainer) {
		return onCreateContentView(inflater);
	}

	@Override
	protected void onActivityPrepared(Bundle savedInstanceState) {
		// Action bar setup runs before initData, so the bar already exists when data loading
		// starts.
		initActionBar();
		initData();
	}

	protected abstract void initData();

	protected abstract  View onCreateContentView(LayoutInflater inflater);
	
	 @Override
	    protected boolean hasActionBar() {
	        return true;
	    }
	    protected void initActionBar() {

	    }
		
	 @Override
	public void replaceFragment(int containerViewId, BaseFragment fragment) {
		 this.fragment = fragment;
	        // commitAllowingStateLoss lets the replace go through even after the Activity has
	        // saved its state, but then the change is not restored.
	        getFragmentManager().beginTransaction().replace(containerViewId, this.fragment).commitAllowingStateLoss();
	 }
	
	 /**
	  * Writes to name plus ".jpg" in the app's save-images folder, replacing any file of that
	  * name, using the bytes from ImageUtils.bitmap2Bytes. IO errors are printed and swallowed, so
	  * the caller gets no result either way, and the stream is closed in finally whenever it was
	  * opened.
	  */
	 protected void saveBitmapToJpg(Bitmap bitmap,String name) {
	        FileOutputStream fos = null;
	        try {
	            fos = new FileOutputStream(new File(App.getSaveImagesFolder(), name +".jpg"));
	            fos.write(ImageUtils.bitmap2Bytes(bitmap));
	        } catch (java.io.FileNotFoundException e1) {
	            e1.printStackTrace();
	        } catch (java.io.IOException e2) {
	            e2.printStackTrace();
	        } finally {
	            if (fos != null) {
	                try {
	                    fos.close();
	                } catch (java.io.IOException e3) {
	                    e3.printStackTrace();
	                }
	            }
	        }
	    }
}
