/*
 * Defines the command names exchanged with the server over the websocket, and a message base class
 * that pairs one such name with a payload of named fields held by BaseProtocol. A message is built
 * by choosing a command, through the constructor or setCommand, and then adding fields with the
 * inherited put, as the clazz and message subclasses do in their constructors. The command is a
 * plain String, so a receiver tells messages apart only by comparing it with these constants.
 * command_ppt_check and command_ppt_check_page hold the same value, so a received pptCheckPage
 * equals both of them.
 */
package com.valdavio.littleant.ws.protocol;

/**
 * 描述当前和服务端约定的消息格式
 */
public class JsonProtocol extends BaseProtocol {
    /**
     * 从服务器推送过来的消息
     */
    public static final String command_send_group = "classGroup";
    /**
     * ppt翻页命令
     */
    public static final String command_ppt_check = "pptCheckPage";
    /**
     * 连接上麦
     */
    public static final String command_agree_connect_mai = "agree_connect_mai";

    /**
     * 取消麦序
     */
    public static final String command_disconnect_mai = "disconnect_mai";
    /**
     * 手写同步
     */
    public static final String command_Handwriting_synchronization = "handwriting_synchronization";
    /**
     * 打开手写
     */
    public static final String command_open_hand_write = "open_hand_write";
    /**
     * 取消手写
     */
    public static final String command_close_hand_write = "close_hand_write";
    /**
     * 手写信息发送
     */
    public static final String command_send_hand_write = "send_hand_write";
    /**
     * 收藏资料
     */
    public static final String command_clazz_open_material = "clazz_open_material";
    /**
     * 点击切换PPT页面
     */
    public static final String command_ppt_check_page = "pptCheckPage";
    /**
     * 电子书资源打开
     */
    public static final String command_clazz_open_file = "clazz_open_file";
    /**
     * 请求电子书
     */
    public static final String command_subtitle_push = "subtitle_push";
    /**
     * 登录电子白板
     */
    public static final String command_subtitle_login = "subtitle_push_login";
    /**
     * 云课堂资源打开
     */
    public static final String command_clazz_open_cloud = "clazz_open_cloud";
    /***云课堂推送给题库的** !!使用clazz_open_material接收!!**/
    public static final String command_clazz_open_cloud_subject = "clazz_push_cloud_subject";

    /**
     * 通用弹幕
     */
    public static final String command_classDanmu = "classDanmu";

    /**
     * 题库专用弹幕
     */
    public static final String command_simple_class_danmu = "simpleClassDanmu";

    /**
     * 推送课件
     */
    public static final String command_class_ppt = "class_ppt";

    public static final String Command_competiton_to_wall = "competitionToWall";

    /**
     * 单独切换ppt页
     */
    public static final String command_simpleServerchangePPTPage = "simpleServerchangePPTPage";

    /**
     * 观看录制课堂
     */
    public static final String command_competition = "competition";

    /**
     * 老师登录
     */
    public static final String command_teacherLogin = "teacherLogin";
    /**
     * Used by the first VideoTeachLoginProtocol constructor, whose message carries liveTitle,
     * liveAntCoin, classType and, when non-empty, livePassword.
     */
    public static final String command_teacherLIVE = "teacherLiveClass";
    /**
     * Used by the e-learning VideoTeachLoginProtocol constructor, which sends the same live-class
     * fields plus targetType and targetId.
     */
    public static final String command_teacherElearningLiveClass = "teacherElearningLiveClass";
    /**
     * 学生登录
     */
    public static final String command_studentLogin = "studentLogin";
    /**
     * 学生登录成功
     */
    public static final String command_studentJoin = "studentJoin";
    /**
     * 学生登录失败
     */
    public static final String command_studentLeave = "studentLeave";
    /**
     * 学生登录群发
     */
    public static final String command_class_group_messge = "classGroupMessage";
    /**
     * 抢答
     */
    public static final String command_handsUp = "handsUp";
    /**
     * 签到
     */
    public static final String command_kaoqin = "classKaoqin";
    /**
     * 推送视频
     */
    public static final String command_pushVideo = "pushVideo";
    /**
     * 推送题目
     */
    public static final String command_pushSubject = "pushSubject";

    public static final String command_face_emotion_push = "face_emotion_push";
    /**
     * 图片题判分
     */
    public static final String command_push_image_subject = "pushImageSubject";
    /**
     * 玩手环判分
     */
    public static final String command_push_bracelet_subject = "pushBraceletSubject";

