/*
 * Runs the app's LAN mode against a stub LAN server on loopback, covering login, typed-code,
 * tick-list and keypad sign-in, badge printing, result-screen edits, image upload, sync and the
 * face screen's PC mode. Most tests start with lanSpot, which logs in with the LAN address as the
 * user name and picks spot 2001. until then waits for each next screen, and the server's records
 * are checked by re-parsing the stub data as JSON. Some tests stop the stub servers partway
 * through to check how the app behaves when the LAN server cannot be reached.
 */
package com.belredex.qiandao;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belredex.entry.EventUser;
import com.belredex.entry.Spot;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.belredex.net.PrefDef;
import com.belredex.view.MyDialog;
import com.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import stubserver.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** LAN mode: the screens' LAN branches against the LAN replacement server. */
public class LanJobsTest extends AppTest {
    /**
     * Typed into the user-name field, this loopback address at the stub's LAN port makes the login
     * a LAN login.
     */
    private static final String LAN = "http://127.0.0.1:" + StubServers.LAN_PORT + "/qd";

    /**
     * Polls every 500 ms, at most seconds*2 times. For example, until(X, 3) tries six times, then
     * asserts that the current screen is of that class.
     */
    private Activity until(Class<? extends Activity> screen, int seconds) throws Exception {
        for (int i = 0; i < seconds * 2 && !screen.isInstance(host.current()); i++) host.follow(Duration.ofMillis(500));
        assertEquals(screen, host.current().getClass());
        return host.current();
    }

    private void typeLogin(Activity login, String address) {
        ((EditText) login.findViewById(R.id.editUserName)).setText(address);
        ((EditText) login.findViewById(R.id.editPassword)).setText("8888");
        host.tap("btnLogin");
    }

