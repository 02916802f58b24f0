/*
 * Builds a small descriptor for one feature entry: a string key becomes an object holding that
 * key, a drawable resource id and a display title. The public constants are the keys that are
 * accepted, and createNSectionItem is the one place that maps each of them to its icon and title.
 * It reads most titles from string resources through ResUtils. Most keys must match exactly, but a
 * group of them is matched as a substring, so a caller can pass a longer key and get it back
 * unchanged. A key the factory does not recognise yields null, so callers must check the result.
 */
package com.valdavio.littleant.modle;

import com.valdavio.littleant.App;
import com.valdavio.littleant.R;
import com.valdavio.littleant.base.BaseActivity;
import com.valdavio.littleant.utils.ResUtils;

public class NSectionItem {

    //教师
    public final static String teacher_publish_homework = "teacher_publish_homework"; //发布作业
    public final static String teacher_pigai_homework = "teacher_pigai_homework"; //批改作业
    public final static String teacher_homework_tongji = "teacher_homework_tongji"; //作业统计

    /**
     * The values of the teacher keys start with "teacher_" even where the field name starts with
     * "tab_". createNSectionItem compares these values and never the field names.
     */
    public final static String tab_tiwenchi = "teacher_tiwenchi";//题问池
    public final static String tab_self_huida = "teacher_self_huida";//我的回答

    public final static String tab_local_class = "teacher_local_class";//线下课堂
    public final static String tab_video_class = "teacher_video_class";//视频课堂
    public final static String tab_class_huigu = "teacher_class_huigu";//课堂回顾

    public final static String tab_self_space = "teacher_self_space";//自己空间
    public final static String tab_teacher_space = "teacher_teacher_space";//教师空间

    public final static String tab_shoucang = "teacher_shoucang";//收藏
    public final static String tab_notes = "teacher_notes";//笔记

    public final static String tab_liwu = "teacher_liwu";//礼物

    public final static String tab_xueqingfenxi = "teacher_xueqingfenxi";//学情分析
    public final static String tab_zizhuxuexi = "teacher_zizhuxuexi";//自主学习
    public final static String tab_kaoqin = "teacher_kaoqin";//考勤
    public final static String tab_jiaoxuejindu = "teacher_jiaoxuejindu";//教学进度
    public final static String tab_jiaoanVideo = "teacher_jiaoanVideo";//教案视频
    public final static String tab_subject = "teacher_subject";//专题库

    public final static String tab_record_weike = "teacher_record_weike";//录制微课
    public final static String tab_discuss = "teacher_discuss";//调查问卷
    /**
     * The stored value does not follow the field name: this key is "teacher_shijuan" and the next
     * one is "teacher_kaoshi". Callers must pass these exact values to get the exam-paper entries.
     */
    public final static String tab_zujuan = "teacher_shijuan";//组卷
    public final static String tab_fabushijuan = "teacher_kaoshi";//考试

    /**
     * This key has no teacher_ or student_ prefix. It is still compared exactly, in the last group
     * of branches of createNSectionItem.
     */
    public final static String tab_clazz_brand = "clazz_brand";


    //学生
    public final static String tab_student_local_class = "student_local_class";//本校课堂
    public final static String tab_student_video_class = "student_video_class";//视频课堂
    public final static String tab_student_class_huigu = "student_class_huigu";//课堂回顾
    public final static String tab_studnet_live_broadcast = "student_live_broadcast";//直播课堂
    public final static String tab_student_video_huigu = "student_video_huigu";//视频回顾
    public final static String tab_student_close_class="student_close_class";//关闭课堂


    public final static String tab_student_teacher_space = "student_teacher_space";//老师空间
    public final static String tab_student_hongbao = "student_hongbao";//红包


    public final static String tab_student_daizuo_homework = "student_daizuo_homework";//待做作业
    public final static String tab_student_homework_tongji = "student_homework_tongji";//作业统计

