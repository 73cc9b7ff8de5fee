/*
 * Drives the app through Robolectric with one test per account journey, running from first-run
 * consent through splash routing, typed and scanned logins, session expiry with sync, settings,
 * logout and device renaming. Each test starts screens through Host, taps views by their id names,
 * and runs the main looper until the next screen appears or a condition holds. The static waitFor
 * loop also launches activities the app asked for while no screen is current. State passes between
 * steps through MyApp fields, preferences, the local database and StubServers data, and AppTest
 * restarts the servers before every test.
 */
package com.belredex.qiandao;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belredex.common.CrashHandler;
import com.belredex.entry.ScanLog;
import com.belredex.net.PrefDef;
import com.belredex.utils.DevicesUtils;
import com.belredex.utils.SettingTools;
import com.belredex.utils.SharedPreferencesHelper;
import com.google.zxing.client.android.CaptureActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import host.Host;
import stubserver.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountJobsTest extends AppTest {
    /**
     * Two accounts exist on the servers. The organizer is paid or unpaid per test through setPaid.
     * The spot account name joins the event id and the spot id, and the spot login test expects
     * 1001 in CurrentEventId and 2001 in CurrentSpotId.
     */
    static final String ORGANIZER = "organizer", ORGANIZER_PASS = "Organizer#2026", SPOT = "1001-2001", SPOT_PASS = "spot2001";

    // ---- start ----

    @Test
    public void consentIsAskedOnceThenSkipped() throws Exception {
        Activity boot = host.launch();
        // Cancelling the consent dialog finishes the boot screen and leaves isFirst at its
        // default, so the next launch asks again. The short follow lets the finish complete before
        // the relaunch.
        assertTrue(host.tap("cancel"));
        assertTrue(boot.isFinishing());
        assertEquals("0", PrefDef.get("isFirst", "0"));
        host.follow(Duration.ofMillis(100));

        host.launch();
        // Agreeing stores isFirst as 1 and moves on to SplashActivity.
        host.tap("sure");
        assertEquals("1", PrefDef.get("isFirst", "0"));
        assertEquals(SplashActivity.class, host.follow(Duration.ofSeconds(1)).getClass());

        // No tap is made on this launch, so reaching SplashActivity shows that the stored flag now
        // skips the dialog.
        host.launch();
        assertEquals(SplashActivity.class, host.follow(Duration.ofSeconds(1)).getClass());
    }

    @Test
    public void splashAsksForMissingPermissions() throws Exception {
        // Denying a single requested permission is enough for splash to route to
        // PermissionsActivity.
        shadowOf(app()).denyPermissions(Manifest.permission.CAMERA);
        host.start(new Intent(app(), SplashActivity.class), -1);
        assertEquals(PermissionsActivity.class, host.follow(Duration.ofSeconds(1)).getClass());
    }

    @Test
    public void splashSendsAnIdleLoginToTheAccountNoticeWithSync() throws Exception {
        // Mode 3, together with one unsynced scan for the current event, is what makes the notice
        // show the sync button.
        app().SIGN_MODE = 3;
        app().CurrentEventId = 1001;
        app().Api.db.SaveOneScan(unsyncedScan());
        // lasttime is set UserTimeOut plus 60 000 ms in the past, so the idle time passes the
        // timeout by one minute whatever UserTimeOut is.
        SharedPreferencesHelper.getInstance().putLong("lasttime", System.currentTimeMillis() - app().UserTimeOut - 60_000);
        host.start(new Intent(app(), SplashActivity.class), -1);
        Activity notice = host.follow(Duration.ofSeconds(5));
        assertEquals(AcountStatusActivity.class, notice.getClass());
        assertTrue(text(notice, R.id.dialog_msg).startsWith("当前登陆已超时"));
        assertTrue(notice.findViewById(R.id.dialog_sync).isShown());
    }

    @Test
    public void everyTapStoresTheIdleTime() throws Exception {
        // lasttime starts at 1 ms. Any tap that stores the current time moves it to within five
        // seconds of now, and here the help page's back button is that tap.
        SharedPreferencesHelper.getInstance().putLong("lasttime", 1L);
        Activity help = host.start(new Intent(app(), HelpActivity.class), -1);
        help.findViewById(R.id.img_back).performClick();
        assertTrue(System.currentTimeMillis() - SettingTools.getLastTime() < 5_000);
    }

    // ---- logins ----

    @Test
    public void unpaidOrganizerIsStoppedAtTheUpgradeNotice() throws Exception {
        Activity login = startLogin();
        // Tapping login with both fields empty puts the empty-name error on the user-name field.
        host.tap("btnLogin");
        assertEquals(login.getString(R.string.login_user_name_empty), ((EditText) login.findViewById(R.id.editUserName)).getError());

        // Without setPaid the organizer gets the upgrade dialog. The test waits for non-empty
        // dialog text, and the same login screen stays current without a login.
        login(ORGANIZER, ORGANIZER_PASS);
        waitFor(() -> dialogText() != null && !dialogText().isEmpty(), 15);
        assertEquals(login.getString(R.string.login_upgrade_pc), dialogText());
        assertSame(login, host.current());
        assertFalse(app().isLogined());
    }

    @Test
    public void spotAccountGoesToTheSignInHome() throws Exception {
        // A wrong password leaves the login screen up with an error dialog. The dialog must be
        // dismissed before the next login, because login() also returns whenever any dialog is
        // showing.
        Activity login = login(SPOT, "wrong");
        assertSame(LoginActivity.class, login.getClass());
        assertEquals("签到点账号或密码错误", dialogText());
        dismissDialog();

        // The right password lands on the sign-in home, with the event and spot ids split out of
        // the account name; isSpot stays false.
        Activity home = login(SPOT, SPOT_PASS);
        assertEquals(SignInActivity.class, home.getClass());
        assertEquals(1001, app().CurrentEventId);
        assertEquals(2001, app().CurrentSpotId);
        assertFalse(app().isSpot);
        assertEquals("主会场签到", text(home, R.id.tv_spot_name));
    }

    @Test
    public void scannedAccountCodeLogsIn() throws Exception {
        startLogin();
        // Text that is not a login code still returns from the scanner, and the login screen then
        // shows the scan-error toast.
        Activity scan = scanCode("not a login code");
        assertEquals(CaptureActivity.class, scan.getClass());
        host.follow(Duration.ofSeconds(1));
        assertEquals(app().getString(R.string.login_scan_error), ShadowToast.getTextOfLatestToast());

        // A login code is the Base64 of name#password, encoded with NO_WRAP so no line break
        // enters the scanned text.
        scanCode(Base64.encodeToString((SPOT + "#" + SPOT_PASS).getBytes("UTF-8"), Base64.NO_WRAP));
        // The login runs while the looper moves, so the test polls until the sign-in home is
        // current.
        Activity home = waitFor(() -> host.current() instanceof SignInActivity, 15);
        assertEquals(SignInActivity.class, home.getClass());
        assertEquals(SPOT, app().LoginName);
    }

    @Test
    public void lastSessionResumesWithoutLogin() throws Exception {
        // After one spot login, opening the login screen forwards to the sign-in home within two
        // seconds, which shows the session was kept.
        login(SPOT, SPOT_PASS);
        host.start(new Intent(app(), LoginActivity.class), -1);
        assertEquals(SignInActivity.class, host.follow(Duration.ofSeconds(2)).getClass());
    }

    @Test
    public void forgotAndRegisterOpenTheirPages() throws Exception {
        startLogin();
        // Each page loads its fixed address into the WebView with a from parameter. Cancel closes
        // the forgot page before register is tapped on the login screen again.
        host.tap("forgetPwd");
        Activity forgot = host.follow(Duration.ofSeconds(1));
        assertEquals(ResetPasswordActivity.class, forgot.getClass());
        assertEquals("https://sso.signin.example/ForgotPassword?from=android", url(forgot, R.id.list));
        forgot.findViewById(R.id.txt_cancel).performClick();
        host.follow(Duration.ofMillis(200));
        host.tap("register_pass");
        assertEquals("https://sso.signin.example/Register?from=app", url(host.follow(Duration.ofSeconds(1)), R.id.list));
    }

    @Test
    public void invalidSessionSyncsThenLogsInAgain() throws Exception {
        // Paid, so the login reaches SelectEventActivity; the next lines then set the event and
        // one pending log.
        StubServers.data().setPaid(ORGANIZER, 100);
        assertEquals(SelectEventActivity.class, login(ORGANIZER, ORGANIZER_PASS).getClass());
        app().CurrentEventId = 1001;
        app().Api.db.SaveOneScan(unsyncedScan());
        Activity notice = accountNotice(true);
        // Sync must upload the log, which the server then holds under its LogGUID, toast success,
        // log out, return to login and finish the notice.
        host.tap("dialog_sync");
        Activity next = waitFor(() -> host.current() instanceof LoginActivity, 15);
        assertEquals(LoginActivity.class, next.getClass());
        assertEquals(app().getString(R.string.success_sync_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(String.valueOf(StubServers.data().scanLogs(1001)).contains("\"LogGUID\":\"w1-log\""));
        assertFalse(app().isLogined());
        assertTrue(notice.isFinishing() || notice.isDestroyed());
    }

    @Test
    public void syncWithoutQuotaOffersThePurchaseAndReloginClears() throws Exception {
        // Unpaid, so the login stays on LoginActivity. The later sync then opens the purchase
        // dialog instead of syncing.
        assertEquals(LoginActivity.class, login(ORGANIZER, ORGANIZER_PASS).getClass());
        app().CurrentEventId = 1001;
        accountNotice(true);
        host.tap("dialog_sync");
        // The latest dialog is recognised as the purchase dialog by its tv_buy_count view.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_buy_count) != null, 10);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tv1).isShown());

        // A stored CurrentEventId is set first so that relogin can be seen resetting it to the
        // default 0.
        PrefDef.put("CurrentEventId", "1001");
        accountNotice(false);
        host.tap("dialog_relogin");
        assertEquals(LoginActivity.class, host.follow(Duration.ofSeconds(1)).getClass());
        assertEquals("0", PrefDef.get("CurrentEventId", "0"));
    }

    @Test
    public void settingsShowTheAccountAndLogoutReturnsToLogin() throws Exception {
        StubServers.data().setPaid(ORGANIZER, 100);
        login(ORGANIZER, ORGANIZER_PASS);
        host.tap("tv_setting");
        Activity settings = host.follow(Duration.ofSeconds(1));
        assertEquals(SettingActivity.class, settings.getClass());
        // The account name reaches the screen after it opens, so the test polls before asserting.
        waitFor(() -> text(settings, R.id.tv_name).equals("会务组 林晓"), 10);
        assertEquals("会务组 林晓", text(settings, R.id.tv_name));
        assertTrue(text(settings, R.id.tv_account_momey).contains("0.00"));
        host.tap("tv_chongzhi");
        Activity recharge = waitFor(() -> host.current() instanceof RechargeActivity, 10);
        // The recharge address the screen passes on carries the organizer's user id, 5001.
        assertEquals("http://www.shop.example/recharge?uid=5001", recharge.getIntent().getStringExtra("RechargeUrl"));
        // Finishing recharge must bring back the same settings instance, not a new one.
        recharge.finish();
        assertSame(settings, host.follow(Duration.ofSeconds(1)));

        host.tap("btn_logout");
        // Logout is also recorded as an analytics event, which the test finds through the
        // MobclickAgent log tag.
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(l -> l.msg.equals("event setting_logout")));
        assertFalse(app().isLogined());
        assertEquals(LoginActivity.class, waitFor(() -> host.current() instanceof LoginActivity, 5).getClass());
    }

    @Test
    public void spotLogoutIsRefusedOfflineOrWithUnsyncedLogsElseReportsTheDeviceOff() throws Exception {
        login(SPOT, SPOT_PASS);
        // Mode 2 refuses logout with the switch-online toast.
        app().SIGN_MODE = 2;
        Activity settings = host.start(new Intent(app(), SettingActivity.class), -1);
        host.tap("btn_logout");
        assertEquals(app().getString(R.string.switch_online_mode), ShadowToast.getTextOfLatestToast());

        // Mode 3 with one unsynced log refuses logout with a dialog that formats the pending
        // count, 1 here, and keeps both the screen and the event id.
        app().SIGN_MODE = 3;
        app().Api.db.SaveOneScan(unsyncedScan());
        host.tap("btn_logout");
        assertEquals(String.format(app().getString(R.string.offine_mode_dialog_msg), 1), dialogText());
        assertSame(settings, host.follow(Duration.ofSeconds(2)));
        assertEquals(1001, app().CurrentEventId);
        dismissDialog();

        // Mode 1 logs out, resets CurrentEventId to 0 and sends DeviceStatus 4 to the server's
        // devices table.
        app().SIGN_MODE = 1;
        host.tap("btn_logout");
        assertEquals(LoginActivity.class, waitFor(() -> host.current() instanceof LoginActivity, 10).getClass());
        assertEquals(0, app().CurrentEventId);
        assertTrue(String.valueOf(StubServers.data().table("devices")).contains("\"DeviceStatus\":4"));
    }

    @Test
    public void deviceIsRenamed() throws Exception {
        // Splash runs to its end before the settings screen is opened.
        host.start(new Intent(app(), SplashActivity.class), -1);
        host.follow(Duration.ofSeconds(5));
        host.start(new Intent(app(), SettingActivity.class), -1);
        host.tap("rl_equipment");
        Activity edit = host.follow(Duration.ofSeconds(1));
        assertEquals(EditEquipmentActivity.class, edit.getClass());
        ((EditText) edit.findViewById(R.id.et_equipment_name)).setText("");
        // An empty name is not saved and the edit screen stays open. A non-empty name is stored in
        // preferences under DevicesUtils.getDeviceId() and shown on settings.
        host.tap("tv_save");
        assertFalse(edit.isFinishing());
        ((EditText) edit.findViewById(R.id.et_equipment_name)).setText("一号门");
        host.tap("tv_save");
        Activity settings = host.follow(Duration.ofSeconds(1));
        assertEquals("一号门", text(settings, R.id.equipment_edit_name));
        assertEquals("一号门", PrefDef.get(DevicesUtils.getDeviceId(), ""));
    }

    @Test
    public void aboutHelpAndAgreementPagesOpen() throws Exception {
        Activity settings = host.start(new Intent(app(), SettingActivity.class), -1);
        host.tap("rl_about");
        Activity about = host.follow(Duration.ofSeconds(1));
        // The about page's version text must end in V1.0.
        assertTrue(text(about, R.id.tv_about_version).endsWith("V1.0"));
        host.tap("selectEventLabel");
        // Sharing only starts an outside activity, so the test takes it from the recorded queue
        // instead of following it.
        Intent share = shadowOf(app()).getNextStartedActivity();
        assertNotNull(share);
        host.tap("img_back");
        host.follow(Duration.ofMillis(200));

        host.tap("rl_help");
        // The help page loads its fixed address with the from parameter, and back returns to the
        // same settings instance.
        assertEquals("http://help.example/intro_dzqd.html?from=android", url(host.follow(Duration.ofSeconds(1)), R.id.helpWebView));
        host.tap("img_back");
        assertSame(settings, host.follow(Duration.ofMillis(200)));

        // The agreement link opens WebActivity on the portal's mark page, and the page's text
        // views must include the privacy-policy title.
        host.tap("toUrl2");
        Activity web = host.follow(Duration.ofSeconds(1));
        assertEquals(WebActivity.class, web.getClass());
        assertTrue(web.getIntent().getStringExtra("url").startsWith("https://static.service-portal.example/mark.html?"));
        assertTrue(viewTexts(web.getWindow().getDecorView()).contains("《用户隐私政策》"));
    }

    @Test
    public void signInHomePlaysTheErrorSoundForAnUnknownCode() throws Exception {
        Activity home = login(SPOT, SPOT_PASS);
        ((EditText) home.findViewById(R.id.editCode)).setText("999999");
        host.tap("btn_sign");
        waitFor(() -> playedResource(R.raw.error), 10);
        assertTrue(playedResource(R.raw.error));
    }

    @Test
    public void crashHandlerLogsUncaughtExceptions() throws Exception {
        // The CrashHandler singleton must be the default handler. The throwing thread is joined so
        // that its log line, which names the thread, exists before the check.
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        Thread t = new Thread(() -> { throw new IllegalStateException("w1 crash"); }, "w1-crash");
        t.start();
        t.join();
        assertTrue(ShadowLog.getLogsForTag("CrashHandler").stream().anyMatch(l -> l.msg.contains("w1-crash")));
    }

    // ---- helpers ----

    private Activity startLogin() throws Exception {
        return host.start(new Intent(app(), LoginActivity.class), -1);
    }

    private Activity login(String name, String pass) throws Exception {
        return login(host, name, pass);
    }

    private Activity waitFor(BooleanSupplier done, int seconds) throws Exception {
        return waitFor(host, done, seconds);
    }

    /** Types the account into the login screen on top (or a new one) and taps login; returns where it lands. */
    static Activity login(Host host, String name, String pass) throws Exception {
        // Reuses the login screen already on top, so a retry after a failed login types into that
        // same screen.
        Activity login = host.current() instanceof LoginActivity ? host.current() : host.start(new Intent(MyApp.getInstance(), LoginActivity.class), -1);
        ((EditText) login.findViewById(R.id.editUserName)).setText(name);
        ((EditText) login.findViewById(R.id.editPassword)).setText(pass);
        host.tap("btnLogin");
        // Returns as soon as another activity is current or any dialog with a message shows, or
        // after 20 s. A failed login therefore returns the login screen itself.
        return waitFor(host, () -> host.current() != login || (dialogText() != null), 20);
    }

    /**
     * Opens the scanner and fills the first EditText found in its view tree. It then clicks every
     * button labelled with the platform OK text and lets the host run pending work.
     */
    private Activity scanCode(String code) throws Exception {
        host.tap("btnScan");
        Activity scan = host.follow(Duration.ofSeconds(1));
        ViewGroup root = (ViewGroup) scan.getWindow().getDecorView();
        find(root, EditText.class).setText(code);
        for (Button b : buttons(root)) if (b.getText().toString().equals(scan.getString(android.R.string.ok))) b.performClick();
        host.idle();
        return scan;
    }

    private Activity accountNotice(boolean needSync) throws Exception {
        // Opens the account notice directly with its extras: the is_updata_pass flag, whether to
        // offer sync, the message and code -10.
        Intent i = new Intent(app(), AcountStatusActivity.class).putExtra("is_updata_pass", true)
                .putExtra("needSync", needSync).putExtra("msg", "登录已失效，请重新登录").putExtra("code", "-10");
        return host.start(i, -1);
    }

    /** Lets the app run (starting the screens it asks for) until done or the time is up. */
    static Activity waitFor(Host host, BooleanSupplier done, int seconds) throws Exception {
        // While no screen is current, only the main looper runs, and the next activity the app
        // started is launched by hand; otherwise follow advances the current screen. The deadline
        // is checked only between 100 ms steps. The result is null if nothing is showing at the
        // end.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            if (host.current() == null) {
                shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Intent next = shadowOf(MyApp.getInstance()).getNextStartedActivity();
                if (next != null) host.start(next, -1);
            } else {
                host.follow(Duration.ofMillis(100));
            }
        }
        return host.current();
    }

    /**
     * Event 1001, spot 2001 and join 3001 match the spot account. With this log saved, the notice
     * offers sync and logout counts one pending log, and its GUID is what the sync test finds on
     * the server.
     */
    static ScanLog unsyncedScan() {
        ScanLog log = new ScanLog();
        log.AddTime = String.valueOf(System.currentTimeMillis());
        log.EventId = 1001;
        log.SpotId = 2001;
        log.JoinId = 3001;
        log.SynCount = -1;
        log.LogGUID = "w1-log";
        log.UUId = "w1-log";
        log.SignInCode = "613001";
        return log;
    }

    static void dismissDialog() {
        // Throws a NullPointerException when no dialog was ever shown.
        ShadowDialog.getLatestDialog().dismiss();
    }

    /**
     * Returns null when there is no dialog, when it is hidden, or when it lacks dialog_msg, so
     * callers can poll before any dialog appears.
     */
    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return null;
        TextView t = d.findViewById(R.id.dialog_msg);
        return t == null ? null : t.getText().toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String url(Activity a, int webViewId) {
        // Reads the last URL handed to the WebView from its shadow.
        return shadowOf((WebView) a.findViewById(webViewId)).getLastLoadedUrl();
    }

    private boolean playedResource(int resId) {
        return shadowOfPool().wasResourcePlayed(resId);
    }

    private ShadowSoundPool shadowOfPool() {
        try {
            // Reads MyApp's static soundPool field by reflection; get(null) works only because the
            // field is static. A missing field becomes an AssertionError that fails the test.
            java.lang.reflect.Field f = MyApp.class.getDeclaredField("soundPool");
            f.setAccessible(true);
            return shadowOf((android.media.SoundPool) f.get(null));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Gathers the text of every TextView in the tree, depth-first and one per line, so a page can
     * be searched for a phrase.
     */
    private static String viewTexts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(viewTexts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /**
     * Depth-first search that checks the root itself first and returns the first view of the type,
     * or null.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) return t;
        }
        return null;
    }

    /**
     * Collects every Button in depth-first order; subclasses of Button such as CheckBox are
     * included too.
     */
    private static java.util.List<Button> buttons(View v) {
        java.util.List<Button> out = new java.util.ArrayList<>();
        if (v instanceof Button) out.add((Button) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(buttons(((ViewGroup) v).getChildAt(i)));
        return out;
    }
}
