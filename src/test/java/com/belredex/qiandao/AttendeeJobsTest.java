/*
 * Robolectric tests that drive the organizer's attendee screens through the shared host driver and
 * check what the UI shows, what the server data held by StubServers contains, and what the local
 * database holds afterwards. The helpers build on each other: dashboard() logs in and opens event
 * 1001, and attendees() goes on to its loaded attendee list. Most tests start from one of these,
 * tap views by their id names and poll with waitFor, then read results through rows, rowTexts and
 * server. Several tests overwrite fields of app() (permission lists, current spot, field
 * categories, display fields) before opening the screen that reads them, so that setup has to come
 * first. The assertions rely on event 1001's seeded data, which starts with nine attendees.
 */
package com.belredex.qiandao;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belredex.entry.Event;
import com.belredex.entry.EventUser;
import com.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AttendeeJobsTest extends AppTest {

    // ---- helpers ----

    private void waitFor(BooleanSupplier done, int seconds) throws Exception {
        // Polls up to seconds * 10 times, and each step sleeps 50 ms of real time and advances the
        // host 50 ms. For seconds = 5 that is 50 checks, covering 2.5 s of host time.
        for (int i = 0; i < seconds * 10 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            host.follow(Duration.ofMillis(50));
        }
        // The condition is read once more after the loop, so a state reached on the last step
        // still passes. On a timeout host.show() runs before the assertion fails.
        if (!done.getAsBoolean()) host.show();
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Organizer logs in and opens event 1001's dashboard. */
    private Activity dashboard() throws Exception {
        // The account data changes before the login screen starts, so the login request already
        // sees it.
        StubServers.data().setPaid("organizer", 100);
        Activity login = host.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class), -1);
        ((EditText) login.findViewById(R.id.editUserName)).setText("organizer");
        ((EditText) login.findViewById(R.id.editPassword)).setText("Organizer#2026");
        host.tap("btnLogin");
        // Waits for more than two items as well as for the screen, because the event list fills
        // after the activity has started.
        waitFor(() -> host.current() instanceof SelectEventActivity && list(host.current(), R.id.listView).getCount() > 2, 20);
        ListView events = list(host.current(), R.id.listView);
        // Clicks every item whose data is event 1001, with a null view. Items of other types are
        // skipped by the instanceof check.
        for (int i = 0; i < events.getCount(); i++) {
            Object e = events.getItemAtPosition(i);
            if (e instanceof Event && ((Event) e).EventId == 1001) events.performItemClick(null, i, 0);
        }
        waitFor(() -> host.current() instanceof EventDetailManagerActivity, 10);
        // Gives the dashboard three seconds of host time to finish its own loading before callers
        // use it.
        host.follow(Duration.ofSeconds(3));
        return host.current();
    }

    /** The dashboard's attendee list, loaded. */
    private EventUsersActivity attendees() throws Exception {
        dashboard();
        host.tap("llJoinListView");
        // A "(" in the title marks a loaded count, as in "参会人(9)", so this waits until the list
        // has actually arrived and not just the screen.
        waitFor(() -> host.current() instanceof EventUsersActivity && title(host.current()).contains("("), 15);
        return (EventUsersActivity) host.current();
    }

    /** What the replacement server holds, as JSON text (its gson types live outside the sandbox). */
    private static String server(String method, Object... args) {
        // Finds the first public method with this name and argument count and invokes it on the
        // data object. Overloads with the same count are not told apart. String.valueOf turns a
        // null result into "null", and an unknown name throws IllegalArgumentException.
        Object data = StubServers.data();
        try {
            for (java.lang.reflect.Method m : data.getClass().getMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() == args.length) return String.valueOf(m.invoke(data, args));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalArgumentException(method);
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_title)).getText().toString();
    }

    private static ListView list(Activity a, int id) {
        View v = a.findViewById(id);
        // A PullToRefreshListView wraps the real ListView, so it is unwrapped. Any other view is
        // cast directly.
        return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
    }

    private static List<EventUser> rows(Activity a) {
        ListView lv = list(a, R.id.lv_user_all);
        List<EventUser> r = new ArrayList<>();
        for (int i = 0; i < lv.getCount(); i++) {
            // Keeps only EventUser items, so entries of other types in the list do not count
            // toward the sizes the tests assert.
            if (lv.getItemAtPosition(i) instanceof EventUser) r.add((EventUser) lv.getItemAtPosition(i));
        }
        return r;
    }

    /** The event's permission list names only this field: shown, and editable when asked. */
    private void permitOnly(String fieldName, boolean edit) {
        // Replaces the whole permission list with one entry, which makes every other field unnamed
        // in it. The attendee screen must be opened after this call for the list to apply.
        com.belredex.entry.EventFiledSetting set = new com.belredex.entry.EventFiledSetting();
        set.FieldName = fieldName;
        set.IsDisplay = true;
        set.IsEdit = edit;
        app().EventFiledsPermissions = new ArrayList<>(java.util.Collections.singletonList(set));
    }

    private static int position(ListView lv, long joinId) {
        for (int i = 0; i < lv.getCount(); i++) {
            Object o = lv.getItemAtPosition(i);
            // Matches on JoinId and returns the first list position, or -1 when the attendee is
            // absent. The delete test asserts on that -1.
            if (o instanceof EventUser && ((EventUser) o).JoinId == joinId) return i;
        }
        return -1;
    }

    /** The row view of a field list (UserDetailAdapter) for fieldName, or null. */
    private static View fieldRow(ListView lv, String fieldName) {
        Adapter ad = lv.getAdapter();
        for (int i = 0; i < ad.getCount(); i++) {
            // Each row is built fresh through getView with a null convertView, so rows that are
            // not laid out on screen are found too. A row is matched by the field name stored in
            // its R.id.fieldName tag.
            View v = ad.getView(i, null, lv);
            if (fieldName.equals(v.getTag(R.id.fieldName))) return v;
        }
        return null;
    }

    private void clickField(Activity a, int listId, String fieldName) {
        ListView lv = list(a, listId);
        View row = fieldRow(lv, fieldName);
        assertNotNull(fieldName, row);
        // Calls the click listener directly with position 0 and id 0. The listener therefore has
        // to work out the field from the row view it is given, not from the position.
        lv.getOnItemClickListener().onItemClick(lv, row, 0, 0);
        host.idle();
    }

    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        // Walks the tree depth first and appends each TextView's text followed by '|'. EditText
        // and Button are TextViews, so their text counts too, giving strings such as "*姓名|*手机|".
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /** Text of every row an adapter list holds, laid out or not. */
    private static String rowTexts(ListView lv) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) sb.append(texts(lv.getAdapter().getView(i, null, lv)));
        return sb.toString();
    }

    private static <T extends View> T find(View root, Class<T> type, String text) {
        // With a null text any view of the type matches. Otherwise the view must be a TextView
        // whose whole text equals the text. The first match in depth-first order wins, or null
        // when there is none.
        if (type.isInstance(root) && (text == null || (root instanceof TextView && text.equals(((TextView) root).getText().toString())))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T t = find(((ViewGroup) root).getChildAt(i), type, text);
                if (t != null) return t;
            }
        }
        return null;
    }

    private void search(Activity a, String keyword) throws Exception {
        EditText et = a.findViewById(R.id.et_search_user);
        et.setText(keyword);
        // Only the key-down event of Enter is sent to trigger the search. The two seconds that
        // follow let the filtered list arrive.
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        host.follow(Duration.ofSeconds(2));
    }

    /** Types a code into the scanner stand-in and confirms. */
    private void typeCode(String code) throws Exception {
        waitFor(() -> host.current() instanceof com.google.zxing.client.android.CaptureActivity, 5);
        View root = host.current().getWindow().getDecorView();
        // Types into the first EditText of the capture screen's window, then presses the button
        // labelled with the platform's OK string.
        find(root, EditText.class, null).setText(code);
        find(root, Button.class, host.current().getString(android.R.string.ok)).performClick();
        host.follow(Duration.ofSeconds(2));
    }

    /** Fills one text field of the attendee editor through FieldEditActivity. */
    private void editField(String fieldName, String value) throws Exception {
        // Opens the field's editor from the attendee editor, types the value, and taps
        // selectEventLabel to take it back. It returns only once the attendee editor is current
        // again.
        clickField(host.current(), R.id.lv_user_detail, fieldName);
        waitFor(() -> host.current() instanceof FieldEditActivity, 5);
        ((EditText) host.current().findViewById(R.id.edit)).setText(value);
        host.tap("selectEventLabel");
        waitFor(() -> host.current() instanceof EditUserInfoActivityV2, 5);
    }

    private static android.app.Dialog dialog() {
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    private static String dialogText() {
        android.app.Dialog d = dialog();
        // Returns "" when there is no dialog or it is hidden, so contains checks on the result
        // fail instead of throwing.
        return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView());
    }

    private void clickDialog(String label) {
        find(dialog().getWindow().getDecorView(), TextView.class, label).performClick();
        host.idle();
    }

    private static List<com.belredex.entry.JoinCate> cates() {
        // JoinCates2 is parsed anew on each call, so changes to the returned list reach the app
        // only once they are serialised back into JoinCates2, as editorKeepsFieldRules does.
        return new com.google.gson.Gson().fromJson(MyApp.getInstance().JoinCates2,
                new com.google.gson.reflect.TypeToken<List<com.belredex.entry.JoinCate>>() {}.getType());
    }

    private static com.belredex.entry.JoinField field(String name, String display, int type) {
        com.belredex.entry.JoinField f = new com.belredex.entry.JoinField();
        f.FieldName = name;
        f.DisplayName = display;
        f.FieldType = type;
        // Options is set to "" rather than left null.
        f.Options = "";
        return f;
    }

    @Test
    public void listTabsSearchScanAndFilters() throws Exception {
        EventUsersActivity a = attendees();
        // Event 1001 starts with nine attendees: one is signed in and eight are not, which the tab
        // checks below add back up to.
        assertEquals("参会人(9)", title(a));
        assertEquals(9, rows(a).size());

        a.findViewById(R.id.tab_signed).performClick();
        waitFor(() -> rows(a).size() == 1, 5);
        assertEquals("张伟", rows(a).get(0).RealName);
        a.findViewById(R.id.tab_unsign).performClick();
        waitFor(() -> rows(a).size() == 8, 5);
        a.findViewById(R.id.tab_all).performClick();
        waitFor(() -> rows(a).size() == 9, 5);

        search(a, "wangfang");
        waitFor(() -> rows(a).size() == 1, 5);
        assertEquals(3002, rows(a).get(0).JoinId);

        // Scanning a code fills the search box with it and filters the list, so 613004 leaves only
        // JoinId 3004.
        host.tap("scan_image");
        typeCode("613004");
        waitFor(() -> rows(a).size() == 1 && rows(a).get(0).JoinId == 3004, 5);
        assertEquals("613004", ((EditText) a.findViewById(R.id.et_search_user)).getText().toString());

        // field filter: search only in 单位
        host.tap("maxChoose");
        waitFor(() -> host.current() instanceof MaxChooseUserActivity
                && find(host.current().findViewById(R.id.defined_layout), TextView.class, "单位") != null, 10);
        find(host.current().findViewById(R.id.defined_layout), TextView.class, "单位").performClick();
        // Choosing a field returns to the list with all nine rows. The next search then matches
        // only within 单位.
        waitFor(() -> host.current() == a && rows(a).size() == 9, 5);
        search(a, "设计院");
        waitFor(() -> rows(a).size() == 1, 5);
        assertEquals(3001, rows(a).get(0).JoinId);

        // spot filter: 分会场 A admits 3001-3003 only
        host.tap("maxChoose");
        waitFor(() -> host.current() instanceof MaxChooseUserActivity
                && find(host.current().findViewById(R.id.flow_sign), TextView.class, "分会场 A（邀请制）") != null, 10);
        find(host.current().findViewById(R.id.flow_sign), TextView.class, "分会场 A（邀请制）").performClick();
        // Picking the spot switches the title to the spot's own count, and only three attendees
        // are listed.
        waitFor(() -> host.current() == a && title(a).equals("签到点参会人(3)"), 5);
        assertEquals(3, rows(a).size());
    }

    @Test
    public void searchWithoutHitsKeepsTheSearchBar() throws Exception {
        EventUsersActivity a = attendees();
        search(a, "nobody-here");
        waitFor(() -> rows(a).isEmpty(), 5);
        // An empty result leaves the search bar visible and the no-data panel gone, so the
        // operator can change the keyword.
        assertEquals(View.VISIBLE, a.findViewById(R.id.searchLayout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.no_data_ll).getVisibility());
    }

    @Test
    public void detailShowsRecordAndHistoryThenEditSavesToServer() throws Exception {
        EventUsersActivity a = attendees();
        app().Api.SynScanLogToLocal(1001, 2001, 0);          // the spot's check-ins, as a sync brings them
        ListView lv = list(a, R.id.lv_user_all);
        int pos = position(lv, 3001);
        // Opens the detail screen by clicking the position of 3001 with a null view.
        lv.performItemClick(null, pos, 0);
        waitFor(() -> host.current() instanceof UserDetailActivity, 5);
        Activity detail = host.current();
        assertEquals("张伟", ((TextView) detail.findViewById(R.id.title_name)).getText().toString());
        String shown = rowTexts(detail.findViewById(R.id.lv_user_detail));
        // The detail lists both a record field (the company) and the check-in history taken from
        // the synced scan logs.
        assertTrue(shown, shown.contains("华东设计院") && shown.contains("主会场签到"));

        host.tap("selectEventLabel");
        waitFor(() -> host.current() instanceof EditUserInfoActivityV2, 5);
        editField("Company", "华东建筑设计院");
        host.tap("selectEventLabel");
        waitFor(() -> host.current() instanceof UserDetailActivity, 10);
        // One save updates both the server's attendee record and the local database row.
        assertTrue(server("attendee", 3001L).contains("\"Company\":\"华东建筑设计院\""));
        assertEquals("华东建筑设计院", app().Api.db.getSigleEventUser(1001, 3001).Company);
    }

    @Test
    public void aPermissionListWithoutTheNameKeepsNamesAndMasksTheMobile() throws Exception {
        dashboard();
        // Only Mobile is named, and it is not editable. Names still appear, and the mobile shows
        // with its middle four digits replaced by asterisks.
        permitOnly("Mobile", false);
        host.tap("llJoinListView");
        waitFor(() -> host.current() instanceof EventUsersActivity && title(host.current()).contains("("), 15);
        String shown = rowTexts(list(host.current(), R.id.lv_user_all));
        assertTrue(shown, shown.contains("张伟") && shown.contains("138****1001") && !shown.contains("13800001001"));
    }

    @Test
    public void longPressDeletesAnAttendee() throws Exception {
        EventUsersActivity a = attendees();
        ListView lv = list(a, R.id.lv_user_all);
        int pos = position(lv, 3010);
        // The long-click listener has to return true, consuming the press, and it opens a confirm
        // dialog whose OK button performs the delete.
        assertTrue(lv.getOnItemLongClickListener().onItemLongClick(lv, null, pos, 0));
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        d.getWindow().getDecorView().findViewById(R.id.dialog_ok).performClick();
        // After the delete the row is gone from the list and from the local database, and the
        // server record carries IsDeleted true.
        waitFor(() -> rows(a).size() == 8, 10);
        assertEquals(-1, position(lv, 3010));
        assertNull(app().Api.db.getSigleEventUser(1001, 3010));
        assertTrue(server("attendee", 3010L).contains("\"IsDeleted\":true"));
    }

    @Test
    public void addAttendeeFromTheListMenu() throws Exception {
        EventUsersActivity a = attendees();
        host.tap("menuBarTextView");
        a.popupWindow.getContentView().findViewById(R.id.add_user).performClick();
        waitFor(() -> host.current() instanceof EditUserInfoActivityV2, 5);
        // Saving an empty new attendee is refused with the mandatory-field toast and leaves the
        // editor open.
        host.tap("selectEventLabel");
        assertEquals(app().getString(R.string.mandatory), ShadowToast.getTextOfLatestToast());

        editField("RealName", "马超");
        editField("Mobile", "13800009999");
        host.tap("selectEventLabel");
        waitFor(() -> host.current() == a, 10);
        // A newly added attendee appears as the list's first row.
        assertEquals("马超", rows(a).get(0).RealName);
        assertTrue(server("table", "joins").contains("\"Mobile\":\"13800009999\""));
    }

    @Test
    public void addAndSignInAtTheSelectedSpot() throws Exception {
        EventUsersActivity a = attendees();
        // With a current spot set, saving a new attendee asks in a dialog. Pressing its cancel
        // button leads on to the sign-in result screen, and a scan log names the new attendee.
        app().CurrentSpotId = 2001;
        host.tap("menuBarTextView");
        a.popupWindow.getContentView().findViewById(R.id.add_user).performClick();
        waitFor(() -> host.current() instanceof EditUserInfoActivityV2, 5);
        editField("RealName", "马超");
        editField("Mobile", "13800009998");
        host.tap("selectEventLabel");
        dialog().getWindow().getDecorView().findViewById(R.id.dialog_cancel).performClick();
        waitFor(() -> host.current() instanceof SignResultActivity, 15);
        String joins = server("table", "joins");
        assertTrue(joins.contains("\"Mobile\":\"13800009998\""));
        assertTrue(server("scanLogs", 1001L).contains("马超"));
    }

    // ---- rules ----

    @Test
    public void editorKeepsFieldRules() throws Exception {
        attendees();
        List<com.belredex.entry.JoinCate> cates = cates();
        // Two extra fields are appended to the first category: the paid flag and an Ext_ field.
        cates.get(0).JoinFields.add(field("IsPaid", "已缴费", 6));
        cates.get(0).JoinFields.add(field("Ext_Meal", "点餐", 170));
        app().JoinCates2 = new com.google.gson.Gson().toJson(cates);
        app().EventFiledsPermissions = new ArrayList<>();
        for (com.belredex.entry.JoinField f : cates.get(0).JoinFields) {
            com.belredex.entry.EventFiledSetting set = new com.belredex.entry.EventFiledSetting();
            set.FieldName = f.FieldName;
            set.IsDisplay = true;
            // Every listed field is shown, and every one except Company is editable.
            set.IsEdit = !"Company".equals(f.FieldName);
            app().EventFiledsPermissions.add(set);
        }
        EventUser user = app().Api.db.getSigleEventUser(1001, 3001);
        // An order id on the attendee is what keeps Ext_Meal locked when it is clicked below.
        user.OrderIdList = new long[]{7001};
        Intent edit = new Intent(app(), EditUserInfoActivityV2.class).putExtra("mEventUser", user).putExtra("from", 0).putExtra("joinId", 3001L);
        // The editor is started with request code 200 for attendee 3001, whose mobile is shown
        // masked.
        Activity editor = host.start(edit, 200);
        String rows = texts(editor.findViewById(R.id.lv_user_detail));
        assertTrue(rows, rows.contains("138****1001"));

        clickField(editor, R.id.lv_user_detail, "Mobile");      // masked mobile: no editor
        clickField(editor, R.id.lv_user_detail, "Company");     // shown but not editable
        assertTrue(dialogText().contains(app().getString(R.string.not_permission_msg)));
        dialog().dismiss();
        clickField(editor, R.id.lv_user_detail, "Ext_Meal");    // orders exist: locked
        assertTrue(dialogText().contains(app().getString(R.string.not_edit_field_msg)));
        dialog().dismiss();
        // Only JoinEdit is granted, so IsPaid is still refused while Email opens.
        app().EventUserPermissions = new ArrayList<>(java.util.Collections.singletonList(
                new com.belredex.entry.UserPermission("JoinEdit", com.belredex.entry.EventAdminRole.JoinEdit.value())));
        clickField(editor, R.id.lv_user_detail, "IsPaid");      // JoinSetPay missing
        assertTrue(dialogText().contains(app().getString(R.string.not_permission_msg)));
        dialog().dismiss();
        host.follow(Duration.ofSeconds(1));
        // None of the refused clicks may leave the editor.
        assertTrue(host.current() == editor);

        clickField(editor, R.id.lv_user_detail, "Email");        // JoinEdit given: opens
        waitFor(() -> host.current() instanceof FieldEditActivity, 5);
    }

    @Test
    public void importPageAndShareLink() throws Exception {
        EventUsersActivity a = attendees();
        org.robolectric.shadows.ShadowApplication shadowApp = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication());
        // Drains every intent recorded so far, so the next getNextStartedActivity returns the
        // chooser opened by the share.
        while (shadowApp.getNextStartedActivity() != null) { }
        host.tap("share");
        // Chooses the first entry of the share dialog. That entry must start a chooser wrapping an
        // ACTION_SEND intent whose text holds a link.
        org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent chooser = shadowApp.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT), sent.getStringExtra(Intent.EXTRA_TEXT).contains("http"));

        host.tap("daoru_mingdan");
        waitFor(() -> host.current() instanceof UploadListActivity, 5);
        UploadListActivity upload = (UploadListActivity) host.current();
        android.webkit.WebView web = upload.findViewById(R.id.list);
        assertEquals("http://event.example/e/1001/import", org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl());
        // a link to another host is not loaded where it could reach the page's bridge; one on the same host is
        android.webkit.WebViewClient client = org.robolectric.Shadows.shadowOf(web).getWebViewClient();
        client.shouldOverrideUrlLoading(web, "http://other.example/page");
        assertEquals("http://event.example/e/1001/import", org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl());
        client.shouldOverrideUrlLoading(web, "http://event.example/e/1001/template");
        assertEquals("http://event.example/e/1001/template", org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl());
        // the page's copy call arrives on the bridge's own thread
        Thread bridge = new Thread(() -> upload.copy("http://event.example/e/1001/import"));
        bridge.start();
        // join waits for the bridge thread. The follow then runs whatever it posted to the UI, and
        // the copy dialog is checked only after that.
        bridge.join();
        host.follow(Duration.ofSeconds(1));
        assertTrue(texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("已复制成功"));
        // Finishing the import returns to the list, which still holds nine rows.
        upload.complete();
        waitFor(() -> host.current() == a, 5);
        host.follow(Duration.ofSeconds(2));
        assertEquals(9, rows(a).size());
    }

    @Test
    public void laterPagesOfASpotsAttendeesTakeTheSignStateFromItsLog() throws Exception {
        EventUsersActivity a = attendees();
        app().Api.GetSpotList(1001, true);
        app().Api.SynScanLogToLocal(1001, 0, 0);
        app().CurrentSpotId = 2001;                 // 张伟 (3001) has signed in here
        // With a page size of 1, each pull-up loads one more row. Attendee 3001 is therefore
        // missing after the first page and appears only on a later one.
        a.pageSize = 1;
        a.onActivityResult(1100, Activity.RESULT_OK, new Intent().putExtra("result_type", 2).putExtra("spot", app().Api.GetOneSpot(2005)));
        host.follow(Duration.ofSeconds(3));
        ListView lv = list(a, R.id.lv_user_all);
        assertEquals(-1, position(lv, 3001));
        // Up to twelve pull-ups, stopping as soon as 3001 is listed. If it never appears, position
        // returns -1 and the assertion below fails.
        for (int i = 0; i < 12 && position(lv, 3001) < 0; i++) {
            a.onPullUpToRefresh(a.findViewById(R.id.lv_user_all));
            host.follow(Duration.ofSeconds(2));
        }
        assertTrue(((EventUser) lv.getItemAtPosition(position(lv, 3001))).IsSignInBySignLog);
    }

    @Test
    public void chooseAtMostFiveColumns() throws Exception {
        EventUsersActivity a = attendees();
        host.tap("menuBarTextView");
        a.popupWindow.getContentView().findViewById(R.id.set_visi_content).performClick();
        waitFor(() -> host.current() instanceof SetUserHideFieldActivity, 5);
        Activity s = host.current();
        View fields = s.findViewById(R.id.defined_layout), row = s.findViewById(R.id.hideview);
        assertEquals("*姓名|*手机|单位|邮箱|职务|房间号|", texts(row));      // the event's saved columns
        // The saved row holds six columns. Removing 房间号 leaves five, so adding it back would make
        // six and is refused. After 邮箱 is removed (four columns), 房间号 fits again as the fifth.
        find(row, Button.class, "*姓名").performClick();                   // locked
        find(row, Button.class, "房间号").performClick();                  // removed
        find(fields, Button.class, "房间号").performClick();               // a sixth column is refused
        assertEquals(app().getString(R.string.max_count), ShadowToast.getTextOfLatestToast());
        find(row, Button.class, "邮箱").performClick();
        find(fields, Button.class, "房间号").performClick();
        assertEquals("*姓名|*手机|单位|职务|房间号|", texts(row));
        host.tap("clear");
        waitFor(() -> host.current() == a, 10);
        String events = server("table", "events");
        // Cuts the events table text from "TableFields" up to the first "]", which is the saved
        // column array.
        String saved = events.substring(events.indexOf("\"TableFields\""));
        saved = saved.substring(0, saved.indexOf("]"));
        assertTrue(saved, saved.contains("\"RealName\"") && saved.contains("\"Ext_Room\"") && !saved.contains("\"Email\""));
    }

    @Test
    public void editOneFieldFromTheResultScreen() throws Exception {
        attendees();
        app().CurrentSpotId = 2001;
        // Naming Ext_Room as the room field makes it the first row of the result screen, which is
        // the row clicked below.
        app().roomDisplayName = new ArrayList<>(java.util.Collections.singletonList("Ext_Room"));
        SignResultActivity r = (SignResultActivity) host.start(new Intent(app(), SignResultActivity.class)
                .putExtra("Data", app().Api.db.getSigleEventUser(1001, 3002)).putExtra("spot", app().Api.GetOneSpot(2001))
                .putExtra("IsRepeat", false), -1);
        assertTrue(texts(r.liear), texts(r.liear).startsWith("房间号|"));
        r.liear.getChildAt(0).performClick();
        waitFor(() -> host.current() instanceof RoomFieldEditActivity, 5);
        Activity e = host.current();
        ((EditText) e.findViewById(R.id.edit)).setText("A-808");
        host.tap("selectEventLabel");
        waitFor(() -> host.current() == r, 10);
        // The edit shows a success toast, refreshes the result row, and reaches the server record
        // of 3002.
        assertEquals("编辑成功", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(r.liear), texts(r.liear).contains("A-808"));
        assertTrue(server("attendee", 3002L).contains("A-808"));
    }

    /** A card matching 张伟's mobile, given to the editor and merged: the merge screen. */
    private Activity mergeScreenForACardOfZhangWei() throws Exception {
        EventUser card = new EventUser();
        card.RealName = "张伟";
        // The mobile equals 张伟's (attendee 3001), which makes the editor offer the same-mobile
        // merge.
        card.Mobile = "13800001001";
        card.Company = "新设计集团";
        host.start(new Intent(app(), EditUserInfoActivityV2.class).putExtra("mEventUser", card)
                .putExtra("add_only", true), 300);
        waitFor(() -> dialogText().contains(app().getString(R.string.merge_card_msg_same_mobile)), 10);
        clickDialog(app().getString(R.string.value_yes));
        waitFor(() -> host.current() instanceof MergeCardEventUserActivity, 10);
        return host.current();
    }

    /** Takes the card's company on the merge screen; the editor's rows after it. */
    private String takeTheCardCompany(Activity merge) throws Exception {
        // Picks the card's company over the stored one, then submits. The editor's rows are read
        // once it is current again.
        merge.findViewById(R.id.rl_new_company).performClick();
        host.idle();
        merge.findViewById(R.id.dialog_submit).performClick();
        host.idle();
        waitFor(() -> host.current() instanceof EditUserInfoActivityV2, 5);
        return texts(host.current().findViewById(R.id.lv_user_detail));
    }

    @Test
    public void mergeCardDataIntoTheExistingAttendee() throws Exception {
        dashboard();
        Activity merge = mergeScreenForACardOfZhangWei();
        assertEquals("华东设计院", ((TextView) merge.findViewById(R.id.tv_old_company)).getText().toString());
        String rows = takeTheCardCompany(merge);
        assertTrue(rows, rows.contains("新设计集团"));
        host.tap("selectEventLabel");
        // The merged company is saved only by the editor's own save, so this waits for the server
        // record to show it.
        waitFor(() -> server("attendee", 3001L).contains("新设计集团"), 10);
    }

    @Test
    public void aCardValueIsTakenForAFieldThePermissionListDoesNotName() throws Exception {
        dashboard();
        // Only RealName is named, yet the card's company is still taken into the editor's rows.
        permitOnly("RealName", true);
        String rows = takeTheCardCompany(mergeScreenForACardOfZhangWei());
        assertTrue(rows, rows.contains("新设计集团"));
    }

    @Test
    public void severalMatchesLetTheOperatorPickOne() throws Exception {
        attendees();
        EventUser card = new EventUser();
        card.RealName = "名片";
        card.Mobile = "13800009000";
        ArrayList<EventUser> list = new ArrayList<>();
        list.add(app().Api.db.getSigleEventUser(1001, 3003));
        list.add(app().Api.db.getSigleEventUser(1001, 3004));
        Activity pick = host.start(new Intent(app(), MergeEventUserListActivity.class).putExtra("cardEventUser", card)
                .putExtra("list", list), 20000);
        ListView lv = pick.findViewById(R.id.lv_merge_users);
        assertEquals(2, lv.getAdapter().getCount());
        // Position 1 is the second candidate, 3004, whose old name shows on the merge screen.
        lv.performItemClick(null, 1, 0);
        waitFor(() -> host.current() instanceof MergeCardEventUserActivity, 5);
        assertEquals("刘洋", ((TextView) host.current().findViewById(R.id.tv_old_realname)).getText().toString());
    }

    @Test
    public void checkinRecordsOfThisSpotWithTimeFilter() throws Exception {
        dashboard();
        app().CurrentSpotId = 2001;
        com.belredex.entry.Spot spot = app().Api.GetOneSpot(2001);
        host.start(new Intent(app(), CheckSettingActivity.class).putExtra("spot", spot), -1);
        host.tap("rl_checkins");
        waitFor(() -> host.current() instanceof CheckinsActivity, 5);
        Activity c = host.current();
        ((CheckinsActivity) c).onPullDownToRefresh((PullToRefreshListView) c.findViewById(R.id.lv_user_all));
        TextView count = c.findViewById(R.id.tv_spot_people_count);
        waitFor(() -> count.getText().toString().equals("共1条签到记录") && rows(c).size() == 1, 10);

        // A zero offset for both picks gives an end not after the start, which is refused with a
        // toast.
        timeWindow(c, 0, 0);                        // end not after start: refused
        assertEquals(app().getString(R.string.event_release_tip_time_endToCurrent), ShadowToast.getTextOfLatestToast());
        dialog().dismiss();
        timeWindow(c, -3, -2);                      // the list keeps rows of the window; the count is the spot's
        waitFor(() -> rows(c).isEmpty(), 10);
        // Only a window around now holds 3001's check-in. The count still reports the spot's
        // total.
        timeWindow(c, -1, 1);
        waitFor(() -> rows(c).size() == 1 && rows(c).get(0).JoinId == 3001, 10);
        assertEquals("共1条签到记录", count.getText().toString());
    }

    /** Picks a start and an end this many years from now in the time filter. */
    private void timeWindow(Activity c, int startYears, int endYears) {
        c.findViewById(R.id.scan_time_image).performClick();
        // For each offset the latest dialog's year wheel is moved relative to its current item and
        // confirmed. The start pick has to open the end pick's dialog for the second pass.
        for (int years : new int[]{startYears, endYears}) {
            View d = dialog().getWindow().getDecorView();
            com.belredex.view.WheelView year = d.findViewById(R.id.year);
            year.setCurrentItem(year.getCurrentItem() + years);
            d.findViewById(R.id.time_work_ok).performClick();
            host.idle();
        }
    }

    @Test
    public void markPaidFromTheResultScreen() throws Exception {
        attendees();
        app().CurrentSpotId = 2001;
        // Showing IsPaid puts the paid row at position 1 of the result list, after RealName.
        app().SignInDisplayFieldName = "{RealName}{IsPaid}";
        app().CurrentSpotField = new ArrayList<>(java.util.Arrays.asList("RealName", "IsPaid"));
        EventUser user = app().Api.db.getSigleEventUser(1001, 3008);
        assertFalse(user.IsPaid);
        Activity r = host.start(new Intent(app(), SignResultActivity.class).putExtra("Data", user)
                .putExtra("spot", app().Api.GetOneSpot(2001)).putExtra("IsRepeat", false), -1);
        ListView lv = r.findViewById(R.id.lv_sign_result_info);
        // The row text is built fresh before the click, and again after it, so it reflects the
        // adapter's current data each time.
        String before = texts(lv.getAdapter().getView(1, null, lv));
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
        // Clicking the paid row marks attendee 3008 paid on the server. The local row and the
        // rebuilt row text follow.
        waitFor(() -> server("attendee", 3008L).contains("\"IsPaid\":true"), 10);
        host.follow(Duration.ofSeconds(1));
        assertTrue(app().Api.db.getSigleEventUser(1001, 3008).IsPaid);
        String after = texts(lv.getAdapter().getView(1, null, lv));
        assertTrue(before, before.contains("是否支付") && before.contains("未支付"));
        assertTrue(after, after.contains("已支付"));
    }
}
