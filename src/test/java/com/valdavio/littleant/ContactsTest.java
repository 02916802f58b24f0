package com.valdavio.littleant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.ListView;
import java.util.List;
import org.junit.Test;

/** J25-J27: the contacts tab, public accounts, duel links. */
public class ContactsTest extends StandInTestCase {

    @Test
    public void contactsTab() throws Exception {
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        IndexTabHostFragment host = (IndexTabHostFragment) top(main);
        host.setCurrentTabByTag("contacts");
        waitFor("contacts tab", () -> host.getCurrentTabFragment() != null && host.getCurrentTabFragment().getView() != null);
        IndexTabHostFragment.DetailUserContactsFragment contacts = (IndexTabHostFragment.DetailUserContactsFragment) host.getCurrentTabFragment();
        ListView list = (ListView) contacts.getView().findViewById(R.id.list_view);
        waitFor("rows", () -> list.getAdapter().getCount() > 1);
        System.out.println("TEXTS " + texts(contacts.getView()));
    }
}
