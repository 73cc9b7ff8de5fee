/*
 * Robolectric tests for the dashboard's statistics, device console, in-app messages, SMS notices,
 * e-tickets and push registration, each starting from organizerDashboard(1001). Tests that need
 * particular seed data edit StubServers tables through reflection before the screens load, then
 * drive the UI with host.tap, tapOpen and waitUntil. Results are checked both in the screen text
 * returned by host.show() and in the table rows the server stored.
 */
package com.belredex.qiandao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belredex.entry.Event;
import com.belredex.net.PrefDef;
import com.belredex.utils.DevicesUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Statistics, the device console, messages, SMS notices and push, from the organizer's event dashboard. */
public class ConsoleMessageJobsTest extends AppTest {
    /**
     * Two extra seconds let the dashboard finish its loads before a test taps anything.
     */
    private Activity dashboard() throws Exception {
        Activity d = organizerDashboard(1001);
        host.follow(Duration.ofSeconds(2));
        return d;
    }

    /**
     * The report entry opens a dialog, and the item is found by its id name through getIdentifier.
     * The activity that host.follow returns after five seconds is what callers assert on.
     */
    private Activity report(String item) throws Exception {
        dashboard();
        host.tap("llReportChartView");
        Dialog dlg = ShadowDialog.getLatestDialog();
        dlg.findViewById(app().getResources().getIdentifier(item, "id", app().getPackageName())).performClick();
        return host.follow(Duration.ofSeconds(5));
    }

    private String screen() throws Exception { return host.show(); }

    /** A table of the replacement server, read as JSON (its objects live outside the test's class loader). */
    private static JsonArray table(String name) { return JsonParser.parseString(StubServers.data().table(name).toString()).getAsJsonArray(); }

    /**
     * Re-reads and parses the whole table on every call, so each row is a snapshot taken at that
     * moment.
     */
    private static JsonObject row(String name, int i) { return table(name).get(i).getAsJsonObject(); }

    @Test
    public void statisticsShowTotalsDevicesAndBreakdownsByTimeAndSpot() throws Exception {
        // a scan from a device the event does not list, whose code is shorter than six characters
        Object log = ((List<?>) StubServers.data().table("scanlogs")).get(0);
        // The first scan log gets DeviceCode "PAD1". The spot breakdown below has to show it as
        // the device of that scan.
        log.getClass().getMethod("addProperty", String.class, String.class).invoke(log, "DeviceCode", "PAD1");
        Activity st = report("select_shooting");
        assertEquals(StatisticsMainActivity.class, st.getClass());
        ListView devices = st.findViewById(R.id.lisview);
        // The adapter is awaited before its count is read, so the second wait does not dereference
        // a null adapter.
        waitUntil(() -> devices.getAdapter() != null);
        waitUntil(() -> devices.getAdapter().getCount() > 2);
        String names = "";
        for (int i = 0; i < devices.getAdapter().getCount(); i++)
            names += ((TextView) devices.getAdapter().getView(i, null, devices).findViewById(R.id.device_name)).getText();
        assertTrue(names, names.contains("前台平板") && names.contains("入口手机"));
        assertEquals("1", ((TextView) st.findViewById(R.id.tv_signed_no)).getText().toString());
        Activity br = tapOpen("ll_spot_statistics");
        assertEquals(StatisticsActivity.class, br.getClass());
        ExpandableListView groups = br.findViewById(R.id.lv_time_statistics);
        waitUntil(() -> groups.getExpandableListAdapter() != null);
        String s = screen();
        assertTrue(s, s.contains("主会场签到"));
        // The first child of the first group is built directly, without being laid out.
        android.view.View device = groups.getExpandableListAdapter().getChildView(0, 0, true, null, groups);
        assertEquals("PAD1", ((TextView) device.findViewById(R.id.spotName)).getText().toString());
        host.tap("tab_time_statistics");
        host.follow(Duration.ofSeconds(3));
        // The time tab regroups the same data into one group holding one entry.
        assertEquals(1, groups.getExpandableListAdapter().getGroupCount());
        assertEquals(1, groups.getExpandableListAdapter().getChildrenCount(0));
    }

