/*
 * Builds the top-level groups that NSectionItem entries are arranged under: a key selects a title,
 * an icon and an empty list typed to hold those entries. createNSestion recognises fourteen keys
 * by exact comparison, nine whose values start with "teacher_" and five with "student_", and
 * returns null for any other key. The factory only creates the container and never adds to the
 * list, so entries must be put there through getItems or setItems.
 */
package com.valdavio.littleant.modle;

import com.valdavio.littleant.App;
import com.valdavio.littleant.R;

import java.util.ArrayList;
import java.util.List;

public class NSestion {

    public final static String teacher_common="teacher_common";//公共
    public final static String tab_beike="teacher_beike";//备课
    /**
     * Several values differ from their field names; for example this one is "teacher_ketang", and
     * tab_xuexipingjia is "teacher_study". createNSestion compares only the values.
     */
    public final static String tab_class="teacher_ketang";//课堂
    public final static String tab_homework="teacher_homework";//作业
    public final static String tab_kewaiwenda="teacher_kewai";//课外问答
    public final static String tab_space="teacher_space";//空间
    public final static String tab_xuexipingjia="teacher_study";//学习评价
    public final static String tab_exam="teacher_exam";//考试
    public final static String tab_jiaoxueguanli="teacher_tab_jiaoxueguanli";//教学管理


    public final static String tab_student_common="student_common";//公共
    public final static String tab_student_class="student_class";//课堂
    public final static String tab_student_homework="student_homework";//作业
    public final static String tab_student_study_resourse="student_study_resourse";//学习资源
    public final static String tab_student_more="student_more";//更多

    /**
     * Group key. It is one of the fourteen constants above whenever the object comes from
     * createNSestion.
     */
    private String section;
    private int icon;
    private String title;
    /**
     * The group's entries. The factory creates it empty, and getItems exposes it directly rather
     * than as a copy.
     */
    private List<NSectionItem> items;