    /** Logs in at the LAN address and picks a spot of the auto-opened event: the spot's sign-in home. */
    private Activity lanSpot(long spotId) throws Exception {
        typeLogin(host.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class), -1), LAN);
        SelectSpotActivity spots = (SelectSpotActivity) until(SelectSpotActivity.class, 20);
        // Waits up to 10 s for the spot list to hold at least two spots.
        for (int i = 0; i < 20 && (spots.spotList == null || spots.spotList.size() < 2); i++) host.follow(Duration.ofMillis(500));
        int pos = 0;
        while (spots.spotList.get(pos).SpotId != spotId) pos++;
        // The list position is the spotList index plus two.
        spots.listView.performItemClick(null, pos + 2, 0);
        return until(SignInActivity.class, 5);
    }

    private Activity signIn(Activity screen, String code) throws Exception {
        ((EditText) screen.findViewById(R.id.editCode)).setText(code);
        host.tap("btn_sign");
        // Returns whatever screen is current after 3 s, which may still be the home screen when
        // the code is refused.
        return host.follow(Duration.ofSeconds(3));
    }

    /** The result screen after a sign-in at spot 2001; its auto-print opens the badge chooser first, which the user leaves. */
    private SignResultActivity resultScreen() throws Exception {
        // Waits up to 10 s for the badge chooser and closes it without choosing, which leaves the
        // sign-in result screen on top.
        for (int i = 0; i < 20 && !(host.current() instanceof CardDesignListActivity); i++) host.follow(Duration.ofMillis(500));
        host.current().finish();
        return (SignResultActivity) until(SignResultActivity.class, 3);
    }

    /**
     * Collects the text of a whole view tree. List rows are also built fresh from the adapter, so
     * rows that are not attached still count, and some text may appear twice; the checks only use
     * contains.
     */
    private static String text(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) sb.append(text(((android.view.ViewGroup) v).getChildAt(i)));
        if (v instanceof ListView) {
            ListView l = (ListView) v;
            for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++) sb.append(text(l.getAdapter().getView(i, null, l)));
        }
        return sb.toString();
    }

    private static String screenText(Activity a) { return text(a.getWindow().getDecorView()); }

    /** The replacement's records, re-read as this sandbox's Gson objects (the servers run outside it). */
    private static JsonObject attendee(long joinId) throws Exception {
        Object d = StubServers.data();
        return JsonParser.parseString(String.valueOf(d.getClass().getMethod("attendee", long.class).invoke(d, joinId))).getAsJsonObject();
    }

    private static long count(List<?> records, String key, long value) {
        // Counts records whose given key holds the value as a long. A record that lacks the key
        // throws.
        return records.stream().map(o -> JsonParser.parseString(o.toString()).getAsJsonObject()).filter(o -> o.get(key).getAsLong() == value).count();
    }

    @Test
    public void lanLoginFromTheStartOpensTheEventAndItsSpotsAndBlocksBack() throws Exception {
        // Starts from the launcher. The tap on "sure" clears the first screen so the login screen
        // can appear within 12 s.
        host.launch();
        host.tap("sure");
        host.follow(Duration.ofSeconds(1));
        typeLogin(until(LoginActivity.class, 12), LAN);
        SelectSpotActivity spots = (SelectSpotActivity) until(SelectSpotActivity.class, 20);
        for (int i = 0; i < 20 && (spots.spotList == null || spots.spotList.size() < 2); i++) host.follow(Duration.ofMillis(500));
        assertTrue(app().isWlanMode);
        assertEquals(LAN, app().LoginName);
        assertEquals(1001, app().CurrentEventId);
        // The stub's event 1001 has seven spots, and the event title appears somewhere on the
        // screen.
        assertEquals(7, spots.spotList.size());
        assertTrue(screenText(spots).contains("2026 智慧城市发展论坛"));
        // Back is refused on the LAN spot list with a toast, and the screen stays.
        host.tap("img_back");
        assertEquals(getString(R.string.LanWorkLoginUserIdentty_error), ShadowToast.getTextOfLatestToast());
        assertEquals(SelectSpotActivity.class, host.follow(Duration.ofSeconds(1)).getClass());
    }

    @Test
    public void wrongLanAddressIsRefusedWithItsToast() throws Exception {
        // One port past the LAN server, so the login finds nothing there, stays on the login
        // screen and leaves LAN mode off.
        typeLogin(host.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class), -1),
                "http://127.0.0.1:" + (StubServers.LAN_PORT + 1) + "/qd");
        Activity a = host.follow(Duration.ofSeconds(6));
        assertEquals(LoginActivity.class, a.getClass());
        assertEquals(getString(R.string.login_faile), ShadowToast.getTextOfLatestToast());
        assertFalse(app().isWlanMode);
    }

    @Test
    public void typedCodeSignsAnAttendeeInOnTheLanServer() throws Exception {
        Activity home = lanSpot(2001);
        signIn(home, "");
        assertEquals(getString(R.string.tips_signinput), ShadowToast.getTextOfLatestToast());
        // An unknown code shows the user-not-found toast and stays on the home screen.
        signIn(home, "999999");
        assertEquals("没有找到该用户", ShadowToast.getTextOfLatestToast());
        signIn(home, "613002");
        Activity result = resultScreen();
        assertTrue(screenText(result).contains("王芳"));
        assertTrue(attendee(3002).get("IsSignIn").getAsBoolean());
        // Exactly one scan-log entry for attendee 3002 after the first sign-in.
        assertEquals(1, count(StubServers.data().scanLogs(1001), "JoinId", 3002));
        assertEquals(View.VISIBLE, result.findViewById(R.id.rl_success).getVisibility());
        // the same code again on the result screen: a repeat, no second first sign-in
        ((EditText) result.findViewById(R.id.editCode)).setText("613002");
        result.findViewById(R.id.editCode).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Activity again = resultScreen();
        assertEquals(View.VISIBLE, again.findViewById(R.id.rl_repeat).getVisibility());
        // A repeat is logged too, which makes two entries.
        assertEquals(2, count(StubServers.data().scanLogs(1001), "JoinId", 3002));
    }

    @Test
    public void tickListSignsAnUnsignedAttendeeInOnTheLanServer() throws Exception {
        lanSpot(2001);
        // the toolbox hides its tick row in LAN mode: the list is opened as the toolbox would, with its spot
        Spot spot = app().Api.GetOneSpot(app().CurrentSpotId);
        Activity way = host.start(new Intent(RuntimeEnvironment.getApplication(), SiginWayActivity.class).putExtra("spot", spot), -1);
        ListView list = ((PullToRefreshListView) way.findViewById(R.id.lv_user_all)).getRefreshableView();
        int row = -1;
        // Polls up to 10 s for the list to load and finds the adapter row whose EventUser has the
        // wanted name.
        for (int i = 0; i < 20 && row < 0; i++) {
            host.follow(Duration.ofMillis(500));
            for (int p = 0; p < list.getAdapter().getCount(); p++)
                if (list.getAdapter().getItem(p) instanceof EventUser && "黄强".equals(((EventUser) list.getAdapter().getItem(p)).RealName)) row = p;
        }
        assertTrue(row >= 0);
        View item = list.getAdapter().getView(row, null, list);
        // The tick is sign_layout_pannel when the row layout has it, and img_is_sign otherwise.
        View tick = item.findViewById(R.id.sign_layout_pannel) != null ? item.findViewById(R.id.sign_layout_pannel) : item.findViewById(R.id.img_is_sign);
        tick.performClick();
        host.follow(Duration.ofSeconds(4));
        assertEquals(getString(R.string.sign_success_by_tick), ShadowToast.getTextOfLatestToast());
        assertTrue(attendee(3008).get("IsSignIn").getAsBoolean());
        assertEquals(1, count(StubServers.data().scanLogs(1001), "JoinId", 3008));
    }

    @Test
    public void kioskFindsThePrinterOnThisMachineSignsInByKeypadAndPrintsTheBadge() throws Exception {
        lanSpot(2001);
        host.tap("btn_toolbox");
        until(CheckSettingActivity.class, 3);
        host.tap("rl_self_check");
        Activity printers = until(PrinterSettingsActivity.class, 3);
        LinearLayout found = printers.findViewById(R.id.llPrintAddressPannel);
        for (int i = 0; i < 60 && found.getChildCount() == 0; i++) host.follow(Duration.ofMillis(500));
        assertEquals(1, found.getChildCount());
        assertTrue(text(found).contains("127.0.0.1"));
        found.getChildAt(0).performClick();
        for (int i = 0; i < 20 && !(ShadowDialog.getLatestDialog() instanceof MyDialog); i++) host.follow(Duration.ofMillis(300));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        // Confirming the MyDialog stores the chosen printer address, and the kiosk screen opens
        // next.
        assertEquals("127.0.0.1", PrefDef.get("printIPAddress", null));
        Activity kiosk = until(SelfHelpSignInActivity.class, 5);
        // The six digit keys spell 613004, then the key tagged 13 is pressed.
        for (String key : new String[]{"6", "1", "3", "0", "0", "4", "13"}) kiosk.getWindow().getDecorView().findViewWithTag(key).performClick();
        Activity result = until(WlanSignResultActivity.class, 8);
        assertEquals("刘洋", ((TextView) result.findViewById(R.id.name)).getText().toString());
        assertTrue(attendee(3004).get("IsSignIn").getAsBoolean());
        assertEquals("打印", ((TextView) result.findViewById(R.id.btn_continue)).getText().toString());
        host.tap("btn_continue");
        host.follow(Duration.ofSeconds(4));
        assertEquals("打印成功", ShadowToast.getTextOfLatestToast());
        // Printing from the result screen records exactly one print for attendee 3004 on the
        // server.
        assertEquals(1, count(StubServers.data().prints(), "JoinId", 3004));
        // leaving the kiosk needs the password typed at login
        kiosk = until(SelfHelpSignInActivity.class, 3);
        // Back on the kiosk is refused, and the screen stays.
        host.tap("img_back");
        assertEquals(SelfHelpSignInActivity.class, host.follow(Duration.ofSeconds(1)).getClass());
    }

    @Test
    public void payStatusAndRoomEditOnTheResultScreenReachTheLanServer() throws Exception {
        signIn(lanSpot(2001), "613008");
        SignResultActivity result = resultScreen();
        assertFalse(attendee(3008).get("IsPaid").getAsBoolean());
        ListView rows = result.findViewById(R.id.lv_sign_result_info);
        // Clicking row 2 sets attendee 3008 to paid on the server.
        rows.performItemClick(null, 2, 2);
        host.follow(Duration.ofSeconds(3));
        assertTrue(attendee(3008).get("IsPaid").getAsBoolean());
        // The first child of liear opens the room-field editor, and selectEventLabel saves the
        // room back to the server's ExtraFields.
        result.liear.getChildAt(0).performClick();
        Activity edit = until(RoomFieldEditActivity.class, 3);
        ((EditText) edit.findViewById(R.id.edit)).setText("A-808");
        host.tap("selectEventLabel");
        until(SignResultActivity.class, 5);
        assertEquals("A-808", attendee(3008).getAsJsonObject("ExtraFields").get("Ext_Room").getAsString());
        // a change the LAN server does not take is not shown as made
        StubServers.stop();
        // With the server stopped, clicking the same row must leave it shown as paid.
        rows.performItemClick(null, 2, 2);
        host.follow(Duration.ofSeconds(3));
        assertTrue(text(rows.getAdapter().getView(2, null, rows)).contains("已支付"));
    }

    @Test
    public void anImageSentAsFormDataIsStoredByteForByteOnTheLanServer() throws Exception {
        lanSpot(2001);
        // Contains a zero byte and bytes above 0x7F, which any text conversion of the form body
        // would change.
        byte[] photo = {(byte) 0xFF, (byte) 0xD8, 0x00, 0x41, (byte) 0x80, (byte) 0xE9};
        // editImage returns the stored relative path, which is resolved under the stub's files
        // folder for a byte-by-byte comparison.
        String path = app().wlanApi.editImage(photo, "head.jpg");
        org.junit.Assert.assertArrayEquals(photo, java.nio.file.Files.readAllBytes(new java.io.File("target/stubs/files" + path).toPath()));
    }

    @Test
    public void toolboxSyncsAndListsCheckInsAndAttendeesFromTheLanServerButKeepsItsMode() throws Exception {
        lanSpot(2001);
        host.tap("btn_toolbox");
        until(CheckSettingActivity.class, 3);
        host.tap("rl_change_sign_state");
        // Switching the sign state is refused in LAN mode with a toast.
        assertEquals(getString(R.string.Lanwork_No_Need_Switch), ShadowToast.getTextOfLatestToast());
        host.tap("rl_sync");
        host.follow(Duration.ofSeconds(3));
        // After sync, the local database holds ten attendees for event 1001.
        assertEquals(10, app().Api.db.getUserListCountV2(1001));
        host.tap("rl_checkins");
        Activity checkins = until(CheckinsActivity.class, 3);
        TextView count = checkins.findViewById(R.id.tv_spot_people_count);
        // Polls up to 8 s for the check-in count to appear, which must report one check-in.
        for (int i = 0; i < 16 && count.getText().length() == 0; i++) host.follow(Duration.ofMillis(500));
        assertEquals(getString(R.string.checkins_count_text, 1), count.getText().toString());
        assertTrue(screenText(checkins), screenText(checkins).contains("张伟"));
        checkins.finish();
        host.follow(Duration.ofSeconds(1));
        host.tap("rl_participants");
        Activity users = until(EventUsersActivity.class, 3);
        for (int i = 0; i < 16 && !screenText(users).contains("黄强"); i++) host.follow(Duration.ofMillis(500));
        // The participant screen's header shows nine, while the local count above is ten.
        assertTrue(screenText(users).contains("参会人(9)"));
        // SIGN_MODE is still 1 after sync and the list screens.
        assertEquals(1, app().SIGN_MODE);
    }

    @Test
    public void aSyncThatCannotReachTheLanServerKeepsTheLocalAttendees() throws Exception {
        lanSpot(2001);
        host.tap("btn_toolbox");
        until(CheckSettingActivity.class, 3);
        host.tap("rl_sync");
        host.follow(Duration.ofSeconds(3));
        assertEquals(10, app().Api.db.getUserListCountV2(1001));
        // A sync against the stopped server leaves the ten local attendees in place.
        StubServers.stop();
        host.tap("rl_sync");
        host.follow(Duration.ofSeconds(3));
        assertEquals(10, app().Api.db.getUserListCountV2(1001));
    }

    @Test
    public void badgePrintsAfterSignInOnThePrinterAddressTheUserGives() throws Exception {
        signIn(lanSpot(2001), "613005");
        until(CardDesignListActivity.class, 8);
        // The stub serves two badge designs. btnPrint prints with the design and returns to the
        // result screen.
        assertEquals(2, app().chestCardDesignList.size());
        host.tap("btnPrint");
        until(SignResultActivity.class, 3);
        // Waits up to 3 s for the dialog with the printer-address field.
        for (int i = 0; i < 10 && (ShadowDialog.getLatestDialog() == null || ShadowDialog.getLatestDialog().findViewById(R.id.pas_edt) == null); i++) host.follow(Duration.ofMillis(300));
        android.app.Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.pas_edt)).setText("127.0.0.1");
        ask.findViewById(R.id.dialog_ok).performClick();
        for (int i = 0; i < 16 && StubServers.data().prints().isEmpty(); i++) host.follow(Duration.ofMillis(500));
        host.follow(Duration.ofSeconds(1));
        // The typed address is saved under pIpURL, and one print for attendee 3005 reaches the
        // server.
        assertEquals("127.0.0.1", PrefDef.get("pIpURL", null));
        assertEquals(1, count(StubServers.data().prints(), "JoinId", 3005));
        assertEquals(getString(R.string.Badge_Prints_Successfully),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogTitle)).getText().toString());
    }

    @Test
    public void faceScreenOnTheLanAsksTheLanPcAndSignsTypedCodesInThere() throws Exception {
        // Face tests need a front camera, and LAN mode needs no orientation or preview size here.
        Camera.CameraInfo back = new Camera.CameraInfo(), front = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        lanSpot(2001);
        assertTrue(host.tap("btn_face"));
        FaceCaptureActivityV5 face = (FaceCaptureActivityV5) until(FaceCaptureActivityV5.class, 3);
        // In LAN mode the face screen opens in PC mode, and a typed code signs the attendee in on
        // the LAN server.
        assertTrue(face.getIntent().getBooleanExtra("face_pc", false));
        EditText code = face.findViewById(R.id.editCode);
        code.setText("613006");
        code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        host.follow(Duration.ofSeconds(3));
        assertEquals("杨磊", ((TextView) face.findViewById(R.id.tv_success_content)).getText().toString());
        assertTrue(attendee(3006).get("IsSignIn").getAsBoolean());
        face.finish();
        host.follow(Duration.ofSeconds(1));
    }

    /**
     * Formats the app's string resource with the given arguments, for comparison with toasts and
     * labels.
     */
    private String getString(int id, Object... args) { return RuntimeEnvironment.getApplication().getString(id, args); }
}
