/*
 * Handles the save action of the imagetrans image viewer by downloading the image. On a save click
 * the URL is downloaded with xUtils HttpUtils into a randomly named .webp file under
 * App.getSaveImagesFolder. On success it shows a toast and inserts the file into MediaStore's
 * external images table. On failure it only shows a toast.
 */
package com.valdavio.littleant.adapter;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.valdavio.littleant.App;
import com.valdavio.littleant.R;
import com.valdavio.littleant.utils.ToastUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import it.liuting.imagetrans.listener.ImageLoad;
import it.liuting.imagetrans.listener.ImageTransAdapter;

import java.io.File;
import java.util.UUID;

public class CsImageTransAdapter extends ImageTransAdapter{
	private Context context;
	
	/**
	 * 获得一个对象
	 * @param context context
	 */
	public CsImageTransAdapter(Context context){
		this.context = context;
	}
	
	/**
	 * An ImageLoad whose methods do nothing; isCache always reports false.
	 */
	private class EximageLoad implements ImageLoad {

		@Override
		public void loadImage(String url, LoadCallback callback, ImageView imageView) {
			
		}

		@Override
		public boolean isCache(String url) {
			return false;
		}

		@Override
		public void destroy() {
			
		}

		@Override
		public void cancel(String url) {
			
		}
		
	}

	@Override
	public void onSaveClick(String url) {
		// The parent's save handling runs before the download starts.
		super.onSaveClick(url);
		HttpUtils http = new HttpUtils();
		// A random UUID name keeps repeated saves of the same URL from overwriting each other.
		File file = new File(App.getSaveImagesFolder(),UUID.randomUUID().toString()+".webp");
		http.download(url,file.getAbsolutePath(),true,true,new RequestCallBack<File>() {
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				ToastUtils.getInstance(context).show(context.getString(R.string.save_success));
				ContentResolver cr = context.getContentResolver();
				ContentValues cv = new ContentValues(1);
				// The stored path comes from responseInfo.result, the file the download actually
				// produced, rather than the name chosen above.
				cv.put(MediaStore.Images.Media.DATA,responseInfo.result.getAbsolutePath());
				cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,cv);
			}

			@Override
			public void onFailure(HttpException e, String s) {
				ToastUtils.getInstance(context).show(context.getString(R.string.save_failed));
			}
		});
	}
}
