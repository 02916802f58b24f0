/*
 * Upload-side transfer record stored as an xUtils table. It adds a message UUID, a parent cloud
 * file id and a chat group id to the inherited TransferFile fields.
 */
package com.valdavio.littleant.modle;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

@Table
public class UploadTransferFile extends TransferFile {

	/**
	 * Returns the constant 1 for every instance, whatever state the object holds.
	 */
	@Override
	public int getType() {
		return 1;
	}

	@Column
	private String messageUUID;
	@Column
	private String parentCloudFileId;
	@Column
	private long chatGroupId;
	
	public String getMessageUUID() {
		return messageUUID;
	}

	public void setMessageUUID(String messageUUID) {
		this.messageUUID = messageUUID;
	}

	public String getParentCloudFileId() {
		return parentCloudFileId;
	}

	public void setParentCloudFileId(String parentCloudFileId) {
		this.parentCloudFileId = parentCloudFileId;
	}

	public long getChatGroupId() {
		return chatGroupId;
	}

	public void setChatGroupId(long chatGroupId) {
		this.chatGroupId = chatGroupId;
	}
	
}
