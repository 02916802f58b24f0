/*
 * Walks a directory tree from a given start path and lists the files that pass a suffix filter.
 * The user picks files into a map of path to size in bytes that is shared with the caller. Loading
 * runs in a background task that fills data_files and hands them to the adapter once finished. A
 * click either replaces the selection, when chooseNum is 1, or toggles the item under a cap of
 * chooseNum, and then calls the onFileClick hook. notifyAdapter lets outside code redraw the list
 * after it changes selection state.
 */
package com.valdavio.littleant;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavio.littleant.adapter.FileChooseOtherAdapter;
import com.valdavio.littleant.utils.ExAsyncTask;
import com.valdavio.littleant.utils.ToastUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class FileFindForTagFragment extends PagerItemFragment {
    // type为"weixin"时只遍历Download、WeiXin子目录，其他类型遍历全部子目录
    //最多可选文件个数
    private int chooseNum;
    //文件过滤器
    private String fileFilter;
    //初始路径
    private String filePath;
    /**
     * Selected paths mapped to their File.length(). It is the caller's map, so the cap also counts
     * entries that the caller or other pages put there.
     */
    private LinkedHashMap<String, Long> map_publish;

    /**
     * Compared with TYPE_WEIXIN in getFiles. Any other value gets the full walk.
     */
    private String type;

    public static final String TYPE_LITTLEANT = "littleAnt";
    public static final String TYPE_QQ = "qq";
    public static final String TYPE_WEIXIN = "weixin";

    private ViewGroup view_file;
    private ListView listview_file;
    private TextView textview_file_null;
    private GridView grid_image;
    private ArrayList<ItemData> data_files = new ArrayList<>();
    private FileChooseOtherAdapter fileChooseOtherAdapter;

    public FileFindForTagFragment(String type, LinkedHashMap<String, Long> map_publish, String filePath, String fileFilter, int chooseNum) {
        super();
        this.map_publish = map_publish;
        this.filePath = filePath;
        this.type = type;
        this.fileFilter = fileFilter;
        this.chooseNum = chooseNum;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        getTxtApkZipFile();

    }


    //获取文件列表
    private void getTxtApkZipFile() {

        fileChooseOtherAdapter = new FileChooseOtherAdapter();
        listview_file.setAdapter(fileChooseOtherAdapter);
        listview_file.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ItemData itemData = fileChooseOtherAdapter.getItem(position);
                // Single-choice mode: every loaded item is unticked and the whole map is emptied
                // before the clicked item is ticked, so a click always leaves exactly one entry.
                // Clicking the item that is already ticked keeps it ticked.
                if (chooseNum == 1) {
                    for (int i = 0; i < fileChooseOtherAdapter.getData().size(); i++) {
                        fileChooseOtherAdapter.getData().get(i).setSelected(false);
                    }
                    map_publish.clear();
                    itemData.setSelected(true);
                    map_publish.put(itemData.getPath(), new File(itemData.getPath()).length());
                    Log.d("xgw2", map_publish.size() + "--------size");
                    fileChooseOtherAdapter.notifyDataSetChanged();
                } else {
                    // Multi-choice mode. With chooseNum 3 and three entries in the map, an
                    // unticked item shows the limit toast and returns before onFileClick, while a
                    // ticked one is removed.
                    if (map_publish.size() < chooseNum) {
                        //选择文件个数小于chooseNum时，切换选中状态
                        saveSelected(itemData);
                        fileChooseOtherAdapter.notifyDataSetChanged();

                    } else {
                        if (!itemData.isSelected()) {
                            ToastUtils.getInstance(parent.getContext()).show("文件一次最多发送" + chooseNum + "个");
                            return;
                        } else {
                            map_publish.remove(itemData.getPath());
                            itemData.setSelected(false);
                            fileChooseOtherAdapter.notifyDataSetChanged();
                        }
                    }
                }
                // Runs after every click except the rejected one above.
                onFileClick();
            }
        });
        loadingFile(fileChooseOtherAdapter);
    }

    /**
     * Empty in this class and called after each accepted click; a subclass can override it to
     * react to selection changes.
     */
    public void onFileClick() {

    }

    /**
     * The adapter is null until onActivityPrepared has run getTxtApkZipFile, so an earlier call
     * does nothing.
     */
    public void notifyAdapter() {
        if (this.fileChooseOtherAdapter != null) {
            this.fileChooseOtherAdapter.notifyDataSetChanged();
        }
    }

    private void loadingFile(final FileChooseOtherAdapter fileChooseOtherAdapter) {
        new ExAsyncTask<Void>() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
                showLoading();
            }

            @Override
            public Void doInBackground() {
                // The walk starts from the filePath given to the constructor. data_files is only
                // read after this returns, in onPostExecute.
                getFiles(new File(filePath));
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                dismissLoading();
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
        view_file = (ViewGroup) inflater.inflate(R.layout.file_choose_other, container, false);

        listview_file = (ListView) view_file.findViewById(R.id.listview_file_choose);
        textview_file_null = (TextView) view_file.findViewById(R.id.textview_file_null);
        return view_file;
    }

    /**
     * Toggles the item and keeps the map in step with its flag: ticking stores the path with its
     * File.length(), and unticking removes it. The caller checks the chooseNum cap first.
     */
    private void saveSelected(ItemData itemData) {
        if (!itemData.isSelected()) {
            itemData.setSelected(true);
            map_publish.put(itemData.getPath(), new File(itemData.getPath()).length());
            Log.d("xgw2", map_publish.size() + "--------size");
        } else {
            itemData.setSelected(false);
            map_publish.remove(itemData.getPath());
            Log.d("xgw2", map_publish.size() + "--------size");
        }
    }

    //文件遍历、过滤
    public void getFiles(File filePath) {

        // The filter drops hidden entries and, when fileFilter is set, any file without a listed
        // ending. Files that pass must also satisfy FileChooseFragment.isCanAddFile before they
        // are added.
        File[] files = filePath.listFiles(new HiddenFileFilter());
        if (files != null) {
            for (int i = 0; i < files.length; i++) {

                if (files[i].isDirectory()) {
                    // Names must match exactly, and the check applies at every depth. For example,
                    // start/WeiXin/Download is walked, but start/Other/WeiXin is never reached
                    // because Other is skipped.
                    if (type.equals(TYPE_WEIXIN)) {
                        if (files[i].getName().equals("Download") || files[i].getName().equals("WeiXin")) {
                            getFiles(files[i]);
                        }
                    } else {
                        getFiles(files[i]);
                    }

                } else {
                    if (FileChooseFragment.isCanAddFile(files[i])) {
                        this.data_files.add(new ItemData(files[i].getPath(), files[i].getName()));
                    }

                }
            }
        }
    }


    //文件类型过滤依赖类
    public class HiddenFileFilter implements FileFilter {

        @Override
        public boolean accept(File pathname) {

            // Directories are judged only by visibility, so getFiles can descend into them
            // whatever the suffix filter says.
            boolean result = false;
            if (pathname.isDirectory()) {
                return pathname.isHidden() == false;
            }
            //默认不能是隐藏
            if (fileFilter != null && !"".equals(fileFilter)) {
                // fileFilter is a comma list of name endings, checked in order and stopping at the
                // first match. With ".pdf,.doc" and a file named "a.doc", ".pdf" fails and ".doc"
                // matches. A value without a comma is treated as one ending.
                if (fileFilter.contains(",")) {
                    String[] fileType = fileFilter.split(",");
                    for (int i = 0; i < fileType.length; i++) {
                        result = pathname.getName().endsWith(fileType[i]);
                        if (result) {
                            break;
                        }

                    }

                } else {
                    result = pathname.getName().endsWith(fileFilter);
                }
                result = pathname.isHidden() == false && result;
            } else {
                // With no filter, any file that is not hidden passes.
                result = pathname.isHidden() == false;
            }

            return result;
        }

    }
}