    public final static String tab_student_resourse = "student_resourse";//资源库
    public final static String tab_student_wanzhuan_subject = "student_wanzhuan_subject";//趣味练习

    public final static String tab_student_discuss = "student_discuss"; //调查问卷
    public final static String tab_student_kaoshi = "student_kaoshi"; //考试



    /**
     * Only the exact string "test_ar" reaches the final branch of createNSectionItem. Any other
     * key that contains "test" and is not caught by the two substring checks before it goes to the
     * generic "test" branch.
     */
    public final static String tab_test = "test_ar";//测试
    /**
     * This key is matched with contains rather than equals, as are tab_teacher_more_jiaoxue,
     * tab_class_elearning, tab_student_elearning, tab_teacher_structure_role, tab_teacher_biu and
     * tab_manage_jiaose. So a longer string such as "teacher_ant_cloud_1" still resolves to this
     * entry and is stored whole.
     */
    public final static String tab_ant_cloud = "teacher_ant_cloud";//蚂蚁云
    public final static String tab_text_search = "tab_text_search";//文本搜索
    public final static String tab_student_jiaoxueguanli = "student_jiaoxue_guanli";//学习管理

    public final static String tab_class_elearning = "teacher_class_elearning";//在线学院
    public final static String tab_student_elearning = "student_elearning";//在线学院

    public final static String tab_manage_jiaose = "tab_jiaose";//管理角色
    public final static String tab_teacher_structure_role = "tab_teacher_structure_role";//角色组
    public final static String tab_teacher_hongbao = "teacher_hongbao";//老师红包
    public final static String tab_teacher_biu = "tab_teacher_biu";//老师biu
    public final static String tab_teacher_more_jiaoxue = "teacher_more_jiaoxue";//教学管理


