/*
 * One question row of an exam editor. Its type picks a choice or true/false layout with option
 * buttons, or a written-answer layout with a text field and an image grid. The constructor
 * inflates the layout and wires clicks: delete and image-upload taps go to listeners set by the
 * owning section, and taps on analysis and knowledge points open covering fragments. Those
 * fragments write their results back into fields, and getAnswer later reads the fields along with
 * the score and answer widgets to build an ExmQuestion, or null if the row is incomplete.
 */
package com.valdavio.littleant.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdavio.littleant.App;
import com.valdavio.littleant.ExamKnowledgeTeacherFragment;
import com.valdavio.littleant.KnowledgeResolveFragment;
import com.valdavio.littleant.LittleAntActivity;
import com.valdavio.littleant.PhotoSlideActivity;
import com.valdavio.littleant.R;
import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.modle.ExmQuestion;
import com.valdavio.littleant.modle.ExmQuestionType;
import com.valdavio.littleant.modle.KnowledgePoint;
import com.valdavio.littleant.utils.TextWatcherUtils;
import com.valdavio.littleant.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ShiJuanItemLayout extends LinearLayout {

    private View rootView;
    private TextView subjectMark;
    private EXChooseView danXuanChooseView;
    private EditText subjectFenshu;
    private TextView delete;
    private EditText answer_edit;
    private OnDeleteItemSubjectListener listener;
    /**
     * One of the ShiJuanItemLinearLayout TYPE_ constants. It decides which widgets exist:
     * danXuanChooseView is set only for XUANZE and PANDUAN, while answer_edit and
     * shiJuanItemAdapter are set only for JIANDA and TIANKONG.
     */
    private int type;
    private OnSelectImageListener selectedListener;
    private ShiJuanItemAdapter shiJuanItemAdapter;
    /**
     * Both analysis values start empty and are replaced only by non-empty results from the
     * analysis fragment. They are passed back into that fragment each time it opens, so it shows
     * what was entered before.
     */
    private String textAnalysis="";
    private String imageAnalysis="";
    /**
     * Replaced as a whole by the knowledge fragment's result, but only when that result is
     * non-empty. An empty result keeps the previous list.
     */
    private List<KnowledgePoint> points=new ArrayList<>();


    /**
     * firstNum is the number shown as "firstNum.", fenshu is the initial score text, and
     * isShowLine toggles the separator line under the row.
     */
    public ShiJuanItemLayout(Context context, int type, int firstNum,String fenshu, boolean isShowLine) {
        super(context);
        initView(context,type, firstNum,fenshu, isShowLine);
    }

    private void initView(final Context context, int type, int firstNum,String fenshu, boolean isShowLine) {
        this.type = type;
        if (type == ShiJuanItemLinearLayout.TYPE_XUANZE || type == ShiJuanItemLinearLayout.TYPE_PANDUAN) {
            rootView = LayoutInflater.from(context).inflate(R.layout.danxuan_item_layout, this, false);
            subjectMark = (TextView) rootView.findViewById(R.id.subjectMark);
            danXuanChooseView = (EXChooseView) rootView.findViewById(R.id.chooseView);
            subjectFenshu = (EditText) rootView.findViewById(R.id.subjectFenshu);
            delete = (TextView) rootView.findViewById(R.id.delete);
            View line = rootView.findViewById(R.id.line);
            if(isShowLine){
                line.setVisibility(View.VISIBLE);
            }else{
                line.setVisibility(View.GONE);
            }
            delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDeleteSubjectItem();
                }
            });
            List<String> strings = new ArrayList<>();
            // XUANZE offers six letters as a multi-choice set, and PANDUAN offers two options as a
            // single choice. getAnswer later turns the first PANDUAN option into "1" and the other
            // into "0".
            if (type == ShiJuanItemLinearLayout.TYPE_XUANZE) {
                strings.add("A");
                strings.add("B");
                strings.add("C");
                strings.add("D");
                strings.add("E");
                strings.add("F");
            } else {
                strings.add("对");
                strings.add("错");
            }
            if (type == ShiJuanItemLinearLayout.TYPE_XUANZE) {
                danXuanChooseView.addMultiChoosen(strings);
            } else {
                danXuanChooseView.addSingleChoosen(strings);
            }
            subjectMark.setText(firstNum + ".");
            subjectFenshu.setText(fenshu);
        } else if (type == ShiJuanItemLinearLayout.TYPE_JIANDA || type == ShiJuanItemLinearLayout.TYPE_TIANKONG) {
            rootView = LayoutInflater.from(context).inflate(R.layout.jiandan_item_layout, this, false);
            subjectMark = (TextView) rootView.findViewById(R.id.subjectMark);
            subjectFenshu = (EditText) rootView.findViewById(R.id.subjectFenshu);
            delete = (TextView) rootView.findViewById(R.id.delete);
            answer_edit = (EditText) rootView.findViewById(R.id.answer_edit);
            View line = rootView.findViewById(R.id.line);
            GridView gridView = (GridView) rootView.findViewById(R.id.gridView);
            if(isShowLine){
                line.setVisibility(View.VISIBLE);
            }else{
                line.setVisibility(View.GONE);
            }
            shiJuanItemAdapter = new ShiJuanItemAdapter();
            gridView.setAdapter(shiJuanItemAdapter);
            // Tapping a thumbnail opens PhotoSlideActivity with every image in the grid under
            // "datas" and the tapped one under "currentData".
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String data=shiJuanItemAdapter.getItem(position);
                    Intent intent=new Intent(context,PhotoSlideActivity.class);
                    intent.putStringArrayListExtra("datas", (ArrayList<String>) shiJuanItemAdapter.getDatas());
                    intent.putExtra("currentData", data);
                    context.startActivity(intent);
                }
            });
            LinearLayout shangchuan = (LinearLayout) rootView.findViewById(R.id.shangchuan);
            shangchuan.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes this row's own adapter up the chain, so the owner can tell which
                    // row's grid the image pick belongs to.
                    selectedListener.onSelectImage(shiJuanItemAdapter);
                }
            });
            delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDeleteSubjectItem();
                }
            });
            subjectMark.setText(firstNum + ".");
            subjectFenshu.setText(fenshu);
        }
        // Runs for both layouts, so each of the two inflated layouts has to contain these jiexi
        // and knowledge view ids.
        LinearLayout jiexi = (LinearLayout) rootView.findViewById(R.id.jiexi);
        final ImageView jiexiImage = (ImageView) rootView.findViewById(R.id.jiexiImage);
        final ImageView knowledgeImage= (ImageView) rootView.findViewById(R.id.knowledgeImage);
        LinearLayout knowledgeLayout= (LinearLayout) rootView.findViewById(R.id.knowledge);
        // The context is cast, so building a row with any context that is not a LittleAntActivity
        // throws ClassCastException.
        final LittleAntActivity activity = (LittleAntActivity) context;
        jiexi.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // On result, the text and the path are each checked separately, and a null or
                // empty value keeps the old one, so analysis cannot be cleared from here. When
                // both are non-empty, the icon is set twice and two toasts appear.
                activity.coverFragment(new KnowledgeResolveFragment(textAnalysis,imageAnalysis) {
                    @Override
                    protected void finishForResult(Bundle bundle) {
                        super.finishForResult(bundle);
                        String text=bundle.getString("text");
                        String path=bundle.getString("path");
                        if(text!=null&&!"".equals(text)){
                            ShiJuanItemLayout.this.textAnalysis=text;
                            jiexiImage.setImageResource(R.drawable.icon_jiexi);
                            ToastUtils.getInstance(ShiJuanItemLayout.this.getContext()).show("添加解析成功!");
                        }
                        if(path!=null&&!"".equals(path)){
                            ShiJuanItemLayout.this.imageAnalysis=path;
                            jiexiImage.setImageResource(R.drawable.icon_jiexi);
                            ToastUtils.getInstance(ShiJuanItemLayout.this.getContext()).show("添加解析成功!");
                        }
                    }
                });
            }
        });
        knowledgeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.coverFragment(new ExamKnowledgeTeacherFragment(points){
                    @Override
                    protected void finishForResult(Bundle bundle) {
                        super.finishForResult(bundle);
                        // The bundle entry is read back as a serializable list of knowledge
                        // points. A null or empty list leaves points and the icon unchanged.
                        List<KnowledgePoint> point= (List<KnowledgePoint>) bundle.getSerializable("point");
                        if(point!=null&&point.size()!=0){
                            ShiJuanItemLayout.this.points=point;
                            knowledgeImage.setImageResource(R.drawable.icon_chakan_jiexi);
                        }
                    }
                });
            }
        });
        addView(rootView);
        // The watcher is attached after the row is built, so the initial setText(fenshu) above
        // does not go through it.
        subjectFenshu.addTextChangedListener(TextWatcherUtils.newInstance(2, subjectFenshu));
    }

    /**
     * Called by the owning section to renumber rows after one is deleted.
     */
    public void setSubjectMarkText(String text) {
        subjectMark.setText(text);
    }

    /**
     * Holds the answer images as path strings and shows each one through the app's bitmap
     * utilities. getAnswer reads its data list to build the comma-joined image answer.
     */
    private class ShiJuanItemAdapter extends EXBaseAdapter<String> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.shijuan_item_layout, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.delete = (ImageView) convertView.findViewById(R.id.delete);
                convertView.setTag(holder);
            }
            final ViewHolder holder = (ViewHolder) convertView.getTag();
            final String item = getItem(position);
            // The click listener is rebound on every getView because recycled views keep their
            // holder. Each rebind captures the current item, so delete removes the image shown in
            // that cell.
            holder.delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    remove(item);
                }
            });
            App.getInstance(App.getContext()).getBitmapUtils().display(holder.image,item);
            return convertView;
        }

        private class ViewHolder {
            private ImageView image;
            private ImageView delete;
        }
    }

    public void setOnDeleteItemSubjectListener(OnDeleteItemSubjectListener listener) {
        this.listener = listener;
    }

    public void setOnSelectImageListener(OnSelectImageListener listener) {
        this.selectedListener = listener;
    }

    public interface OnDeleteItemSubjectListener {
        void onDeleteSubjectItem();
    }

    public interface OnSelectImageListener {
        void onSelectImage(EXBaseAdapter<String> mAdapter);
    }

    /**
     * Returns null when the score is empty, when a written row has neither text nor images, or
     * when a choice row has no selection. Double.parseDouble throws NumberFormatException for a
     * score that is not a number. Example: a PANDUAN row with score "5" and the first option
     * picked gives score 5.0, text answer "1" and image answer "".
     */
    public ExmQuestion getAnswer() {
        ExmQuestion exmQuestion = null;
        String subjectFenshuText = subjectFenshu.getText().toString();
        if(!"".equals(subjectFenshuText)){
           String answer ="";
            String imageAnswer="";
            if(type==ShiJuanItemLinearLayout.TYPE_JIANDA||type==ShiJuanItemLinearLayout.TYPE_TIANKONG){
                answer=answer_edit.getText().toString();
                // A written answer needs at least one of two things, typed text or an image.
                // Either one alone is enough.
                if("".equals(answer)&&shiJuanItemAdapter.getDatas().size()==0){
                    return  exmQuestion;
                }
                // Example: images ["a.jpg","b.jpg"] build "a.jpg,b.jpg," here, and the trailing
                // comma is cut below.
                if(shiJuanItemAdapter.getDatas().size()!=0){
                    for(int i=0;i<shiJuanItemAdapter.getDatas().size();i++){
                        imageAnswer+=shiJuanItemAdapter.getDatas().get(i)+",";
                    }
                }
            }else{
                // Both a null and an empty selection count as unanswered.
                if(danXuanChooseView.getAnswer()==null||"".equals(danXuanChooseView.getAnswer())){
                    return exmQuestion;
                }else{
                    if(type==ShiJuanItemLinearLayout.TYPE_PANDUAN){
                        if("对".equals(danXuanChooseView.getAnswer())){
                            answer="1";
                        }else{
                            answer="0";
                        }
                    }else{
                        answer=danXuanChooseView.getAnswer();
                    }
                }
            }
            // Only written rows can reach here with a non-empty imageAnswer. Choice rows always
            // skip this step.
            if(!"".equals(imageAnswer)&&imageAnswer.endsWith(",")) {
                imageAnswer=imageAnswer.substring(0,imageAnswer.lastIndexOf(","));
            }
            exmQuestion=new ExmQuestion();
            exmQuestion.setScore(Double.parseDouble(subjectFenshuText));
            exmQuestion.setTextAnswer(answer);
            exmQuestion.setImageAnswer(imageAnswer);
            exmQuestion.setTextAnalysis(textAnalysis);
            exmQuestion.setImageAnalysis(imageAnalysis);
            exmQuestion.setPoints(points);
            // Maps the widget's type constants onto ExmQuestionType's constants one by one.
            if(type==ShiJuanItemLinearLayout.TYPE_XUANZE){
                exmQuestion.setType(ExmQuestionType.TYPE_XUANZE);
            }else if(type==ShiJuanItemLinearLayout.TYPE_JIANDA){
                exmQuestion.setType(ExmQuestionType.TYPE_JIANDA);
            }else if(type==ShiJuanItemLinearLayout.TYPE_TIANKONG){
                exmQuestion.setType(ExmQuestionType.TYPE_TIANKONG);
            }else if(type==ShiJuanItemLinearLayout.TYPE_PANDUAN){
                exmQuestion.setType(ExmQuestionType.TYPE_PANDUAN);
            }
        }
        return exmQuestion;
    }
}
