/*
 * Reuses NoteDetailFragment to show the pages of one handout, overriding only how data is fetched,
 * the action bar and the title. newInstance stores the id and the delete flag as arguments under
 * note_id and show_delete. requestData asks the web service for handouts by that id, one page
 * number at a time.
 */
package com.valdavio.littleant.fragment.myspase;

import android.content.Context;
import android.os.Bundle;

import com.valdavio.littleant.R;
import com.valdavio.littleant.modle.HandOut;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.ResUtils;

import java.util.List;

/**
 * 讲义
 */

public class HandOutDetailFragment extends NoteDetailFragment {


    public static HandOutDetailFragment newInstance(String note_id , boolean isShowDelete) {
        HandOutDetailFragment fragment = new HandOutDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("note_id", note_id);
        bundle.putBoolean("show_delete", isShowDelete);
        fragment.setArguments(bundle);
        return fragment;
    }

    public HandOutDetailFragment() {
    }

    public HandOutDetailFragment(String note_id) {

        // note_id is an inherited field; this constructor sets it directly and leaves the
        // arguments unset.
        this.note_id = note_id;

    }

    @Override
    protected void requestData(ObjectRequest<HandOut, QXResponse<List<HandOut>>> request, Pagination pagination) {

        // Only the page number is sent, as a string, so page 2 becomes "2".
        WebService.getInsance(mactivity).getHandOutsByVid(request, note_id, "" + pagination.getPageNo());
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    public String getTitle(Context context) {
        return ResUtils.getString(R.string.lecture_review);
    }
}