    /**
     * The key this item was built from. For keys matched by substring it is the caller's full
     * string, not the constant, so it may be longer than any value declared above.
     */
    private String section;
    /**
     * Display text, resolved once when the factory builds the item. It holds the resulting string,
     * not a resource id.
     */
    private String title;
    /**
     * Drawable resource id. It stays 0 only for the tab_test item, because that is the single
     * branch that never calls setIcon, and Android never assigns 0 to a resource.
     */
    private int icon;


    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    /**
     * Walks one if/else chain from top to bottom and returns the first match, so the order of the
     * branches decides which entry an overlapping key gets. Exact equals checks come first, then
     * substring checks in a fixed order, then four more exact checks. For example, a key
     * containing both "teacher_more_jiaoxue" and "teacher_ant_cloud" gets the teaching-management
     * entry because that check comes first. A null section throws NullPointerException at the
     * first equals call, and an unmatched key returns null. Each call creates a new object, so
     * changing one returned item never affects another.
     */
    public static NSectionItem createNSectionItem(String section) {

        NSectionItem mNSectionItem = null;

        if (section.equals(teacher_publish_homework)) {
            mNSectionItem = new NSectionItem();
            mNSectionItem.setSection(teacher_publish_homework);
            mNSectionItem.setIcon(R.drawable.ic_buzhi_zuoye);
            // The title string is fetched through ResUtils at this moment. The item keeps that
            // text and does not look it up again later.
            mNSectionItem.setTitle(ResUtils.getString(R.string.assign_homework));

        } else if (section.equals(teacher_pigai_homework)) {
            mNSectionItem = new NSectionItem();
            mNSectionItem.setSection(teacher_pigai_homework);
            mNSectionItem.setIcon(R.drawable.ic_pigai_zuoye);
            mNSectionItem.setTitle(ResUtils.getString(R.string.correcting_homework));
        } else if (section.equals(teacher_homework_tongji)) {
            mNSectionItem = new NSectionItem();
            mNSectionItem.setSection(teacher_homework_tongji);
            mNSectionItem.setIcon(R.drawable.ic_zuoye_tongji);
            mNSectionItem.setTitle(ResUtils.getString(R.string.homework_statistics));
        } else if (section.equals(tab_tiwenchi)) {
            mNSectionItem = new NSectionItem();
            mNSectionItem.setSection(tab_tiwenchi);
            mNSectionItem.setIcon(R.drawable.icon_tiwen_tab);
            mNSectionItem.setTitle(ResUtils.getString(R.string.question_pool));
        } else if (section.equals(tab_self_huida)) {
            mNSectionItem = new NSectionItem();
            mNSectionItem.setSection(tab_self_huida);
            mNSectionItem.setIcon(R.drawable.icon_answer_tab);
            mNSectionItem.setTitle(ResUtils.getString(R.string.my_answer));
        } else if (section.equals(tab_local_class)) {
            mNSectionItem = new NSectionItem();
            mNSectionItem.setSection(tab_local_class);
            mNSectionItem.setIcon(R.drawable.ic_kaiqi_ketang);
            mNSectionItem.setTitle(ResUtils.getString(R.string.open_class));

        } else if (section.equals(tab_video_class)) {
            mNSectionItem = new NSectionItem();
            mNSectionItem.setSection(tab_video_class);
            mNSectionItem.setIcon(R.drawable.icon_video_class);
            mNSectionItem.setTitle(ResUtils.getString(R.string.open_live_class));
        } else if (section.equals(tab_class_huigu)) {
            mNSectionItem = new NSectionItem();
            mNSectionItem.setSection(tab_class_huigu);
            mNSectionItem.setIcon(R.drawable.icon_class_huigu_tab);
            mNSectionItem.setTitle(ResUtils.getString(R.string.class_review));
        } else if (section.equals(tab_self_space)) {
            mNSectionItem = new NSectionItem();
            mNSectionItem.setSection(tab_self_space);
            mNSectionItem.setIcon(R.drawable.icon_self_space);
            mNSectionItem.setTitle(ResUtils.getString(R.string.my_space));
        } else if (section.equals(tab_teacher_space)) {
            mNSectionItem = new NSectionItem();
            mNSectionItem.setSection(tab_teacher_space);
            mNSectionItem.setIcon(R.drawable.icon_teacher_space);
            mNSectionItem.setTitle(ResUtils.getString(R.string.teacher_space));
        } else if (section.equals(tab_shoucang)) {
            mNSectionItem = new NSectionItem();
            mNSectionItem.setSection(tab_shoucang);
            mNSectionItem.setIcon(R.drawable.ic_collect);
            mNSectionItem.setTitle(ResUtils.getString(R.string.collection));
        } else if (section.equals(tab_notes)) {
            mNSectionItem = new NSectionItem();
            mNSectionItem.setSection(tab_notes);
            mNSectionItem.setIcon(R.drawable.ic_notes);
            mNSectionItem.setTitle(ResUtils.getString(R.string.note));
        } else if (section.equals(tab_liwu)) {
            mNSectionItem = new NSectionItem();
            mNSectionItem.setSection(tab_liwu);
            mNSectionItem.setIcon(R.drawable.icon_gift_tab);
            mNSectionItem.setTitle(ResUtils.getString(R.string.my_gift));
        } else if (section.equals(tab_xueqingfenxi)) {
            mNSectionItem = new NSectionItem();
            mNSectionItem.setSection(tab_xueqingfenxi);
            mNSectionItem.setIcon(R.drawable.icon_xueqingfenxi);
            mNSectionItem.setTitle(ResUtils.getString(R.string.learning_situation_analysis));
        } else if (section.equals(tab_zizhuxuexi)) {
            mNSectionItem = new NSectionItem();
            mNSectionItem.setSection(tab_zizhuxuexi);
            mNSectionItem.setIcon(R.drawable.icon_self_study_tongji);
            mNSectionItem.setTitle(ResUtils.getString(R.string.self_study_statistics));
        } else if (section.equals(tab_kaoqin)) {
            mNSectionItem = new NSectionItem();
            mNSectionItem.setSection(tab_kaoqin);
            mNSectionItem.setIcon(R.drawable.icon_biaoyang_tab_bg);
            mNSectionItem.setTitle(ResUtils.getString(R.string.student_evaluation));
        } else if (section.equals(tab_jiaoxuejindu)) {
            mNSectionItem = new NSectionItem();
            mNSectionItem.setSection(tab_jiaoxuejindu);
            mNSectionItem.setIcon(R.drawable.ic_tiku);
            mNSectionItem.setTitle(ResUtils.getString(R.string.lesson_plan));
        } else if (section.equals(tab_jiaoanVideo)) {
            mNSectionItem = new NSectionItem();
            mNSectionItem.setSection(tab_jiaoanVideo);
            mNSectionItem.setIcon(R.drawable.icon_knowledge_point);
            mNSectionItem.setTitle(ResUtils.getString(R.string.resource_library));
        } else if (section.equals(tab_subject)) {
            mNSectionItem = new NSectionItem();
            mNSectionItem.setSection(tab_subject);
            mNSectionItem.setIcon(R.drawable.icon_knowledge_ppt);
            mNSectionItem.setTitle(ResUtils.getString(R.string.subject_library));
        } else if (section.equals(tab_record_weike)) {
            mNSectionItem = new NSectionItem();
            mNSectionItem.setSection(tab_record_weike);
            mNSectionItem.setIcon(R.drawable.icon_record_weike);
            mNSectionItem.setTitle(ResUtils.getString(R.string.recording_micro_classroom));
        } else if (section.equals(tab_discuss)) {
            mNSectionItem = new NSectionItem();
            mNSectionItem.setSection(tab_discuss);
            mNSectionItem.setIcon(R.drawable.icon_discuss_tab);
            mNSectionItem.setTitle(ResUtils.getString(R.string.investigation));
        } else if (section.equals(tab_zujuan)) {
            mNSectionItem = new NSectionItem();
            mNSectionItem.setSection(tab_zujuan);
            mNSectionItem.setIcon(R.drawable.icon_exam);
            mNSectionItem.setTitle(ResUtils.getString(R.string.edit_paper));
        } else if (section.equals(tab_fabushijuan)) {
            mNSectionItem = new NSectionItem();
            mNSectionItem.setSection(tab_fabushijuan);
            mNSectionItem.setIcon(R.drawable.icon_exam_shijian);
            mNSectionItem.setTitle(ResUtils.getString(R.string.examination));
        } else if (section.equals(tab_student_local_class)) {
            mNSectionItem = new NSectionItem();
            mNSectionItem.setSection(tab_student_local_class);
            mNSectionItem.setIcon(R.drawable.ic_kaike_teacher);
            mNSectionItem.setTitle(ResUtils.getString(R.string.this_school_classroom));
        } else if (section.equals(tab_student_video_class)) {
            mNSectionItem = new NSectionItem();
            mNSectionItem.setSection(tab_student_video_class);
            mNSectionItem.setIcon(R.drawable.icon_video_class);
            mNSectionItem.setTitle(ResUtils.getString(R.string.live_class));
        } else if (section.equals(tab_student_class_huigu)) {
            mNSectionItem = new NSectionItem();
            mNSectionItem.setSection(tab_student_class_huigu);
            mNSectionItem.setIcon(R.drawable.icon_class_huigu_tab);
            mNSectionItem.setTitle(ResUtils.getString(R.string.class_review));
        } else if (section.equals(tab_student_video_huigu)) {
            mNSectionItem = new NSectionItem();
            mNSectionItem.setSection(tab_student_video_huigu);
            mNSectionItem.setIcon(R.drawable.icon_video_class_huigu);
            mNSectionItem.setTitle(ResUtils.getString(R.string.live_review));
        } else if (section.equals(tab_student_daizuo_homework)) {
            mNSectionItem = new NSectionItem();
            mNSectionItem.setSection(tab_student_daizuo_homework);
            mNSectionItem.setIcon(R.drawable.ic_daizuo_zuoye);
            mNSectionItem.setTitle(ResUtils.getString(R.string.not_doing_homework));
        } else if (section.equals(tab_student_homework_tongji)) {
            mNSectionItem = new NSectionItem();
            mNSectionItem.setSection(tab_student_homework_tongji);
            mNSectionItem.setIcon(R.drawable.ic_zuoye_tongji);
            mNSectionItem.setTitle(ResUtils.getString(R.string.homework_statistics));
        } else if (section.equals(tab_student_resourse)) {
            mNSectionItem = new NSectionItem();
            mNSectionItem.setSection(tab_student_resourse);
            mNSectionItem.setIcon(R.drawable.icon_knowledge_point);
            mNSectionItem.setTitle(ResUtils.getString(R.string.resource_library));
        } else if (section.equals(tab_student_wanzhuan_subject)) {
            mNSectionItem = new NSectionItem();
            mNSectionItem.setSection(tab_student_wanzhuan_subject);
            mNSectionItem.setIcon(R.drawable.icon_zizhuzuoti);
            mNSectionItem.setTitle(ResUtils.getString(R.string.fun_exercises));
        } else if (section.equals(tab_student_teacher_space)) {
            mNSectionItem = new NSectionItem();
            mNSectionItem.setSection(tab_student_teacher_space);
            mNSectionItem.setIcon(R.drawable.icon_teacher_space);
            mNSectionItem.setTitle(ResUtils.getString(R.string.teacher_space));

        } else if (section.equals(tab_student_discuss)) {
            mNSectionItem = new NSectionItem();
            mNSectionItem.setSection(tab_student_discuss);
            mNSectionItem.setIcon(R.drawable.icon_discuss_tab);
            mNSectionItem.setTitle(ResUtils.getString(R.string.investigation));

        } else if (section.equals(tab_student_kaoshi)) {
            mNSectionItem = new NSectionItem();
            mNSectionItem.setSection(tab_student_kaoshi);
            mNSectionItem.setIcon(R.drawable.icon_exam_system);
            mNSectionItem.setTitle(ResUtils.getString(R.string.examination));
        } else if (section.equals(tab_teacher_hongbao)) {
            mNSectionItem = new NSectionItem();
            mNSectionItem.setSection(tab_teacher_hongbao);
            mNSectionItem.setIcon(R.drawable.icon_tab_red_bag);
            // The teacher and student red-bag keys give identical icon and title. Which one was
            // requested is kept only in the section field.
            mNSectionItem.setTitle(ResUtils.getString(R.string.ar_red_bag));
        } else if (section.equals(tab_student_hongbao)) {
            mNSectionItem = new NSectionItem();
            mNSectionItem.setSection(tab_student_hongbao);
            mNSectionItem.setIcon(R.drawable.icon_tab_red_bag);
            mNSectionItem.setTitle(ResUtils.getString(R.string.ar_red_bag));
        } else if (section.equals(tab_student_close_class)) {
            mNSectionItem = new NSectionItem();
            mNSectionItem.setSection(tab_student_close_class);
            mNSectionItem.setIcon(R.drawable.icon_tab_red_bag);
            mNSectionItem.setTitle("关闭课堂");
        }else if (section.equals(tab_studnet_live_broadcast)) {
            mNSectionItem = new NSectionItem();
            mNSectionItem.setSection(tab_studnet_live_broadcast);
            mNSectionItem.setIcon(R.drawable.icon_tab_red_bag);
            mNSectionItem.setTitle("直播课堂");
        } else if (section.contains(tab_teacher_more_jiaoxue)) {
            mNSectionItem = new NSectionItem();
            mNSectionItem.setSection(section);
            mNSectionItem.setIcon(R.drawable.icon_teacher_more_study);
            mNSectionItem.setTitle(ResUtils.getString(R.string.Teaching_management));
        } else if (section.contains(tab_ant_cloud)) {
            mNSectionItem = new NSectionItem();
            mNSectionItem.setSection(section);
            mNSectionItem.setIcon(R.drawable.icon_cloud_file_tab);
            mNSectionItem.setTitle(ResUtils.getString(R.string.ant_cloud));
        } else if (section.contains("test") && !section.equals(tab_test)) {
            mNSectionItem = new NSectionItem();
            mNSectionItem.setSection(section);
            mNSectionItem.setIcon(R.drawable.icon_cloud_file_tab);
            mNSectionItem.setTitle("test");
        } else if (section.contains(tab_class_elearning)) {
            mNSectionItem = new NSectionItem();
            mNSectionItem.setSection(section);
            mNSectionItem.setIcon(R.drawable.icon_teacher_elearning_class);
            mNSectionItem.setTitle(ResUtils.getString(R.string.Open_Cloud_class));
        } else if (section.contains(tab_student_elearning)) {
            mNSectionItem = new NSectionItem();
            mNSectionItem.setSection(section);
            // The title and icon of this entry depend on BaseActivity.isHanWangType for the
            // application context. That check runs on every call, so the same key can produce
            // different items if its result changes.
            if (BaseActivity.isHanWangType(App.getContext())) {
                mNSectionItem.setTitle("云课堂");
                mNSectionItem.setIcon(R.drawable.icon_hanwang_logo_image);
            } else {
                mNSectionItem.setTitle(ResUtils.getString(R.string.The_little_cloud_classroom));
                mNSectionItem.setIcon(R.drawable.icon_elearning_student);
            }
        } else if (section.contains(tab_teacher_structure_role)) {
            mNSectionItem = new NSectionItem();
            mNSectionItem.setSection(section);
            mNSectionItem.setIcon(R.drawable.icon_tab_role_group);
            mNSectionItem.setTitle(ResUtils.getString(R.string.role_group));
        } else if (section.contains(tab_teacher_biu)) {
            mNSectionItem = new NSectionItem();
            mNSectionItem.setSection(section);
            mNSectionItem.setIcon(R.drawable.icon_biu_tab);
            mNSectionItem.setTitle("BIU");
        } else if (section.contains(tab_manage_jiaose)) {
            mNSectionItem = new NSectionItem();
            mNSectionItem.setSection(section);
            mNSectionItem.setIcon(R.drawable.icon_biu_tab);
            mNSectionItem.setTitle("BIU");
        } else if (section.equals(tab_text_search)) {
            mNSectionItem = new NSectionItem();
            mNSectionItem.setSection(tab_text_search);
            mNSectionItem.setIcon(R.drawable.icon_discuss_tab);
            mNSectionItem.setTitle("搜索");

        } else if (section.equals(tab_clazz_brand)) {
            mNSectionItem = new NSectionItem();
            mNSectionItem.setSection(tab_clazz_brand);
            mNSectionItem.setIcon(R.drawable.ic_pigai_zuoye);
            mNSectionItem.setTitle(ResUtils.getString(R.string.correcting_homework));
        } else if (section.equals(tab_student_jiaoxueguanli)) {
            mNSectionItem = new NSectionItem();
            mNSectionItem.setSection(tab_student_jiaoxueguanli);
            mNSectionItem.setIcon(R.drawable.icon_jiaoxue_guanli_student);
            mNSectionItem.setTitle(ResUtils.getString(R.string.student_Learning_management));

        } else if (section.equals(tab_test)) {
            // The only branch with no setIcon call, so this item's icon id is 0. Code that loads
            // the drawable has to allow for that.
            mNSectionItem = new NSectionItem();
            mNSectionItem.setSection(tab_test);
            mNSectionItem.setTitle("ar_test");
        }

        // Null when the key matched no branch. Callers must check for this before reading any
        // field.
        return mNSectionItem;
    }
}
