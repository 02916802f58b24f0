package com.valdavio.littleant;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.valdavio.littleant.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The file picker shown by FileChooseActivity. Every page records its picks in one shared map of
 * path to size; the right text of the action bar returns the picked paths to the caller.
 *
 * Intent extras: key_publish is the size limit of one pick in MB (default 50), chooseFileName the
 * label of the button (default "确定"), isHasPhoto whether the image page is offered (default
 * true), chooseNum the most files the folder pages accept (default 6) and file_filter a
 * comma-separated list of name suffixes. With a filter or a chooseNum only the folder pages are
 * shown, since the category pages know neither.
 */
public class FileChooseFragment extends PagerFragment implements View.OnClickListener {

	private static final int DEFAULT_CHOOSE_NUM = 6;

	/**
	 * Path to size in bytes, in the order of picking.
	 */
	private LinkedHashMap<String, Long> map_publish = new LinkedHashMap<>();
	private int keyPublish;
	private String chooseFileName;
	private boolean isHasPhoto;
	private int chooseNum;
	private String fileFilter;

	@Override
	public void onPagerPrepared(Bundle savedInstanceState) {
		Intent intent = getActivity().getIntent();
		keyPublish = intent.getIntExtra("key_publish", 50);
		chooseFileName = intent.getStringExtra("chooseFileName");
		if (chooseFileName == null || "".equals(chooseFileName)) {
			chooseFileName = "确定";
		}
		isHasPhoto = intent.getBooleanExtra("isHasPhoto", true);
		chooseNum = intent.getIntExtra("chooseNum", DEFAULT_CHOOSE_NUM);
		fileFilter = intent.getStringExtra("file_filter");
		boolean limited = (fileFilter != null && !"".equals(fileFilter)) || chooseNum != DEFAULT_CHOOSE_NUM;

		setRightText(chooseFileName);
		getRightText().setOnClickListener(this);

		if (!limited) {
			if (isHasPhoto) {
				addItemPage(FileChooseItemFragment.TYPE_IMAGE, "图片");
			}
			addItemPage(FileChooseItemFragment.TYPE_MUSIC, "音乐");
			addItemPage(FileChooseItemFragment.TYPE_MOVIE, "视频");
			addItemPage(FileChooseItemFragment.TYPE_TXT, "文档");
			addItemPage(FileChooseItemFragment.TYPE_ZIP, "压缩包");
			addItemPage(FileChooseItemFragment.TYPE_APK, "安装包");
		} else {
			// A filtered pick searches the whole card as well as the known folders.
			addTagPage(FileFindForTagFragment.TYPE_LITTLEANT, Environment.getExternalStorageDirectory().getPath(), "全部");
		}
		addTagPage(FileFindForTagFragment.TYPE_LITTLEANT, App.getSaveFolder().getPath(), "下载");
		addTagPage(FileFindForTagFragment.TYPE_QQ, Environment.getExternalStorageDirectory().getPath() + "/tencent/QQfile_recv", "QQ");
		addTagPage(FileFindForTagFragment.TYPE_WEIXIN, Environment.getExternalStorageDirectory().getPath() + "/tencent/MicroMsg", "微信");
	}

	private void addItemPage(int type, final String title) {
		addFragment(new FileChooseItemFragment(type, map_publish) {
			@Override
			public String getTitle(Context context) {
				return title;
			}
		});
	}

	private void addTagPage(String type, String path, final String title) {
		addFragment(new FileFindForTagFragment(type, map_publish, path, fileFilter, chooseNum) {
			@Override
			public String getTitle(Context context) {
				return title;
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == getRightText()) {
			if (map_publish.size() == 0) {
				ToastUtils.getInstance(getActivity()).show("请选择文件");
				return;
			}
			long total = 0;
			for (Long length : map_publish.values()) {
				total += length;
			}
			// key_publish is in MB, so 50 allows up to 52428800 bytes in one pick.
			if (total > keyPublish * 1024L * 1024L) {
				ToastUtils.getInstance(getActivity()).show("文件总大小不能超过" + keyPublish + "M");
				return;
			}
			Intent intent = new Intent();
			intent.putExtra("file", new ArrayList<String>(map_publish.keySet()));
			getActivity().setResult(FileChooseActivity.RESULT_FILE, intent);
			getActivity().finish();
		}
	}

	@Override
	protected boolean hasActionBar() {
		return true;
	}

	@Override
	public String getTitle(Context context) {
		return "选择文件";
	}

	public static boolean isApk(File file) {
		return AntCloudFileFragment.isApk(file.getName());
	}

	public static boolean isTxt(File file) {
		String name = file.getName().toLowerCase();
		return name.endsWith(".txt");
	}

	public static boolean isZip(File file) {
		String name = file.getName().toLowerCase();
		return name.endsWith(".zip") || name.endsWith(".rar") || name.endsWith(".7z");
	}

	public static boolean isImage(File file) {
		return App.isImageType(file.getName());
	}

	public static boolean isMusic(File file) {
		return AntCloudFileFragment.isMusic(file.getName());
	}

	public static boolean isMovie(File file) {
		return AntCloudFileFragment.isMovie(file.getName());
	}

	public static boolean isPDF(File file) {
		return AntCloudFileFragment.isPdf(file.getName());
	}

	public static boolean isPPT(File file) {
		return AntCloudFileFragment.isPPt(file.getName());
	}

	/**
	 * Only readable, non-empty regular files can be sent or uploaded.
	 */
	public static boolean isCanAddFile(File file) {
		return file.isFile() && file.canRead() && file.length() > 0;
	}
}
