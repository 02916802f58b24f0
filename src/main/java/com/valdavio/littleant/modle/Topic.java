/*
 * Models one posted topic with its attachments, comments, visibility whitelists, optional voice
 * data and optional parent topic. Besides plain accessors, it derives a display type from its own
 * type and its first attachment. It treats comments of type 1 as praises: getPraiseUserNames joins
 * their authors' names, isPraised finds one by user id, and removePraiseByUsers deletes them. All
 * three work on the same list that setComments supplies, so a removal is visible to anyone else
 * holding that list.
 */
package com.valdavio.littleant.modle;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class Topic implements Serializable {

	/**
	 * Candidate values for the open field; nothing in this class reads open, so they matter only
	 * to code that checks it.
	 */
	public static final int OPEN_ALL = 0;
	public static final int OPEN_CLASS = 1;
	public static final int OPEN_GROUP = 2;

	/**
	 * Values for the type field; getAttachmentType tests 15, 7 and 11 before looking at
	 * attachments, so these types override whatever attachments the topic carries.
	 */
	public static final int TYPE_SHUOSHUO = 0;
	public static final int TYPE_HUATI = 1;
	public static final int TYPE_SHUOSHUO_WITH_EMOTION = 15;
	public static final int TYPE_HOMEWORK = 11;
	public static final int TYPE_MOHUZUOYE = 7;

	/**
	 * getAttachmentType maps the raw first-attachment codes 1, 2 and 4 to these values 1, 0 and 2
	 * respectively.
	 */
	public static final int ATTACHMENT_TYPE_IMAGE = 1;
	public static final int ATTACHMENT_TYPE_WORDS = 0;
	public static final int ATTACHMENT_TYPE_LINK = 2;

	/**
	 * Results 3, 4 and 5 do not overlap the attachment results 0, 1 and 2, so the returned number
	 * shows which branch chose it.
	 */
	public static final int VIEW_TYPE_HOMEWORK = 3;
	public static final int VIEW_TYPE_SHUOSHUO_WITH_EMOTION = 4;
	public static final int VIEW_TYPE_MOHUZUOYE = 5;

	private static final long serialVersionUID = 1L;
	private long id;
	private String title;
	private String content;
	private Users fromUser;
	private long fromUserId;
	private Timestamp createTime;
	private int valid;
	private String uuid;
	private List<TopicAttachMent> attachMents;
	private List<TopicComment> comments;
	private List<PBClazz> whiteList;
	private boolean applyWhiteList = false;
	private int type;
	private int open;
	private long openId;
	private Topic parent;// 父级话题
	private Timestamp commentDisplayTime;
	private boolean isPlaying;
	private TopicVoice topicVoice;
	private List<Users> whiteUserList;
	private FuzzyHomework fuzzyHomework;

	public boolean isPlaying() {
		return isPlaying;
	}

	public void setPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}

	public FuzzyHomework getFuzzyHomework() {
		return fuzzyHomework;
	}

	public void setFuzzyHomework(FuzzyHomework fuzzyHomework) {
		this.fuzzyHomework = fuzzyHomework;
	}

	public List<Users> getWhiteUserList() {
		return whiteUserList;
	}

	public void setWhiteUserList(List<Users> whiteUserList) {
		this.whiteUserList = whiteUserList;
	}

	public TopicVoice getTopicVoice() {
		return topicVoice;
	}

	public void setTopicVoice(TopicVoice topicVoice) {
		this.topicVoice = topicVoice;
	}

	public List<PBClazz> getWhiteList() {
		return whiteList;
	}

	public void setWhiteList(List<PBClazz> whiteList) {
		this.whiteList = whiteList;
	}

	public Timestamp getCommentDisplayTime() {
		return commentDisplayTime;
	}

	public void setCommentDisplayTime(Timestamp commentDisplayTime) {
		this.commentDisplayTime = commentDisplayTime;
	}

	public boolean isApplyWhiteList() {
		return applyWhiteList;
	}

	public void setApplyWhiteList(boolean applyWhiteList) {
		this.applyWhiteList = applyWhiteList;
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

	public Users getFromUser() {
		return fromUser;
	}

	public void setFromUser(Users fromUser) {
		this.fromUser = fromUser;
	}

	public Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}

	public int getValid() {
		return valid;
	}

	public void setValid(int valid) {
		this.valid = valid;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public List<TopicAttachMent> getAttachMents() {
		return attachMents;
	}

	public void setAttachMents(List<TopicAttachMent> attachMents) {
		this.attachMents = attachMents;
	}

	public long getFromUserId() {
		return fromUserId;
	}

	public void setFromUserId(long fromUserId) {
		this.fromUserId = fromUserId;
	}

	/**
	 * Picks one display type by checking the topic type first and then only the first attachment.
	 * Type 15 yields 4 even when the topic has image attachments; type 0 with a first attachment
	 * of raw type 4 yields 2; a first attachment with any raw type other than 1, 2 or 4 leaves the
	 * result at -1.
	 */
	public int getAttachmentType() {
		int att = -1;
		if (getType() == Topic.TYPE_SHUOSHUO_WITH_EMOTION) {// 有表情
			att = Topic.VIEW_TYPE_SHUOSHUO_WITH_EMOTION;
		} else if (getType() == Topic.TYPE_MOHUZUOYE) { // 模糊作业
			att = Topic.VIEW_TYPE_MOHUZUOYE;
		} else if (getType() == Topic.TYPE_HOMEWORK || getType() == Topic.VIEW_TYPE_HOMEWORK) {
			att = Topic.VIEW_TYPE_HOMEWORK;
		} else if (attachMents == null || attachMents.size() == 0) {
			att = Topic.ATTACHMENT_TYPE_WORDS;
		// 附件类型: 1 图片, 2 文字, 4 链接
		} else if (attachMents.get(0).getType() == 1) {
			att = Topic.ATTACHMENT_TYPE_IMAGE;
		} else if (attachMents.get(0).getType() == 2) {
			att = Topic.ATTACHMENT_TYPE_WORDS;
		} else if (attachMents.get(0).getType() == 4) {
			att = Topic.ATTACHMENT_TYPE_LINK;
		}

		return att;
	}

	public List<TopicComment> getComments() {
		return comments;
	}

	public void setComments(List<TopicComment> comments) {
		this.comments = comments;
	}

	/**
	 * Returns null when comments is null or holds no type-1 comment; otherwise it returns the
	 * names in list order. Praises from users named A and B build "A, B, ", and trimming at the
	 * last separator gives "A, B".
	 */
	public String getPraiseUserNames() {
		String result = null;
		if (comments == null) {
			return result;
		}

		for (TopicComment cm : comments) {
			if (cm.getType() == 1) {
				if (result == null) {
					result = cm.getUser().getUserName() + ", ";
				} else {
					result = result + cm.getUser().getUserName() + ", ";
				}
			}
		}

		// A non-null result always ends with the appended separator, so this strips exactly the
		// one after the last name.
		if (result != null && result.endsWith(", ")) {
			result = result.substring(0, result.lastIndexOf(", "));
		}

		return result;
	}

	/**
	 * Compares user ids as primitive longs, so two distinct Users objects with the same colUid
	 * match; only comments of type 1 count.
	 */
	public boolean isPraised(Users user) {
		if (comments != null && comments.size() > 0) {
			for (TopicComment comment : comments) {
				if (comment.getUser().getColUid() == user.getColUid() && comment.getType() == 1) {
					return true;
				}
			}
		}

		return false;
	}

	public void removePraiseByUsers(Users user) {
		if (comments != null && comments.size() > 0) {
			// Matches are gathered first and removed afterwards, because removing them inside the
			// for-each loop would make its iterator throw ConcurrentModificationException.
			List<TopicComment> tobeRemoved = new ArrayList<TopicComment>();
			for (TopicComment comment : comments) {
				if (comment.getUser().getColUid() == user.getColUid() && comment.getType() == 1) {
					tobeRemoved.add(comment);
				}
			}

			// Changes the stored list in place, so the list originally passed to setComments loses
			// these entries too.
			comments.removeAll(tobeRemoved);
		}
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getOpen() {
		return open;
	}

	public void setOpen(int open) {
		this.open = open;
	}

	public long getOpenId() {
		return openId;
	}

	public void setOpenId(long openId) {
		this.openId = openId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Topic getParent() {
		return parent;
	}

	public void setParent(Topic parent) {
		this.parent = parent;
	}

}