    @Test
    public void consoleListsDevicesFiltersThemAndOpensADevicesOperationLog() throws Exception {
        Activity c = report("select_console");
        assertEquals(ConsoleActivity.class, c.getClass());
        RecyclerView rv = c.findViewById(R.id.listView);
        waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 1);
        String s = screen();
        assertTrue(s, s.contains("前台平板") && s.contains("已签到"));
        int all = rv.getAdapter().getItemCount();
        host.tap("menuBarTextView");
        host.follow(Duration.ofSeconds(2));
        PopupWindow pop = shadowOf(app()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        android.view.ViewGroup devs = pop.getContentView().findViewById(R.id.search_equipment);
        // Ticks the second device in the filter popup and confirms. The list then drops from more
        // than two items to two.
        devs.getChildAt(1).findViewById(R.id.hot_box).performClick();
        pop.getContentView().findViewById(R.id.tv_ok).performClick();
        host.follow(Duration.ofSeconds(3));
        assertEquals(2, rv.getAdapter().getItemCount());
        assertTrue(all > 2);
        screen();
        // Opens the second item's operation log. Clicking flat position 1 in it opens a single
        // entry's detail.
        rv.getChildAt(1).performClick();
        Activity det = host.follow(Duration.ofSeconds(5));
        assertEquals(ConsoleDetailAcitivity.class, det.getClass());
        ExpandableListView ev = det.findViewById(R.id.expandablelist);
        waitUntil(() -> ev.getExpandableListAdapter() != null && ev.getExpandableListAdapter().getGroupCount() > 0);
        s = screen();
        assertTrue(s, s.contains("前台平板"));
        ev.performItemClick(null, 1, 1);
        Activity one = host.follow(Duration.ofSeconds(3));
        assertEquals(SingleConsoleDetailActivity.class, one.getClass());
        s = screen();
        assertTrue(s, s.contains("签到人次"));
    }

    @Test
    public void theConsoleNeedsTheSignInControlPermission() throws Exception {
        Object account = ((List<?>) StubServers.data().table("accounts")).get(0);
        Object perms = account.getClass().getMethod("getAsJsonArray", String.class).invoke(account, "UserPermissions");
        // Removes element 6 of the first account's permissions, and asserts that what was removed
        // names SignInControl. The console then stays on the dashboard behind a permission dialog.
        assertTrue(perms.toString(), perms.getClass().getMethod("remove", int.class).invoke(perms, 6).toString().contains("SignInControl"));
        Activity d = report("select_console");
        assertEquals(EventDetailManagerActivity.class, d.getClass());
        Dialog denied = ShadowDialog.getLatestDialog();
        assertTrue(denied.isShowing());
        assertTrue(texts(denied.getWindow().getDecorView()).contains(app().getString(R.string.not_permission_msg)));
    }

