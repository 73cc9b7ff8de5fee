/*
 * Robolectric tests drive the organizer's event screens through the shared `host` helper and check
 * the results on views, toasts, started intents and the stub server's tables. The screens covered
 * are the event list with its tabs, search and paging; the manager dashboard for event 1001; the
 * dashboard menu (share, delete, copy); and the create/edit form with its sub-screens. `events`
 * and `dashboard` build the starting state, and `waitFor` polls while the host runs queued work.
 * `menu` and `confirm` operate the popup and dialogs, and `serverEvent` reads saved events back
 * from the stub tables as JSON.
 */
package com.belredex.qiandao;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belredex.entry.Event;
import com.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EventJobsTest extends AppTest {

    /**
     * Passes the quota straight through; tests use 100 for a normal account and 0 to make the
     * dashboard raise its unpaid-quota popup.
     */
    private Activity events(int quota) throws Exception {
        return organizerEvents(quota);
    }

    /**
     * Rows live in the ListView wrapped by the pull-to-refresh widget, so adapter positions come
     * from `getRefreshableView` rather than from the wrapper.
     */
    private static ListView list(Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.listView)).getRefreshableView();
    }

    /**
     * Reads titles in adapter order and skips any row that is not an `Event`, so header or footer
     * rows never appear; a search with no match yields an empty list.
     */
    private static List<String> titles(Activity sel) {
        List<String> l = new ArrayList<>();
        ListView lv = list(sel);
        for (int i = 0; i < lv.getCount(); i++)
            if (lv.getItemAtPosition(i) instanceof Event) l.add(((Event) lv.getItemAtPosition(i)).Title);
        return l;
    }

    /**
     * Clicks every list row whose `EventId` is 1001, then follows to the next activity within 5
     * seconds. The dashboard's counters load after it opens, so this waits until `total_tv` reads
     * "10" before handing the dashboard to a test that asserts on them.
     */
    private Activity dashboard(int quota) throws Exception {
        Activity sel = events(quota);
        ListView lv = list(sel);
        for (int i = 0; i < lv.getCount(); i++)
            if (lv.getItemAtPosition(i) instanceof Event && ((Event) lv.getItemAtPosition(i)).EventId == 1001) lv.performItemClick(null, i, 0);
        Activity d = host.follow(Duration.ofSeconds(5));
        assertEquals(EventDetailManagerActivity.class, d.getClass());
        waitFor(() -> text(d, R.id.total_tv).equals("10"));
        return d;
    }

    /**
     * Checks the condition before each pause, so it returns at once if the condition already
     * holds; otherwise it sleeps 100 ms and idles the host, up to 100 times (about 10 seconds). It
     * never fails by itself on timeout; the caller's next assertion reports the failure.
     */
    private void waitFor(BooleanSupplier c) throws Exception {
        for (int i = 0; i < 100 && !c.getAsBoolean(); i++) { Thread.sleep(100); host.idle(); }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The menu items exist only inside the popup shown by tapping `menuBarTextView`, so the popup
     * must be fetched after the tap; idling afterwards lets the item's dialog or action appear
     * before the caller looks for it.
     */
    private void menu(Activity d, int item) {
        host.tap("menuBarTextView");
        PopupWindow p = shadowOf(app()).getLatestPopupWindow();
        p.getContentView().findViewById(item).performClick();
        host.idle();
    }

    /**
     * `dialog_ok` sits in the dialog's custom layout, so it is found through the window's decor
     * view of the latest dialog; the idle lets the confirmed action run.
     */
    private void confirm() {
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.dialog_ok).performClick();
        host.idle();
    }

    /**
     * Turns the stub table into text, which serves both substring checks such as
     * `"IsDeleted":true` and JSON parsing in `serverEvent`.
     */
    private static String server(String table) {
        return String.valueOf(StubServers.data().table(table));
    }

    /**
     * Returns the first stored event whose Title matches exactly, or null when none does; callers
     * then assert not-null or call getters directly.
     */
    private static org.json.JSONObject serverEvent(String title) throws Exception {
        org.json.JSONArray a = new org.json.JSONArray(server("events"));
        for (int i = 0; i < a.length(); i++) if (title.equals(a.getJSONObject(i).optString("Title"))) return a.getJSONObject(i);
        return null;
    }

    /**
     * Each call takes the next recorded start-for-result from the application shadow, so
     * successive calls see successive launches in order.
     */
    private Intent next() {
        return shadowOf(app()).getNextStartedActivityForResult().intent;
    }

    @Test
    public void eventListHasTabsSearchAndPaging() throws Exception {
        Activity sel = events(100);
        assertEquals(List.of("2026 春季产品培训会", "2026 智慧城市发展论坛"), titles(sel));
        host.tap("btn_done_events");
        waitFor(() -> titles(sel).size() == 1);
        assertEquals(List.of("2026 春季产品培训会"), titles(sel));
        host.tap("btn_doing_events");
        waitFor(() -> titles(sel).contains("2026 智慧城市发展论坛"));
        assertEquals(List.of("2026 智慧城市发展论坛"), titles(sel));

        host.tap("btn_all_events");
        waitFor(() -> titles(sel).size() == 2);
        EditText filter = sel.findViewById(R.id.filter_edit);
        filter.setText("培训");
        filter.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(List.of("2026 春季产品培训会"), titles(sel));
        filter.setText("没有这个活动");
        filter.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(titles(sel).isEmpty());

        // With both events on one page, a pull-up has no further page to load and must answer with
        // the `last_page` toast.
        PullToRefreshListView ptr = sel.findViewById(R.id.listView);
        ((SelectEventActivity) sel).onPullUpToRefresh(ptr);
        assertEquals(sel.getString(R.string.last_page), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dashboardShowsCountsBadgesAndTiles() throws Exception {
        Activity d = dashboard(100);
        assertEquals("2026 智慧城市发展论坛", text(d, R.id.statEventTitle));
        assertEquals("9", text(d, R.id.tv_un_signed));
        assertEquals("0", text(d, R.id.pag_total_tv));
        assertEquals("300", text(d, R.id.no_pag_tv));
        assertEquals("1", text(d, R.id.tv_wait_count));
        assertEquals(1001, app().CurrentEventId);
        // The log entries arrive asynchronously, so the size is polled before the exact count of 2
        // is asserted.
        waitFor(() -> StubServers.data().table("oplogs").size() > 1);
        assertEquals(2, StubServers.data().table("oplogs").size());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        host.tap("img_back");
        Activity back = host.follow(Duration.ofSeconds(3));
        assertEquals(SelectEventActivity.class, back.getClass());
        assertEquals(0, app().CurrentEventId);
    }

    @Test
    public void theListJumpsToTheSpotsOfTheCurrentEvent() throws Exception {
        dashboard(100);
        Activity sel = host.start(new Intent(app(), SelectEventActivity.class), -1);
        assertTrue(sel.isFinishing());
        Intent spots = next();
        assertEquals(SelectSpotActivity.class.getName(), spots.getComponent().getClassName());
        assertEquals(1001, spots.getLongExtra("EventId", 0));
        assertEquals("2026 智慧城市发展论坛", ((Event) spots.getSerializableExtra("Event")).Title);
    }

    @Test
    public void quotaPopupShowsForAnUnpaidQuotaAndBuyOpensTheShop() throws Exception {
        Activity d = dashboard(0);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_buy_count) != null);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertTrue(popup.findViewById(R.id.tv3).isShown());
        assertEquals("9" + d.getString(R.string.keqiandao), ((TextView) popup.findViewById(R.id.tv31)).getText().toString());
        popup.findViewById(R.id.tv_buy_count).performClick();
        Intent shop = next();
        assertEquals(WebActivity.class.getName(), shop.getComponent().getClassName());
        assertTrue(shop.getStringExtra("url").startsWith("https://www.shop.example/"));
        popup.findViewById(R.id.pop_colse).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void shareOpensTheShareSheet() throws Exception {
        Activity d = dashboard(100);
        menu(d, R.id.share_tv);
        AlertDialog sheet = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(sheet).clickOnItem(0);
        Intent send = next();
        assertEquals(Intent.ACTION_CHOOSER, send.getAction());
        Intent inner = send.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(inner.getStringExtra(Intent.EXTRA_TEXT).contains("http://event.example/e/1001"));
    }

    @Test
    public void deleteAsksThenReturnsToTheReloadedList() throws Exception {
        Activity d = dashboard(100);
        menu(d, R.id.detele_tv);
        // Cancel is pressed directly here because `confirm` only knows the OK button.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.dialog_cancel).performClick();
        assertFalse(server("events").contains("\"IsDeleted\":true"));
        menu(d, R.id.detele_tv);
        confirm();
        Activity sel = host.follow(Duration.ofSeconds(5));
        assertEquals(SelectEventActivity.class, sel.getClass());
        assertTrue(serverEvent("2026 智慧城市发展论坛").getBoolean("IsDeleted"));
    }

    @Test
    public void deleteRefusedByTheServerShowsItsMessageAndStays() throws Exception {
        Activity d = dashboard(100);
        // Every stub event is pre-marked deleted through reflection on the row's
        // `addProperty(String, Boolean)` method, so the server refuses the delete with its own
        // message.
        for (Object ev : StubServers.data().table("events"))
            ev.getClass().getMethod("addProperty", String.class, Boolean.class).invoke(ev, "IsDeleted", true);
        menu(d, R.id.detele_tv);
        // Clearing the toast history before confirming means the wait below can only be satisfied
        // by the server's answer.
        ShadowToast.reset();
        confirm();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("会议不存在或无权删除", ShadowToast.getTextOfLatestToast());
        // Following finds no new activity: the dashboard stays current and is not finishing.
        assertEquals(d, host.follow(Duration.ofSeconds(1)));
        assertFalse(d.isFinishing());
    }

    @Test
    public void copyOpensTheEditorPrefilledWithoutTimes() throws Exception {
        Activity d = dashboard(100);
        menu(d, R.id.copy_tv);
        confirm();
        Activity ed = host.follow(Duration.ofSeconds(5));
        assertEquals(CreateOrEditorEventActivity.class, ed.getClass());
        assertTrue(ed.getIntent().getBooleanExtra("is_copy", false));
        assertEquals("2026 智慧城市发展论坛(复制)", text(ed, R.id.title_edit));
        assertEquals("", text(ed, R.id.start_time_edit));
        host.tap("release_event_btn");
        assertEquals(ed.getString(R.string.event_release_tip_time_choose_timebegin), ShadowToast.getTextOfLatestToast());
        times(ed);
        host.tap("release_event_btn");
        Activity back = host.follow(Duration.ofSeconds(5));
        assertEquals(EventDetailManagerActivity.class, back.getClass());
        waitFor(() -> text(back, R.id.statEventTitle).endsWith("(复制)"));
        assertEquals(1003, app().CurrentEventId);
        // The expected millis come from parsing in the default time zone, which matches the
        // editor's own text fields; 2027-01-10 09:00 must be stored unchanged as
        // `DateFromMillisecond`.
        long from = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2027-01-10 09:00").getTime();
        assertEquals(from, serverEvent("2026 智慧城市发展论坛(复制)").getLong("DateFromMillisecond"));
    }

    /**
     * Fills a start and end on the same future day, 09:00 to 17:00, in the same "yyyy-MM-dd HH:mm"
     * form the tests parse, so the form's time checks pass.
     */
    private static void times(Activity ed) {
        ((TextView) ed.findViewById(R.id.start_time_edit)).setText("2027-01-10 09:00");
        ((TextView) ed.findViewById(R.id.end_time_edit)).setText("2027-01-10 17:00");
    }

    @Test
    public void tilesOpenThePublicPageFeedbackAndReports() throws Exception {
        Activity d = dashboard(100);
        host.tap("llEventDetailView");
        Intent page = next();
        assertEquals(EventDetailsActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://event.example/e/1001", page.getStringExtra("eventUrl"));
        host.tap("llFeedbackView");
        Intent fb = next();
        assertEquals(WebActivity.class.getName(), fb.getComponent().getClassName());
        assertEquals(d.getString(R.string.feedback), fb.getStringExtra("title"));
        host.tap("llReportChartView");
        Dialog pick = ShadowDialog.getLatestDialog();
        pick.findViewById(R.id.select_shooting).performClick();
        assertFalse(pick.isShowing());
        Intent st = next();
        assertEquals(StatisticsMainActivity.class.getName(), st.getComponent().getClassName());
        assertEquals(1001, st.getLongExtra("eventid", 0));
        host.tap("llReportChartView");
        ShadowDialog.getLatestDialog().findViewById(R.id.select_console).performClick();
        assertEquals(ConsoleActivity.class.getName(), next().getComponent().getClassName());
    }

    /**
     * Starts from the list with quota 100 and opens a blank editor through `event_add_layout`.
     */
    private Activity newEventForm() throws Exception {
        events(100);
        host.tap("event_add_layout");
        Activity ed = host.follow(Duration.ofSeconds(3));
        assertEquals(CreateOrEditorEventActivity.class, ed.getClass());
        return ed;
    }

    /**
     * Taps a view and returns the activity reached within 3 seconds; a second, shorter follow runs
     * after it and its result is discarded.
     */
    private Activity open(String id) throws Exception {
        host.tap(id);
        Activity a = host.follow(Duration.ofSeconds(3));
        host.follow(Duration.ofSeconds(1));
        return a;
    }

    /**
     * Collects views in depth-first pre-order with the root first. Callers rely on this layout
     * order, for example taking the address screen's EditTexts as province, city and street by
     * index.
     */
    private static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> l = new ArrayList<>();
        if (type.isInstance(root)) l.add(type.cast(root));
        if (root instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) l.addAll(views(((android.view.ViewGroup) root).getChildAt(i), type));
        return l;
    }

    @Test
    public void createEventChecksTheFormSavesAndTheListReloads() throws Exception {
        Activity ed = newEventForm();
        host.tap("release_event_btn");
        assertEquals(ed.getString(R.string.title_not_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) ed.findViewById(R.id.title_edit)).setText("AI");
        host.tap("release_event_btn");
        assertEquals(ed.getString(R.string.title_not_empty_3), ShadowToast.getTextOfLatestToast());
        ((EditText) ed.findViewById(R.id.title_edit)).setText("2027 新品发布会");
        times(ed);
        ((TextView) ed.findViewById(R.id.end_time_edit)).setText("2027-01-09 17:00");
        host.tap("release_event_btn");
        assertEquals(ed.getString(R.string.event_release_tip_time_endToCurrent), ShadowToast.getTextOfLatestToast());
        times(ed);
        host.tap("release_event_btn");
        assertEquals(ed.getString(R.string.event_release_tip_activitytype), ShadowToast.getTextOfLatestToast());
        ((TextView) ed.findViewById(R.id.event_type_text)).setText("发布会");
        host.tap("release_event_btn");
        // A successful release returns to the list with `release_success`; the list reloads
        // asynchronously before the new title shows, and the server must hold the event.
        Activity sel = host.follow(Duration.ofSeconds(5));
        assertEquals(SelectEventActivity.class, sel.getClass());
        assertEquals(ed.getString(R.string.release_success), ShadowToast.getTextOfLatestToast());
        waitFor(() -> titles(sel).contains("2027 新品发布会"));
        assertTrue(titles(sel).contains("2027 新品发布会"));
        assertNotNull(serverEvent("2027 新品发布会"));
    }

    @Test
    public void leavingANewFormKeepsADraftThatReopens() throws Exception {
        Activity ed = newEventForm();
        ((EditText) ed.findViewById(R.id.title_edit)).setText("草稿活动");
        host.tap("back_btn");
        Activity sel = host.follow(Duration.ofSeconds(2));
        assertEquals(SelectEventActivity.class, sel.getClass());
        assertEquals("草稿活动", app().Api.db.getEventRelease().getTitle());
        Activity again = open("event_add_layout");
        assertEquals("草稿活动", text(again, R.id.title_edit));
    }

    @Test
    public void editEventLoadsItAndSavingReloadsTheDashboard() throws Exception {
        // Puts an `img` tag with a space in its path into the first stub event's `Summary`, so the
        // editor's introduction must keep the markup as it was loaded.
        Object event = StubServers.data().table("events").get(0);
        event.getClass().getMethod("addProperty", String.class, String.class)
                .invoke(event, "Summary", "年度行业论坛<img src=\"/Uploads/Files/photo (1).jpg\"/>");
        Activity d = dashboard(100);
        Activity ed = open("llEditEventInfoView");
        assertEquals(CreateOrEditorEventActivity.class, ed.getClass());
        waitFor(() -> text(ed, R.id.title_edit).length() > 0);
        assertEquals("2026 智慧城市发展论坛", text(ed, R.id.title_edit));
        waitFor(() -> text(ed, R.id.introduction_edit).length() > 0);
        assertTrue(text(ed, R.id.introduction_edit), text(ed, R.id.introduction_edit).startsWith("年度行业论坛<img src="));
        long from = serverEvent("2026 智慧城市发展论坛").getLong("DateFromMillisecond");
        // The expected start text is the server's millis formatted in the default zone, the same
        // pattern the editor shows.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(from)), text(ed, R.id.start_time_edit));
        ((EditText) ed.findViewById(R.id.title_edit)).setText("2026 智慧城市论坛（改）");
        host.tap("release_event_btn");
        Activity back = host.follow(Duration.ofSeconds(5));
        // Saving an edit returns to the same dashboard instance rather than a new one, shows
        // `edit_success`, and the dashboard reloads the changed title.
        assertEquals(d, back);
        assertEquals(ed.getString(R.string.edit_success), ShadowToast.getTextOfLatestToast());
        waitFor(() -> text(d, R.id.statEventTitle).endsWith("（改）"));
        assertEquals("2026 智慧城市论坛（改）", text(d, R.id.statEventTitle));
    }

    @Test
    public void eventTypeFeeAndAddressComeBackToTheForm() throws Exception {
        Activity ed = newEventForm();
        Activity type = open("event_type");
        assertEquals(CreateEventMemuActivity.class, type.getClass());
        android.widget.GridView hot = type.findViewById(R.id.hot_event_gridview);
        waitFor(() -> hot.getAdapter() != null);
        // The hot type grid is filled asynchronously and must hold four entries before position 1
        // can be taken.
        assertEquals(4, hot.getAdapter().getCount());
        hot.getAdapter().getView(1, null, hot).findViewById(R.id.check_event_lable).performClick();
        assertEquals(ed, host.follow(Duration.ofSeconds(2)));
        assertEquals("培训", text(ed, R.id.event_type_text));

        Activity fee = open("cost_rela");
        fee.findViewById(R.id.xiangjian_service_xy).performClick();
        // The agreement link launches `CollectingAgreementActivity` and leaves the fee screen
        // open, so the fee can still be entered afterwards.
        assertEquals(CollectingAgreementActivity.class.getName(), next().getComponent().getClassName());
        ((EditText) fee.findViewById(R.id.edit_cost)).setText("12.5");
        fee.findViewById(R.id.take_editor).performClick();
        assertEquals(ed, host.follow(Duration.ofSeconds(2)));
        assertEquals("12.50", text(ed, R.id.cost_text));

        host.tap("address_rela");
        ShadowDialog.getLatestDialog().findViewById(R.id.select_from_album).performClick();
        Activity addr = host.follow(Duration.ofSeconds(2));
        host.idle();
        List<EditText> fields = views(addr.getWindow().getDecorView(), EditText.class);
        fields.get(0).setText("浙江");
        fields.get(1).setText("杭州");
        fields.get(2).setText("西湖区文三路 90 号");
        // The address screen's first Button, in layout order, submits the three fields.
        views(addr.getWindow().getDecorView(), android.widget.Button.class).get(0).performClick();
        assertEquals(ed, host.follow(Duration.ofSeconds(2)));
        assertEquals("西湖区文三路 90 号", text(ed, R.id.address_text));

        ((EditText) ed.findViewById(R.id.title_edit)).setText("杭州技术沙龙");
        times(ed);
        host.tap("release_event_btn");
        host.follow(Duration.ofSeconds(5));
        org.json.JSONObject ev = serverEvent("杭州技术沙龙");
        assertEquals("杭州", ev.getString("City"));
        assertEquals("浙江", ev.getString("Province"));
        assertEquals("西湖区文三路 90 号", ev.getString("Address"));
        // All three address parts and the price must reach the server exactly as entered.
        assertEquals(12.5, ev.getDouble("Price"), 0);
    }

    @Test
    public void coverPhotoFromTheDefaultsOrAnUploadedPicture() throws Exception {
        Activity ed = newEventForm();
        Activity photo = open("switch_bg_text");
        assertEquals(CreateEventForPhotoActivity.class, photo.getClass());
        ListView defaults = photo.findViewById(R.id.default_list);
        defaults.performItemClick(null, 2, 2);
        assertEquals(ed, host.follow(Duration.ofSeconds(2)));
        assertEquals(2, ((CreateOrEditorEventActivity) ed).SELECT_COVER_PHOTO);

        photo = open("switch_bg_text");
        photo.findViewById(R.id.user_defined_photo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.select_from_album).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(app()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        java.io.File jpg = picture("cover.jpg");
        // The pick result is delivered to the cover screen itself, which then passes the chosen
        // file back to the editor.
        shadowOf(photo).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(jpg)));
        assertEquals(ed, host.follow(Duration.ofSeconds(2)));
        assertEquals(-1, ((CreateOrEditorEventActivity) ed).SELECT_COVER_PHOTO);

        ((EditText) ed.findViewById(R.id.title_edit)).setText("封面上传测试");
        times(ed);
        ((TextView) ed.findViewById(R.id.event_type_text)).setText("会议");
        host.tap("release_event_btn");
        assertEquals(SelectEventActivity.class, host.follow(Duration.ofSeconds(8)).getClass());
        assertTrue(serverEvent("封面上传测试").getString("Logo").matches("http://file.service-portal.example/Uploads/Files/.+\\.jpg"));
    }

    @Test
    public void introductionWithAPictureIsUploadedWithTheEvent() throws Exception {
        Activity ed = newEventForm();
        Activity intro = open("event_introduction");
        assertEquals(EventIntroducationActivity.class, intro.getClass());
        com.belredex.view.RichEditText edt = intro.findViewById(R.id.event_introduction_edt);
        edt.setText("一场关于智能硬件的分享会");
        // Moving the cursor to the end places the inserted picture after the text, which is why
        // the summary must still start with it.
        edt.setSelection(edt.length());
        java.io.File jpg = picture("stage.jpg");
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(android.provider.MediaStore.AUTHORITY, new android.content.ContentProvider() {
            public boolean onCreate() { return true; }
            public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) {
                android.database.MatrixCursor c = new android.database.MatrixCursor(new String[]{android.provider.MediaStore.Images.Media.DATA});
                c.addRow(new Object[]{jpg.getPath()});
                return c;
            }
            public String getType(android.net.Uri u) { return "image/jpeg"; }
            public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) { return null; }
            public int delete(android.net.Uri u, String s, String[] a) { return 0; }
            public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
        });
        host.tap("btn_fs");
        ShadowDialog.getLatestDialog().findViewById(R.id.select_from_album).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(app()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(intro).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("content://media/external/images/media/7")));
        // Exactly one picture path is recorded by the rich editor after the pick.
        assertEquals(1, edt.getPathList().size());
        intro.findViewById(R.id.take_editor).performClick();
        assertEquals(ed, host.follow(Duration.ofSeconds(2)));
        assertTrue(text(ed, R.id.introduction_edit).startsWith("一场关于智能硬件的分享会"));
        assertTrue(text(ed, R.id.introduction_edit).contains(jpg.getPath()));

        ((EditText) ed.findViewById(R.id.title_edit)).setText("智能硬件分享会");
        times(ed);
        ((TextView) ed.findViewById(R.id.event_type_text)).setText("沙龙");
        host.tap("release_event_btn");
        assertEquals(SelectEventActivity.class, host.follow(Duration.ofSeconds(8)).getClass());
        String summary = serverEvent("智能硬件分享会").getString("Summary");
        assertTrue(summary.startsWith("一场关于智能硬件的分享会"));
        assertTrue(summary.matches("(?s).*<img src=\"/Uploads/Files/[^\"]+\\.jpg\"/>.*"));
        assertFalse(summary.contains(jpg.getPath()));
    }

    /**
     * Writes a 40×20 JPEG at quality 90 into the app cache, replacing any file with the same name.
     * Try-with-resources closes the stream before the path is used.
     */
    private java.io.File picture(String name) throws Exception {
        java.io.File jpg = new java.io.File(app().getCacheDir(), name);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(jpg)) {
            android.graphics.Bitmap.createBitmap(40, 20, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        return jpg;
    }

    @Test
    public void registrationFieldsTakeCustomFieldsByTheRules() throws Exception {
        Activity ed = newEventForm();
        Activity f = open("apply_message");
        assertEquals(AddEnlistMessageActivityV2.class, f.getClass());
        android.view.ViewGroup hot = f.findViewById(R.id.hot_flowlayout);
        // The hot fields load asynchronously; three children must be present before the second is
        // ticked.
        waitFor(() -> hot.getChildCount() == 3);
        hot.getChildAt(1).findViewById(R.id.hot_box).performClick();
        String[] tries = {"", "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一", "房间号", "兴趣爱好"};
        // A 0 entry marks the try that is expected to succeed, so no toast is checked and the
        // dialog must close instead of being cancelled.
        int[] toasts = {R.string.file_not_emtp, R.string.no_more_30, R.string.not_same_fields, 0};
        for (int i = 0; i < tries.length; i++) {
            host.tap("defined_text");
            AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) dlg.findViewById(R.id.dialog_editor)).setText(tries[i]);
            dlg.findViewById(R.id.dialog_ok).performClick();
            if (toasts[i] != 0) {
                assertEquals(f.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
                dlg.findViewById(R.id.dialog_cancel).performClick();
            } else assertFalse(dlg.isShowing());
        }
        host.tap("text_confirm");
        assertEquals(ed, host.follow(Duration.ofSeconds(2)));
        List<String> tags = new ArrayList<>();
        for (TextView t : views(ed.findViewById(R.id.addtag_layout), TextView.class)) tags.add(t.getText().toString());
        assertTrue(tags.containsAll(List.of("邮箱", "兴趣爱好")));
        // The selected-count text is formatted with the number of TextViews found under
        // `addtag_layout`, so every tag label there counts toward it.
        assertEquals(String.format(ed.getString(R.string.event_release_input_joinfield_selected), tags.size()), text(ed, R.id.message_count));
    }
}
