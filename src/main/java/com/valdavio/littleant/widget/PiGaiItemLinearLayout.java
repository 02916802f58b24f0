/*
 * Builds the grading row for one exam question. It uses the question definition and the map of
 * submitted results keyed by question id, inflates one of two layouts by question type and adds it
 * as this layout's child. Choice and true/false questions show the correct and submitted answers
 * side by side and take the score from the stored result. Short-answer and fill-in questions show
 * text and image answers in grids and let a grader pick a score in a dialog with a range seek bar.
 * Callers read back the result id with getSubjectId and the score with getFenShu.
 */
package com.valdavio.littleant.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdavio.littleant.App;
import com.valdavio.littleant.ExamKnowledgeFragment;
import com.valdavio.littleant.KnowledgeResolveFragment;
import com.valdavio.littleant.LittleAntActivity;
import com.valdavio.littleant.PhotoSlideActivity;
import com.valdavio.littleant.R;
import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.modle.ExmQuestion;
import com.valdavio.littleant.modle.ExmQuestionType;
import com.valdavio.littleant.modle.ExmSubmitResult;
import com.valdavio.littleant.modle.KnowledgePoint;
import com.valdavio.littleant.rangebar.RangeSeekBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 添加子试题的容器布局     便于控制一些问题
 */
public class PiGaiItemLinearLayout extends LinearLayout {

    /**
     * Inflated in initView and added as the child; the analysis, knowledge and score views are all
     * looked up inside it.
     */
    private View        rootView;
    private Context     context;
    private long        subjectId;              //学生答案所在的主键

    /**
     * Set only for short-answer and fill-in questions; getFenShu uses its null state to choose
     * between this text and the stored fenshu.
     */
    private TextView fenshuEdit;
    /**
     * Created on the first score click and reused for later clicks, so one dialog instance serves
     * this row.
     */
    private AlertDialog dialog;
    /**
     * Submitted score for choice and true/false questions; stays 0 when the map has no result for
     * the question.
     */
    private double      fenshu;
    private LinearLayout defenLayout;
    /**
     * Raw correct answer string (for true/false the numeric string, not the shown label); null
     * when the question has none.
     */
    private String Sureanswer;
    /**
     * Raw submitted answer string, compared with Sureanswer to mark a wrong answer; null when
     * nothing was submitted.
     */
    private String answer;

    /**
     * Reads the result id and, for choice and true/false types, the stored score before building
     * the view; with no entry in the map both stay 0.
     */
    public PiGaiItemLinearLayout(Context context, ExmQuestion exmQuestion,  Map<Long, ExmSubmitResult> exmSubmitResults, boolean isShowLine,int firstNum,boolean isTongJi) {
        super(context);
        this.context = context;
        if (exmSubmitResults.containsKey(exmQuestion.getId())){
            subjectId = exmSubmitResults.get(exmQuestion.getId()).getId();
        }

        if ((exmQuestion.getType() == ExmQuestionType.TYPE_XUANZE ||
                exmQuestion.getType() == ExmQuestionType.TYPE_PANDUAN) && exmSubmitResults.containsKey(exmQuestion.getId())){
            fenshu = exmSubmitResults.get(exmQuestion.getId()).getScore();
        }

        initView(context, exmQuestion, exmSubmitResults, isShowLine,firstNum,isTongJi);
    }

