/*
 * Builds an exam paper from photos and question sections, then sends it to the server. Photos
 * picked for the paper or for one section are scaled, compressed and uploaded in
 * savePictureToHandout, and the comma-separated paths the server returns fill the paper's image
 * grid or that section's image list. onClick adds each section as a ShiJuanItemLinearLayout inside
 * subjectLayout, numbered by its position, with question numbers running on from earlier sections.
 * Saving checks the name, images and sections, then buildExmPaper turns the sections and grid
 * paths into JSON for createExmPaper.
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
import com.valdavio.littleant.widget.ShiJuanItemLayout;
import com.valdavio.littleant.widget.ShiJuanItemLinearLayout;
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

// 创建试卷界面：试卷名称、试卷图片以及若干大题（题型、题数、分数）
public class TeacherMakeShiJuanFragment extends BaseFragment implements
        View.OnClickListener {

    private EditText editShiJuanName; // 试卷名称
    /**
     * Number of questions for the next section to be added; it must parse as a non-zero int before
     * a section is built.
     */
    private EditText subjectNum;
    /**
     * Score text for the next section; it is checked as a non-zero double but passed on to the
     * section as the raw string.
     */
    private EditText subjectFenshu;
    private EditText subjectTitle;
    /**
     * Tapping this opens the photo selector for the paper's own images.
     */
    private LinearLayout shangchuan;
    /**
     * Holds one ShiJuanItemLinearLayout per section; its child order gives the section numerals
     * and the question numbering.
     */
    private LinearLayout subjectLayout;
    /**
     * Shows the uploaded paper image paths held in shiJuanItemAdapter.
     */
    private GridView gridView;
    private TextView addSubject;
    private TextView deleteAll;
    private ShiJuanItemAdapter shiJuanItemAdapter;
    /**
     * Single-choice picker for the question type; its answer string is matched against the four
     * labels added in onActivityPrepared.
     */
    private EXChooseView chooseView;
    private ScrollView mScrollView;
    /**
     * Image list of the section that last asked to pick photos; upload results for that section
     * are added here, so it must be set before such a result arrives.
     */
    private EXBaseAdapter<String> itemAdapter;

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        // Only looks up views and wires listeners here; adapters and choices are set up later in
        // onActivityPrepared.
        View rootView = inflater.inflate(R.layout.teacher_buzhi_shijuan,
                container, false);

        editShiJuanName = (EditText) rootView
                .findViewById(R.id.editShiJuanName);
        subjectNum = (EditText) rootView.findViewById(R.id.subjectNum);
        subjectFenshu = (EditText) rootView.findViewById(R.id.subjectFenshu);
        subjectTitle = (EditText) rootView.findViewById(R.id.subjectTitle);
        shangchuan = (LinearLayout) rootView.findViewById(R.id.shangchuan);
        subjectLayout = (LinearLayout) rootView.findViewById(R.id.subjectLayout);
        gridView = (GridView) rootView.findViewById(R.id.gridView);
        addSubject = (TextView) rootView.findViewById(R.id.addSubject);
        deleteAll = (TextView) rootView.findViewById(R.id.deleteAll);
        chooseView = (EXChooseView) rootView.findViewById(R.id.chooseView);
        mScrollView = (ScrollView) rootView.findViewById(R.id.scrollView);

        // The same watcher setup is applied to both numeric fields below.
        subjectFenshu.addTextChangedListener(TextWatcherUtils.newInstance(
                2, subjectFenshu));

        subjectNum.addTextChangedListener(TextWatcherUtils.newInstance(
                2, subjectNum));

        // All three views share this fragment's onClick, which tells them apart by reference.
        shangchuan.setOnClickListener(this);
        addSubject.setOnClickListener(this);
        deleteAll.setOnClickListener(this);

        return rootView;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        // The action bar's right text becomes the save button and is routed to onClick as well.
        setRightText(getString(R.string.save));
        getRightText().setOnClickListener(this);

        // Created here, so any upload or save that uses the grid adapter relies on this step
        // having run.
        shiJuanItemAdapter = new ShiJuanItemAdapter();
        gridView.setAdapter(shiJuanItemAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                String item = shiJuanItemAdapter.getItem(position);

                // Opens a photo view over every grid path, starting from the tapped one.
                coverFragment(new NotesPhotoFragment(
                        shiJuanItemAdapter.getDatas(), item));
            }
        });

        // These labels must match the strings onClick maps to ShiJuanItemLinearLayout types; a
        // label with no match leaves the type at 0.
        ArrayList<String> strings = new ArrayList<>();
        strings.add("简答");
        strings.add("选择");
        strings.add("判断");
        strings.add("填空");

        chooseView.addSingleChoosen(strings);
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 处理选图界面返回的图片：-1 为试卷图片，10 为大题图片
        if (resultCode == Activity.RESULT_OK) {
            // Both photo pickers are started with request code 0, so only resultCode tells the two
            // apart. RESULT_OK photos go to the paper's own image grid.
            ArrayList<PhotoModel> photos = (ArrayList<PhotoModel>) data
                    .getSerializableExtra("photos");
            // An empty or missing list does nothing, so cancelling the selector changes no state.
            if (photos != null && photos.size() > 0) {
                savePictureToHandout(photos, false);
            }
        } else if (resultCode == 10) {
            // Result code 10 sends the photos to the section adapter last stored in itemAdapter.
            ArrayList<PhotoModel> photos = (ArrayList<PhotoModel>) data
                    .getSerializableExtra("photos");
            if (photos != null && photos.size() > 0) {
                savePictureToHandout(photos, true);
            }
        }
    }

    /**
     * Uploads the given photos in one multipart POST and appends every returned path either to the
     * paper grid or, when isSubject is true, to itemAdapter.
     */
    private void savePictureToHandout(final List<PhotoModel> photos, final boolean isSubject) {
        //上传图片到服务器

        if (photos == null || photos.size() == 0) {
            // Returns before the loading dialog is shown, so there is nothing to dismiss.
            return;
        }

        // Decoding and compressing run in doInBackground; the request is then sent from
        // onPostExecute, and its callbacks dismiss the dialog.
        new ExAsyncTask<RequestParams>() {

            @Override
            public void onPreExecute() {
                showLoadingDialog();
            }

            @Override
            public RequestParams doInBackground() {
                // Body parts are named by index, so photo i becomes "file" + i with a matching
                // "fileFileName" + i, for example file0 and fileFileName0 for the first photo.
                OrderRequestParams params = new OrderRequestParams();
                Bitmap bitmap = null;

                for (int i = 0; i < photos.size(); i++) {
                    String selectPath = photos.get(i).getOriginalPath();
                    InputStream sbs;
                    // On API 14 and above, images are decoded within 1800 by 1800 and encoded as
                    // WEBP at quality 10; older devices get 600 by 600 and the default encoding of
                    // bitmap2InputStream.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        bitmap = ImageUtils.parseBitmap(selectPath, 1800, 1800);
                        sbs = ImageUtils.bitmap2InputStream(bitmap, Bitmap.CompressFormat.WEBP, 10);
                        try {
                            // The stream length comes from available(); if that throws, the stack
                            // trace is printed and the file part is skipped while its name part is
                            // still added.
                            params.addBodyParameter("file" + i, sbs, sbs.available(), "123.webp");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Every part carries the same fixed file name, so only the index in the
                        // part name tells them apart.
                        params.addBodyParameter("fileFileName" + i, "123.webp");
                    } else {
                        bitmap = ImageUtils.parseBitmap(selectPath, 600, 600);
                        sbs = ImageUtils.bitmap2InputStream(bitmap);
                        try {
                            params.addBodyParameter("file" + i, sbs, sbs.available(), "123.jpg");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        params.addBodyParameter("fileFileName" + i, "123.jpg");
                    }
                }
                // The finished params are sent from onPostExecute.
                return params;
            }

            @Override
            public void onPostExecute(RequestParams params) {
                HttpUtils http = new HttpUtils();
                http.send(HttpRequest.HttpMethod.POST, App.UPLOAD_URL_NEW, params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException erro, String message) {
                        dismissLoadingDialog();
                        // On failure the loading dialog is closed and the library's message is
                        // shown as a toast.
                        ToastUtils.getInstance(getActivity()).show(message);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> str) {
                        String res = str.result;
                        // The response body is read as comma-separated paths; for example
                        // "a.webp,b.webp" adds two entries in that order.
                        String[] pathArray = res.split(",");
                        if (pathArray != null && pathArray.length > 0) {

                            dismissLoadingDialog();
                            for (int i = 0; i < pathArray.length; i++) {
                                // isSubject decides the target once per call, so every path from
                                // one upload goes to the same adapter.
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

    @Override
    public void onClick(View v) {
        // Both photo selectors use request code 0, so onActivityResult tells them apart only by
        // resultCode.
        if (v == shangchuan) {
            Intent intent = new Intent(getActivity(), PhotoSelectorActivity.class);
            // At most six photos can be picked per trip to the selector.
            intent.putExtra("key_max", 6);

            startActivityForResult(intent, 0);

        } else if (v == addSubject) {
            String title = subjectTitle.getText().toString();
            String fenshu = subjectFenshu.getText().toString();
            String num = subjectNum.getText().toString();
            // Checks run in order: type, title, score, count, the section limit, then non-zero
            // count and score; the first one that fails shows a toast and stops.
            String answer = chooseView.getAnswer();

            if (answer == null || "".equals(answer)) {
                ToastUtils.getInstance(getActivity()).show(getString(R.string.please_select_the_type_of_question));
                return;
            }

            if ("".equals(title)) {
                ToastUtils.getInstance(getActivity()).show(getString(R.string.please_enter_the_title_of_the_big_question));
                return;
            }
            if ("".equals(fenshu)) {
                ToastUtils.getInstance(getActivity()).show(getString(R.string.please_enter_a_score_));
                return;
            }
            if ("".equals(num)) {
                ToastUtils.getInstance(getActivity()).show(getString(R.string.please_enter_a_score_));
                return;
            }
            // Ten children already present means the limit is reached, so the numeral chain below
            // only needs positions 0 to 9.
            if (subjectLayout.getChildCount() > 9) {// 最多添加10个大题
                ToastUtils.getInstance(getActivity()).show(getString(R.string.add_up_to_ten_big_questions));
                return;
            }

            // Both values are parsed here, after the empty-string checks above.
            if (Integer.parseInt(num) == 0) {
                ToastUtils.getInstance(getActivity()).show(getString(R.string.please_enter_the_correct_number_of_questions));
                return;
            }
            if (Double.parseDouble(fenshu) == 0) {
                ToastUtils.getInstance(getActivity()).show(getString(R.string.please_enter_the_correct_number_of_questions));
                return;
            }

            // Maps the chosen label to the section type constant; an unmatched label keeps 0.
            int type = 0;
            if ("简答".equals(answer)) {
                type = ShiJuanItemLinearLayout.TYPE_JIANDA;
            } else if ("判断".equals(answer)) {
                type = ShiJuanItemLinearLayout.TYPE_PANDUAN;
            } else if ("选择".equals(answer)) {
                type = ShiJuanItemLinearLayout.TYPE_XUANZE;
            } else if ("填空".equals(answer)) {
                type = ShiJuanItemLinearLayout.TYPE_TIANKONG;
            }
            String titleText = "";
            // The numeral comes from the current child count, so the new section is numbered by
            // where it will be appended; with two sections present, "Reading" of type 选择 becomes
            // "三.Reading(选择题)".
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

            // First question number of the new section is one more than the total questions in all
            // existing sections; sections of 5 and 3 questions give 9.
            int subjectFirstNum = 0;
            if (subjectLayout.getChildCount() != 0) {
                int childCount = subjectLayout.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    ShiJuanItemLinearLayout childAt = (ShiJuanItemLinearLayout) subjectLayout.getChildAt(i);
                    int subjectCount = childAt.getSubjectCount();
                    subjectFirstNum += subjectCount;
                }
            }
            // The last argument is the title without the numeral, so it stays valid after
            // renumbering.
            final ShiJuanItemLinearLayout shiJuanItemLinearLayout = new ShiJuanItemLinearLayout(getActivity(),
                    type, titleText, Integer.parseInt(num), fenshu, subjectFirstNum + 1,
                    title + "(" + answer + "题)");

            // Each section keeps its own listener; picking images stores that section's adapter so
            // the later resultCode 10 result lands in the right section.
            shiJuanItemLinearLayout.setOnSelectImageListener(new
                     ShiJuanItemLinearLayout.OnSelectImageListener() {

                @Override
                public void onSelectImage(EXBaseAdapter<String> mAdapter) {
                    itemAdapter = mAdapter;
                    Intent intent = new Intent(getActivity(), PhotoSelectorActivity.class);
                    intent.putExtra("key_max", 6);
                    // This extra is set only for section photos, while the paper photo request
                    // omits it.
                    intent.putExtra("isShiJuan", true);

                    startActivityForResult(intent, 0);
                }

            });

            // Deleting one section renumbers everything after it instead of only removing the
            // view.
            shiJuanItemLinearLayout.setOnDeleteItemListener(new
                    ShiJuanItemLinearLayout.OnDeleteItemListener() {

                @Override
                public void onDeleteItem() {
                    subjectLayout.removeView(shiJuanItemLinearLayout);
                    // 重新编排大题序号和小题序号
                    int num = 0;
                    // The question counter runs on across sections, so after deletion the numbers
                    // stay continuous from 1, and each section receives its new numeral from
                    // intToText.
                    for (int i = 0; i < subjectLayout.getChildCount(); i++) {
                        ShiJuanItemLinearLayout childAt = (ShiJuanItemLinearLayout)
                                subjectLayout.getChildAt(i);

                        int subjectCount = childAt.getSubjectCount();
                        String s = intToText(i);
                        childAt.notifyNum(s);
                        // Only the first subjectCount children of each section's subject layout
                        // are relabelled, and each is cast to ShiJuanItemLayout.
                        for (int j = 0; j < subjectCount; j++) {
                            num++ ;
                            ShiJuanItemLayout childAt1 = (ShiJuanItemLayout) childAt.getSubjectLayout()
                                    .getChildAt(j);
                            childAt1.setSubjectMarkText(num + ".");
                        }
                    }
                }
            });

            // Added last, after both listeners are set, so the section is complete when it
            // appears.
            subjectLayout.addView(shiJuanItemLinearLayout);
            // Posted rather than run at once, so the scroll runs after this click is handled and
            // can reach the newly added section.
            post(new Runnable() {
                @Override
                public void run() {
                    mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        } else if (v == getRightText()) {
            // 保存试卷
            final String shiJuanName = editShiJuanName.getText().toString();
            // Save needs a name, at least one uploaded paper image and at least one section,
            // checked in that order.
            if ("".equals(shiJuanName)) {
                ToastUtils.getInstance(getActivity()).show(getString(R.string.please_enter_the_name_of_the_test_paper));
                return;
            }
            if (shiJuanItemAdapter.getDatas().size() == 0) {
                ToastUtils.getInstance(getActivity()).show(getString(R.string.please_select_the_picture));
                return;
            }
            if (subjectLayout.getChildCount() == 0) {
                ToastUtils.getInstance(getActivity()).show(getString(R.string.please_define_the_topic));
                return;
            }

            // Returns null when a section cannot produce its data; a toast has already been shown,
            // so nothing is sent.
            String jsonExmPaper = buildExmPaper(shiJuanName);

            // The loading dialog opens on request start; success closes it, finishes the fragment
            // and shows a toast, while an error closes it and shows the error message.
            if (jsonExmPaper != null) {
                WebService.getInsance(getActivity()).createExmPaper(new ObjectRequest<Long, QXResponse<Long>>() {

                    @Override
                    public void onRequestStart() {
                        super.onRequestStart();
                        showLoadingDialog();
                    }

                    @Override
                    public void onResponse(QXResponse<Long> response) {
                        super.onResponse(response);
                        dismissLoadingDialog();
                        finish();
                        ToastUtils.getInstance(getActivity()).show(getString(R.string.test_paper_success));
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
            // Removes every section at once with no renumbering needed; the paper images in the
            // grid are left as they are.
            subjectLayout.removeAllViews();
        }

    }

    /**
     * Collects one ExmQuestionType per section in display order and one attachment per grid path,
     * then serialises the paper with fastjson, adding the logged-in user's id.
     */
    private String buildExmPaper(String shiJuanName) {
        String jsonExmPaper = null;

        ArrayList<ExmQuestionType> exmQuestionTypes = new ArrayList<>();
        for (int i = 0; i < subjectLayout.getChildCount(); i++) {
            ShiJuanItemLinearLayout childAt = (ShiJuanItemLinearLayout)
                    subjectLayout.getChildAt(i);
            ExmQuestionType exmQuestionType = childAt.getExmQuestionType();
            // A single section without its data aborts the whole build and returns null,
            // discarding any sections collected so far.
            if (exmQuestionType == null) {
                ToastUtils.getInstance(getActivity()).show(getString(R.string.no_score_or_answer_set));
                exmQuestionTypes.clear();
                return jsonExmPaper;
            }
            exmQuestionTypes.add(exmQuestionType);
        }

        // Attachments keep the grid order, which follows the order in which uploads returned their
        // paths.
        ArrayList<ExmPaperAttachment> exmPaperAttachments = new ArrayList<>();

        for (int i = 0; i < shiJuanItemAdapter.getDatas().size(); i++) {
            String s = shiJuanItemAdapter.getDatas().get(i);
            ExmPaperAttachment exmPaperAttachment = new ExmPaperAttachment();
            exmPaperAttachment.setPath(s);
            exmPaperAttachments.add(exmPaperAttachment);
        }

        ExmPaper exmPaper = new ExmPaper();
        exmPaper.setQuestionTypes(exmQuestionTypes);
        exmPaper.setAttachments(exmPaperAttachments);
        exmPaper.setTitle(shiJuanName);
        exmPaper.setUserId(App.getInstance(getActivity()).getLoginUsers().getColUid());

        // Assigned only after every section passed, so a non-null return always holds a complete
        // paper.
        jsonExmPaper = JSON.toJSONString(exmPaper);
        Log.d("xgw2", jsonExmPaper);
        return jsonExmPaper;
    }

    /**
     * Turns a zero-based section index into its Chinese numeral, so 0 gives "一" and 9 gives "十".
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
            titleText = "四" ;
        } else if (num == 4) {
            titleText = "五" ;
        } else if (num == 5) {
            titleText = "六" ;
        } else if (num == 6) {
            titleText = "七" ;

        } else if (num == 7) {
            titleText = "八" ;
        } else if (num == 8) {
            titleText = "九" ;
        } else if (num == 9) {
            titleText = "十";

        }
        // Any index outside 0 to 9 yields an empty string.
        return titleText;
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
     * Asks for confirmation before leaving; only the left button finishes the fragment, and the
     * other callbacks do nothing.
     */
    @Override
    public boolean back() {
        showPromptDialog(getString(R.string.you_want_to_exit_the_test_paper), true, new
                        ExDialogUtils.OnDiaLogClickListener() {
                    @Override
                    public void onLeftButtonClick(AlertDialog dialog) {
                        finish();
                    }

                    @Override
                    public void onRightButtonClick(AlertDialog dialog) {

                    }

                    @Override
                    public void onLeftButtonClick(AlertDialog dialog, String editTextInfo) {

                    }

                    @Override
                    public void onRightButtonClick(AlertDialog dialog, String editTextInfo) {

                    }
                }
        );
        // Returns true whatever the user picks.
        return true;
    }

    /**
     * Grid adapter for the paper's uploaded image paths, each cell showing the image and a delete
     * button.
     */
    private class ShiJuanItemAdapter extends EXBaseAdapter<String> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.shijuan_item_layout, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.image);

                holder.delete = (ImageView) convertView.findViewById(R.id.delete);
                convertView.setTag(holder);
            }
            // Recycled cells reuse the holder stored in the tag when the view was first inflated.
            ViewHolder holder = (ViewHolder) convertView.getTag();

            final String item = getItem(position);

            // The listener is set again on every bind, so a recycled cell deletes the item now
            // shown rather than the one it held before.
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    remove(item);
                }
            });

            // The path string is handed to the app's shared bitmap loader to fill the image view.
            App.getInstance(getActivity()).getBitmapUtils()
                    .display(holder.image, item);
            return convertView;
        }

        private class ViewHolder {
            private ImageView image;
            private ImageView delete;
        }

    }
}
