/*
 * Lists materials and keeps the ids of checked ones as strings in list. Each holder gets this
 * adapter so it can call notifyChecked. That call flips the material's check flag and adds or
 * removes its id.
 */
package com.valdavio.littleant.fragment.adapter;

import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.fragment.base.BaseHolder;
import com.valdavio.littleant.fragment.base.MBaseAdapter;
import com.valdavio.littleant.fragment.holder.KnowledgeJieXiMaterialHolder;
import com.valdavio.littleant.modle.Material;

import java.util.ArrayList;
import java.util.List;

public class KnowledgeJieXiMaterialAdapter extends MBaseAdapter<Material> {

	private BaseFragment fragment;
	private List<String> list;

	public KnowledgeJieXiMaterialAdapter(BaseFragment fragment) {
		this.fragment = fragment;
		list = new ArrayList<String>();
	}

	@Override
	public BaseHolder getHolder() {
		return new KnowledgeJieXiMaterialHolder(fragment, this);
	}

	public List<String> getChecked() {
		return list;
	}

	/**
	 * The id is stored as text, for example 42 becomes "42". remove(Object) then drops the first
	 * equal string, so toggling the same material twice leaves the list as it was.
	 */
	public void notifyChecked(Material material) {
		if (material.isCheck()) {
			material.setCheck(false);
			list.remove("" + material.getId());
		} else {
			material.setCheck(true);
			list.add("" + material.getId());
		}
		notifyDataSetChanged();
	}

	/**
	 * When datas is null, only the id list is cleared and no refresh is done.
	 */
	public void noChecked() {
		list.clear();
		if (datas != null) {
			for (int i = 0; i < datas.size(); i++) {
				datas.get(i).setCheck(false);
			}
			notifyDataSetChanged();
		}
	}

}
