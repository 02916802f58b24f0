package com.valdavio.littleant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.valdavio.littleant.base.BaseFragment;

/** The contacts tab, public accounts, duel links. */
public class ContactsTest extends StandInTestCase {

    @Test
    public void contactsTabShowsAccountsRecentClassMembersAndFriends() throws Exception {
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        IndexTabHostFragment.DetailUserContactsFragment contacts = contactsTab(main);
        ListView recent = (ListView) contacts.getView().findViewById(R.id.list_view);
        assertTrue(rows(recent).toString(), rows(recent).containsAll(Arrays.asList("王丽华", "三年级2班家长群  [群组]", "赵敏", "李娜")));

        View friendsEntry = contacts.getView().findViewById(com.valdavio.littleant.parent.R.id.contactsLayout);
        View classesEntry = contacts.getView().findViewById(com.valdavio.littleant.parent.R.id.clazzLayout);
        clickRow(recent, "三年级2班家长群  [群组]");
        assertEquals("三年级2班家长群", waitForTop(main, UserChatFragment.class).getTitle(main));

        classesEntry.performClick();
        SelectClazzContactFragment clazzes = waitForTop(main, SelectClazzContactFragment.class);
        ListView clazzList = (ListView) clazzes.getView().findViewById(R.id.clazzListView);
        waitFor("classes", () -> clazzList.getAdapter().getCount() > 0);
        assertEquals(Arrays.asList("三年级 2班", "五年级 1班"), rows(clazzList));
        clickRow(clazzList, "三年级 2班");
        ListView members = (ListView) clazzes.getView().findViewById(R.id.userListView);
        waitFor("members", () -> members.getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("王丽华", "李建国", "张小明", "李思琪", "王浩然", "张伟", "李娜", "王强"), rows(members));
        clickRow(members, "张小明");
        waitForTop(main, StudentSelfSpaceFragment.class);

        friendsEntry.performClick();
        ContactNewFragment friends = waitForTop(main, ContactNewFragment.class);
        ListView friendList = (ListView) friends.getView().findViewById(R.id.list_view);
        waitFor("friends", () -> friendList.getAdapter().getCount() > 0);
        assertEquals(Arrays.asList("李娜", "陈静"), rows(friendList));
        clickRow(friendList, "李娜");
        waitForTop(main, UserChatFragment.class);
    }

    @Test
    public void publicAccountsOpenAsNativeChatAndAsWebPage() throws Exception {
        MainActivity main = openMain("13800000003", "Wq123456c");
        IndexTabHostFragment.DetailUserContactsFragment contacts = contactsTab(main);
        View webAccount = header(contacts, "阳光实验小学");
        header(contacts, "小蚂蚁助手").performClick();
        PublicUserChatFragment chat = waitForTop(main, PublicUserChatFragment.class);
        ListView messages = (ListView) chat.getView().findViewById(R.id.list);
        pullOlder(messages);
        waitFor("history", () -> messages.getAdapter().getCount() == 4);
        assertTrue(texts(row(messages, 0)).contains("王强家长您好，欢迎关注小蚂蚁助手！"));
        assertTrue(texts(row(messages, 1)).contains("小蚂蚁使用小贴士"));

        // the picture opens the gallery at itself
        row(messages, 2).findViewById(R.id.message_layout).performClick();
        Intent gallery = shadowOf(main).getNextStartedActivity();
        assertEquals(PhotoSlideActivity.class.getName(), gallery.getComponent().getClassName());
        assertTrue(gallery.getStringExtra("currentData").endsWith("/files/topic_1.png"));

        // the link opens the article
        row(messages, 1).findViewById(R.id.link_chakan).performClick();
        assertTrue(openedPage(main, App.PHONE_SERVICE_ROOT + "/gongzhonghao/show/9002/3003?articleId=3").contains("在“孩子表现”中可以查看作业记录"));

        // the school's account is a web page
        webAccount.performClick();
        assertTrue(openedPage(main, App.PHONE_SERVICE_ROOT + "/gongzhonghao/show/9001/3003").contains("校园科技节活动安排"));
    }

