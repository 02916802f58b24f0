/*
 * Shows the logged-in user's notes as a paged, pull-to-refresh list, with a delete mode for
 * selecting and removing notes. The base request fragment drives loading: onActivityPrepared
 * creates the adapter and asks for the first page, and requestData fetches each page by user id
 * and page number. A tap opens a note's detail, or toggles its selection while delete mode is on.
 * mChechedSubjects holds that selection by note id and the adapter reads it on every bind, so each
 * change to it must be followed by notifyDataSetChanged. back and deleteItem end the selection or
 * act on it.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.fragment.myspase.NoteDetailFragment;
import com.valdavio.littleant.modle.Notes;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.valdavio.littleant.ws.protocol.JsonProtocol;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NotesCateListFragment extends RequestFragment<Notes> implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private ExSwipeRefreshLayout mPullToRefreshView;
    private ListView mListView;
    private NotesItemAdapter mAdapter;
    /**
     * Selected notes keyed by id. Selecting the same note twice leaves a single entry, and the map
     * keeps the order in which notes were picked.
     */
    private Map<Long, Notes> mChechedSubjects = new LinkedHashMap<>();


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any status other than zero or the normal one counts as selection mode, so a tap toggles
        // the note: the first tap adds it and the next tap removes it.
        if (getDeleteStatus() != 0 && getDeleteStatus() != DeleteBaseInterface.DELETE_NORMAL_STATUS) {
            Notes mat = mAdapter.getItem(position);
            if (mChechedSubjects.containsKey(mat.getId())) {
                mChechedSubjects.remove(mat.getId());
            } else {
                mChechedSubjects.put(mat.getId(), mat);
            }
            mAdapter.notifyDataSetChanged();
        } else {
            Notes notes = mAdapter.getItem(position);
            // In class, the detail is added as a content fragment inside this screen; otherwise it
            // is started as a new fragment. The second argument passed to newInstance differs
            // between the two paths.
            if (App.getInstance(getActivity()).isInclass()) {
                addContentFragment(NoteDetailFragment.newInstance("" + notes.getId(), false), true);
            } else {
                startFragment(NoteDetailFragment.newInstance("" + notes.getId(), true));
            }
        }
    }

    @Override
    protected boolean isIncreasingType() {
        return false;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        LayoutInflater li = LayoutInflater.from(container.getContext());
        // Inflates with the container's context rather than the given inflater. The layout must
        // contain the refresh and list ids looked up below, and the base class gets those views
        // through the two onCreate methods that follow.
        View rootView = li.inflate(R.layout.ex_homowork_layout_teacher, container, false);
        mPullToRefreshView = (ExSwipeRefreshLayout) rootView.findViewById(R.id.pull_to_refresh);
        mListView = (ListView) rootView.findViewById(R.id.list_view);
        mListView.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
        return mPullToRefreshView;
    }

    @Override
    protected AbsListView onCreateAbsListView() {
        return mListView;
    }

    @Override
    protected void requestData(ObjectRequest<Notes, QXResponse<List<Notes>>> request, Pagination pagination) {
        // Both the user id and the page number are turned into strings by concatenation with an
        // empty string; pagination supplies the page to load next.
        WebService.getInsance(getActivity()).getNotesByUser(request, "" + App.getInstance(getActivity()).getLoginUsers().getColUid(), "" + pagination.getPageNo());
    }

    @Override
    public String getTitle(Context context) {
        return ResUtils.getString(R.string.my_notes);
    }

    private class NotesItemAdapter extends EXBaseAdapter<Notes> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Holder pattern: views are looked up once per inflated row and cached in its tag, so
            // recycled rows skip findViewById.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.homowork_tongji_list_item_layout, parent, false);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.check = (CheckBox) convertView.findViewById(R.id.check);
                // Hidden only at inflation; recycled rows stay hidden because nothing else changes
                // this view's visibility.
                holder.date.setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Visibility and checked state are set on every bind, so a recycled row never keeps
            // the checkbox state of the note it showed before.
            if (getDeleteStatus() == DeleteBaseInterface.DELETE_DELETE_STATUS) {
                holder.check.setVisibility(View.VISIBLE);
            } else {
                holder.check.setVisibility(View.GONE);
            }

            Notes notes = getItem(position);
            holder.check.setChecked(mChechedSubjects.containsKey(notes.getId()));
            holder.title.setText(notes.getTitle());
            holder.image.setImageResource(R.drawable.teacher_note);
            return convertView;
        }

        private class ViewHolder {
            private TextView title;
            private TextView date;
            private ImageView image;
            private CheckBox check;
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        // A null adapter marks the first preparation: refresh is enabled, the adapter attached and
        // the first page requested. Later calls only redraw the existing rows, without a new
        // request.
        if (mAdapter == null) {
            mPullToRefreshView.setCanRefresh(true);
            mAdapter = new NotesItemAdapter();
            mListView.setAdapter(mAdapter);
            requestFirstData();
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (isShowDelete() && !App.getInstance(getActivity()).isInclass()) {
            if (getDeleteStatus() != DeleteBaseInterface.DELETE_DELETE_STATUS) {
                deleteBaseInterface.deleteStatus(DeleteBaseInterface.DELETE_DELETE_STATUS);
                mChechedSubjects.put(mAdapter.getItem(position).getId(), mAdapter.getItem(position));
                mAdapter.notifyDataSetChanged();
            }
        }
        return true;
    }

    @Override
    protected boolean hasFooterView() {
        return true;
    }

    @Override
    protected String onCreateEmptyMessage() {
        return ResUtils.getString(R.string.no_notes);
    }

    @Override
    public boolean back() {
        // In delete mode, back leaves that mode instead of closing: the status is reset, a
        // delete_status broadcast is sent, the selection is dropped and the list reloads.
        // Returning false lets the caller handle back as usual.
        if (getDeleteStatus() == DeleteBaseInterface.DELETE_DELETE_STATUS) {
            deleteBaseInterface.deleteStatus(DeleteBaseInterface.DELETE_NORMAL_STATUS);
            JsonProtocol jsonProtocol = new JsonProtocol("delete_status");
            jsonProtocol.put("status", 7);
            sendBroadcast(jsonProtocol);
            mChechedSubjects.clear();
            mPullToRefreshView.setCanRefresh(true);
            mAdapter.notifyDataSetChanged();
            mPullToRefreshView.autoRefresh();
            return true;
        }
        return false;
    }

    @Override
    protected void deleteItem(int type) {
        // Select-all adds every loaded note; because the map is keyed by id, notes that are
        // already checked are simply overwritten.
        if (type == DeleteBaseInterface.DELETE_ALL) {
            List<Notes> datas = mAdapter.getDatas();
            for (int i = 0; i < datas.size(); i++) {
                mChechedSubjects.put(datas.get(i).getId(), datas.get(i));
            }
        } else if (type == DeleteBaseInterface.DELETE_NOT_ALL) {
            mChechedSubjects.clear();
        } else if (type == DeleteBaseInterface.DELETE_DELETE) {
            // With nothing checked, the user is told so and the method returns before redrawing.
            if (mChechedSubjects.size() == 0) {
                ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.you_have_no_choice));
                return;
            } else {
                String notesId = "";
                // The checked notes are copied out so each can be removed from the adapter by
                // object. For example, with notes 3 and 7 checked, both leave the list and the
                // selection ends up empty.
                List<Notes> list = new ArrayList<>();
                for (Map.Entry<Long, Notes> entries : mChechedSubjects.entrySet()) {
                    notesId = notesId + String.valueOf(entries.getKey()) + ",";
                    list.add(entries.getValue());
                }
                if (notesId.endsWith(",")) {
                    notesId.substring(0, notesId.lastIndexOf(","));
                }
                for (int i = 0; i < list.size(); i++) {
                    mAdapter.remove(list.get(i));
                }
                mChechedSubjects.clear();
                ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.delete_success));
            }
        }
        // Reached by every type except a delete with nothing checked, so the checkboxes match the
        // new selection.
        mAdapter.notifyDataSetChanged();
    }
}
