/*
 * One titled section of an exam paper holding num question rows of a single type, numbered on from
 * firstNum. It builds the rows and passes their image-select events up to its own listener. When a
 * row is deleted, it removes the row, then either reports the now-empty section through
 * OnDeleteItemListener or renumbers every row in every sibling section of the parent.
 * getExmQuestionType gathers all rows into an ExmQuestionType, or returns null if any row is
 * incomplete.
 */
package com.valdavio.littleant.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdavio.littleant.R;
import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.modle.ExmQuestion;
import com.valdavio.littleant.modle.ExmQuestionType;

import java.util.ArrayList;

public class ShiJuanItemLinearLayout extends LinearLayout {

    /**
     * These values are also used by ShiJuanItemLayout to choose its layout. Both classes map them
     * onto ExmQuestionType constants.
     */
    public static final int TYPE_XUANZE = 1;
    public static final int TYPE_PANDUAN = 2;
    public static final int TYPE_JIANDA = 3;
    public static final int TYPE_TIANKONG = 4;

    private TextView titleView;
    private ImageView delete;
    private LinearLayout subjectLayout;
    private OnDeleteItemListener listener;
    private OnSelectImageListener selectedListener;

    public int getType() {
        return type;
    }

    private int type;

    /**
     * Added to the title only by notifyNum. The constructor shows the plain title.
     */
    private String name;


    public ShiJuanItemLinearLayout(Context context, int type, String title, int num,String fenshu, int firstNum, String name) {
        super(context);
        this.type = type;
        this.name = name;
        initView(context, type, title, num,fenshu, firstNum);
    }


    private void initView(Context context, int type, String title, int num, String fenshu,int firstNum) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.shijuan_danxuan_layout, this, false);
        titleView = (TextView) rootView.findViewById(R.id.title);
        delete = (ImageView) rootView.findViewById(R.id.delete);
        subjectLayout = (LinearLayout) rootView.findViewById(R.id.subjectLayout);
        titleView.setText(title);
        addView(rootView);
        for (int i = 0; i < num; i++) {

            ShiJuanItemLayout shiJuanItemLayout = null;
            // The last row of the section is created without a separator line.
            if (i + 1 == num) {
                shiJuanItemLayout = new ShiJuanItemLayout(context, type, firstNum+i,fenshu, false);
            } else {
                shiJuanItemLayout = new ShiJuanItemLayout(context, type, firstNum+i,fenshu, true);
            }
            shiJuanItemLayout.setOnSelectImageListener(new ShiJuanItemLayout.OnSelectImageListener() {
                @Override
                public void onSelectImage(EXBaseAdapter<String> mAdapter) {
                    selectedListener.onSelectImage(mAdapter);
                }
            });
            final ShiJuanItemLayout layout = shiJuanItemLayout;
            shiJuanItemLayout.setOnDeleteItemSubjectListener(new ShiJuanItemLayout.OnDeleteItemSubjectListener() {
                @Override
                public void onDeleteSubjectItem() {
                    subjectLayout.removeView(layout);
                    // The parent is cast to LinearLayout and each of its children to
                    // ShiJuanItemLinearLayout, so this section only renumbers when every sibling
                    // is a section. Example: if sections hold 3 and 2 rows after a deletion, the
                    // rows are renumbered 1 to 3, then 4 to 5.
                    LinearLayout parent = (LinearLayout) getParent();
                    if (parent != null) {
                        int num = 0;
                        // When the last row is deleted, the section asks its owner to remove it
                        // instead of renumbering, and the other sections are not renumbered here.
                        if (subjectLayout.getChildCount() == 0) {
                            listener.onDeleteItem();
                        } else {
                            for (int i = 0; i < parent.getChildCount(); i++) {
                                ShiJuanItemLinearLayout shijuanItemLinearLayout = (ShiJuanItemLinearLayout) parent.getChildAt(i);
                                int subjectCount = shijuanItemLinearLayout.getSubjectCount();
                                for (int j = 0; j < subjectCount; j++) {
                                    num++;
                                    ShiJuanItemLayout e = (ShiJuanItemLayout) shijuanItemLinearLayout.getSubjectLayout().getChildAt(j);
                                    e.setSubjectMarkText(num+".");
                                }
                            }
                        }
                    }

                }
            });
            subjectLayout.addView(shiJuanItemLayout);
        }
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDeleteItem();
            }
        });
    }

    /**
     * Example: notifyNum("2") with name "X" sets the title to "2.X".
     */
    public void notifyNum(String title) {
        titleView.setText(title + "." + name);
    }

    public LinearLayout getSubjectLayout() {
        return subjectLayout;
    }

    public void addLayoutView(View child) {
        subjectLayout.addView(child);
    }

    public int getSubjectCount() {
        return getSubjectLayout().getChildCount();
    }

    public void setOnDeleteItemListener(OnDeleteItemListener listener) {
        this.listener = listener;
    }

    public void setOnSelectImageListener(OnSelectImageListener listener) {
        this.selectedListener = listener;
    }

    public interface OnDeleteItemListener {
        void onDeleteItem();
    }

    public interface OnSelectImageListener {
        void onSelectImage(EXBaseAdapter<String> mAdapter);
    }

    /**
     * Stops at the first incomplete row and returns null, discarding rows already collected. The
     * title is taken from the text currently shown.
     */
    public ExmQuestionType getExmQuestionType() {
        ExmQuestionType exmQuestionType=new ExmQuestionType();
        exmQuestionType.setTitle(titleView.getText().toString());
        ArrayList<ExmQuestion> exmQuestions= new ArrayList<>();
        for(int i=0;i<getSubjectLayout().getChildCount();i++){
            ShiJuanItemLayout child= (ShiJuanItemLayout) getSubjectLayout().getChildAt(i);
            ExmQuestion answer = child.getAnswer();
            if(answer==null){
                return  null;
            }else{
                exmQuestions.add(answer);
            }
        }
        exmQuestionType.setQuestions(exmQuestions);
        if(type==TYPE_XUANZE){
            exmQuestionType.setType(ExmQuestionType.TYPE_XUANZE);
        }else if(type==TYPE_JIANDA){
            exmQuestionType.setType(ExmQuestionType.TYPE_JIANDA);
        }else if(type==TYPE_TIANKONG){
            exmQuestionType.setType(ExmQuestionType.TYPE_TIANKONG);
        }else if(type==TYPE_PANDUAN){
            exmQuestionType.setType(ExmQuestionType.TYPE_PANDUAN);
        }
        return  exmQuestionType;
    }

}
