package com.valdavio.littleant.modle;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;

public class HandOut implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String path;
	private Timestamp pushTime;
	private List<HandOutNote> notes;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Timestamp getPushTime() {
		return pushTime;
	}

	public void setPushTime(Timestamp pushTime) {
		this.pushTime = pushTime;
	}

	public List<HandOutNote> getNotes() {
		return notes;
	}

	public void setNotes(List<HandOutNote> notes) {
		this.notes = notes;
	}

	/**
	 * True when a note of type 0 (空白笔记) is present.
	 */
	public boolean hasKongBai() {
		return hasNoteOfType(0);
	}

	/**
	 * True when a note of type 1 (当前页笔记) is present.
	 */
	public boolean hasDangqian() {
		return hasNoteOfType(1);
	}

	private boolean hasNoteOfType(int type) {
		if (notes != null) {
			for (HandOutNote note : notes) {
				if (note.getType() == type) {
					return true;
				}
			}
		}
		return false;
	}

}
