/*
 * Lists materials and keeps three lists for the checked ones: ids as strings, paths and names.
 * notifyChecked toggles a material and adds to or removes from all three together. Holders are
 * anonymous KnowledgeMaterialHolder subclasses that ask this adapter whether to show the check and
 * collect controls. Subclasses can override isShowCheck and isshowCollect to change what every row
 * shows.
 */
package com.valdavio.littleant.fragment.adapter;

import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.fragment.base.BaseHolder;
import com.valdavio.littleant.fragment.base.MBaseAdapter;
import com.valdavio.littleant.fragment.holder.KnowledgeMaterialHolder;
import com.valdavio.littleant.modle.Material;

import java.util.ArrayList;
import java.util.List;

public class KnowledgeMaterialAdapter extends MBaseAdapter<Material> {

    private BaseFragment fragment;
    private List<String> list;
    private List<String> listName = new ArrayList<String>();
    private List<String> listPath = new ArrayList<String>();

    public KnowledgeMaterialAdapter(BaseFragment fragment) {
        this.fragment = fragment;
        list = new ArrayList<String>();
    }

    @Override
    public BaseHolder getHolder() {
        // Both holder callbacks forward to the adapter's public methods, so one override in an
        // adapter subclass applies to all rows.
        return new KnowledgeMaterialHolder(fragment, this) {
            @Override
            public boolean isshowCheck()
            {
				return KnowledgeMaterialAdapter.this.isShowCheck();
            }

			@Override
			public boolean isShowCollect()
			{
				return KnowledgeMaterialAdapter.this.isshowCollect();
			}
		};
	}

	/**
	 * Here both the check control and the collect control are shown.
	 */
	public boolean isShowCheck() {
		return true;
	}

	public boolean isshowCollect() {
		return true;
	}


	public List<String> getChecked() {
        return list;
    }

    public List<String> getCheckedName() {
        return listName;
    }

    public List<String> getCheckedPath() {
        return listPath;
    }

    /**
     * Each list is removed from by value, not by index. Every remove(Object) drops the first equal
     * entry, so two checked materials with the same name or path share entries that the lists
     * don't keep apart.
     */
    public void notifyChecked(Material material) {
        if (material.isCheck()) {
            material.setCheck(false);
            list.remove("" + material.getId());

            listPath.remove(material.getPath());
            listName.remove("" + material.getName());
        } else {
            material.setCheck(true);
            list.add("" + material.getId());

            listPath.add(material.getPath());
            listName.add("" + material.getName());
        }
        notifyDataSetChanged();
    }

    /**
     * Unlike noChecked, this calls getDatas() without a null check and does not refresh the list.
     * The caller must call notifyDataSetChanged when the rows should redraw.
     */
    public void clearChecked() {
        for (int i = 0; i < this.getDatas().size(); i++) {
            this.getDatas().get(i).setCheck(false);
        }
        this.getChecked().clear();
        listPath.clear();
        listName.clear();
    }

    /**
     * Clears listName and listPath along with list, as clearChecked does.
     */
    public void noChecked() {
        list.clear();
        listPath.clear();
        listName.clear();
        if (datas != null) {
            for (int i = 0; i < datas.size(); i++) {
                datas.get(i).setCheck(false);
            }
            notifyDataSetChanged();
        }
    }

}
