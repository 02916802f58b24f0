package com.valdavio.littleant.modle;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;

/**
 * An upload or download task, stored in the table of its subclass (UploadTransferFile,
 * DownloadTransferFile), which also fixes its type. taskId is the key; hostId is the uid of
 * the account that owns the task. state is one of "state_wait", "state_start",
 * "state_success", "state_fail" and "state_cancel".
 */
public class TransferFile implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@NoAutoIncrement
	private String taskId;

	@Column
	private long hostId;

	@Column
	private int type;

	@Column
	private String name;

	@Column
	private String url;

	@Column
	private String filePath;

	@Column
	private long length;

	@Column
	private String state;

	@Column(column = "CloudFileId")
	private String cloudFileId;

	@Column
	private String createTime; // yyyy-MM-dd HH:mm:ss

	@Transient
	private double progress; // 0 到 100

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public long getHostId() {
		return hostId;
	}

	public void setHostId(long hostId) {
		this.hostId = hostId;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCloudFileId() {
		return cloudFileId;
	}

	public void setCloudFileId(String cloudFileId) {
		this.cloudFileId = cloudFileId;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public double getProgress() {
		return progress;
	}

	public void setProgress(double progress) {
		this.progress = progress;
	}

}
