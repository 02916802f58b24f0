package com.valdavio.littleant;

import java.io.Serializable;

/**
 * A local file in a chooser grid or list: its path, its name and whether it is selected.
 */
public class ItemData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String path;
	private String name;
	private boolean selected;

	public ItemData() {
	}

	public ItemData(String path) {
		this.path = path;
	}

	public ItemData(String path, String name) {
		this.path = path;
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
