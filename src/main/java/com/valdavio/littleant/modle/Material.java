package com.valdavio.littleant.modle;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;

public class Material implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final int TYPE_JIAOFU = 2;// 教辅
	public static final int TYPE_ATTACHEMENT_WEIKE = 3;// 微课

	private long id;
	private long userId;
	private Users user;
	private String name;
	private String cover;
	private String path;
	private int type;
	private int valid;
	private long pointId;
	private KnowledgePoint point;
	private Timestamp createTime;
	private int collectCount;
	private int duration;
	private List<MaterialAttachment> attachements;
	private boolean check; // 只在本地列表中使用

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public Users getUser() {
		return user;
	}

	public void setUser(Users user) {
		this.user = user;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getValid() {
		return valid;
	}

	public void setValid(int valid) {
		this.valid = valid;
	}

	public long getPointId() {
		return pointId;
	}

	public void setPointId(long pointId) {
		this.pointId = pointId;
	}

	public KnowledgePoint getPoint() {
		return point;
	}

	public void setPoint(KnowledgePoint point) {
		this.point = point;
	}

	public Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}

	public int getCollectCount() {
		return collectCount;
	}

	public void setCollectCount(int collectCount) {
		this.collectCount = collectCount;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public List<MaterialAttachment> getAttachements() {
		return attachements;
	}

	public void setAttachements(List<MaterialAttachment> attachements) {
		this.attachements = attachements;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

}
