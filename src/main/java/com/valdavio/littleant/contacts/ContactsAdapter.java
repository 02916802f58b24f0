/*
 * Backs an alphabetically grouped contact list. It keeps Contacts sorted by their sort letters and
 * builds rows that show a letter header only on the first row of each letter. It can also show a
 * checkbox on each row, whose checked state comes from a set of selected positions. Every add or
 * clear changes the list at once but posts notifyDataSetChanged through a Handler, so changes made
 * from a worker thread reach the ListView on the thread that created the adapter. Checkbox taps
 * are forwarded to the ListView's item click listener.
 */
package com.valdavio.littleant.contacts;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.valdavio.littleant.R;
import com.valdavio.littleant.base.BaseActivity;
import com.valdavio.littleant.modle.Contact;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.widget.CircleImageView;
import com.utils.ExUploadImageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ContactsAdapter extends BaseAdapter implements SectionIndexer {
    /**
     * Bound to the Looper of the thread that constructs the adapter, so construction must happen
     * on a thread that has one.
     */
    private Handler mHandler = new Handler();
    private List<Contact> mDatas = new ArrayList<Contact>();
    private PinyinComparator pinyinComparator = new PinyinComparator();
    /**
     * Holds row positions, not contacts; this class only reads the set, and callers change it
     * through getSelectedPositions().
     */
    private Set<Integer> selectedPostions = new HashSet<>();
    /**
     * Set only by the constructor; when true, inflated rows show their checkbox and getView syncs
     * its checked state.
     */
    private boolean selectAble;
    private List<Contact> removeContacts = new ArrayList<>();

    public ContactsAdapter() {

    }

    public ContactsAdapter(boolean selectAble) {
        this.selectAble = selectAble;
    }

    /**
     * Returns the live set, so a caller's changes appear on the next getView.
     */
    public Set<Integer> getSelectedPositions() {
        return selectedPostions;
    }

    public List<Contact> getDatas() {
        return mDatas;
    }

    /**
     * The whole list is re-sorted after each insert so that rows sharing a letter stay adjacent
     * for the headers.
     */
    public void add(Contact data) {
        mDatas.add(data);
        Collections.sort(mDatas, pinyinComparator);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    public void add(List<Contact> datas) {
        mDatas.addAll(datas);
        Collections.sort(mDatas, pinyinComparator);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    public void clear() {
        mDatas.clear();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Replaces the contents in one step with a single posted notification, instead of separate
     * clear and add calls.
     */
    public void clearAdd(List<Contact> datas) {
        mDatas.clear();
        mDatas.addAll(datas);
        Collections.sort(mDatas, pinyinComparator);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Contact getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, which the forwarded checkbox clicks below rely on.
        return position;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        final Contact contact = mDatas.get(position);
        // The checkbox is made visible only at inflation; recycled views keep that state because
        // selectAble never changes after construction.
        if (view == null) {
            ViewHolder holder = new ViewHolder();
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contacts_item_layout, parent, false);
            holder.tvTitle = (TextView) view.findViewById(R.id.title);
            holder.tvLetter = (TextView) view.findViewById(R.id.catalog);
            holder.checkbox = (CheckBox) view.findViewById(R.id.check_box);
            holder.avatar = (CircleImageView) view.findViewById(R.id.avatar);
            if (selectAble) {
                holder.checkbox.setVisibility(View.VISIBLE);
            }
            view.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        // The listener is set on every bind because a recycled row may now stand at a different
        // position.
        holder.checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Assumes parent is a ListView. The forwarded click passes a null view, and with
                // headers it adds 1 to match ListView numbering: with one header, adapter row 3 is
                // reported as 4.
                if (((ListView) parent).getOnItemClickListener() != null) {
                    if (((ListView) parent).getHeaderViewsCount() > 0) {
                        ((ListView) parent).getOnItemClickListener().onItemClick((ListView) parent, null, position
                                + 1, getItemId(position + 1));
                    } else {
                        ((ListView) parent).getOnItemClickListener().onItemClick((ListView) parent, null, position,
                                getItemId(position));
                    }
                }
            }
        });
        // The header shows only on the first row whose letter matches, e.g. for letters A, A, B it
        // appears on rows 0 and 2.
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
            holder.tvLetter.setVisibility(View.VISIBLE);
            holder.tvLetter.setText(contact.getSortLetters());
        } else {
            holder.tvLetter.setVisibility(View.GONE);
        }
        // In the HanWang variant the contact named 蚂蚁君 is displayed as 汉王; the stored name is left
        // unchanged.
        if (BaseActivity.isHanWangType(parent.getContext()) == true) {
            if (contact.getName().equals("蚂蚁君")) {
                holder.tvTitle.setText("汉王");
            } else {
                holder.tvTitle.setText(contact.getName());
            }
        } else {
            holder.tvTitle.setText(contact.getName());
        }

        if (selectAble) {
            holder.checkbox.setChecked(selectedPostions.contains(position));
        }

        // Only Users carry an avatar URL. The size query is appended to it before it is handed to
        // the loader, together with the header_default drawable.
        if (contact instanceof Users) {
            ExUploadImageUtils.getInstance(parent.getContext()).display((((Users) contact).getAvatar()) + "?size=100x100", holder.avatar, R.drawable.header_default);
        }
        return view;
    }

    public static class ViewHolder {
        public TextView tvLetter;
        public TextView tvTitle;
        public CheckBox checkbox;
        public CircleImageView avatar;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The section is the character code of the first sort letter, e.g. "B" gives 66.
        return mDatas.get(position).getSortLetters().charAt(0);
    }

    @Override
    public int getPositionForSection(int section) {
        // Does a linear scan and returns the first row whose upper-cased first letter equals the
        // section, or -1 if none does.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = mDatas.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase(Locale.CHINESE).charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * Equal letters compare as 0, "@" sorts before every other letter and "#" after, and anything
     * else uses string order; e.g. #, B, @, A sorts to @, A, B, #.
     */
    private class PinyinComparator implements Comparator<Contact> {
        @Override
        public int compare(Contact o1, Contact o2) {
            if (o1.getSortLetters().equals(o2.getSortLetters())) {
                return 0;
            } else if (o1.getSortLetters().equals("@") || o2.getSortLetters().equals("#")) {
                return -1;
            } else if (o1.getSortLetters().equals("#") || o2.getSortLetters().equals("@")) {
                return 1;
            } else if (o1.getSortLetters().equals("*") || o2.getSortLetters().equals("#")) {
                return -1;
            } else {
                return o1.getSortLetters().compareTo(o2.getSortLetters());
            }
        }
    }
}
