package com.valdavio.littleant.modle;

import java.io.Serializable;

public class CloudFileShareAttachment implements Serializable {

	private static final long serialVersionUID = 1L;

	private long cloudFileId;
	private CloudFile cloudFile;

	public long getCloudFileId() {
		return cloudFileId;
	}

	public void setCloudFileId(long cloudFileId) {
		this.cloudFileId = cloudFileId;
	}

	public CloudFile getCloudFile() {
		return cloudFile;
	}

	public void setCloudFile(CloudFile cloudFile) {
		this.cloudFile = cloudFile;
	}

}
