/*
 * Serializable link between a live record, held in liveId, and a stored video path with its own
 * id. It has no logic beyond getters and setters.
 */
package com.valdavio.littleant.modle;

import java.io.Serializable;

public class LiveVideo implements Serializable {
		private long id;//视频路径id
		private long liveId;//直播记录
		private String path;
		public long getId() {
			return id;
		}
		public long getLiveId() {
			return liveId;
		}
		public String getPath() {
			return path;
		}
		public void setId(long id) {
			this.id = id;
		}
		public void setLiveId(long liveId) {
			this.liveId = liveId;
		}
		public void setPath(String path) {
			this.path = path;
		}
		
}