    /**
     * Matches by equals only, unlike the substring branches in NSectionItem, so "teacher_exam_2"
     * returns null. Each title is read through App.getContext().getResources() at call time, so
     * App must already hold a context. A null section throws NullPointerException at the first
     * equals call.
     */
    public static NSestion createNSestion(String section){

        NSestion mNSestion=null;

        if(section.equals(teacher_common)){
            mNSestion=new NSestion();
            mNSestion.setTitle(App.getContext().getResources().getString(R.string.commons));
            mNSestion.setIcon(R.drawable.icon_common_new_tab);
            mNSestion.setSection(teacher_common);
            // Each call makes a new list, so separately built groups never share entries, even for
            // the same key.
            List<NSectionItem> items=new ArrayList<NSectionItem>();

            mNSestion.setItems(items);
        }else if(section.equals(tab_beike)){
            mNSestion=new NSestion();
            mNSestion.setTitle(App.getContext().getResources().getString(R.string.prepare_lessons));
            mNSestion.setIcon(R.drawable.icon_beike_new_tab);
            mNSestion.setSection(tab_beike);
            List<NSectionItem> items=new ArrayList<NSectionItem>();
            mNSestion.setItems(items);
        }else if(section.equals(tab_class)){
            mNSestion=new NSestion();
            mNSestion.setTitle(App.getContext().getResources().getString(R.string.classroom));
            mNSestion.setIcon(R.drawable.icon_class_new_tab);
            mNSestion.setSection(tab_class);
            List<NSectionItem> items=new ArrayList<NSectionItem>();
            mNSestion.setItems(items);
        }else if(section.equals(tab_homework)){
            mNSestion=new NSestion();
            mNSestion.setTitle(App.getContext().getResources().getString(R.string.home_work));
            mNSestion.setIcon(R.drawable.icon_homework_new_tab);
            mNSestion.setSection(tab_homework);
            List<NSectionItem> items=new ArrayList<NSectionItem>();
            mNSestion.setItems(items);
        }else if(section.equals(tab_kewaiwenda)){
            mNSestion=new NSestion();
            mNSestion.setTitle(App.getContext().getResources().getString(R.string.after_school_quiz));
            mNSestion.setIcon(R.drawable.icon_kewai_new_tab);
            mNSestion.setSection(tab_kewaiwenda);
            List<NSectionItem> items=new ArrayList<NSectionItem>();
            mNSestion.setItems(items);
        }else if(section.equals(tab_space)){
            mNSestion=new NSestion();
            mNSestion.setTitle(App.getContext().getResources().getString(R.string.more));
            mNSestion.setIcon(R.drawable.icon_space_new_tab);
            mNSestion.setSection(tab_space);
            List<NSectionItem> items=new ArrayList<NSectionItem>();
            mNSestion.setItems(items);
        }else if(section.equals(tab_xuexipingjia)){
            mNSestion=new NSestion();
            mNSestion.setTitle(App.getContext().getResources().getString(R.string.analysis_evaluate));
            mNSestion.setIcon(R.drawable.icon_pingjia_new_tab);
            mNSestion.setSection(tab_xuexipingjia);
            List<NSectionItem> items=new ArrayList<NSectionItem>();
            mNSestion.setItems(items);

        }else if(section.equals(tab_exam)){
            mNSestion=new NSestion();
            mNSestion.setTitle(App.getContext().getResources().getString(R.string.examination_system));
            mNSestion.setIcon(R.drawable.icon_exam_index);
            mNSestion.setSection(tab_exam);
            List<NSectionItem> items=new ArrayList<NSectionItem>();
            mNSestion.setItems(items);
        }else if(section.equals(tab_jiaoxueguanli)){
            mNSestion=new NSestion();
            mNSestion.setTitle(App.getContext().getResources().getString(R.string.Teaching_management));
            mNSestion.setIcon(R.drawable.icon_tab_jiaoxueguanli);
            mNSestion.setSection(tab_jiaoxueguanli);
            List<NSectionItem> items=new ArrayList<NSectionItem>();
            mNSestion.setItems(items);

        } else if(section.equals(tab_student_common)){
            mNSestion=new NSestion();
            mNSestion.setTitle(App.getContext().getResources().getString(R.string.commons));
            mNSestion.setIcon(R.drawable.icon_common_new_tab);
            mNSestion.setSection(tab_student_common);
            List<NSectionItem> items=new ArrayList<NSectionItem>();
            mNSestion.setItems(items);
        } else if(section.equals(tab_student_class)){
            mNSestion=new NSestion();
            mNSestion.setTitle(App.getContext().getResources().getString(R.string.classroom));
            mNSestion.setIcon(R.drawable.icon_class_new_tab);
            mNSestion.setSection(tab_student_class);
            List<NSectionItem> items=new ArrayList<NSectionItem>();
            mNSestion.setItems(items);
        }else if(section.equals(tab_student_homework)){
            mNSestion=new NSestion();
            mNSestion.setTitle(App.getContext().getResources().getString(R.string.home_work));
            mNSestion.setIcon(R.drawable.icon_homework_new_tab);
            mNSestion.setSection(tab_student_homework);
            List<NSectionItem> items=new ArrayList<NSectionItem>();

            mNSestion.setItems(items);
        }else if(section.equals(tab_student_study_resourse)){
            mNSestion=new NSestion();
            mNSestion.setTitle(App.getContext().getResources().getString(R.string.learning_resource));
            mNSestion.setIcon(R.drawable.icon_xuexiziyuan_tab);
            mNSestion.setSection(tab_student_study_resourse);
            List<NSectionItem> items=new ArrayList<NSectionItem>();

            mNSestion.setItems(items);
        }else if(section.equals(tab_student_more)){
            mNSestion=new NSestion();
            mNSestion.setTitle(App.getContext().getResources().getString(R.string.more));
            mNSestion.setIcon(R.drawable.icon_space_new_tab);
            mNSestion.setSection(tab_student_more);
            List<NSectionItem> items=new ArrayList<NSectionItem>();

            mNSestion.setItems(items);
        }

        // Null when the key matched none of the fourteen branches. Callers must check for this
        // before reading any field.
        return mNSestion;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the stored list itself, so anything added through it becomes part of this group.
     */
    public List<NSectionItem> getItems() {
        return items;
    }

    /**
     * Replaces the list reference. The group then holds whatever list is passed, including null,
     * which getItems would return.
     */
    public void setItems(List<NSectionItem> items) {
        this.items = items;
    }
}