    @Test
    public void duelLinkOpensDuelWhichTheShieldRefuses() throws Exception {
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        DuelWebFragment duel = openDuel(main);
        Intent gif = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayGifActivity.class.getName(), gif.getComponent().getClassName());
        assertEquals("决斗", gif.getStringExtra("type"));
        ImageView played = (ImageView) Robolectric.buildActivity(PlayGifActivity.class, gif).setup().get().findViewById(R.id.play_image);
        waitFor("the duel GIF", () -> played.getDrawable() instanceof GifDrawable);
        String url = shadowOf(duel.mWeb).getLastLoadedUrl();
        assertTrue(url, url.startsWith(App.PHONE_SERVICE_ROOT + "/play/duel/1/3001"));
        assertTrue(get(url).contains("window.phone.refuseDuel('1')"));

        pageCalls(duel, "refuseDuel", "1");
        View popup = waitForPopup();
        assertTrue(texts(popup).toString(), texts(popup).contains("您拥有2张不做题盾牌"));
        popup.findViewById(R.id.ensure).performClick();
        waitFor("refused", () -> "使用盾牌成功".equals(toastText()));
        assertTrue(get(url).contains("使用了不做题盾牌，决斗已结束"));
    }

    @Test
    public void douzhuanxingyiPassesTheDuelToAPickedStudent() throws Exception {
        MainActivity main = openMain(PARENT, PARENT_PASSWORD);
        DuelWebFragment duel = openDuel(main);
        shadowOf(main).getNextStartedActivity();
        String url = shadowOf(duel.mWeb).getLastLoadedUrl();
        assertTrue(get(url).contains("window.phone.douzhuanxingyiDuel('1','3002,3001')"));

        pageCalls(duel, "douzhuanxingyiDuel", "1", "3002,3001");
        View popup = waitForPopup();
        assertTrue(texts(popup).toString(), texts(popup).contains("您拥有1张斗转星移"));
        popup.findViewById(R.id.ensure).performClick();
        BaseFragment picker = waitForTop(main, UserContactsFragment.class);
        ListView people = (ListView) picker.getView().findViewById(R.id.lv_contacts);
        waitFor("students", () -> indexOf(people, "李思琪") >= 0);
        assertTrue(indexOf(people, "李娜") < 0 && indexOf(people, "王丽华") < 0 && indexOf(people, "张小明") >= 0);
        clickRow(people, "李思琪");
        picker.getRightText().performClick();
        waitFor("passed on", () -> "斗转星移成功，已转移给他人".equals(toastText()));
        assertTrue(get(App.PHONE_SERVICE_ROOT + "/play/duel/1/2002").contains("window.phone.refuseDuel('1')"));
        Intent gif = shadowOf(main).getNextStartedActivity();
        assertEquals("斗转星移", gif.getStringExtra("type"));
    }

    /** From the contacts tab into the chat with 李娜, whose older messages hold her duel link; opens it. */
    static DuelWebFragment openDuel(MainActivity main) throws Exception {
        ListView recent = (ListView) contactsTab(main).getView().findViewById(R.id.list_view);
        clickRow(recent, "李娜");
        UserChatFragment chat = waitForTop(main, UserChatFragment.class);
        ListView messages = (ListView) chat.getView().findViewById(R.id.list);
        pullOlder(messages);
        waitFor("older messages", () -> indexOf(messages, "一起来决斗题目吧！") >= 0);
        row(messages, indexOf(messages, "一起来决斗题目吧！")).findViewById(R.id.image_container).performClick();
        DuelWebFragment duel = waitForTop(main, DuelWebFragment.class);
        waitFor("equipment", () -> !((List<?>) ReflectionHelpers.getField(duel, "equipments")).isEmpty());
        return duel;
    }

    /**
     * A chat opens with what the app keeps of it (the last message, kept by the recent chats); pulling down at
     * the top loads the older ones.
     */
    static void pullOlder(ListView messages) throws Exception {
        waitFor("latest message", () -> messages.getAdapter().getCount() > 1);
        messages.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
        messages.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 200, 0));
    }

    /** The duel page's script calls the app's window.phone object. */
    static void pageCalls(DuelWebFragment duel, String method, String... args) throws Exception {
        Object phone = shadowOf(duel.mWeb).getJavascriptInterface("phone");
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        java.lang.reflect.Method m = phone.getClass().getMethod(method, types);
        m.setAccessible(true);
        m.invoke(phone, (Object[]) args);
    }

    static View waitForPopup() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        waitFor("popup", () -> app.getLatestPopupWindow() != null && app.getLatestPopupWindow().isShowing());
        return app.getLatestPopupWindow().getContentView();
    }

    /** The adapter position of the first row showing the text, or -1. */
    static int indexOf(ListView list, String text) {
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i - list.getHeaderViewsCount();
            }
        }
        return -1;
    }

    static IndexTabHostFragment.DetailUserContactsFragment contactsTab(MainActivity main) throws Exception {
        IndexTabHostFragment host = (IndexTabHostFragment) top(main);
        host.setCurrentTabByTag("contacts");
        waitFor("contacts", () -> host.getCurrentTabFragment() != null && host.getCurrentTabFragment().getView() != null);
        IndexTabHostFragment.DetailUserContactsFragment contacts = (IndexTabHostFragment.DetailUserContactsFragment) host.getCurrentTabFragment();
        ListView list = (ListView) contacts.getView().findViewById(R.id.list_view);
        waitFor("recent contacts and public accounts", () -> list.getAdapter().getCount() > 1
                && texts(contacts.getView()).contains("小蚂蚁助手"));
        return contacts;
    }

    /** The public account's entry in the contacts header. */
    static View header(IndexTabHostFragment.DetailUserContactsFragment contacts, String name) {
        LinearLayout header = (LinearLayout) contacts.getView().findViewById(com.valdavio.littleant.parent.R.id.headerLayout);
        for (int i = 0; i < header.getChildCount(); i++) {
            if (texts(header.getChildAt(i)).contains(name)) {
                return header.getChildAt(i);
            }
        }
        throw new AssertionError(name + " not in " + texts(header));
    }

    /** The list's row of the adapter position, scrolled to and laid out. */
    static View row(ListView list, int position) throws Exception {
        int at = position + list.getHeaderViewsCount();
        list.setSelection(at);
        waitFor("row " + position, () -> list.getFirstVisiblePosition() <= at && at <= list.getLastVisiblePosition());
        return list.getChildAt(at - list.getFirstVisiblePosition());
    }

    /** The web page opened on top, whose address starts with the given one: the page the stand-in serves there. */
    static String openedPage(MainActivity main, String address) throws Exception {
        WebViewFragment page = waitForTop(main, WebViewFragment.class);
        String url = shadowOf(page.mWeb).getLastLoadedUrl();
        assertTrue(url, url.startsWith(address));
        return get(url);
    }

    /** The page the stand-in serves at the URL. */
    static String get(String url) throws Exception {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** The title of each adapter row of the list (headers left out). */
    static List<String> rows(ListView list) {
        List<String> rows = new java.util.ArrayList<String>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            List<String> t = texts(list.getAdapter().getView(i, null, list));
            rows.add(t.isEmpty() ? "" : t.get(0));
        }
        return rows;
    }

    /** Clicks the first row showing the text, as a tap on it does. */
    static void clickRow(ListView list, String title) {
        int at = indexOf(list, title);
        assertTrue(title + " not in " + rows(list), at >= 0);
        int position = at + list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }
}
