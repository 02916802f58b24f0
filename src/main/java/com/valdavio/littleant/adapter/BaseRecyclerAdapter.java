/*
 * A generic RecyclerView adapter over one list, with optional header and footer rows. Subclasses
 * build item holders in onCreateHolder and bind items in convert. A subclass turns on the header
 * or footer rows by overriding hasHeaderView/hasFooterView and supplying their views. With a
 * header, every adapter position is shifted down by one to find the data index. Each mutator calls
 * notifyDataSetChanged, even when given null, in which case the list is unchanged. Click and
 * long-click listeners receive data positions, not adapter positions.
 */
package com.valdavio.littleant.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<E> extends RecyclerView.Adapter<BaseViewHolder> {
	/**
	 * The backing list, handed out live by getDatas, so callers that change it must notify the
	 * adapter themselves.
	 */
	protected List<E> datas = new ArrayList<E>();

	public static final int ITEM_TYPE_NORMAL = 0;
	public static final int ITEM_TYPE_HEADER = 1;
	public static final int ITEM_TYPE_FOOTER = 2;

	public int getCount() {
		return datas.size();
	}

	public E getItem(int position) {
		return datas.get(position);
	}

	/**
	 * With first set to true the item goes to index 0; otherwise it is appended.
	 */
	public void add(E data,boolean first) {
		if (data == null) {
			notifyDataSetChanged();
		} else {
			if(first)
				datas.add(0,data);
			else
				datas.add(data);
			notifyDataSetChanged();
		}

	}

	public void add(E data) {
		if (data == null) {
			notifyDataSetChanged();
		} else {
			datas.add(data);
			notifyDataSetChanged();
		}

	}

	public void addAll(List<E> datas) {
		addAll(datas,false);
	}

	public void remove(E data) {
		if (data == null) {
			notifyDataSetChanged();
		} else {
			// Removes the first element equal to data, if there is one.
			datas.remove(data);
			notifyDataSetChanged();
		}

	}

	public void clear() {
		datas.clear();
		notifyDataSetChanged();
	}

	public void clearAndAddAll(List<E> datas , boolean first) {
		// A null list leaves the current items in place rather than clearing them.
		if (datas == null) {
			notifyDataSetChanged();
		} else {
			this.datas.clear();
			if(first)
				this.datas.addAll(0,datas);
			else
				this.datas.addAll(datas);
			notifyDataSetChanged();
		}
	}

	public void addAll(List<E> datas, boolean first) {
		if (datas == null) {
			notifyDataSetChanged();
		} else {
			if(first)
				this.datas.addAll(0,datas);
			else
				this.datas.addAll(datas);
			notifyDataSetChanged();
		}
	}

	public List<E> getDatas() {
		return datas;
	}

	public boolean hasHeaderView() {
		return false;
	}

	public boolean hasFooterView() {
		return false;
	}

	@Override
	public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		// Footer and header types are built from getFooterLayoutView/getHeaderLayoutView; every
		// other type goes to the subclass.
		return viewType == ITEM_TYPE_FOOTER ? BaseViewHolder.get(viewGroup.getContext(), viewGroup, getFooterLayoutView())
				: viewType == ITEM_TYPE_HEADER ? BaseViewHolder.get(viewGroup.getContext(), viewGroup, getHeaderLayoutView())
						: onCreateHolder(viewGroup, viewType);
	}

	protected abstract BaseViewHolder onCreateHolder(ViewGroup viewGroup, int viewType);

	protected abstract void convert(BaseViewHolder viewHolder, E element);

	@Override
	public void onBindViewHolder(BaseViewHolder viewHolder, final int position) {

		// With a header, adapter position 1 maps to data index 0 and the header maps to -1.
		final int dataPosition = hasHeaderView() ? position - 1 : position;
		// The range check skips header and footer rows; for example, with no header and 3 items,
		// the footer at position 3 gives a dataPosition that is not below 3, so convert is not
		// called.
		if (datas != null &&datas.size() != 0&& dataPosition >= 0 && dataPosition < datas.size()) {
			convert(viewHolder, datas.get(dataPosition));
		}
		if (viewHolder != null) {

			View convertView = viewHolder.getConvertView();
			// Listeners get the data position captured at bind time, shifted for a header. Header and
			// footer rows report nothing.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (clicklistener != null && dataPosition >= 0 && dataPosition < datas.size())
						clicklistener.onHolderItemClick(dataPosition);
				}
			});
			convertView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					if (longClicklistener != null && dataPosition >= 0 && dataPosition < datas.size()) {
						longClicklistener.onHolderItemLongClick(dataPosition);
						// The long click is reported as consumed when a listener handled it.
						return true;
					}
					return false;
				}
			});
		}
	}

	public interface OnHolderItemClickListener {
		public void onHolderItemClick(int position);
	}
	
	public interface OnHolderItemLongClickListener {
		public void onHolderItemLongClick(int position);
	}
	
	

	@Override
	public int getItemCount() {
		// Adds one row for either a header or a footer and two for both; for example, 5 items with
		// both give 7 rows.
		return (hasFooterView() && !hasHeaderView()) || (hasHeaderView() && !hasFooterView()) ? datas.size() + 1 : (hasHeaderView() && hasFooterView()) ? datas.size() + 2 : datas.size();
	}

	@Override
	public int getItemViewType(int position) {
		int type;
		// The footer sits at datas.size() without a header and at datas.size() + 1 with one, and
		// getItemType always receives the unshifted data index.
		if (hasFooterView() || hasHeaderView()) {
			if (hasFooterView() && !hasHeaderView()) {
				if (position == datas.size()) {
					type = ITEM_TYPE_FOOTER;
				} else {
					type = getItemType(position);
				}
			} else if (hasHeaderView() && !hasFooterView()) {
				if (position == 0) {
					type = ITEM_TYPE_HEADER;
				} else {
					type = getItemType(position - 1);
				}
			} else {
				if (position == 0) {
					type = ITEM_TYPE_HEADER;
				} else if (position == datas.size() + 1) {
					type = ITEM_TYPE_FOOTER;
				} else {
					type = getItemType(position - 1);
				}
			}
		} else {
			type = getItemType(position);
		}
		return type;

	}

	/**
	 * 
	 * override this method can have multi view type
	 * 
	 * @param position
	 *            (pure position,the method will execute header view if has
	 *            header and footer view if has footer,override don't consider
	 *            those view,e.g.onCreateHolder,convert)
	 * @return
	 */
	protected int getItemType(int position) {
		// Every data row defaults to a single normal type.
		return ITEM_TYPE_NORMAL;
	}

	protected View getHeaderLayoutView() {
		// Returns null unless overridden, so a subclass that turns on a header must also supply
		// its view.
		return null;
	}

	protected View getFooterLayoutView() {
		return null;
	}

	/**
	 * Listeners stay null until set, and null listeners are skipped when clicked.
	 */
	private OnHolderItemClickListener clicklistener;
	private OnHolderItemLongClickListener longClicklistener;

	public void setOnHolderItemClickListener(OnHolderItemClickListener clicklistener) {
		this.clicklistener = clicklistener;
	}
	
	public void setOnHolderItemLongClickListener(OnHolderItemLongClickListener longClicklistener){
		this.longClicklistener = longClicklistener;
	}

}
