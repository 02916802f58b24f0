/*
 * Extends the command vocabulary with the names the messaging side uses: connecting and token
 * checks, sending messages and reporting upload or download progress, friend-circle events, group
 * chats, quizzes, red envelopes and record deletion. The audio, file, image and video subclasses
 * and ConnectedProtocol build on this class and pass a command to it. Because every constant is
 * static, a message of any of these types can also use the JsonProtocol names.
 */
package com.valdavio.littleant.ws.protocol.message;

import com.valdavio.littleant.ws.protocol.JsonProtocol;

/**
 * 该协议是用来描述服务端与客户端约定的消息通讯协议<br>
 * 此消息用于携带文本，图片，音频<br>
 * 
 */
public class MessageProtocol extends JsonProtocol {

	//连接服务
	public static final String command_messagerConnect = "messagerConnect";
	public static final String ar_image_compare = "ar_image_compare";
	public static final String command_message = "message";
	public static final String command_validateAccessToken="validateAccessToken";
	public static final String command_message_list = "messageList";
	public static final String command_messageSend = "messageSend";
	public static final String command_messageSendProgress = "messageSendProgress";
	public static final String command_messageSendFailed = "messageSendFailed";
	/**
	 * The value sent is messageDownloadSuccess, with no audio in it, so a received command must be
	 * compared with this constant rather than with a string built from the field name.
	 */
	public static final String command_audioDownloadSuccess = "messageDownloadSuccess";
	/**
	 * Image uploads have three outcomes, success, progress and failure, each with its own command;
	 * the audio upload names below mirror them.
	 */
	public static final String command_messageImageUploadSuccess="messageImageUploadSuccess";
	public static final String command_messageImageUploadProgress="messageImageUploadProgress";
	public static final String command_messageImageUploadFailed="messageImageUploadFailed";
	/**
	 * The audio counterparts of the three image upload commands, in the order failure, progress,
	 * success.
	 */
	public static final String command_messageAudioUploadFailed = "messageAudioUploadFailed";
	public static final String command_messageAudioUploadProgress = "messageAudioUploadProgress";
	public static final String command_messageAudioUploadSuccess = "messageAudioUploadSuccess";
	//朋友圈消息
	public static final String command_friendPraiseTopic = "friendPraiseTopic";
	public static final String command_friendCommentTopic = "friendCommentTopic";
	//用户头像更新
	public static final String command_userChangeAvatar = "userChangeAvatar";
	/**
	 * The value is redEnvelopes, which differs from JsonProtocol's receiveRedEnvelopes and from
	 * redEnvelopesStatusChange below, so the three strings never match one another.
	 */
	public static final String command_hongbao = "redEnvelopes";
	//客户端通过链接打开指定界面
	public static final String command_client_open_link = "client_open_link";
	//拉取推送消息
	public static final String command_message_read = "message_read";
	//小蚁机器人提示消息
	public static final String command_robot_tip_content = "robot_tip";
	//新建群聊
	public static final String command_create_chat_group = "createChatGroup";
	//删除群聊
	public static final String command_dissolution_chat_group = "dissolutionChatGroup";
	public static final String command_typing = "typing";
	public static final String command_clear_messages = "clear_messages";
	public static final String command_retract_message = "retractMessage";
	//添加监听试卷结果
	public static final String Command_competition_message = "competitionMessage";
	//添加二维码拉起登陆指令
	public static final String command_app_launched = "app_launched";

	//接收消息成功状态返回
	public static final String Command_messageRecievedResponse = "messageRecievedResponse";
	public static final String Command_quiz_notify = "quizNotify";
	public static final String Command_quiz_answer_message = "quizAnswerMessage";
	public static final String Command_finish_answer_quiz = "finishAnswerQuiz";
	public static final String Command_quiz_expired = "quizExpired";
	public static String Command_notify_class_opend = "notify_class_opend";
	//问题状态改变
	public static final String Command_quiz_state_changed = "quizStateChange";
	public static final String Command_unrecieved_quizes = "unrecievedQuizes";
	/**
	 * The stop and start commands differ only in their prefix, and their values keep the Recieve
	 * spelling, which any comparison must reproduce exactly.
	 */
	public static final String Command_stop_recieve_quiz = "stopRecieveQuiz";
	public static final String Command_start_recieve_quiz = "startRecieveQuiz";
	public static final String Command_grab_quiz = "grabQuiz";
	//发布题目
	public static final String Command_makeSubjectQuiz="makeSubjectQuiz";
	//红包状态改变(抢空)
	public static final String Command_redEnvelopes_status_change="redEnvelopesStatusChange";
	//追加问题蚁币
	public static final String Command_append_quiz_antcoin = "appendQuizAntCoin";
	//删除会话消息
	public static final String COMMAND_DELETE_RECORD_MESSAGE = "COMMAND_DELETE_RECORD_MESSAGE";
	//删除会话列表项
	public static final String COMMAND_DELETE_RECENT_MESSAGE = "COMMAND_DELETE_RECENT_MESSAGE";

	public static final String command_user_punished = "user_punished";

	public static final String command_biu_message = "biu_message";  //投屏

	public static final String command_subject_face_push = "subject_face_push";

	/**
	 * Leaves the command null, as JsonProtocol's no-argument constructor does; callers set it
	 * later with setCommand.
	 */
	public MessageProtocol() {
		super();
	}
	/**
	 * Hands the command to JsonProtocol, which stores it through setCommand; ConnectedProtocol
	 * calls this with command_messagerConnect.
	 */
	public MessageProtocol(String command) {
		super(command);
	}
}
