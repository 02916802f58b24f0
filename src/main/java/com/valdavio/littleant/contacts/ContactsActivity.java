/*
 * Shows the device's phone contacts in a ContactsFragment that fills the activity's content view,
 * and toasts a contact's name when its row is clicked. Once the fragment reports that its activity
 * is prepared, a background thread queries the phone-number table ordered by sort_key. It builds
 * one Contact for each row that has a number and passes the list to the fragment's addContacts. If
 * the query returns nothing or throws, a toast is posted to the UI thread instead.
 */
package com.valdavio.littleant.contacts;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.valdavio.littleant.modle.Contact;

import java.util.ArrayList;
import java.util.List;

public class ContactsActivity extends FragmentActivity {
    protected void onCreate(android.os.Bundle savedInstanceState) {
        // The saved fragments are not handed on: the fragment below is an anonymous class, which
        // the fragment manager can't re-create, and it is put in anew on every create anyway.
        super.onCreate(null);

        // Using replace rather than add keeps a single contacts fragment in android.R.id.content.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new ContactsFragment() {
            @Override
            public void onItemClick(int position, Contact contact) {
                Toast.makeText(getActivity(), contact.getName(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onActivityPrepared(Bundle savedInstanceState) {
                // The ContactsFragment version runs first, so its own preparation is done before
                // loading starts.
                super.onActivityPrepared(savedInstanceState);
                // The content query runs on a new thread so that a large contact table doesn't
                // block the main thread; only the toasts are posted back to it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Cursor cursor = null;
                        try {
                            // 得到ContentResolver对象
                            ContentResolver cr = getApplicationContext().getContentResolver();
                            // 取得电话本中开始一项的光标
                            cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{
                                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                                    ContactsContract.CommonDataKinds.Phone.NUMBER, "sort_key"},
                                    null, null, "sort_key COLLATE LOCALIZED ASC");
                            // A null cursor and an empty one both fall through to the toast
                            // branch.
                            if (cursor != null && cursor.getCount() != 0) {
                                // 取得电话号码
                                final int PHONES_NUMBER_INDEX = cursor.getColumnIndex(ContactsContract.CommonDataKinds
                                        .Phone.NUMBER);
                                // Both column indexes are looked up once, before the loop, rather
                                // than for every row.
                                final int PHONES_DISPLAY_NAME_INDEX = cursor.getColumnIndex(ContactsContract.CommonDataKinds
                                        .Phone.DISPLAY_NAME);
                                List<Contact> userses = null;
                                if (cursor.getCount() > 0) {
                                    userses = new ArrayList<Contact>();
                                    // Each cursor row is one phone number, so a person with two
                                    // numbers yields two Contacts with the same name.
                                    while (cursor.moveToNext()) {
                                        String phoneNumber = cursor.getString(PHONES_NUMBER_INDEX);
                                        //不读取电话号码为空的联系人
                                        if (TextUtils.isEmpty(phoneNumber)) continue;
                                        //得到联系人名称
                                        String contactName = cursor.getString(PHONES_DISPLAY_NAME_INDEX);
                                        // Only the display name is kept; the number is read just
                                        // for the emptiness check.
                                        final Contact contact = new Contact(contactName);
                                        userses.add(contact);
                                    }
                                    // addContacts gets the whole list once, after the loop, and is
                                    // called from this worker thread.
                                    addContacts(userses);
                                }
                                // This closes the cursor on the normal path; the finally block
                                // covers paths that throw before reaching here.
                                cursor.close();
                            } else {
                                // Toast must be shown on the UI thread
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), "未获得读取联系人权限 或 未获得联系人数据", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        } catch (Exception e) {
                            // Failures are printed, and the user also gets a toast for them.
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "未获得读取联系人权限 或 未获得联系人数据", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } finally {
                            // The isClosed test keeps a cursor already closed on the normal path
                            // from being closed a second time.
                            if (cursor != null && !cursor.isClosed()) cursor.close();
                        }

                    }
                }).start();
            }
        }).commit();
    }
}