    private static String texts(android.view.View v) {
        // Each TextView contributes its text followed by a newline, and other views contribute
        // their children's text in order.
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        String s = "";
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) s += texts(((android.view.ViewGroup) v).getChildAt(i));
        return s;
    }

    @Test
    public void oneLogEntryShowsWhoSignedInAndWhichAttendeesTheDeviceDownloaded() throws Exception {
        dashboard();
        // Both screens read log 1, whose sign-in and downloaded attendee list must name 张伟.
        host.start(new Intent(app(), SiginLogActivity.class).putExtra("logId", 1L), -1);
        host.follow(Duration.ofSeconds(3));
        String s = screen();
        assertTrue(s, s.contains("张伟"));
        host.start(new Intent(app(), ConsoleEventUsersActivity.class).putExtra("logId", 1L), -1);
        host.follow(Duration.ofSeconds(3));
        s = screen();
        assertTrue(s, s.contains("张伟"));
    }

    @Test
    public void inboxMarksReadAndOpensTheDetailAndOutboxListsSentMessages() throws Exception {
        Object msg = ((List<?>) StubServers.data().table("messages")).get(0);
        Object to = msg.getClass().getMethod("getAsJsonArray", String.class).invoke(msg, "Receivers");
        // Adding this device's id to the first message's receivers puts the message in its inbox.
        to.getClass().getMethod("add", String.class).invoke(to, DevicesUtils.getDeviceId());
        dashboard();
        Activity log = tapOpen("llMesageView");
        assertEquals(MessageLogActivity.class, log.getClass());
        ListView lv = ((PullToRefreshListView) log.findViewById(R.id.listView)).getRefreshableView();
        waitUntil(() -> lv.getCount() > 1);
        assertTrue(screen().contains("入口排队较多"));
        lv.performItemClick(lv.getChildAt(1), 1, 0);
        Activity detail = host.follow(Duration.ofSeconds(5));
        assertEquals(MessageDetailActivity.class, detail.getClass());
        host.follow(Duration.ofSeconds(2));
        assertTrue(screen().contains("入口排队较多"));
        // Opening the detail adds this device's id to the message's ReadBy list on the server.
        assertTrue(row("messages", 0).getAsJsonArray("ReadBy").contains(new JsonPrimitive(DevicesUtils.getDeviceId())));
    }

    @Test
    public void sendsAMessageToTheChosenDevices() throws Exception {
        dashboard();
        tapOpen("llMesageView");
        Activity send = tapOpen("menuBarTextView");
        assertEquals(SendMessageActivity.class, send.getClass());
        ((EditText) send.findViewById(R.id.et_message)).setText("请到前台集合");
        host.tap("tv_send");
        // Sending with no receivers leaves the table at its single seeded message.
        host.follow(Duration.ofSeconds(1));
        assertEquals(1, table("messages").size());
        Activity choose = tapOpen("iv_add_revice");
        assertEquals(ChooseDeviceActivity.class, choose.getClass());
        waitUntil(() -> ((android.view.ViewGroup) choose.findViewById(R.id.ll_mian)).getChildCount() > 0);
        ((android.view.ViewGroup) choose.findViewById(R.id.ll_mian)).getChildAt(0).performClick();
        host.tap("tv_save");
        host.follow(Duration.ofSeconds(2));
        assertTrue(((TextView) send.findViewById(R.id.tv_receive)).getText().toString().contains("前台平板"));
        host.tap("tv_send");
        host.follow(Duration.ofSeconds(5));
        assertEquals(app().getString(R.string.send_success), ShadowToast.getTextOfLatestToast());
        JsonObject sent = row("messages", 1);
        assertEquals("请到前台集合", sent.get("MessageContent").getAsString());
        // The chosen device is stored as the only receiver, by its device code.
        assertEquals("[\"DEV-ADMIN-01\"]", sent.get("Receivers").toString());
        Activity log = host.current();
        assertEquals(MessageLogActivity.class, log.getClass());
        host.tap("btn_done_events");
        // btn_done_events reloads the log, which then lists the message just sent.
        host.follow(Duration.ofSeconds(3));
        assertTrue(screen().contains("请到前台集合"));
    }

    @Test
    public void smsNoticeGoesToTheChosenAttendeesAndNeedsRecipients() throws Exception {
        dashboard();
        Activity send = tapOpen("llSendSmsNotifyView");
        assertEquals(NoticeSendActivity.class, send.getClass());
        host.tap("tv_send");
        // Sending with no recipients is refused with the empty-target toast.
        assertEquals(app().getString(R.string.empty_note_target), ShadowToast.getTextOfLatestToast());
        Activity model = tapOpen("rl_check_model");
        ListView ml = model.findViewById(R.id.lv_choices);
        waitUntil(() -> ml.getAdapter() != null);
        ml.performItemClick(null, 0, 0);
        host.tap("tv_finisned");
        host.follow(Duration.ofSeconds(2));
        String text = ((EditText) send.findViewById(R.id.et_send_notice)).getText().toString();
        assertFalse(text.isEmpty());
        Activity who = tapOpen("rl_spot_type");
        ListView wl = who.findViewById(R.id.lv_choices);
        waitUntil(() -> wl.getAdapter() != null);
        // Picks the third recipient group. Its count is the number in the label's trailing
        // parentheses, so "x(4)" gives 4. Without that suffix the text stays unchanged and
        // parseInt throws.
        wl.performItemClick(null, 2, 0);
        host.tap("tv_finisned");
        host.follow(Duration.ofSeconds(2));
        String chosen = ((TextView) send.findViewById(R.id.tv_spot_type)).getText().toString();
        int count = Integer.parseInt(chosen.replaceAll(".*\\((\\d+)\\)$", "$1"));
        assertTrue(chosen, count > 0);
        host.tap("tv_send");
        host.follow(Duration.ofSeconds(5));
        assertEquals(app().getString(R.string.send_success), ShadowToast.getTextOfLatestToast());
        // One SMS row is stored per chosen attendee, and the send screen closes.
        assertEquals(count, table("sms").size());
        assertTrue(send.isFinishing() || send.isDestroyed());
        // the template list also loads when it is opened without a type
        Activity bare = host.start(new Intent(app(), NoticeCheckActivity.class), -1);
        host.follow(Duration.ofSeconds(1));
        assertTrue(((ListView) bare.findViewById(R.id.lv_choices)).getAdapter() != null);
    }

    @Test
    public void eTicketsAreSentBySmsToTheChosenAttendees() throws Exception {
        dashboard();
        Activity send = tapOpen("llSendTicketView");
        assertEquals(TicketSendActivity.class, send.getClass());
        host.tap("tv_send");
        assertEquals(app().getString(R.string.empty_note_target), ShadowToast.getTextOfLatestToast());
        Activity who = tapOpen("rl_spot_type");
        ListView wl = who.findViewById(R.id.lv_choices);
        waitUntil(() -> wl.getAdapter() != null);
        wl.performItemClick(null, 0, 0);
        host.tap("tv_finisned");
        host.follow(Duration.ofSeconds(2));
        String chosen = ((TextView) send.findViewById(R.id.tv_spot_type)).getText().toString();
        host.tap("tv_send");
        host.follow(Duration.ofSeconds(5));
        assertEquals(app().getString(R.string.send_success), ShadowToast.getTextOfLatestToast());
        JsonArray sms = table("sms");
        // The chosen label's count must match the number of SMS rows, and each SMS carries the
        // e-ticket text.
        assertTrue(chosen, chosen.endsWith("(" + sms.size() + ")") && sms.size() > 0);
        assertEquals(app().getString(R.string.SMS_E_ticket_Content), sms.get(0).getAsJsonObject().get("Content").getAsString());
    }

    @Test
    public void splashRegistersForPushAndKeepsTheToken() throws Exception {
        host.launch();
        // After the prompt is confirmed, the splash registers for push and saves the same token in
        // the preferences under "XGtoken".
        host.tap("sure");
        assertEquals(SplashActivity.class, host.follow(Duration.ofSeconds(1)).getClass());
        assertFalse(app().XGTToken.isEmpty());
        assertEquals(app().XGTToken, PrefDef.get("XGtoken", ""));
    }
}
