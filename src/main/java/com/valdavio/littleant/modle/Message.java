/*
 * Models one chat message as an xUtils table row. Plain columns hold the content, time, send
 * state, target and read counts. Foreign keys point to the sending MessageUser, an ExpressionItem
 * and RedEnvelopes, and finder lookups fetch an attachment and a cloud file by this message's id.
 * The int constants give the values used in toType, state and showType. The two user setters
 * accept any Users and turn it into a MessageUser before storing it, so the stored sender and
 * receiver fields are typed MessageUser.
 */
package com.valdavio.littleant.modle;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Finder;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;
import java.util.Date;

@Table
public class Message implements Serializable {

	private static final long serialVersionUID = 1L;

	public Message() {
	}

	/**
	 * Values for toType. setToType stores any int without checking it against these four.
	 */
	public final static int TO_TYPE_USER = 1;
	public final static int TO_TYPE_CLASS = 2;
	public final static int TO_TYPE_ONLINE_CLASS = 3;
	public final static int TO_TYPE_CHAT_GROUP = 4;

	/**
	 * Values for state. setState accepts any int and does not check the moves between these
	 * values.
	 */
	public final static int STATE_SENDING = 0x00;
	/** 发送失败 **/
	public final static int STATE_SEND_FAILED = 0x01;
	public final static int STATE_SEND_OK = 0x02;// 发送成功

	/**
	 * 显示类型 0 普通 1 时间消息等提示
	 */
	public final static int SHOW_TYPE_NORMAL = 0;
	public final static int SHOW_TYPE_TIP = 1;

	@Id
	private long id;
	/** 消息内容 **/
	@Column
	private String content;
	/** 消息创建时间 **/
	@Column
	private Date createTime;
	@Column
	private int valid;
	@Column
	private String uuid;
	@Column
	private int state;// 消息发送状态
	@Column
	private long toId;
	@Column
	private int toType;

	@Column
	private long hostId;

	@Column
	private int readState;// 阅读状态

	@Column
	private int readUserCount;// 已读人数

	@Column
	private long biuId;// 戳一戳

	/**
	 * Links the userId column of this table to colUid of MessageUser, so the sender comes from
	 * that table rather than being stored inline.
	 */
	@Foreign(column = "userId", foreign = "colUid")
	private MessageUser fromUser;

	private Competition competition;

	/**
	 * 云盘文件
	 */
	@Finder(valueColumn = "id", targetColumn = "messageId")
	private CloudFile cloudFile;

	@Transient
	private MessageUser toUser;

	@Transient
	private ChatGroup toChatGroup;

	@Column
	private String command;

	public CloudFile getCloudFile() {
		return cloudFile;
	}

	public void setCloudFile(CloudFile cloudFile) {
		this.cloudFile = cloudFile;
	}

	/**
	 * true 禁言 false 解禁
	 */
	private boolean isSilence;

	@Foreign(column = "expressionItemId", foreign = "id")
	private ExpressionItem expressionItem;

	/**
	 * Finder fields take up no column here. The related row is found by matching its messageId to
	 * this message's id.
	 */
	@Finder(valueColumn = "id", targetColumn = "messageId")
	private MessageAttachMent attachment;// 消息附件，图片语音视频等

	@Foreign(column = "redEnvelopesId", foreign = "id")
	private RedEnvelopes redEnvelopes;

	@Column
	private int showType;// 显示类型

	public boolean isSilence() {
		return isSilence;
	}

	public void setSilence(boolean silence) {
		isSilence = silence;
	}

	public long getBiuId() {
		return biuId;
	}

	public void setBiuId(long biuId) {
		this.biuId = biuId;
	}

	public int getReadState() {
		return readState;
	}

	public void setReadState(int readState) {
		this.readState = readState;
	}

	public int getReadUserCount() {
		return readUserCount;
	}

	public void setReadUserCount(int readUserCount) {
		this.readUserCount = readUserCount;
	}

	public long getHostId() {
		return hostId;
	}

	public void setHostId(long hostId) {
		this.hostId = hostId;
	}

	public RedEnvelopes getRedEnvelopes() {
		return redEnvelopes;
	}

	public void setRedEnvelopes(RedEnvelopes redEnvelopes) {
		this.redEnvelopes = redEnvelopes;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public int getValid() {
		return valid;
	}

	public void setValid(int valid) {
		this.valid = valid;
	}

	public MessageUser getFromUser() {
		return fromUser;
	}

	/**
	 * A MessageUser is stored as the same object. Any other Users is written to JSON with fastjson
	 * and read back as a new MessageUser, so only properties whose JSON names match carry over,
	 * and later changes to the argument are not seen.
	 */
	public void setFromUser(Users fromUser) {
		if (fromUser instanceof MessageUser) {
			this.fromUser = (MessageUser) fromUser;
		} else {
			this.fromUser = JSON.parseObject(JSON.toJSONString(fromUser), MessageUser.class);
		}
	}

	public String getUuid() {
		return uuid;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public int getToType() {
		return toType;
	}

	public void setToType(int toType) {
		this.toType = toType;
	}

	public long getToId() {
		return toId;
	}

	public void setToId(long toId) {
		this.toId = toId;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public MessageAttachMent getAttachment() {
		return attachment;
	}

	public void setAttachment(MessageAttachMent attachment) {
		this.attachment = attachment;
	}

	public MessageUser getToUser() {
		return toUser;
	}

	/**
	 * Converts the receiver the same way as setFromUser, so the same JSON round trip and its
	 * limits apply here too.
	 */
	public void setToUser(Users toUser) {
		if (toUser instanceof MessageUser) {
			this.toUser = (MessageUser) toUser;
		} else {
			this.toUser = JSON.parseObject(JSON.toJSONString(toUser), MessageUser.class);
		}
	}

	
	public Competition getCompetition() {
		return competition;
	}

	public void setCompetition(Competition competition) {
		this.competition = competition;
	}

	public ExpressionItem getExpressionItem() {
		return expressionItem;
	}

	public void setExpressionItem(ExpressionItem expressionItem) {
		this.expressionItem = expressionItem;
	}

	public ChatGroup getToChatGroup() {
		return toChatGroup;
	}

	public void setToChatGroup(ChatGroup toChatGroup) {
		this.toChatGroup = toChatGroup;
	}

	public int getShowType() {
		return showType;
	}

	public void setShowType(int showType) {
		this.showType = showType;
	}

}
