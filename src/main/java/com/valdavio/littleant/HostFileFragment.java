/*
 * Lets the user browse external storage as a list and pick files, recording each chosen file's
 * path and size in the shared map_publish passed to the constructor. Opening a folder replaces the
 * list with that folder's filtered contents and pushes the new listing onto clickedtemp, and
 * back() pops it to return one level up. HiddenFileFilter decides which entries appear, while
 * chooseNum decides whether a click replaces the selection or toggles it within a cap.
 * onActivityPrepared must run first, since it creates the adapter that back() and the click
 * listener use.
 */
package com.valdavio.littleant;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.utils.ToastUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class HostFileFragment extends PagerItemFragment {

	private MyAdapter myAdapter;
	/**
	 * Stack of listings, one per folder level opened; index 0 is the storage root, the last entry
	 * is what the adapter currently shows.
	 */
	private ArrayList<ArrayList<MyItemData>> clickedtemp = new ArrayList<ArrayList<MyItemData>>();
	private ListView listView;
	private TextView textview_file_null;

	private LinkedHashMap<String, Long> map_publish;
	private String fileFilter;
	private int chooseNum;

	public HostFileFragment(LinkedHashMap<String, Long> map_publish,String fileFilter,int chooseNum) {
		this.map_publish =map_publish;
		this.fileFilter = fileFilter;
		this.chooseNum = chooseNum;
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		View inflate = View.inflate(getActivity(),R.layout.file_choose_other,null);
		listView = (ListView) inflate.findViewById(R.id.listview_file_choose);
		textview_file_null = (TextView) inflate.findViewById(R.id.textview_file_null);
		listView.setOnItemClickListener(new MyItemClickListener());
		listView.setBackgroundColor(Color.WHITE);
		return inflate;
	}
	@Override
	protected boolean hasActionBar() {
		return true;
	}
	@Override
	protected void onActivityPrepared(Bundle savedInstanceState) {

		myAdapter = new MyAdapter();
		listView.setAdapter(myAdapter);
		initHostFile();
	}
	
	/**
	 * Returns true when it moved up a level and false at the root, so the caller can handle back
	 * itself. Example: root, A and B give size 3; the adapter is refilled with A's listing and B's
	 * entry is popped, leaving size 2.
	 */
	public boolean back(){
		int size = clickedtemp.size();
		Log.d("kk", "size:" + size);
		if(size > 1){
			myAdapter.clear();
			ArrayList<MyItemData> files = clickedtemp.get(size - 2);
			clickedtemp.remove(size - 1);
			myAdapter.addAll(files);
			textview_file_null.setVisibility(View.GONE);
			return true;
		}
		return false;
	}
	
	
	private void initHostFile() {

		File rootFile = Environment.getExternalStorageDirectory();
		// toArray is called twice below, so the adapter and the stack's root entry get separate
		// list objects built from the same files.
		File[] files = rootFile.listFiles(new HiddenFileFilter());
		myAdapter.addAll(toArray(files));
		clickedtemp.add(toArray(files));
	}

	/**
	 * Called after every file click; does nothing here and can be overridden to react to selection
	 * changes.
	 */
	public void onFileClick() {
	};
	
	public void notifyAdapter() {
		// The adapter only exists once onActivityPrepared has run, so calls made earlier are
		// ignored.
		if(myAdapter != null){
			myAdapter.notifyDataSetChanged();	
		}
	};
	
	private class MyAdapter extends EXBaseAdapter<MyItemData> {
		private class ViewHolder {
			private TextView title;
			private CheckBox ck;
			private ImageView image;
			private ImageView im_type;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.file_music_choose, parent, false);
				holder = new ViewHolder();
				holder.title = (TextView) convertView
						.findViewById(R.id.tv_file_musicName);
				holder.ck = (CheckBox) convertView.findViewById(R.id.checkbox);
				holder.image = (ImageView) convertView
						.findViewById(R.id.file_music_select);
				holder.im_type = (ImageView) convertView.findViewById(R.id.image_type);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Visibility and icon are reset on every bind because recycled rows keep the previous
			// item's state.
			holder.image.setVisibility(View.GONE);
			MyItemData item = getItem(position);
			File file = item.getFile();
			holder.title.setText(file.getName());
			// The tick comes from map_publish keyed by path, so it reflects selections made on any
			// folder level.
			holder.ck.setChecked(map_publish.containsKey(file.getPath()));
			if(file.isDirectory()){
				holder.ck.setVisibility(View.GONE);
				holder.im_type.setImageResource(R.drawable.icon_cloud_folder);
			}else{
				holder.ck.setVisibility(View.VISIBLE);
				// The first matching test wins, in the order music, movie, apk, pdf, ppt, wps;
				// anything else gets the generic icon.
				if(AntCloudFileFragment.isMusic(item.getName())){
					holder.im_type.setImageResource(R.drawable.icon_mp3_cloud_file);
				}else if(AntCloudFileFragment.isMovie(item.getName())){
					holder.im_type.setImageResource(R.drawable.icon_movie_cloud_file);
				}else if(AntCloudFileFragment.isApk(item.getName())){
					holder.im_type.setImageResource(R.drawable.icon_apk_cloud_file);
				}else if(AntCloudFileFragment.isPdf(item.getName())){
					holder.im_type.setImageResource(R.drawable.icon_pdf_cloud_file);
				}else if(AntCloudFileFragment.isPPt(item.getName())){
					holder.im_type.setImageResource(R.drawable.icon_ppt_cloud_file);
				}else if(AntCloudFileFragment.isWps(item.getName())){
					holder.im_type.setImageResource(R.drawable.icon_wps_cloud_file);
				}else{
					holder.im_type.setImageResource(R.drawable.icon_other_cloud_file);
				}
			}
			return convertView;
		}
	}

	private class MyItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			MyItemData myItemData = myAdapter.getItem(position);
			File file = myItemData.getFile();
			if(file.isDirectory()){
				myAdapter.clear();
				File[] list = file.listFiles(new HiddenFileFilter());
				ArrayList<MyItemData> files = toArray(list);
				myAdapter.addAll(files);
				clickedtemp.add(files);
				// The empty-folder hint is shown when the filter accepted no entries or the folder
				// could not be listed.
				if(myAdapter.getDatas().size() > 0){
					textview_file_null.setVisibility(View.GONE);
				}else{
					textview_file_null.setVisibility(View.VISIBLE);
				}
			}else {
				// With chooseNum 1 each click replaces the whole selection, so clicking a file
				// that is already chosen keeps it chosen.
				if (chooseNum == 1) {
					map_publish.clear();
					map_publish.put(file.getPath(),file.length());
					Log.d("xgw2", map_publish.size()+"--------size");
				} else {
					if (map_publish.containsKey(file.getPath())) {
						map_publish.remove(file.getPath());
					} else {
						// Once the map holds chooseNum entries, new files are refused and the map is
						// left unchanged.
						if (map_publish.size() >= chooseNum) {
							ToastUtils.getInstance(parent.getContext()).show("文件一次最多发送"+ chooseNum + "个");
							
						} else {
							map_publish.put(file.getPath(),file.length());
						}
					}
				}
				// Redraws rows so the checkboxes follow the map after any change.
				myAdapter.notifyDataSetChanged();
				onFileClick();
			}
		}
	}

	/**
	 * Wraps one File for the adapter; name and path come from the file, falling back to ItemData's
	 * values when it is null.
	 */
	private class MyItemData extends ItemData {
		private File file;

		public MyItemData(File file) {
			this.file = file;
		}

		public void setFile(File file) {
			this.file = file;
		}

		public File getFile() {
			return file;
		}

		@Override
		public String getName() {
			return file != null ? file.getName() : super.getName();
		}

		@Override
		public String getPath() {
			return file != null ? file.getPath() : super.getPath();
		}
	}

	/**
	 * Hidden entries are always rejected and visible folders always accepted. For files, an empty
	 * or null fileFilter accepts any name; otherwise it is a comma-separated list of suffixes
	 * matched case-sensitively with endsWith, e.g. ".mp3,.mp4" accepts "a.mp4" but not "a.txt" or
	 * "a.MP4".
	 */
	public class HiddenFileFilter implements FileFilter {

		@Override
		public boolean accept(File pathname) {
			boolean flag = true;
			if (!pathname.isDirectory()) {
				boolean extFlag = false;
				if(fileFilter == null || "".equals(fileFilter)){
					if (pathname.isHidden()) {
						flag = false;
					}
				}else{
					if(fileFilter.contains(",")){
						String[] types = fileFilter.split(",");
						for (int i = 0; i < types.length; i++) {
							extFlag = pathname.getName().endsWith(types[i]);
							if(extFlag){
								break;
							}
						}
					}else{
						extFlag = pathname.getName().endsWith(fileFilter);
					}
					flag = !pathname.isHidden() && extFlag;
				}
			} else if (pathname.isHidden()) {
				flag = false;
			}
			return flag;
		}
	}

	private ArrayList<MyItemData> toArray(File[] files) {
		ArrayList<MyItemData> data = new ArrayList<MyItemData>();
		// listFiles returns null for directories that cannot be read
		if (files == null) {
			return data;
		}
		int size = files.length;
		for (int i = 0; i < size; i++) {
			data.add(new MyItemData(files[i]));
		}
		return data;
	}

}