    /**
     * 学生成功回答的消息
     */
    public static final String command_pushSubjectContent = "pushSubjectContent";
    /**
     * 停用班级本地情绪监控
     */
    public static final String command_localClassFaceEmotionSwitch = "localClassFaceEmotionSwitch";
    /**
     * 学生提交题目
     */
    public static final String command_student_subjects_commit = "studentSubjectsCommit";
    /**
     * 显示正确答案
     */
    public static final String command_pushSubjectShowContentUrl = "pushSubjecShowContentUrl";
    /**
     * 禁言
     */
    public static final String command_change_speaker = "changeSpeaker";
    /**
     * 同意该用户上麦
     */
    public static final String command_change_mai = "changeMai";
    /**
     * 申请上麦
     */
    public static final String command_apply_for_mai = "apply_for_mai";
    /**
     * 下课警告
     */
    public static final String command_clazz_error = "clazz_error";

    /**
     * 下课
     */
    public static final String command_classOver = "classOver";

    /**
     * 发送讲义
     **/
    public static final String command_pushHandout = "pushHandout";

    public static final String command_receiveRedEnvelopes = "receiveRedEnvelopes";

    public static final String command_need_board_image = "needBoardImage";

    public static final String command_push_drawboard_image = "pushDrawboardImage";
    /**
     * 增加礼物
     */
    public static final String command_giftSend = "pushGiveGift";

    /**
     * 投屏推送
     */
    public static final String Command_push_url = "pushUrl";

    public static final String command_clazz_finish = "clazz_finish";


    public static final String command_punishUser = "punish_user";//点名检查

    public static final String command_screen_lock = "screen_lock";   //锁屏

    public static final String command_pushKickOff = "pushKickOff";  //踢线

    public static final String command_clear_agora_removed_video = "clear_agora_removed_video";  //ppt工具翻页的时候清除掉学生流排除主动退出课堂的流

    public static final String command_chatgroup_changed = "chatgroup_update";  //群聊成员变化

    public static final String command_elearning_login_success = "elearning_login_success";  //线上课程登录成功
    public static final String command_elearning_order_has_buy = "elearning_course_buy_complete";  //订单已购买
    public static final String command_teacher_push_elearning_error = "command_teacher_push_elearning_warn";  //老师直播课没开时推送错误
    public static final String command_elearnig_mute_audio = "elearnig_mute_audio";  //点击学生头像后该用户的所有音频都暂停

    public static final String command_teacher_upload_cancel = "command_teacher_upload_cancel";  //老师取消上传资料

    public static final String command_teacher_join_list = "teacherJoinList";  //老师通知老师列表变化

    public static final String Command_biaoxian_biaoyang = "biaoxianBiaoyang";  // 学生表现 表扬
    public static final String Command_biaoxian_piping = "biaoxianPiping"; // 学生表现 批评
    public static final String Command_biaoxian_songhua = "biaoxianSonghua"; // 学生表现 送花
    public static final String Command_biaoxian_tishi = "biaoxianTishi"; // 学生表现 提示

    public static String vclass_parent_zan_teacher = "vclass_parent_zan_teacher";  //应援 家长

    public static final String command_shoutu = "class_shoutu"; // 瞬图

    public static final String command_zhantai = "class_zhantai";

    public static final String command_clear_hands_up = "clearHandsUp"; // 清空抢答

    public static final String Command_antcoin_notenough = "antcoinNotenough"; // 蚂蚁币不足

    public static final String PHOTO_ENTER = "enter_browser"; // 进入浏览器
    public static final String PHOTO_QUIT = "quit_browser"; // 退出浏览器

    /**
     * The message type name; it stays null after the no-argument constructor until setCommand is
     * called, which is how GiftSendProtocol and the login subclasses pick their type.
     */
    private String command;

    public JsonProtocol() {
        // Delegates with null so that both constructors go through the single setCommand path.
        this(null);
    }

    /**
     * Accepts any command string, including null; ConnectedProtocol and the message subclasses
     * reach here through MessageProtocol(String).
     */
    public JsonProtocol(String command) {
        super();
        // Goes through setCommand rather than assigning the field, so an override of setCommand in
        // a subclass also sees the initial command.
        setCommand(command);
    }

    /**
     * Returns whatever was last set, or null if nothing was.
     */
    public String getCommand() {
        return command;
    }

    /**
     * Overwrites any earlier command, so a subclass constructor can call super() and then set its
     * own type, and a message can be retyped after it is built.
     */
    public void setCommand(String command) {
        this.command = command;
    }
}
