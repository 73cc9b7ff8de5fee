/*
 * Runs the app's sync paths end to end against the StubServers backends. Accounts log in through
 * the real screens, switch the sign-in mode and sign codes in. The tests then compare the local
 * cache, read through app().Api.db, with the servers' tables, which are read back as JSON. Screen
 * changes and background work are awaited by polling helpers that advance the host in 200 ms steps
 * until a screen or condition appears or a deadline passes. Services are not started by the
 * platform here: sent() finds the intent the app issued and startService() builds the service from
 * it. Every service started that way has its Timer fields cancelled after the test.
 */
package com.belredex.qiandao;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.belredex.entry.EventSync;
import com.belredex.net.PrefDef;
import com.belredex.service.CheckUserStatusService;
import com.belredex.service.DownloadService;
import com.belredex.service.UploadPartScanService;
import com.belredex.service.UploadQrCodeService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import stubserver.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SyncJobsTest extends AppTest {
    /**
     * Event id of every scenario; it also appears literally as eid=1001 in otherDevice and as
     * "1001" in count() calls, so all of them must change together.
     */
    private static final long EVENT = 1001;
    /**
     * Services built by startService(), kept so stopServices() can reach their timers.
     */
    private final List<Service> services = new ArrayList<>();

    /** The services' timers outlive them; they are stopped so that no tick reaches the next test. */
    @After
    public void stopServices() throws Exception {
        // Only fields declared on each service's own class are scanned (getDeclaredFields); each
        // one of type Timer is made accessible and cancelled.
        for (Service s : services) {
            for (Field f : s.getClass().getDeclaredFields()) {
                if (f.getType() == Timer.class) {
                    f.setAccessible(true);
                    ((Timer) f.get(s)).cancel();
                }
            }
        }
    }

    /**
     * Polls in 200 ms follow steps until the current screen's class is exactly screen (a subclass
     * does not count) or the deadline passes, then asserts and returns it; seconds * 1000L is
     * computed in long, e.g. 40 gives a 40000 ms deadline.
     */
    private Activity waitFor(Class<?> screen, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end && host.current().getClass() != screen) host.follow(Duration.ofMillis(200));
        assertEquals(screen, host.current().getClass());
        return host.current();
    }

    /**
     * Same polling loop for any condition; done is evaluated again for the assertion, so it must
     * still hold once the loop ends.
     */
    private void await(int seconds, java.util.function.BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end && !done.getAsBoolean()) host.follow(Duration.ofMillis(200));
        assertTrue(done.getAsBoolean());
    }

    /**
     * Formats an app string resource with args, e.g. format_synresult with 1 for the toast
     * expected after one log is synced.
     */
    private static String text(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /**
     * Opens LoginActivity directly, fills both fields, taps login and waits up to 40 s for the
     * account's first screen: in the tests below the spot account reaches SignInActivity and the
     * organizer reaches SelectEventActivity.
     */
    private Activity login(String name, String password, Class<?> first) throws Exception {
        Activity login = host.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class), -1);
        ((EditText) login.findViewById(R.id.editUserName)).setText(name);
        ((EditText) login.findViewById(R.id.editPassword)).setText(password);
        host.tap("btnLogin");
        return waitFor(first, 40);
    }

    /** The spot account logs in and opens the sign-in toolbox. */
    private Activity spotToolbox() throws Exception {
        login("1001-2001", "spot2001", SignInActivity.class);
        host.tap("btn_toolbox");
        return waitFor(CheckSettingActivity.class, 5);
    }

    /** The organizer logs in, opens the event, starts sign-in at the main spot and opens the toolbox. */
    private Activity organizerToolbox() throws Exception {
        SelectEventActivity events = (SelectEventActivity) login("organizer", "Organizer#2026", SelectEventActivity.class);
        // Rows are picked by item type and id rather than by position.
        click(events.mListView, o -> o instanceof com.belredex.entry.Event && ((com.belredex.entry.Event) o).EventId == EVENT);
        waitFor(EventDetailManagerActivity.class, 10);
        host.tap("startSignBtn");
        SelectSpotActivity spots = (SelectSpotActivity) waitFor(SelectSpotActivity.class, 10);
        click(spots.listView, o -> o instanceof com.belredex.entry.Spot && ((com.belredex.entry.Spot) o).SpotId == 2001);
        waitFor(SignInActivity.class, 10);
        host.tap("btn_toolbox");
        return waitFor(CheckSettingActivity.class, 5);
    }

    /**
     * Waits up to 10 s for the adapter to hold a matching item, then clicks the first match with a
     * null view and id 0; the position scan has no bound of its own and relies on that wait having
     * asserted that a match exists.
     */
    private void click(ListView list, java.util.function.Predicate<Object> row) throws Exception {
        await(10, () -> {
            for (int i = 0; i < list.getCount(); i++) if (row.test(list.getItemAtPosition(i))) return true;
            return false;
        });
        int pos = 0;
        while (!row.test(list.getItemAtPosition(pos))) pos++;
        list.performItemClick(null, pos, 0);
    }

    /**
     * The 30 s wait back to the toolbox covers switches that move data, such as the attendee
     * download when going offline or the upload when returning online.
     */
    private void switchMode(String box) throws Exception {
        host.tap("rl_change_sign_state");
        waitFor(SiginModeActivity.class, 5);
        host.tap(box);
        waitFor(CheckSettingActivity.class, 30);
    }

    /** From the toolbox back to the sign-in screen, one code, and back to the toolbox. */
    private void signIn(String code) throws Exception {
        host.tap("img_back");
        Activity a = waitFor(SignInActivity.class, 5);
        ((EditText) a.findViewById(R.id.editCode)).setText(code);
        host.tap("btn_sign");
        waitFor(SignResultActivity.class, 20);
        // Every screen stacked above SignInActivity after the result is finished one at a time,
        // with 300 ms for the host to settle after each.
        while (host.current().getClass() != SignInActivity.class) {
            host.current().finish();
            host.follow(Duration.ofMillis(300));
        }
        host.tap("btn_toolbox");
        waitFor(CheckSettingActivity.class, 5);
    }

    /** The intent with which the app asked to start the service (waiting up to 10 s for it). */
    private Intent sent(Class<? extends Service> cls) throws Exception {
        // One-element array so the lambda can set the result.
        Intent[] sent = new Intent[1];
        await(10, () -> {
            // Each poll drains the whole started-service queue and keeps the last intent for cls;
            // intents for other services are consumed and are no longer there for later sent()
            // calls.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                if (i.getComponent().getClassName().equals(cls.getName())) sent[0] = i;
            }
            return sent[0] != null;
        });
        return sent[0];
    }

    /** Starts the service the way the app's startService intent asks. */
    private <T extends Service> T startService(Class<T> cls) throws Exception {
        // create() then startCommand(0, 1) runs onCreate and one onStartCommand with the app's own
        // intent, so the service sees the extras the app supplied.
        T s = Robolectric.buildService(cls, sent(cls)).create().startCommand(0, 1).get();
        services.add(s);
        return s;
    }

    /** Rows of a replacement-server table (its gson lives outside the sandbox, so they are read as JSON text). */
    private static JSONArray server(String table) {
        try {
            // String.valueOf(Object) gives the table's toString() text, which must parse as a JSON
            // array; the checked JSONException is rethrown unchecked so the helper can be used
            // inside await lambdas.
            return new JSONArray(String.valueOf((Object) StubServers.data().table(table)));
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int count(String table, String key, String value) {
        JSONArray rows = server(table);
        int n = 0;
        // optString gives "" for a missing key and the text form of a number, so count("scanlogs",
        // "JoinId", "3002") also matches a numeric JoinId of 3002.
        for (int i = 0; i < rows.length(); i++) if (value.equals(rows.optJSONObject(i).optString(key))) n++;
        return n;
    }

    /** Another device of the event calls the server directly. */
    private static void otherDevice(String url, String query) throws Exception {
        // The event id and device code are fixed in the URL and the caller's query is appended;
        // the body is read in full and thrown away.
        try (InputStream in = new URL(url + "?eid=1001&deviceCode=DEV-DOOR-02&" + query).openStream()) {
            in.readAllBytes();
        }
    }

    private int localLogs(String code) {
        // Counts the event 1001, spot 2001 scan logs that the local database returns for one code.
        return app().Api.db.getScanLogListBySpotIdV2(EVENT, 2001, 0, 0, 1, 100, code, "", "").data.size();
    }

    public static class Progress {
        /**
         * Filled under its own lock by the subscriber; the test reads it only after unregistering.
         */
        final List<EventSync> seen = new ArrayList<>();

        @Subscribe
        public void on(EventSync e) {
            synchronized (seen) { seen.add(e); }
        }
    }

    @Test
    public void offlineScansStayInSqliteUntilTheSwitchBackOnlineUploadsThem() throws Exception {
        // Without setPaid, the mode switch shows the buy dialog instead, as the unpaid test shows.
        StubServers.data().setPaid("organizer", 100);
        spotToolbox();
        host.tap("rl_change_sign_state");
        waitFor(SiginModeActivity.class, 5);
        // Choosing online while already in mode 1 leaves the mode screen open, which is checked
        // after 2 s.
        host.tap("box_on");
        host.follow(Duration.ofSeconds(2));
        assertEquals(SiginModeActivity.class, host.current().getClass());
        host.tap("box_off");
        waitFor(CheckSettingActivity.class, 30);
        // Mode numbers as the tests assert them: box_on gives 1, box_off 2 and box_smart 3; going
        // offline also fills the local attendee table.
        assertEquals(2, app().SIGN_MODE);
        assertTrue(app().Api.db.getUserListCountV2(EVENT) > 0);
        signIn("613002");
        // Offline, the sign-in of 613002 (JoinId 3002) is only queued locally, and the server has
        // no row for it yet.
        assertEquals(1, app().Api.db.GetNeedSynScanLogList(EVENT).size());
        assertEquals(0, count("scanlogs", "JoinId", "3002"));
        switchMode("box_on");
        assertEquals(1, app().SIGN_MODE);
        // Returning online uploads the queued log, reports a count of 1 in the toast and empties
        // the queue.
        assertEquals(text(R.string.format_synresult, 1), ShadowToast.getTextOfLatestToast());
        assertEquals(0, app().Api.db.GetNeedSynScanLogList(EVENT).size());
        assertEquals(1, count("scanlogs", "JoinId", "3002"));
    }

    @Test
    public void unpaidAccountGetsTheBuyPopupInsteadOfAModeSwitch() throws Exception {
        spotToolbox();
        host.tap("rl_change_sign_state");
        Activity mode = waitFor(SiginModeActivity.class, 5);
        host.tap("box_off");
        // The buy dialog is recognised by its tv_buy_count view; the mode screen must stay open
        // and no attendees may be downloaded.
        await(10, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_buy_count) != null);
        assertFalse(mode.isFinishing());
        assertEquals(1, app().SIGN_MODE);
        assertEquals(0, app().Api.db.getUserListCountV2(EVENT));
    }

    @Test
    public void smartModeDownloadsWithProgressThenTheServiceKeepsCacheAndServerInSync() throws Exception {
        StubServers.data().setPaid("organizer", 100);
        spotToolbox();
        Progress progress = new Progress();
        // Registered only around the switch, so seen holds just the progress of the smart-mode
        // download.
        EventBus.getDefault().register(progress);
        switchMode("box_smart");
        EventBus.getDefault().unregister(progress);
        assertEquals(3, app().SIGN_MODE);
        int users = app().Api.db.getUserListCountV2(EVENT);
        // One progress event must report the final attendee count and another a positive log
        // count, so both attendees and logs were fetched.
        assertTrue(progress.seen.stream().anyMatch(e -> e.syncCount == users));
        assertTrue(progress.seen.stream().anyMatch(e -> e.syncLogCount > 0));
        app().logTime = app().userTime + 1;    // logs changed after the attendees
        app().saveAllStatus();
        assertEquals(String.valueOf(app().userTime), PrefDef.get(EVENT + "", "0"));
        // A sign-in by another device reaches only the server; the local cache lacks it until
        // DownloadService runs.
        otherDevice(PrefDef.MY_SIGNIN_URL, "sid=2001&code=613005");
        assertEquals(0, localLogs("613005"));
        startService(DownloadService.class);
        await(10, () -> localLogs("613005") == 1 && app().UseSignCount > 0);

        host.tap("rl_dagou_state");
        Activity list = waitFor(SiginWayActivity.class, 10);
        // If updata_prompt is up after 2 s it is clicked, and the refresh counts as done once the
        // event's saved count is above 0.
        android.view.View prompt = list.findViewById(R.id.updata_prompt);
        host.follow(Duration.ofSeconds(2));
        if (prompt.isShown()) {
            prompt.performClick();
            // a refreshed list keeps its total
            await(15, () -> com.belredex.utils.SharedPreferencesHelper.getInstance().getInt("" + EVENT) > 0);
        }
        assertFalse(prompt.isShown());
        // Adding an attendee on the server must bring the prompt back within 40 s and raise the
        // local attendee count by one.
        otherDevice(PrefDef.URL + "event/AddEventUserJoinsHandler.ashx", "JoinUser="
                + java.net.URLEncoder.encode("{\"RealName\":\"钱新\",\"SignInCode\":\"613099\"}", "UTF-8"));
        await(40, prompt::isShown);
        assertEquals(users + 1, app().Api.db.getUserListCountV2(EVENT));
    }

    @Test
    public void syncRowReloadsTheAttendeeCache() throws Exception {
        Activity toolbox = spotToolbox();
        // The spot account starts with an empty attendee cache; rl_sync must fill it to exactly
        // the server's attendee rows for event 1001, then close its dialog and stay on the
        // toolbox.
        assertEquals(0, app().Api.db.getUserListCountV2(EVENT));
        host.tap("rl_sync");
        await(20, () -> app().Api.db.getUserListCountV2(EVENT) == count("joins", "EventId", "1001"));
        await(5, () -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(CheckSettingActivity.class, host.current().getClass());
    }

    @Test
    public void partScansRecordedInDesModeReachTheServerThroughTheService() throws Exception {
        StubServers.data().setPaid("organizer", 100);
        Activity toolbox = organizerToolbox();
        ((ToggleButton) toolbox.findViewById(R.id.settingBtn)).performClick();
        assertEquals("1", PrefDef.get("des_open", "0"));
        host.tap("img_back");
        waitFor(SignInActivity.class, 5);
        host.tap("btn_rfid");
        Activity gate = waitFor(RfidQRSignInActivity.class, 5);
        EditText code = gate.findViewById(R.id.editCode);
        code.setText("GATE-0001");
        // Only an ENTER key-down is dispatched to submit the typed code.
        code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The scan waits locally as one pending part-scan log until UploadPartScanService sends it
        // and clears the pending count.
        await(10, () -> app().Api.db.getNeedUploadPartScanLogCount(EVENT) == 1);
        assertEquals(0, server("partscanlogs").length());
        startService(UploadPartScanService.class);
        await(15, () -> app().Api.db.getNeedUploadPartScanLogCount(EVENT) == 0);
        assertEquals(1, server("partscanlogs").length());
        assertTrue(server("partscanlogs").toString().contains("GATE-0001"));
    }

    @Test
    public void gateQrCodeLogsAreSentToThePartnerByTheService() throws Exception {
        login("1001-2001", "spot2001", SignInActivity.class);
        // The gate screen stores a code this way once the vendor's check passes (its stand-in refuses every code).
        app().Api.db.markOnQrCode("nbsmt-0001", "G1", "" + System.currentTimeMillis(), "主会场签到", "unknown");
        assertEquals(1, app().Api.db.GetNeedQrCodeLogList(100).size());
        startService(UploadQrCodeService.class);
        // The service must empty the pending QR list and leave exactly one callback row for the
        // code on the server.
        await(15, () -> app().Api.db.GetNeedQrCodeLogList(100).isEmpty());
        assertEquals(1, count("qrcallbacks", "qrcodeStr", "nbsmt-0001"));
    }

    @Test
    public void failedUploadKeepsOfflineModeAndItsBatchIsResentOrMailedFromTheLog() throws Exception {
        StubServers.data().setPaid("organizer", 100);
        spotToolbox();
        // Offline mode with one scan, 613003 (JoinId 3003), waiting to be uploaded.
        switchMode("box_off");
        signIn("613003");
        Activity history = host.start(new Intent(RuntimeEnvironment.getApplication(), LocalScanLogListActivity.class), -1);
        // Before any upload attempt, the log list finds nothing to show and says so in a toast.
        await(5, () -> "暂无记录".equals(ShadowToast.getTextOfLatestToast()));
        history.finish();
        waitFor(CheckSettingActivity.class, 5);

        // With the servers down, switching online fails with the data-error toast, and the app
        // stays in mode 2 with the scan still pending.
        StubServers.stop();
        host.tap("rl_change_sign_state");
        waitFor(SiginModeActivity.class, 5);
        host.tap("box_on");
        await(20, () -> text(R.string.tips_getdataerror_).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, app().SIGN_MODE);
        assertEquals(1, app().Api.db.GetNeedSynScanLogList(EVENT).size());

        StubServers.start();
        // Once the servers are back, the log list shows the failed batch as its only row.
        history = host.start(new Intent(RuntimeEnvironment.getApplication(), LocalScanLogListActivity.class), -1);
        ListView rows = history.findViewById(R.id.mListView);
        await(5, () -> rows.getAdapter().getCount() == 1);
        // getView(0, null, rows) builds a fresh row view so its buttons can be clicked directly.
        android.view.View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("状态：失败", ((android.widget.TextView) row.findViewById(R.id.state)).getText().toString());
        // Resending must produce the one-log success toast and the server row for JoinId 3003.
        row.findViewById(R.id.resetUpload).performClick();
        await(15, () -> text(R.string.format_synresult, 1).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, count("scanlogs", "JoinId", "3003"));

        // sendEmail opens a chooser whose wrapped EXTRA_INTENT is an ACTION_SEND_MULTIPLE mail;
        // its first attached stream must point at an existing file.
        row.findViewById(R.id.sendEmail).performClick();
        Intent chooser = shadowOf(history).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertTrue(new java.io.File(((android.net.Uri) mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0)).getPath()).isFile());
    }

    @Test
    public void refusedAccountOpensTheAccountStatusScreen() throws Exception {
        StubServers.data().setPaid("organizer", 100);
        login("organizer", "Organizer#2026", SelectEventActivity.class);
        // The login happens before the servers restart; after it, CheckUserStatusService must open
        // AcountStatusActivity with its message and a visible relogin button.
        StubServers.restart();
        startService(CheckUserStatusService.class);
        Activity status = waitFor(AcountStatusActivity.class, 15);
        assertEquals("登录已失效，请重新登录", ((android.widget.TextView) status.findViewById(R.id.dialog_msg)).getText().toString());
        assertTrue(status.findViewById(R.id.dialog_relogin).isShown());
    }

    @Test
    public void openingAnEventInSmartModeBootstrapsItsOfflineData() throws Exception {
        StubServers.data().setPaid("organizer", 100);
        SelectEventActivity events = (SelectEventActivity) login("organizer", "Organizer#2026", SelectEventActivity.class);
        // Set before the event is opened, so the detail screen finds smart mode already active.
        app().SIGN_MODE = 3; // a smart-mode session carried over from before
        click(events.mListView, o -> o instanceof com.belredex.entry.Event && ((com.belredex.entry.Event) o).EventId == EVENT);
        waitFor(EventDetailManagerActivity.class, 10);
        // Opening the event must fill the local attendee table to the server's row count and fetch
        // the existing log for 613001.
        await(30, () -> app().Api.db.getEventUserCount(EVENT) == count("joins", "EventId", "1001"));
        await(10, () -> localLogs("613001") == 1);
        // DownloadService is first stopped and then asked to start again, as the stopped-service
        // record and sent() show.
        assertEquals(DownloadService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        sent(DownloadService.class);
    }
}
