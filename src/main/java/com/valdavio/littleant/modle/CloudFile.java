package com.valdavio.littleant.modle;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;

/**
 * 云盘文件. A chat message keeps its file as a row of its own, linked back through messageId;
 * the other fields only come with the server reply. fileType 0 is a file, 1 a folder.
 */
@Table
public class CloudFile implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	private long id;

	@Column
	private String uuid;

	@Column
	private String name;

	@Column
	private String path;

	@Column
	private long length;

	@Column
	private long parentId;

	@Column
	private int fileType;

	@Column
	private long createUid;

	@Column
	private Long schoolId;

	@Foreign(column = "messageId", foreign = "id")
	private Message message;

	@Transient
	private Timestamp createTime;

	@Transient
	private boolean directory;

	@Transient
	private CloudFile parent;

	@Transient
	private Users creator;

	@Transient
	private ChatGroup chatGroup;

	@Transient
	private List<CloudFilePermission> permissions;

	@Transient
	private int fromType; // -1 全部, 0 个人云盘, 1 群组云盘

	@Transient
	private int position; // 选中的次序, 只在本地使用

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}

	public long getParentId() {
		return parentId;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public long getCreateUid() {
		return createUid;
	}

	public void setCreateUid(long createUid) {
		this.createUid = createUid;
	}

	public Long getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(Long schoolId) {
		this.schoolId = schoolId;
	}

	public void setMessage(Message message) {
		this.message = message;
	}

	public Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}

	public boolean isDirectory() {
		return directory;
	}

	public void setDirectory(boolean directory) {
		this.directory = directory;
	}

	public CloudFile getParent() {
		return parent;
	}

	public void setParent(CloudFile parent) {
		this.parent = parent;
	}

	public Users getCreator() {
		return creator;
	}

	public void setCreator(Users creator) {
		this.creator = creator;
	}

	public ChatGroup getChatGroup() {
		return chatGroup;
	}

	public void setChatGroup(ChatGroup chatGroup) {
		this.chatGroup = chatGroup;
	}

	public List<CloudFilePermission> getPermissions() {
		return permissions;
	}

	public void setPermissions(List<CloudFilePermission> permissions) {
		this.permissions = permissions;
	}

	public int getFromType() {
		return fromType;
	}

	public void setFromType(int fromType) {
		this.fromType = fromType;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

}
