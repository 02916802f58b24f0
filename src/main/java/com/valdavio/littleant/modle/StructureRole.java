package com.valdavio.littleant.modle;

import java.io.Serializable;
import java.util.List;

public class StructureRole implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String name;
	private int createType;
	private StructureRole parent;
	private List<StructureRole> children;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCreateType() {
		return createType;
	}

	public void setCreateType(int createType) {
		this.createType = createType;
	}

	public StructureRole getParent() {
		return parent;
	}

	public void setParent(StructureRole parent) {
		this.parent = parent;
	}

	public List<StructureRole> getChildren() {
		return children;
	}

	public void setChildren(List<StructureRole> children) {
		this.children = children;
	}

}