    /**
     * The jiexi, pigaiJieXiLayout and knowledge rows are looked up in whichever layout was
     * inflated, so both layouts must contain those ids.
     */
    public void initView(Context context, ExmQuestion exmQuestion, Map<Long, ExmSubmitResult> exmSubmitResults, boolean isShowLine,int firstNum,boolean isTongJi) {
        if (exmQuestion.getType() == ExmQuestionType.TYPE_PANDUAN || exmQuestion.getType() == ExmQuestionType.TYPE_XUANZE) {
            rootView = LayoutInflater.from(context).inflate(R.layout.pigai_xuanze_layout, this, false);
            TextView tihaoText = (TextView) rootView.findViewById(R.id.tihaoText);
            TextView sureAnswer = (TextView) rootView.findViewById(R.id.a);
            TextView studentAnswer = (TextView) rootView.findViewById(R.id.b);
            tihaoText.setText("   "+firstNum);
            if (exmQuestion.getType() == ExmQuestionType.TYPE_XUANZE) {
                if (exmQuestion.getTextAnswer() != null && !"".equals(exmQuestion.getTextAnswer())) {
                    sureAnswer.setText("      "+exmQuestion.getTextAnswer());
                    Sureanswer=exmQuestion.getTextAnswer();
                }
                if (exmSubmitResults.containsKey(exmQuestion.getId())) {
                    ExmSubmitResult exmSubmitResult = exmSubmitResults.get(exmQuestion.getId());
                    if (exmSubmitResult.getTextAnswer() != null && !"".equals(exmSubmitResult.getTextAnswer())) {
                        studentAnswer.setText("      "+exmSubmitResult.getTextAnswer());
                        answer=exmSubmitResult.getTextAnswer();
                    }
                }
            } else {
                if (exmQuestion.getTextAnswer() != null && !"".equals(exmQuestion.getTextAnswer())) {
                    // True/false answers are stored as integer strings: "0" shows 错 and any other
                    // integer shows 对, so "1" and "2" both show 对.
                    if (Integer.parseInt(exmQuestion.getTextAnswer()) == 0) {
                        sureAnswer.setText("      错");
                    }else {
                        sureAnswer.setText("      对");
                    }
                    // The raw string is kept instead of the label so the later comparison works on
                    // stored values.
                    Sureanswer=exmQuestion.getTextAnswer();
                }
                if (exmSubmitResults.containsKey(exmQuestion.getId())) {
                    ExmSubmitResult exmSubmitResult = exmSubmitResults.get(exmQuestion.getId());
                    if (exmSubmitResult.getTextAnswer() != null && !"".equals(exmSubmitResult.getTextAnswer())) {
                        if (Integer.parseInt(exmSubmitResult.getTextAnswer()) == 0) {
                            studentAnswer.setText("      错");
                        }else {
                            studentAnswer.setText("      对");
                        }
                        answer=exmSubmitResult.getTextAnswer();
                    }
                }
            }
            // Null-tolerant equality: both null counts as a match, one null counts as a mismatch,
            // otherwise the strings must be equal, so "A" against "a" is marked.
            if (Sureanswer == null ? answer != null : !Sureanswer.equals(answer)){
                studentAnswer.setTextColor(Color.rgb(245,106,85));
            }


        } else if (exmQuestion.getType() == ExmQuestionType.TYPE_JIANDA || exmQuestion.getType() == ExmQuestionType.TYPE_TIANKONG) {
            rootView = LayoutInflater.from(context).inflate(R.layout.pigai_jianda_item_layout, this, false);
            TextView textAnswer = (TextView) rootView.findViewById(R.id.textAnswer);
            TextView title_answer  = (TextView) rootView.findViewById(R.id.title_answer);
            final GridView gridView = (GridView) rootView.findViewById(R.id.gridView);
            TextView studentAnswer = (TextView) rootView.findViewById(R.id.studentAnswerText);
            final GridView studentGrid = (GridView) rootView.findViewById(R.id.studentAnswerGrid);
            fenshuEdit = (TextView) rootView.findViewById(R.id.defen);
            fenshuEdit.setFocusable(false);
            defenLayout = (LinearLayout) rootView.findViewById(R.id.defenLayout);
            // The listener captures the question's full score as the dialog's upper bound; a
            // 10-point question lets the grader choose from 0 to 10.
            defenLayout.setOnClickListener(new ClickListener(exmQuestion.getScore()));
            // When isTongJi is true the row is not clickable, so the dialog cannot open and the
            // loaded score is only displayed.
            if (isTongJi){
                defenLayout.setClickable(false);
            }else {
                defenLayout.setClickable(true);
            }

            title_answer.setText(firstNum+".正确答案: "+"(总分 :"+exmQuestion.getScore()+"分)");

            final View lineView = rootView.findViewById(R.id.lineView);
            // The image answer is a comma-separated list and each piece becomes one grid cell;
            // "a.jpg,b.jpg" gives two cells.
            if (exmQuestion.getImageAnswer() != null && !"".equals(exmQuestion.getImageAnswer())) {
                final TongJiItemAdapter shiJuanItemAdapter = new TongJiItemAdapter();
                gridView.setAdapter(shiJuanItemAdapter);
                ArrayList<String> strings = new ArrayList<String>();
                String[] split = exmQuestion.getImageAnswer().split(",");
                for (int i = 0; i < split.length; i++) {
                    strings.add(split[i]);
                }
                shiJuanItemAdapter.addAll(strings);
                shiJuanItemAdapter.notifyDataSetChanged();
                gridView.setVisibility(View.VISIBLE);
                // A tap opens PhotoSlideActivity with the whole list under "datas" and the tapped
                // entry under "currentData"; the cast needs getDatas to return an ArrayList.
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String item = shiJuanItemAdapter.getItem(position);
                        Intent intent = new Intent(context, PhotoSlideActivity.class);
                        intent.putStringArrayListExtra("datas", (ArrayList<String>) shiJuanItemAdapter.getDatas());
                        intent.putExtra("currentData", item);
                        context.startActivity(intent);
                    }
                });
            } else {
                gridView.setVisibility(View.GONE);
            }

            if (exmQuestion.getTextAnswer() != null && !"".equals(exmQuestion.getTextAnswer())) {
                textAnswer.setVisibility(View.VISIBLE);
                textAnswer.setText(exmQuestion.getTextAnswer());
            } else {
                textAnswer.setVisibility(View.GONE);
            }
            // Without a submitted result the score text and the student views keep the defaults
            // from the layout.
            if (exmSubmitResults.containsKey(exmQuestion.getId())){
                ExmSubmitResult exmSubmitResult = exmSubmitResults.get(exmQuestion.getId());
                // The score is shown as its string form, e.g. 7.5 becomes "7.5", and getFenShu
                // later parses this text back.
                fenshuEdit.setText(exmSubmitResult.getScore()+"");
                if (exmSubmitResult.getImageAnswer() != null && !"".equals(exmSubmitResult.getImageAnswer())) {
                    // A separate adapter keeps the student's images in their own slide list, apart
                    // from the correct-answer images.
                    final TongJiItemAdapter shiJuanItemAdapter = new TongJiItemAdapter();
                    studentGrid.setAdapter(shiJuanItemAdapter);
                    ArrayList<String> strings = new ArrayList<String>();
                    String[] split = exmSubmitResult.getImageAnswer().split(",");
                    for (int i = 0; i < split.length; i++) {
                        strings.add(split[i]);
                    }
                    shiJuanItemAdapter.addAll(strings);
                    shiJuanItemAdapter.notifyDataSetChanged();
                    studentGrid.setVisibility(View.VISIBLE);
                    studentGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            String item = shiJuanItemAdapter.getItem(position);
                            Intent intent = new Intent(context, PhotoSlideActivity.class);
                            intent.putStringArrayListExtra("datas", (ArrayList<String>) shiJuanItemAdapter.getDatas());
                            intent.putExtra("currentData", item);
                            context.startActivity(intent);
                        }
                    });
                } else {
                    studentGrid.setVisibility(View.GONE);
                }

                if (exmSubmitResult.getTextAnswer() != null && !"".equals(exmSubmitResult.getTextAnswer())) {
                    studentAnswer.setVisibility(View.VISIBLE);
                    studentAnswer.setText(exmSubmitResult.getTextAnswer());
                } else {
                    studentAnswer.setVisibility(View.GONE);
                }
            }

            if (!isShowLine) {
                lineView.setVisibility(View.VISIBLE);
            } else {
                lineView.setVisibility(View.GONE);
            }
        }
        LinearLayout jiexi = (LinearLayout) rootView.findViewById(R.id.jiexi);
        LinearLayout pigaiJieXiLayout = (LinearLayout) rootView.findViewById(R.id.pigaiJieXiLayout);
        LinearLayout knowledgeLayout = (LinearLayout) rootView.findViewById(R.id.knowledge);
        // The analysis area is shown only when the logged-in user's type equals "STUD" and is
        // hidden for every other type.
        if (App.getInstance(getContext()).getLoginUsers().getColUtype().equals("STUD")) {
            pigaiJieXiLayout.setVisibility(View.VISIBLE);

        }else {
            pigaiJieXiLayout.setVisibility(GONE);
        }
        // The analysis row is hidden only when both text and image analysis are null or empty;
        // either one alone keeps it visible.
        if ((exmQuestion.getTextAnalysis() == null || "".equals(exmQuestion.getTextAnalysis())) && (exmQuestion.getImageAnalysis() == null || "".equals(exmQuestion.getImageAnalysis())))
            jiexi.setVisibility(View.GONE);
        if ((exmQuestion.getPoints() == null || exmQuestion.getPoints().size() == 0))
            knowledgeLayout.setVisibility(View.GONE);
        // Both rows share one listener class that dispatches on the clicked view's id; listeners
        // are attached even to hidden rows.
        knowledgeLayout.setOnClickListener(new OnClickJieXiListener(exmQuestion));
            jiexi.setOnClickListener(new OnClickJieXiListener(exmQuestion));
        addView(rootView);
    }

    public long getSubjectId() {
        return subjectId;
    }

    /**
     * Choice and true/false rows have no score text, so the constructor's stored value is
     * returned. Otherwise the current text is parsed, with empty text counting as 0 and "8.0"
     * giving 8.0.
     */
    public double getFenShu(){
        if (fenshuEdit == null)return fenshu;
        return "".equals(fenshuEdit.getText().toString())?0d:Double.parseDouble(fenshuEdit.getText().toString());
    }

    /**
     * Holds the question's maximum score from construction time and passes it to the dialog on
     * each click.
     */
    private class ClickListener implements OnClickListener {
        private double fenshu;
        public ClickListener(double fenshu) {
            this.fenshu = fenshu;
        }

        @Override
        public void onClick(View v) {
            showPopupWindow(fenshu);
        }
    }

    /**
     * Inflates a fresh content view on every call and installs it into the reused dialog. The
     * content is set after show(), once the dialog window exists, and the window is sized between
     * those two steps.
     */
    private void showPopupWindow(double fenshu) {

        if (dialog == null)
            dialog = new AlertDialog.Builder(context).create();

        View popupView = LayoutInflater.from(getContext()).inflate(R.layout.choose_fenshu_layout, null);
        View sure = popupView.findViewById(R.id.sure);
        View cancel = popupView.findViewById(R.id.cancel);
        final TextView maxText = (TextView) popupView.findViewById(R.id.maxText);
        maxText.setText(fenshu+"");
        final RangeSeekBar seekBar = (RangeSeekBar) popupView.findViewById(R.id.rangeSeekBar);
        // The slider runs from 0 to the question score; whatever is selected as its maximum value
        // becomes the score text.
        seekBar.setRangeValues(Double.valueOf(0),fenshu);
        sure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Choosing 6.0 writes "6.0" into the score view, which getFenShu parses when the
                // grade is read.
                fenshuEdit.setText(""+String.valueOf(seekBar.getSelectedMaxValue()));
            }
        });
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.white_corner);
        WindowManager.LayoutParams l = window.getAttributes();
        // The cast requires the view's context to be a LittleAntActivity.
        LittleAntActivity activity = (LittleAntActivity) context;
        android.view.WindowManager wm = activity.getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        // When the forward-navigation soft-input flag is absent, the attributes are copied into a
        // new params object, and the width, height and flag are written to that copy before
        // setAttributes.
        if ((l.softInputMode & WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION) == 0) {
            WindowManager.LayoutParams nl = new WindowManager.LayoutParams();
            nl.copyFrom(l);
            nl.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION;
            l = nl;
        }
        // Phones get ten-thirteenths of the display width, so 1080 px gives 830 px by integer
        // division; tablets get a fixed 800 px.
        if (!App.isTablet(context))
            l.width = width * 10 / 13;
        else
            l.width = 800;
        l.height = LayoutParams.WRAP_CONTENT;
        l.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION;
        window.setAttributes(l);

        dialog.setContentView(popupView);
    }

    /**
     * An open score dialog is dismissed on a configuration change; the next click inflates its
     * content again.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * Each item is an image location handed to the app's BitmapUtils; the delete icon is always
     * hidden, so cells here only display images.
     */
    private class TongJiItemAdapter extends EXBaseAdapter<String>{

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The holder is created once per new cell and read back from the tag when a cell is
            // recycled.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.shijuan_item_layout, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.delete = (ImageView) convertView.findViewById(R.id.delete);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            String item = getItem(position);
            holder.delete.setVisibility(View.GONE);
            App.getInstance(App.getContext()).getBitmapUtils().display(holder.image, item);
            return convertView;
        }
        private class ViewHolder {
            private ImageView image;
            private ImageView delete;

        }
    }

    /**
     * Null points and analysis strings are replaced with an empty list and empty strings before a
     * fragment is built. A knowledge click opens ExamKnowledgeFragment, a jiexi click opens
     * KnowledgeResolveFragment, and any other id does nothing.
     */
    public class OnClickJieXiListener implements View.OnClickListener {

        private ExmQuestion exmQuestion;
        public OnClickJieXiListener(ExmQuestion exmQuestion){
            this.exmQuestion = exmQuestion;
        }

        @Override
        public void onClick(View v) {
            String textAnalysis = exmQuestion.getTextAnalysis();
            String imageAnalysis = exmQuestion.getImageAnalysis();
            List<KnowledgePoint> points = exmQuestion.getPoints();
            if (points == null){
                points = new ArrayList<>();
            }
            if (textAnalysis == null){
                textAnalysis = "";
            }
            if (imageAnalysis == null){
                imageAnalysis = "";
            }

            LittleAntActivity activity = (LittleAntActivity) context;
            if (v.getId() == R.id.knowledge){
                activity.startFragment(new ExamKnowledgeFragment(points));
            }else if (v.getId() == R.id.jiexi){
                activity.startFragment(new KnowledgeResolveFragment(textAnalysis,imageAnalysis));
            }
        }
    }
}
