/*
 * Edits an existing exam paper. It fills a grid with the paper's page images and a vertical list
 * of numbered sections from the ExmPaper passed in. The teacher can upload more images and can
 * add, delete or clear sections, and the result is saved back as JSON. Photos picked in
 * PhotoSelectorActivity come back through onActivityResult and are compressed and posted in
 * savePictureToHandout. The returned server paths are appended either to the paper grid or to the
 * adapter of the section that last asked for images, which is held in itemAdapter. Section titles
 * carry numerals 一 to 十 and question marks run on across all sections; both are recomputed
 * whenever a section is deleted.
 */
package com.valdavio.littleant;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.ExmPaper;
import com.valdavio.littleant.modle.ExmPaperAttachment;
import com.valdavio.littleant.modle.ExmQuestionType;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.ExAsyncTask;
import com.valdavio.littleant.utils.ExDialogUtils;
import com.valdavio.littleant.utils.ImageUtils;
import com.valdavio.littleant.utils.TextWatcherUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.EXChooseView;
import com.valdavio.littleant.widget.ZuJuanItemLayout;
import com.valdavio.littleant.widget.ZuJuanItemLinearLayout;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class TeacherZuJuanItemFragment extends BaseFragment implements
        View.OnClickListener {

    /**
     * Paper name; it must be non-empty before saving.
     */
    private EditText editShiJuanName;

    /**
     * Question count for a new section; an empty value or zero is rejected when adding.
     */
    private EditText subjectNum;

    /**
     * Score for a new section. It is parsed as a double only to reject zero and is passed to the
     * section view as text.
     */
    private EditText subjectFenshu;
    /**
     * Heading for a new section; combined with the type label, it becomes the section's name
     * without a numeral prefix.
     */
    private EditText subjectTitle;

    /**
     * Opens the photo selector without the isShiJuan extra; its results go to the paper grid.
     */
    private LinearLayout shangchuan;
    /**
     * Every child is cast to ZuJuanItemLinearLayout wherever it is read, so only section views may
     * be added here.
     */
    private LinearLayout subjectLayout;// 显示题目的布局
    private GridView gridView;
    /**
     * Set by the section that most recently asked for images, and replaced by any later request;
     * uploads with isSubject true are appended here.
     */
    private EXBaseAdapter<String> itemAdapter;// 子项图片适配器
    /**
     * Holds the paper image paths; its list becomes the saved attachments, in grid order.
     */
    private ShiJuanItemAdapter shiJuanItemAdapter;// 试卷图片适配器
    private TextView addSubject;
    private TextView deleteAll;
    /**
     * Single-choice picker filled with the four type labels in onActivityPrepared; its answer
     * picks the type and the title suffix of a new section.
     */
    private EXChooseView chooseView;
    private ScrollView mScrollView;
    /**
     * Paper being edited; its attachments, title and question types prefill the screen, and its id
     * is kept on save.
     */
    private ExmPaper mExmPaper;

    /**
     * Keeps the paper that onActivityPrepared reads to prefill the views.
     */
    public TeacherZuJuanItemFragment(ExmPaper exmPaper) {
        this.mExmPaper = exmPaper;
    }

    /**
     * Inflates the layout, binds the views and routes the clicks of the upload, add and delete-all
     * views to onClick. The score and count fields each get a TextWatcherUtils watcher built with
     * the value 2.
     */
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {

        View rootView = inflater.inflate(R.layout.teacher_buzhi_shijuan,
                container, false);
        editShiJuanName = (EditText) rootView
                .findViewById(R.id.editShiJuanName);
        subjectNum = (EditText) rootView.findViewById(R.id.subjectNum);
        subjectFenshu = (EditText) rootView.findViewById(R.id.subjectFenshu);
        subjectTitle = (EditText) rootView.findViewById(R.id.subjectTitle);
        shangchuan = (LinearLayout) rootView.findViewById(R.id.shangchuan);
        subjectLayout = (LinearLayout) rootView
                .findViewById(R.id.subjectLayout);
        gridView = (GridView) rootView.findViewById(R.id.gridView);
        addSubject = (TextView) rootView.findViewById(R.id.addSubject);
        deleteAll = (TextView) rootView.findViewById(R.id.deleteAll);
        chooseView = (EXChooseView) rootView.findViewById(R.id.chooseView);
        mScrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        subjectFenshu.addTextChangedListener(TextWatcherUtils.newInstance(
                2, subjectFenshu));
        subjectNum.addTextChangedListener(TextWatcherUtils.newInstance(
                2, subjectNum));
        shangchuan.setOnClickListener(this);
        addSubject.setOnClickListener(this);
        deleteAll.setOnClickListener(this);
        return rootView;
    }

    /**
     * Turns the action bar's right text into the save button and loads the paper's image paths and
     * title. It then rebuilds one section view per stored question type and fills the type picker.
     * Prefilled sections get the same image and delete listeners as sections added later in
     * onClick.
     */
    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        setRightText(getString(R.string.save));
        getRightText().setOnClickListener(this);
        shiJuanItemAdapter = new ShiJuanItemAdapter();
        gridView.setAdapter(shiJuanItemAdapter);
        //对试卷进行初始化
        if (mExmPaper.getAttachments() != null && mExmPaper.getAttachments().size() != 0) {
            for (int i = 0; i < mExmPaper.getAttachments().size(); i++) {
                shiJuanItemAdapter.add(mExmPaper.getAttachments().get(i).getPath());
            }

        }
        editShiJuanName.setText(mExmPaper.getTitle());

        shiJuanItemAdapter.notifyDataSetChanged();


        // Tapping a cell covers this screen with a photo view that gets the full path list
        // together with the tapped path.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                final String item = shiJuanItemAdapter.getItem(position);

                coverFragment(new NotesPhotoFragment(shiJuanItemAdapter.getDatas(), item));
            }
        });

        // Sections are added in stored order, so the on-screen order and buildExmPaper's order
        // match the loaded paper.
        for (int i = 0; i < mExmPaper.getQuestionTypes().size(); i++) {

            final ZuJuanItemLinearLayout zuJuanItemLinearLayout = new ZuJuanItemLinearLayout(getActivity(), mExmPaper.getQuestionTypes().get(i), subjectLayout);
            zuJuanItemLinearLayout.setOnSelectImageListener(new ZuJuanItemLinearLayout.OnSelectImageListener() {
                @Override
                public void onSelectImage(EXBaseAdapter<String> mAdapter) {
                    // Remembers which section asked, so results that come back with resultCode 10
                    // are added to this section's images.
                    itemAdapter = mAdapter;
                    Intent intent = new Intent(getActivity(),
                            PhotoSelectorActivity.class);
                    intent.putExtra("key_max", 6);
                    intent.putExtra("isShiJuan", true);
                    startActivityForResult(intent, 0);
                }
            });
            zuJuanItemLinearLayout.setOnDeleteItemListener(new ZuJuanItemLinearLayout.OnDeleteItemListener() {
                @Override
                public void onDeleteItem() {
                    subjectLayout.removeView(zuJuanItemLinearLayout);

                    // num runs on across sections. For example, sections of 3 and 2 questions get
                    // marks 1 to 3 and 4 to 5 after renumbering.
                    int num = 0;

                    for (int i = 0; i < subjectLayout.getChildCount(); i++) {

                        ZuJuanItemLinearLayout childAt = (ZuJuanItemLinearLayout) subjectLayout
                                .getChildAt(i);

                        // Drops a leading numeral and "." from the stored name, if present,
                        // before renumbering, and s + "." is put in their place. A stored title
                        // without that prefix is used whole.
                        String name = childAt.getName();
                        // Example: a stored name "三.X" becomes "X", and if it is now the second
                        // section it is shown as "二.X". Only a single numeral from 一 to 十 followed
                        // by a dot counts as a prefix.
                        String substring = name.length() >= 2 && name.charAt(1) == '.'
                                && "一二三四五六七八九十".indexOf(name.charAt(0)) >= 0
                                ? name.substring(2) : name;

                        int subjectCount = childAt.getSubjectCount();

                        // Index 0 gives 一; an index above 9 gives an empty string, leaving just
                        // "." before the name.
                        String s = intToText(i);

                        childAt.notifyNum(s + "." + substring);

                        // Question views sit in order inside the section's subject layout, and
                        // each gets the next running number.
                        for (int j = 0; j < subjectCount; j++) {
                            num++;
                            ZuJuanItemLayout childAt1 = (ZuJuanItemLayout) childAt
                                    .getSubjectLayout().getChildAt(j);
                            childAt1.setSubjectMarkText(num + ".");
                        }

                    }
                }
            });
            subjectLayout.addView(zuJuanItemLinearLayout);
        }
        // These labels are the strings onClick compares to pick an ExmQuestionType constant and to
        // build the "(…题)" suffix.
        ArrayList<String> strings = new ArrayList<>();
        strings.add("简答");
        strings.add("选择");
        strings.add("判断");
        strings.add("填空");
        chooseView.addSingleChoosen(strings);
    }

    /**
     * RESULT_OK sends the photos to the paper grid, and resultCode 10 sends them to itemAdapter.
     * Both launches use request code 0, so only the result code tells them apart. Any other result
     * code, such as a cancel, is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            ArrayList<PhotoModel> photos = (ArrayList<PhotoModel>) data
                    .getSerializableExtra("photos");

            if (photos != null && photos.size() > 0)
                savePictureToHandout(photos, false);

        } else if (resultCode == 10) {
            ArrayList<PhotoModel> photos = (ArrayList<PhotoModel>) data
                    .getSerializableExtra("photos");

            if (photos != null && photos.size() > 0)
                savePictureToHandout(photos, true);
        }
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.simulated_test_paper);
    }

    /**
     * Compresses the chosen photos off the main thread and uploads them in one multipart POST. The
     * comma-separated paths that the server returns are appended to the grid when isSubject is
     * false, or to itemAdapter when it is true. The loading dialog shown in onPreExecute is
     * dismissed on failure or when paths arrive.
     */
    private void savePictureToHandout(final List<PhotoModel> photos, final boolean isSubject) {
        if (photos == null || photos.size() == 0)
            return;
        new ExAsyncTask<RequestParams>() {
            @Override
            public void onPreExecute() {
                showLoadingDialog();
            }

            @Override
            public RequestParams doInBackground() {
                // Each photo i adds two parts: "file" + i with the image stream, and
                // "fileFileName" + i with a fixed name. The first photo, for example, gives file0
                // and fileFileName0.
                OrderRequestParams params = new OrderRequestParams();

                for (int i = 0; i < photos.size(); i++) {
                    String selectPath = photos.get(i).getOriginalPath();
                    InputStream in = null;
                    // From ICE_CREAM_SANDWICH up, images are decoded with bounds 1800 by 1800 and
                    // encoded as WEBP with the argument 10. Older devices use bounds 600 by 600,
                    // the default bitmap2InputStream encoding and a .jpg name.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        Bitmap bitmap = ImageUtils.parseBitmap(selectPath, 1800, 1800);
                        in = ImageUtils.bitmap2InputStream(bitmap, Bitmap.CompressFormat.WEBP, 10);
                        try {
                            // The stream's available() value is sent as the part length; if it
                            // throws, that file part is skipped but its fileFileName part is still
                            // added.
                            params.addBodyParameter("file" + i, in,
                                    in.available(), "123.webp");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        params.addBodyParameter("fileFileName" + i, "123.webp");
                    } else {
                        Bitmap bitmap = ImageUtils.parseBitmap(selectPath, 600, 600);
                        in = ImageUtils.bitmap2InputStream(bitmap);
                        try {
                            params.addBodyParameter("file" + i, in,
                                    in.available(), "123.jpg");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        params.addBodyParameter("fileFileName" + i, "123.jpg");

                    }
                }
                return params;
            }

            @Override
            public void onPostExecute(RequestParams params) {
                HttpUtils http = new HttpUtils();
                http.send(HttpRequest.HttpMethod.POST,
                        App.UPLOAD_URL_NEW,
                        params, new RequestCallBack<String>() {
                            @Override
                            public void onFailure(HttpException erro, String message) {
                                dismissLoadingDialog();
                                ToastUtils.getInstance(getActivity()).show(message);
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> res) {
                                // The body is split on commas into one path per entry, so "p1,p2"
                                // appends two paths in that order.
                                String[] pathArray = res.result.split(",");
                                if (pathArray != null && pathArray.length > 0) {
                                    // Splitting a non-null string always gives at least one
                                    // element, so this branch runs and the dialog is dismissed.
                                    dismissLoadingDialog();
                                    for (int i = 0; i < pathArray.length; i++) {
                                        if (!isSubject) {
                                            shiJuanItemAdapter.add(pathArray[i]);
                                        } else {
                                            itemAdapter.add(pathArray[i]);
                                        }

                                    }

                                }


                            }
                        });
            }
        }.execute();


    }

    /**
     * Dispatches clicks from four views: the upload button, add-section, the action bar's save
     * text and delete-all.
     */
    @Override
    public void onClick(View v) {
        if (v == shangchuan) {
            Intent intent = new Intent(getActivity(),
                    PhotoSelectorActivity.class);
            intent.putExtra("key_max", 6);
            startActivityForResult(intent, 0);
        } else if (v == addSubject) {
            // Add-section checks stop at the first failure, in this order: type, title, score,
            // count, the ten-section limit, zero count and zero score.
            String title = subjectTitle.getText().toString();
            String fenshu = subjectFenshu.getText().toString();
            String num = subjectNum.getText().toString();

            String answer = chooseView.getAnswer();

            if (answer == null || "".equals(answer)) {
                ToastUtils.getInstance(getActivity()).show("请选择题型!");
            } else {

                if ("".equals(title)) {
                    ToastUtils.getInstance(getActivity()).show("请输入这道大题的标题!");
                } else if ("".equals(fenshu)) {
                    ToastUtils.getInstance(getActivity()).show("请输入分数!");
                } else if ("".equals(num)) {
                    ToastUtils.getInstance(getActivity()).show("请输入题数!");
                } else if (subjectLayout.getChildCount() > 9) {
                    ToastUtils.getInstance(getActivity()).show("最多添加十道大题");
                } else if (Integer.parseInt(num) == 0) {
                    ToastUtils.getInstance(getActivity()).show("请正确输入题数!");
                } else if (Double.parseDouble(fenshu) == 0) {
                    ToastUtils.getInstance(getActivity()).show("请正确正确的分数!");
                } else {

                    String titleText = "";

                    int type = 0;

                    if ("简答".equals(answer)) {
                        type = ExmQuestionType.TYPE_JIANDA;
                    } else if ("判断".equals(answer)) {
                        type = ExmQuestionType.TYPE_PANDUAN;
                    } else if ("选择".equals(answer)) {
                        type = ExmQuestionType.TYPE_XUANZE;
                    } else if ("填空".equals(answer)) {
                        type = ExmQuestionType.TYPE_TIANKONG;
                    }

                    // The numeral follows the current section count. With two sections already
                    // shown, a new 选择 section titled T gets "三.T(选择题)".
                    if (subjectLayout.getChildCount() == 0) {
                        titleText = "一." + title + "(" + answer + "题)";
                    } else if (subjectLayout.getChildCount() == 1) {
                        titleText = "二." + title + "(" + answer + "题)";
                    } else if (subjectLayout.getChildCount() == 2) {
                        titleText = "三." + title + "(" + answer + "题)";
                    } else if (subjectLayout.getChildCount() == 3) {
                        titleText = "四." + title + "(" + answer + "题)";
                    } else if (subjectLayout.getChildCount() == 4) {
                        titleText = "五." + title + "(" + answer + "题)";
                    } else if (subjectLayout.getChildCount() == 5) {
                        titleText = "六." + title + "(" + answer + "题)";
                    } else if (subjectLayout.getChildCount() == 6) {
                        titleText = "七." + title + "(" + answer + "题)";
                    } else if (subjectLayout.getChildCount() == 7) {
                        titleText = "八." + title + "(" + answer + "题)";
                    } else if (subjectLayout.getChildCount() == 8) {
                        titleText = "九." + title + "(" + answer + "题)";
                    } else if (subjectLayout.getChildCount() == 9) {
                        titleText = "十." + title + "(" + answer + "题)";
                    }

                    // Sums the questions in the existing sections so the new section's numbering
                    // continues after them; sections of 5 and 3 questions make it start at 9.
                    int subjectFirstNum = 0;

                    if (subjectLayout.getChildCount() != 0) {
                        int childCount = subjectLayout.getChildCount();
                        for (int i = 0; i < childCount; i++) {

                            ZuJuanItemLinearLayout childAt = (ZuJuanItemLinearLayout) subjectLayout
                                    .getChildAt(i);

                            int subjectCount = childAt.getSubjectCount();

                            subjectFirstNum += subjectCount;
                        }
                    }

                    // The last argument is the name without a numeral; delete renumbering later
                    // puts the section's new numeral in front of it.
                    final ZuJuanItemLinearLayout shiJuanItemLinearLayout = new ZuJuanItemLinearLayout(
                            getActivity(), type, titleText,
                            Integer.parseInt(num), fenshu,
                            subjectFirstNum + 1, title + "(" + answer + "题)");

                    // Same image request as for prefilled sections: this section's adapter becomes
                    // the target of the next resultCode 10 upload.
                    shiJuanItemLinearLayout.setOnSelectImageListener(new ZuJuanItemLinearLayout.OnSelectImageListener() {

                        @Override
                        public void onSelectImage(EXBaseAdapter<String> mAdapter) {
                            itemAdapter = mAdapter;
                            Intent intent = new Intent(getActivity(),
                                    PhotoSelectorActivity.class);
                            intent.putExtra("key_max", 6);
                            intent.putExtra("isShiJuan", true);
                            startActivityForResult(intent, 0);
                        }
                    });

                    shiJuanItemLinearLayout
                            .setOnDeleteItemListener(new ZuJuanItemLinearLayout.OnDeleteItemListener() {

                                @Override
                                public void onDeleteItem() {

                                    // Unlike the prefilled sections' handler, this one puts the
                                    // numeral in front of getName directly, without stripping a
                                    // prefix first.
                                    subjectLayout.removeView(shiJuanItemLinearLayout);

                                    int num = 0;

                                    for (int i = 0; i < subjectLayout.getChildCount(); i++) {

                                        ZuJuanItemLinearLayout childAt = (ZuJuanItemLinearLayout) subjectLayout
                                                .getChildAt(i);

                                        int subjectCount = childAt
                                                .getSubjectCount();

                                        String s = intToText(i);

                                        childAt.notifyNum(s + "."
                                                + childAt.getName());

                                        for (int j = 0; j < subjectCount; j++) {
                                            num++;
                                            ZuJuanItemLayout childAt1 = (ZuJuanItemLayout) childAt
                                                    .getSubjectLayout()
                                                    .getChildAt(j);
                                            childAt1.setSubjectMarkText(num
                                                    + ".");
                                        }

                                    }
                                }

                            });

                    subjectLayout.addView(shiJuanItemLinearLayout);
                    // The scroll is posted instead of done at once so it runs after the new
                    // section has been added, which brings it into view.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            mScrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                }
            }
        } else if (v == getRightText()) {
            // Saving requires a name, at least one paper image and at least one section.
            // buildExmPaper can still return null, and then nothing is sent.
            final String shiJuanName = editShiJuanName.getText().toString();
            if ("".equals(shiJuanName)) {
                ToastUtils.getInstance(getActivity()).show("请输入试卷的名称");
            } else if (shiJuanItemAdapter.getDatas().size() == 0) {
                ToastUtils.getInstance(getActivity()).show("请选择试卷图片!");
            } else if (subjectLayout.getChildCount() == 0) {
                ToastUtils.getInstance(getActivity()).show("请定义题目!");
            } else {
                String jsonExmPaper = buildExmPaper(shiJuanName);
                if (jsonExmPaper != null)
                    WebService.getInsance(getActivity()).updateExmPaper(new ObjectRequest<Boolean, QXResponse<Boolean>>() {
                        @Override
                        public void onRequestStart() {
                            super.onRequestStart();
                            showLoadingDialog();
                        }

                        @Override
                        public void onResponse(QXResponse<Boolean> response) {
                            super.onResponse(response);
                            dismissLoadingDialog();
                            // A false result only closes the loading dialog, so the screen stays
                            // open for another try.
                            if (response.getResult()) {
                                finish();
                                ToastUtils.getInstance(getActivity()).show("组卷成功");
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            super.onErrorResponse(error);
                            dismissLoadingDialog();
                            ToastUtils.getInstance(getActivity()).show(error.getMessage());
                        }
                    }, jsonExmPaper);
            }

        } else if (v == deleteAll) {
            // Clears every section at once, so the next added section starts at 一 and its
            // questions at 1.
            subjectLayout.removeAllViews();
        }
    }

    /**
     * Collects each section's ExmQuestionType in screen order and the grid's image paths in order.
     * It serializes them with fastjson into a new ExmPaper that carries the edited paper's id and
     * the logged-in user's id. It returns null after a toast as soon as any section reports null,
     * so an incomplete paper is never sent.
     */
    private String buildExmPaper(String shiJuanName) {
        // 开始封装试卷对象
        List<ExmQuestionType> exmQuestionTypes = new ArrayList<>();
        String json = null;
        for (int i = 0; i < subjectLayout.getChildCount(); i++) {

            ZuJuanItemLinearLayout childAt = (ZuJuanItemLinearLayout) subjectLayout
                    .getChildAt(i);

            ExmQuestionType exmQuestionType = childAt.getExmQuestionType();

            if (exmQuestionType == null) {
                ToastUtils.getInstance(getActivity()).show(
                        "有分数或答案未设置!");
                exmQuestionTypes.clear();
                return json;
            } else {
                exmQuestionTypes.add(exmQuestionType);
            }

        }

        // Each grid path becomes one attachment holding only that path.
        List<ExmPaperAttachment> exmPaperAttachments = new ArrayList<>();

        for (int i = 0; i < shiJuanItemAdapter.getDatas().size(); i++) {
            String s = shiJuanItemAdapter.getDatas().get(i);

            ExmPaperAttachment exmPaperAttachment = new ExmPaperAttachment();
            exmPaperAttachment.setPath(s);

            exmPaperAttachments.add(exmPaperAttachment);

        }
        ExmPaper exmPaper = new ExmPaper();
        exmPaper.setId(mExmPaper.getId());
        exmPaper.setQuestionTypes(exmQuestionTypes);
        exmPaper.setAttachments(exmPaperAttachments);
        exmPaper.setTitle(shiJuanName);
        exmPaper.setUserId(App.getInstance(getActivity()).getLoginUsers()
                .getColUid());
        json = JSON.toJSONString(exmPaper);
        Log.d("xgw2", json);
        return json;
    }

    /**
     * Maps a zero-based section index to its numeral, from 0 to 一 through 9 to 十; any other value
     * gives an empty string.
     */
    private String intToText(int num) {

        String titleText = "";
        if (num == 0) {
            titleText = "一";
        } else if (num == 1) {
            titleText = "二";
        } else if (num == 2) {
            titleText = "三";
        } else if (num == 3) {
            titleText = "四";
        } else if (num == 4) {
            titleText = "五";
        } else if (num == 5) {
            titleText = "六";
        } else if (num == 6) {
            titleText = "七";
        } else if (num == 7) {
            titleText = "八";
        } else if (num == 8) {
            titleText = "九";
        } else if (num == 9) {
            titleText = "十";
        }
        return titleText;
    }

    /**
     * Replaces the back action with a confirm dialog, and returns true in every case. Only the
     * left button closes the screen; the other callbacks do nothing here.
     */
    @Override
    public boolean back() {

        showPromptDialog(getString(R.string.you_want_to_exit_the_test_paper), true, new ExDialogUtils.OnDiaLogClickListener() {
            @Override
            public void onLeftButtonClick(AlertDialog dialog) {
                finish();
            }


            @Override
            public void onLeftButtonClick(AlertDialog dialog, String editTextInfo) {

            }

            @Override
            public void onRightButtonClick(AlertDialog dialog) {

            }

            @Override
            public void onRightButtonClick(AlertDialog dialog, String editTextInfo) {

            }
        });

        return true;
    }

    /**
     * Grid adapter for paper image paths. Each cell shows one image and a delete icon that removes
     * that path from the list.
     */
    private class ShiJuanItemAdapter extends
            EXBaseAdapter<String> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.shijuan_item_layout, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.delete = (ImageView) convertView
                        .findViewById(R.id.delete);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            final String item = getItem(position);

            // The listener is set on every bind because cells are recycled; it captures the path
            // bound now and removes it by value.
            holder.delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    remove(item);
                }
            });
            //载入试卷图片
            App.getInstance(getActivity()).getBitmapUtils().display(holder.image, item);

            return convertView;
        }

        private class ViewHolder {
            private ImageView image;
            private ImageView delete;
        }
    }
}
