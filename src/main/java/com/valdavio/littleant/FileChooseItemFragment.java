/*
 * Lists files of one kind from device storage, lets the user tick them, and records each ticked
 * path with its size in bytes in a map shared with whoever built the fragment. The constructor
 * fixes the kind. onCreateContentView inflates a grid for images or a list for every other kind,
 * and onActivityPrepared then fills that view. Music, video and images come from MediaStore
 * queries whose rows are read in a posted Runnable. Text, APK and zip files are found by walking
 * external storage recursively in a background task. Every click handler toggles selection under a
 * cap of six entries in the shared map.
 */
package com.valdavio.littleant;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavio.littleant.adapter.FileChooseImageAdapter;
import com.valdavio.littleant.adapter.FileChooseMusicAndMovieAdapter;
import com.valdavio.littleant.adapter.FileChooseOtherAdapter;
import com.valdavio.littleant.utils.ExAsyncTask;
import com.valdavio.littleant.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class FileChooseItemFragment extends PagerItemFragment {
    /**
     * Selected files keyed by path, with the length in bytes as the value. It is the same map
     * object the caller passes in, so changes here are visible to the caller, and the six-file cap
     * counts every entry in it, wherever that entry came from.
     */
    private LinkedHashMap<String, Long> map_publish;

    /**
     * One of the TYPE_ constants below. It chooses both the layout in onCreateContentView and the
     * loader in onActivityPrepared.
     */
    private int type_file;

    public static final int TYPE_MUSIC = 0;
    public static final int TYPE_MOVIE = 1;
    public static final int TYPE_TXT = 2;
    public static final int TYPE_APK = 3;
    public static final int TYPE_ZIP = 4;
    public static final int TYPE_IMAGE = 5;

    private ViewGroup view_file;
    private ListView listview_file;
    private TextView textview_file_null;
    private GridView grid_image;
    /**
     * Filled by getFiles inside the background task and only read after that task finishes, in
     * onPostExecute.
     */
    private ArrayList<ItemData> data_files =new ArrayList<>();

    public FileChooseItemFragment(int type, LinkedHashMap<String, Long> map_publish) {
        super();
        this.type_file = type;
        this.map_publish = map_publish;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        // The second argument is handed to the music/movie adapter's getMusicOrMovieOrTxt: 1 for
        // audio, 2 for video. The text, APK and zip types share one loader, which reads type_file
        // itself in getFiles to pick the matching test.
        if(type_file == TYPE_MUSIC){
            getMusicAndMovieFile(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 1);
        }else if(type_file == TYPE_MOVIE){
            getMusicAndMovieFile(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 2);
        }else if(type_file == TYPE_IMAGE){
            getImageFile();
        }else if(type_file == TYPE_TXT){
            getTxtApkZipFile();
        }else if(type_file == TYPE_APK){
            getTxtApkZipFile();
        }else if(type_file == TYPE_ZIP){
            getTxtApkZipFile();
        }
    }

    /**
     * 获取手机内存、SD卡中全部图片文件
     */
    private void getImageFile() {

        // The adapter is set on the grid before any rows exist; the posted Runnable adds rows
        // later and calls notifyDataSetChanged to show them.
        final FileChooseImageAdapter fileChooseImageAdapter = new FileChooseImageAdapter();
        grid_image.setAdapter(fileChooseImageAdapter);

        //获取内存中全部图片，并保存到cursor中
        final Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA},
                null, null, null);

        // Only the DATA column, the file path, is requested. An empty cursor is closed at once and
        // the placeholder text replaces the grid.
        if (cursor.getCount() == 0) {
            // when the return cursor is empty
            cursor.close();
            grid_image.setVisibility(View.GONE);
            textview_file_null.setVisibility(View.VISIBLE);
        } else {
            grid_image.setVisibility(View.VISIBLE);
            textview_file_null.setVisibility(View.GONE);
            // Rows are read and the cursor is closed inside the posted Runnable, so the cursor
            // must stay open until that Runnable runs. The click listener below is attached before
            // any row is loaded.
            post(new Runnable() {
                @Override
                public void run() {
                    while (cursor.moveToNext()) {
                        //取出图片的地址
                        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));

                        fileChooseImageAdapter.add(new ItemData(path));
                    }
                    cursor.close();
                    fileChooseImageAdapter.notifyDataSetChanged();
                }
            });
            grid_image.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    ItemData itemData = fileChooseImageAdapter.getItem(position);
                    // Below six selections a click toggles the item. At six, only an already
                    // ticked item can change: with six paths in the map, clicking an unticked
                    // image shows the limit toast and changes nothing, while clicking a ticked one
                    // removes it and brings the count to five.
                    if(map_publish.size()<6){
                        //选择文件个数小于6时，切换选中状态
                        saveSelected(itemData);
                        fileChooseImageAdapter.notifyDataSetChanged();
                    }else {
                        if (!itemData.isSelected()){
                            ToastUtils.getInstance(parent.getContext()).show("文件一次最多发送6个");
                        }else {
                            // This repeats the untick half of saveSelected, because saveSelected
                            // is only reached below the cap.
                            map_publish.remove(itemData.getPath());
                            itemData.setSelected(false);
                            fileChooseImageAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    }

    /**
     * 获取手机内存、SD卡中音乐或视频文件
     */
    private void getMusicAndMovieFile(Uri uri, int type_musicOrMovie) {

        // TITLE and DATA in MediaStore.Audio.Media are inherited from MediaStore.MediaColumns, so
        // the same projection also works against the video table when TYPE_MOVIE passes the video
        // URI.
        final Cursor cursor_music = getActivity().getContentResolver().query(uri,
                new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA},
                null, null, null);

        if (cursor_music.getCount() == 0) {
            cursor_music.close();
            listview_file.setVisibility(View.GONE);
            textview_file_null.setVisibility(View.VISIBLE);
        } else {
            listview_file.setVisibility(View.VISIBLE);
            textview_file_null.setVisibility(View.GONE);
            final FileChooseMusicAndMovieAdapter fileChooseMusicAndMovieAdapter = new FileChooseMusicAndMovieAdapter();
            fileChooseMusicAndMovieAdapter.getMusicOrMovieOrTxt(type_musicOrMovie);
            listview_file.setAdapter(fileChooseMusicAndMovieAdapter);

            // Same six-item rule as the image grid, applied to the list adapter.
            listview_file.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    ItemData itemData = fileChooseMusicAndMovieAdapter.getItem(position);
                    if(map_publish.size()<6){
                        //选择文件个数小于6时，切换选中状态
                        saveSelected(itemData);
                        fileChooseMusicAndMovieAdapter.notifyDataSetChanged();

                    }else {
                        if (!itemData.isSelected()){
                            ToastUtils.getInstance(parent.getContext()).show("文件一次最多发送6个");
                        }else {
                            map_publish.remove(itemData.getPath());
                            itemData.setSelected(false);
                            fileChooseMusicAndMovieAdapter.notifyDataSetChanged();

                        }
                    }
                }
            });
            // Each row becomes an ItemData built from the file path and the title; the cursor is
            // closed only after the last row.
            post(new Runnable() {
                @Override
                public void run() {

                    while (cursor_music.moveToNext()) {
                        //取出文件的名字
                        String name = cursor_music.getString(cursor_music.getColumnIndex(MediaStore.Audio.Media.TITLE));
                        //获取文件的地址
                        String path = cursor_music.getString(cursor_music.getColumnIndex(MediaStore.Audio.Media.DATA));

                        //添加到文件列表中

                        fileChooseMusicAndMovieAdapter.add(new ItemData(path, name));

                    }
                    cursor_music.close();
                    fileChooseMusicAndMovieAdapter.notifyDataSetChanged();
                }
            });


        }
    }

    //获取txt、apk、zip文件
    private void getTxtApkZipFile() {

        // Unlike the MediaStore loaders, this method does not decide visibility. That happens
        // after the filesystem walk, in onPostExecute inside loadingFile.
        final FileChooseOtherAdapter fileChooseOtherAdapter = new FileChooseOtherAdapter();
        listview_file.setAdapter(fileChooseOtherAdapter);
        listview_file.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ItemData itemData = fileChooseOtherAdapter.getItem(position);
                if(map_publish.size()<6){
                    //选择文件个数小于6时，切换选中状态
                    saveSelected(itemData);
                    fileChooseOtherAdapter.notifyDataSetChanged();

                }else {
                    if (!itemData.isSelected()){
                        ToastUtils.getInstance(parent.getContext()).show("文件一次最多发送6个");
                    }else {
                        map_publish.remove(itemData.getPath());
                        itemData.setSelected(false);
                        fileChooseOtherAdapter.notifyDataSetChanged();

                    }
                }
            }
        });
        loadingFile(fileChooseOtherAdapter);
    }

    private void loadingFile(final FileChooseOtherAdapter fileChooseOtherAdapter) {
        // onPreExecute and onPostExecute wrap the walk in showLoading and dismissLoading. Only
        // doInBackground touches the filesystem, and it only appends to data_files.
        new ExAsyncTask<Void>() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
                showLoading();
            }

            @Override
            public Void doInBackground() {
                // The walk covers the whole external storage root, so its run time grows with the
                // number of files on the device.
                getFiles(new File(Environment.getExternalStorageDirectory().getPath()));
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                dismissLoading();
                // All matches are added in one addAll call once the walk is complete. With no
                // match, the list stays hidden and the empty text shows.
                if (data_files.size() > 0) {
                    fileChooseOtherAdapter.addAll(data_files);
                    listview_file.setVisibility(View.VISIBLE);
                    textview_file_null.setVisibility(View.GONE);
                } else {
                    listview_file.setVisibility(View.GONE);
                    textview_file_null.setVisibility(View.VISIBLE);
                }
            }
        }.execute();
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        // This check must agree with onActivityPrepared. The image type uses only grid_image and
        // every other type uses only listview_file, so the unused field stays null.
        if(type_file==TYPE_IMAGE){
            view_file = (ViewGroup) inflater.inflate(R.layout.file_choose_gridview,container,false);
            grid_image = (GridView) view_file.findViewById(R.id.grid);
        }else {
            view_file = (ViewGroup) inflater.inflate(R.layout.file_choose_other,container,false);
            listview_file = (ListView) view_file.findViewById(R.id.listview_file_choose);
        }
        // Both layouts are expected to contain a TextView with the same empty-state id.
        textview_file_null = (TextView) view_file.findViewById(R.id.textview_file_null);
        return view_file;
    }

    /**
     * Toggles one item and keeps the map in step with its selected flag: ticking stores the path
     * with its File.length(), and unticking removes the path. Callers check the six-item cap
     * first.
     */
    private void saveSelected(ItemData itemData) {
        if (!itemData.isSelected()) {
            itemData.setSelected(true);
            // File.length() returns 0 for a path that is missing or unreadable, so such a file is
            // recorded with size 0.
            map_publish.put(itemData.getPath(), new File(itemData.getPath()).length());
            Log.d("xgw2",map_publish.size()+"--------size");
        } else {
            itemData.setSelected(false);
            map_publish.remove(itemData.getPath());
            Log.d("xgw2",map_publish.size()+"--------size");
        }
    }

    //文件遍历、过滤
    public void getFiles(File filePath) {
        // Depth-first walk in which each subdirectory is fully visited before the remaining
        // entries of this one. listFiles returns null when the path is not a readable directory,
        // and that ends the branch without an error.
        File[] files = filePath.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    getFiles(files[i]);
                } else {
                    // Only the three file types are matched. For the music, movie or image type
                    // nothing is added.
                    if(type_file==TYPE_APK){
                        if( FileChooseFragment.isApk(files[i])){
                            this.data_files.add(new ItemData(files[i].getPath(), files[i].getName()));
                        }
                    }else if(type_file==TYPE_TXT){
                        if (FileChooseFragment.isTxt(files[i])) {
                            this.data_files.add(new ItemData(files[i].getPath(), files[i].getName()));
                        }
                    }else if(type_file==TYPE_ZIP){
                        if( FileChooseFragment.isZip(files[i])){
                            this.data_files.add(new ItemData(files[i].getPath(), files[i].getName()));
                        }
                    }
                }
            }
        }
    }


}
