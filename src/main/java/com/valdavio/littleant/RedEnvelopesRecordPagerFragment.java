/*
 * Hosts the sent and received red-envelope lists as two tabs with an indicator, under an action
 * bar titled with the record string.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.os.Bundle;

import com.valdavio.littleant.utils.ResUtils;

public class RedEnvelopesRecordPagerFragment extends PagerFragment {


    @Override
    public void onPagerPrepared(Bundle savedInstanceState) {
        // Each list is added as an anonymous subclass only to give it a tab title from a string
        // resource; the sent list is added first, before the received one.
        addFragment(new RedEnvelopesSendFragment() {
            @Override
            public String getTitle(Context context) {
                return ResUtils.getString(R.string.i_sent);
            }
        });
        addFragment(new RedEnvelopesReceiveFragment() {
            @Override
            public String getTitle(Context context) {
                return ResUtils.getString(R.string.i_received);
            }
        });
    }

    @Override
    protected boolean hasIndicator() {
        return true;
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        return ResUtils.getString(R.string.my_red_envelope_record);
    }

}
