/*
 * Covers the front-line sign-in jobs beyond the home screen: signing in by code, NFC, the chooser
 * for several matches, badge printing, continuous and match-mode scanning, the toolbox, the kiosk,
 * tick-list sign-in, business cards, signatures, WX self sign-in settings, LAN printing and head
 * photos. Most tests start from SignInHomeTest's spot or organizer login, optionally after
 * changing stub-server records with setOnServer, and then drive the screens through the shared
 * host. Where the device has no hardware under test (camera, NFC, speech engine, services), the
 * test calls the app's private pieces by reflection or fires the system's callback itself. Results
 * are checked against the stub server's tables, scan logs and prints, and against toasts, dialogs
 * and spoken text, with screen() giving the assertion message.
 */
package com.belredex.qiandao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.belredex.entry.EventUser;
import com.belredex.entry.Spot;
import com.library.PullToRefreshListView;
import com.belredex.net.PrefDef;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.client.android.CaptureActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServers;

import static com.belredex.qiandao.SignInHomeTest.attendee;
import static com.belredex.qiandao.SignInHomeTest.dialogText;
import static com.belredex.qiandao.SignInHomeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sign-in front line (less face and gate), WeChat self sign-in settings, the toolbox and the announcement. */
public class SignInJobsTest extends AppTest {

    // ---- helpers ----
    private Activity home(int quota) throws Exception {
        // A quota of 0 skips setPaid and leaves the stub's paid count as it is; the unpaid test
        // relies on this to reach the refusal.
        if (quota > 0) StubServers.data().setPaid("organizer", quota);
        return SignInHomeTest.spotLogin(this);
    }

    private Activity sign(Activity screen, String code) throws Exception {
        ((EditText) screen.findViewById(R.id.editCode)).setText(code);
        // Only the home screen has the sign button; on other screens, such as the result screen,
        // the code is sent with a single Enter key-down on the code field.
        if (screen instanceof SignInActivity) host.tap("btn_sign");
        else screen.findViewById(R.id.editCode).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        return host.follow(Duration.ofSeconds(10));
    }

    /** Signs a code in and returns its result screen, past the badge-design chooser the spot's auto-print opens. */
    private Activity result(Activity screen, String code) throws Exception {
        // Auto-print on this spot can open the badge-design chooser a moment after sign-in, so a
        // further follow of up to 3 seconds looks for it and closes it before the result is
        // required.
        sign(screen, code);
        Activity next = host.follow(Duration.ofSeconds(3));
        if (next instanceof CardDesignListActivity) {
            click(next.findViewById(R.id.ivClose));
            next = host.follow(Duration.ofSeconds(2));
        }
        assertEquals(SignResultActivity.class, next.getClass());
        return next;
    }

    /** The text-to-speech engine reports itself ready, as the system's engine does once it has started. */
    private void ttsReady() throws Exception {
        // The engine is created asynchronously after login, so its instance is waited for before
        // its init listener is called.
        waitFor(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null);
        // Reports success to the app's own listener; the welcome text is only read after this.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        host.idle();
    }

    /** The system starts a service the app asked for (Robolectric only records the request). */
    private void runStartedService(Class<? extends android.app.Service> type) {
        // getNextStartedService consumes each recorded start. Only intents for the wanted class
        // are created and started, with flags 0 and start id 1; every other recorded start is
        // dropped.
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; )
            if (type.getName().equals(i.getComponent().getClassName())) org.robolectric.Robolectric.buildService(type, i).create().startCommand(0, 1);
    }

    private String screen() {
        // Used as an assertion message: everything visible on the current screen, the latest toast
        // and the text of every dialog shown.
        return text(host.current().getWindow().getDecorView()) + " | toast=" + ShadowToast.getTextOfLatestToast() + " | dialogs=" + allDialogs();
    }

    private void waitFor(BooleanSupplier c) throws Exception {
        for (int i = 0; i < 100 && !c.getAsBoolean(); i++) { Thread.sleep(100); host.idle(); }
    }

    private static long logs(long joinId) {
        long n = 0;
        // Counts the event-1001 scan logs for one attendee; the trailing comma keeps 3002 from
        // matching 30021.
        for (Object o : (List<?>) StubServers.data().scanLogs(1001)) if (o.toString().contains("\"JoinId\":" + joinId + ",")) n++;
        return n;
    }

    private static String spoken() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Null until a speech engine has been created, which lets waitFor poll for it.
        return tts == null ? null : shadowOf(tts).getLastSpokenText();
    }

    /** Changes a stored record of the replacement server (test data only). */
    private static void setOnServer(String table, String idKey, long id, String key, Object value) throws Exception {
        // The stored rows belong to the stub servers' class loader, so they are changed in place
        // by reflection instead of being cast to this test's Gson type.
        for (Object o : (List<?>) StubServers.data().table(table)) {
            if (!o.toString().contains("\"" + idKey + "\":" + id + ",")) continue;
            // Picks the addProperty overload by value type: a String value goes to the String one,
            // true or false to the Boolean one, and anything else, such as the Integer 1, to the
            // Number one.
            Class<?> type = value instanceof String ? String.class : value instanceof Boolean ? Boolean.class : Number.class;
            o.getClass().getMethod("addProperty", String.class, type).invoke(o, key, value);
        }
    }

    private void dialogClick(int id) {
        // Finds the button inside the latest dialog's window, clicks it and then runs what the
        // click posted.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(id).performClick();
        host.idle();
    }

    private static String allDialogs() {
        StringBuilder sb = new StringBuilder();
        // Joins the text of every dialog shown so far, not only the latest, so a message is still
        // found after another dialog opens over it.
        for (Dialog d : ShadowDialog.getShownDialogs()) sb.append(text(d.getWindow().getDecorView()));
        return sb.toString();
    }

    /** The row of a list at the given position, as its adapter draws it. */
    private static View row(ListView lv, int pos) {
        // Builds a fresh row through the adapter with no recycled view, so the row's click
        // listeners exist even though the row is not attached to the list.
        return lv.getAdapter().getView(pos, null, lv);
    }

    private void click(View v) {
        v.performClick();
        host.idle();
    }

    private Activity toolbox(Activity home) throws Exception {
        Activity box = tapOpen("btn_toolbox");
        assertEquals(CheckSettingActivity.class, box.getClass());
        // Extra time for the toolbox to load its settings before its rows are checked.
        host.follow(Duration.ofSeconds(2));
        return box;
    }

    private Activity organizerHome(long spotId) throws Exception {
        return SignInHomeTest.organizerHome(this, spotId);
    }

    // ---- sign in by code, the attendee, the unpaid notice, the repeat, the announcement ----
    @Test
    public void paidSignInShowsTheAttendeeTheUnpaidNoticeTheRepeatAndSpeaksTheName() throws Exception {
        // The quota of 10 lets the first sign-in use one paid sign-in, leaving 9.
        Activity home = home(10);
        ttsReady();
        Activity result = result(home, "613008");
        assertTrue(text(result.getWindow().getDecorView()).contains("黄强"));
        // The attendee is unpaid, so a notice dialog with the name appears alongside the result.
        assertTrue(allDialogs(), allDialogs().contains("黄强 尚未缴费"));
        assertTrue(attendee(3008).get("IsSignIn").getAsBoolean());
        assertEquals(9, StubServers.data().quotaOf("organizer"));
        // The welcome sentence is spoken asynchronously after the result opens.
        waitFor(() -> spoken() != null);
        assertEquals("欢迎黄强参会", spoken());
        // Signing the same code again from the result screen shows the repeat banner, leaves the
        // quota at 9, and still writes a second scan log.
        Activity again = result(result, "613008");
        assertEquals(View.VISIBLE, again.findViewById(R.id.rl_repeat).getVisibility());
        assertEquals(9, StubServers.data().quotaOf("organizer"));
        assertEquals(2, logs(3008));
    }

    @Test
    public void unpaidAccountIsRefusedByTheQuotaAndNothingIsSigned() throws Exception {
        // Without a paid quota the sign-in is refused on the home screen: nothing is stored as
        // signed and no scan log is written.
        Activity home = home(0);
        Activity after = sign(home, "613002");
        assertEquals(SignInActivity.class, after.getClass());
        assertTrue(dialogText(), dialogText().contains("签到人次不足"));
        assertFalse(attendee(3002).get("IsSignIn").getAsBoolean());
        assertEquals(0, logs(3002));
    }

    // ---- NFC tag ----
    @Test
    public void anNfcTagOnTheResultScreenSignsItsReversedIdIn() throws Exception {
        Activity result = result(home(10), "613002");
        // A tag-discovered intent like the system's, carrying the tag's id bytes.
        Intent tag = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID, new byte[]{0x04, 0x30, 0x61});
        // onNewIntent is protected, so the test calls it by reflection on the open result screen.
        java.lang.reflect.Method m = SignResultActivity.class.getDeclaredMethod("onNewIntent", Intent.class);
        m.setAccessible(true);
        m.invoke(result, tag);
        Activity next = host.follow(Duration.ofSeconds(10));
        // The chooser may appear within the first or the second follow, so both are tried before
        // it is closed.
        if (!(next instanceof CardDesignListActivity)) next = host.follow(Duration.ofSeconds(3));
        if (next instanceof CardDesignListActivity) { click(next.findViewById(R.id.ivClose)); next = host.follow(Duration.ofSeconds(2)); }
        assertEquals(screen(), SignResultActivity.class, next.getClass());
        assertEquals("刘洋", ((EventUser) next.getIntent().getSerializableExtra("Data")).RealName);
        // The tag must have signed attendee 3004 in, exactly once.
        assertEquals(1, logs(3004));
    }

    // ---- a refused sign-in ----
    @Test
    public void anAttendeeOutsideTheSpotsListGetsTheRefusedScreen() throws Exception {
        // Setting UsersType to 1 on spot 2001 makes the spot refuse attendee 3004, who gets the
        // error screen with no scan log; Continue there returns to the home screen.
        setOnServer("spots", "SpotId", 2001, "UsersType", 1);
        Activity err = sign(home(10), "613004");
        assertEquals(SignErrorActivity.class, err.getClass());
        assertTrue(text(err.getWindow().getDecorView()).contains("刘洋"));
        assertEquals(0, logs(3004));
        click(err.findViewById(R.id.btn_continue));
        assertEquals(SignInActivity.class, host.follow(Duration.ofSeconds(2)).getClass());
    }

    // ---- several matches ----
    @Test
    public void aCodeMatchingSeveralOpensTheChooserWhoseRowSignsThatPersonIn() throws Exception {
        // Renaming attendee 3003 gives two attendees the same name, so typing that name matches
        // both and opens the chooser.
        setOnServer("joins", "JoinId", 3003, "RealName", "张伟");
        Activity list = sign(home(10), "张伟");
        assertEquals(SignInListActivity.class, list.getClass());
        ListView lv = list.findViewById(R.id.lv_sign_list);
        assertEquals(2, lv.getAdapter().getCount());
        // The adapter's order is not fixed, so the row holding 3003 is looked up, and only its
        // sign button is clicked.
        int pos = ((EventUser) lv.getAdapter().getItem(0)).JoinId == 3003 ? 0 : 1;
        click(row(lv, pos).findViewById(R.id.tv_signin));
        Activity result = host.follow(Duration.ofSeconds(10));
        assertEquals(screen(), SignResultActivity.class, result.getClass());
        assertEquals(3003, ((EventUser) result.getIntent().getSerializableExtra("Data")).JoinId);
        assertEquals(1, logs(3003));
    }

    // ---- badge print with a design choice ----
    @Test
    public void afterSignInTheBadgeDesignIsChosenAndPrintedOnThePrinterTyped() throws Exception {
        // sign() is used instead of result() so that the design chooser stays open and can be used
        // to print.
        Activity result = sign(home(10), "613002");
        assertEquals(SignResultActivity.class, result.getClass());
        Activity designs = host.follow(Duration.ofSeconds(5));
        assertEquals(CardDesignListActivity.class, designs.getClass());
        click(designs.findViewById(R.id.btnPrint));
        assertEquals(SignResultActivity.class, host.follow(Duration.ofSeconds(3)).getClass());
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.pas_edt) != null);
        assertNotNull(screen(), ShadowDialog.getLatestDialog().findViewById(R.id.pas_edt));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.pas_edt)).setText("127.0.0.1");
        dialogClick(R.id.dialog_ok);
        waitFor(() -> allDialogs().contains(result.getString(R.string.Badge_Prints_Successfully)));
        assertTrue(screen(), allDialogs().contains(result.getString(R.string.Badge_Prints_Successfully)));
        assertTrue(String.valueOf(StubServers.data().prints()).contains("王芳"));
    }

    // ---- "logs" ----
    @Test
    public void typingLogsOpensTheLocalUploadLog() throws Exception {
        Activity result = result(home(10), "613002");
        // Typing the keyword opens the local upload log, and the single scan log shows that the
        // keyword itself was not signed in as a code.
        assertEquals(LocalScanLogListActivity.class, sign(result, "logs").getClass());
        assertEquals(1, logs(3002));
    }

    // ---- continuous scanning: the scanner started without a result hands its code on ----
    @Test
    public void aSpareCodeScannedInMatchModeIsBoundAndThenSignsThatAttendeeIn() throws Exception {
        // Setting the spot's display fields before login makes the row at position 1 of the result
        // list the one that opens the scanner in match mode.
        setOnServer("spots", "SpotId", 2001, "SignInDisplayFieldName", "{RealName}{TrackingCode}{IsPaid}");
        Activity result = result(home(10), "613002");
        ListView lv = result.findViewById(R.id.lv_sign_result_info);
        lv.performItemClick(null, 1, 0);
        Activity scan = host.follow(Duration.ofSeconds(3));
        assertEquals(CaptureActivity.class, scan.getClass());
        typeInScanner(scan, "CARD-0077");
        host.follow(Duration.ofSeconds(3));
        // The match confirmation arrives as a toast once the server has stored the scanned code as
        // 3002's backup code; that code then signs the same attendee in.
        waitFor(() -> "匹配成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(screen(), "匹配成功", ShadowToast.getTextOfLatestToast());
        assertEquals("CARD-0077", attendee(3002).get("BackupCode").getAsString());
        Activity again = result(host.current(), "CARD-0077");
        assertEquals(3002, ((EventUser) again.getIntent().getSerializableExtra("Data")).JoinId);
        // a code already used by someone else is refused
        Activity home = host.current();
        // Opens the scanner in match mode for attendee 3004 directly and offers another attendee's
        // code, which must be refused with a toast.
        Intent bind = new Intent(app(), CaptureActivity.class).putExtra("isMatchMode", true).putExtra("JoinId", 3004L);
        typeInScanner(host.start(bind, -1), "613003");
        host.follow(Duration.ofSeconds(3));
        waitFor(() -> "该码已被其他参会人使用".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("该码已被其他参会人使用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void continueOnTheResultReopensTheScannerWhoseCodeIsSignedIn() throws Exception {
        Activity result = result(home(10), "613002");
        // Restarts the result screen with the same extras plus the continue flag, which makes its
        // Continue button reopen the scanner.
        Intent cont = new Intent(app(), SignResultActivity.class).putExtras(result.getIntent()).putExtra("if_contune", true);
        Activity r2 = host.start(cont, -1);
        click(r2.findViewById(R.id.btn_continue));
        Activity scan = host.follow(Duration.ofSeconds(3));
        assertEquals(CaptureActivity.class, scan.getClass());
        typeInScanner(scan, "613005");
        host.follow(Duration.ofSeconds(10));
        // The scanned code may already have reached the result screen, or it may need one more
        // follow; the chooser is closed if it shows.
        Activity next = host.current() instanceof SignResultActivity ? host.current() : host.follow(Duration.ofSeconds(5));
        if (next instanceof CardDesignListActivity) { click(next.findViewById(R.id.ivClose)); next = host.follow(Duration.ofSeconds(2)); }
        assertEquals(screen(), SignResultActivity.class, next.getClass());
        assertEquals("陈静", ((EventUser) next.getIntent().getSerializableExtra("Data")).RealName);
    }

    private void typeInScanner(Activity scan, String code) {
        // The scanner under test takes its code from a text field and an OK button in its content
        // view.
        ViewGroup root = scan.findViewById(android.R.id.content);
        ((EditText) SignInHomeTest.find(root, EditText.class)).setText(code);
        click(SignInHomeTest.findText(root, scan.getString(android.R.string.ok)));
    }

    // ---- the toolbox rows and the partial-scan toggle ----
    @Test
    public void toolboxShowsTheSpotAccountsRowsAndPartialScanRecordingRefusesOffWhileScansWait() throws Exception {
        Activity box = toolbox(home(10));
        int[] shown = {R.id.rl_change_sign_state, R.id.rl_dagou_state, R.id.rl_self_check, R.id.rl_participants, R.id.rl_checkins,
                R.id.rl_message, R.id.face_settings_layout, R.id.spot_settings_layout, R.id.rl_sync, R.id.rl_des_state, R.id.rl_device};
        // Each listed row must be visible to the spot account, with the row's resource name as the
        // failure message; the two manager-only rows stay hidden.
        for (int id : shown) assertEquals(box.getResources().getResourceEntryName(id), View.VISIBLE, box.findViewById(id).getVisibility());
        assertEquals(View.GONE, box.findViewById(R.id.manager_wx_signin_relative).getVisibility());
        assertEquals(View.GONE, box.findViewById(R.id.manager_signin_relative).getVisibility());
        ToggleButton des = box.findViewById(R.id.settingBtn);
        des.performClick();
        host.idle();
        // The first click turns partial-scan recording on, stored in the preferences as "1".
        assertEquals("1", PrefDef.get("des_open", "0"));
        // Records a waiting partial scan for code 613002 at spot 2001 in the local database, so
        // the second click must be refused.
        app().Api.db.markOnPartScan("613002", "2001");
        des.performClick();
        // The refusal happens asynchronously; after it the toggle stays checked and the preference
        // stays "1".
        waitFor(() -> des.isChecked());
        host.follow(Duration.ofSeconds(2));
        assertTrue(des.isChecked());
        assertEquals("1", PrefDef.get("des_open", "0"));
    }

    // ---- the kiosk ----
    @Test
    public void kioskSignsACodeFromItsKeypadTakesThePhotoShowsTheWeChatCodeAndLeavesOnlyWithThePassword() throws Exception {
        // The kiosk is opened from the organizer's toolbox for spot 2001.
        toolbox(organizerHome(2001));
        Activity kiosk = tapOpen("rl_self_check");
        assertEquals(SelfHelpSignInActivity.class, kiosk.getClass());
        View root = kiosk.getWindow().getDecorView();
        // The code is entered through the kiosk keypad, whose buttons are found by their tags.
        for (String k : new String[]{"6", "1", "3", "0", "0", "5", "13"}) root.findViewWithTag(k).performClick();
        Activity shown = host.follow(Duration.ofSeconds(10));
        assertEquals(WlanSignResultActivity.class, shown.getClass());
        assertTrue(text(shown.getWindow().getDecorView()).contains("陈静"));
        assertEquals(1, logs(3005));
        // The kiosk result screen also takes the attendee's photo before going back to the kiosk.
        takePhoto(shown);
        click(shown.findViewById(R.id.img_back));
        host.follow(Duration.ofSeconds(1));
        assertEquals(kiosk, host.current());
        waitFor(() -> kiosk.findViewById(R.id.ok_btn).getVisibility() == View.VISIBLE);
        click(kiosk.findViewById(R.id.ok_btn));
        Activity wx = host.follow(Duration.ofSeconds(2));
        assertEquals(WXScanDisplayActivity.class, wx.getClass());
        // The WX code's URL must name spot 2001.
        assertTrue(wx.getIntent().getStringExtra("scanUrl").contains("sid=2001"));
        wx.finish();
        host.follow(Duration.ofSeconds(1));
        click(kiosk.findViewById(R.id.img_back));
        // Leaving asks for a password in a popup; a wrong one keeps the kiosk open and the
        // account's password finishes it.
        View pop = shadowOf(app()).getLatestPopupWindow().getContentView();
        ((EditText) pop.findViewById(R.id.pas_edt)).setText("wrong");
        click(pop.findViewById(R.id.dialog_ok));
        assertFalse(kiosk.isFinishing());
        pop = shadowOf(app()).getLatestPopupWindow().getContentView();
        ((EditText) pop.findViewById(R.id.pas_edt)).setText("Organizer#2026");
        click(pop.findViewById(R.id.dialog_ok));
        assertTrue(kiosk.isFinishing());
    }

    // ---- tick-list sign-in and unsign ----
    @Test
    public void tickListSwitchesToSmartModeThenSignsAndUnsignsByTick() throws Exception {
        toolbox(home(10));
        // On the first tap a dialog offers the switch to tick-list mode; confirming it sets sign
        // mode 3.
        host.tap("rl_dagou_state");
        dialogClick(R.id.dialog_ok);
        waitFor(() -> app().SIGN_MODE == 3);
        host.follow(Duration.ofSeconds(3));
        assertEquals(3, app().SIGN_MODE);
        // The switch asks for a download service, which is started here by hand; the test then
        // waits for the sign count it loads.
        runStartedService(com.belredex.service.DownloadService.class);
        waitFor(() -> app().UseSignCount > 0);
        // Once the mode is switched, the same row opens the tick list itself.
        Activity way = tapOpen("rl_dagou_state");
        assertEquals(SiginWayActivity.class, way.getClass());
        ListView lv = ((PullToRefreshListView) way.findViewById(R.id.lv_user_all)).getRefreshableView();
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 5);
        int pos = 0;
        while (!(lv.getAdapter().getItem(pos) instanceof EventUser) || ((EventUser) lv.getAdapter().getItem(pos)).JoinId != 3002) pos++;
        View r = row(lv, pos);
        // Clicks the row's sign panel, or its sign image when the row has no panel.
        click(r.findViewById(R.id.sign_layout_pannel) != null ? r.findViewById(R.id.sign_layout_pannel) : r.findViewById(R.id.img_is_sign));
        waitFor(() -> way.getString(R.string.sign_success_by_tick).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(screen(), way.getString(R.string.sign_success_by_tick), ShadowToast.getTextOfLatestToast());
        host.follow(Duration.ofSeconds(2));
        // The list is searched again after the refresh, since 3002's row may have moved after
        // signing.
        int p2 = 0;
        while (!(lv.getAdapter().getItem(p2) instanceof EventUser) || ((EventUser) lv.getAdapter().getItem(p2)).JoinId != 3002) p2++;
        View r2 = row(lv, p2);
        click(r2.findViewById(R.id.sign_layout_pannel) != null ? r2.findViewById(R.id.sign_layout_pannel) : r2.findViewById(R.id.img_is_sign));
        // Unsigning asks for confirmation first, and the unsign toast follows.
        dialogClick(R.id.dialog_ok);
        waitFor(() -> way.getString(R.string.unsign_by_tick).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(way.getString(R.string.unsign_by_tick), ShadowToast.getTextOfLatestToast());
    }

    // ---- business card ----
    @Test
    public void aBusinessCardsQrIsReadIntoANewAttendeeForm() throws Exception {
        Activity home = home(10);
        Activity card = tapOpen("btn_card");
        assertEquals(CardCaptureActivity.class, card.getClass());
        // A vCard whose name, phone and organization must come back as the form's RealName, Mobile
        // and Company.
        String vcard = "BEGIN:VCARD\nVERSION:3.0\nFN:赵云\nTEL:13900009999\nORG:常山科技\nEMAIL:zhaoyun@mail.example\nEND:VCARD";
        java.util.Map<com.google.zxing.EncodeHintType, Object> hints = new java.util.HashMap<>();
        hints.put(com.google.zxing.EncodeHintType.CHARACTER_SET, "UTF-8");
        // Encodes the vCard as a 400 by 400 QR code in UTF-8 so the non-ASCII fields survive.
        com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter().encode(vcard, com.google.zxing.BarcodeFormat.QR_CODE, 400, 400, hints);
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(400, 400, android.graphics.Bitmap.Config.ARGB_8888);
        // Paints each module opaque black and the rest opaque white, then compresses the bitmap to
        // a JPEG at quality 95, as a camera picture would arrive.
        for (int x = 0; x < 400; x++) for (int y = 0; y < 400; y++) bmp.setPixel(x, y, m.get(x, y) ? 0xff000000 : 0xffffffff);
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        bmp.compress(android.graphics.Bitmap.CompressFormat.JPEG, 95, jpeg);
        ocr(card, jpeg.toByteArray());
        Activity form = host.follow(Duration.ofSeconds(10));
        assertEquals(screen(), EditUserInfoActivityV2.class, form.getClass());
        EventUser read = (EventUser) form.getIntent().getSerializableExtra("mEventUser");
        assertEquals("赵云", read.RealName);
        assertEquals("13900009999", read.Mobile);
        assertEquals("常山科技", read.Company);
    }

    @Test
    public void aPictureWithoutACardIsReportedAndTheCameraStaysOpen() throws Exception {
        home(10);
        Activity card = tapOpen("btn_card");
        // Three bytes that are not an image give the failure toast, and the camera screen stays on
        // top.
        ocr(card, new byte[]{1, 2, 3});
        waitFor(() -> card.getString(R.string.scr_card_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(card.getString(R.string.scr_card_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(card, host.current());
    }

    /** What the camera's picture callback does with the picture it took (the camera gives no picture under test). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void ocr(Activity card, byte[] jpeg) throws Exception {
        // OcrTask is an inner class, so its constructor takes the CardCaptureActivity as its first
        // argument before the picture bytes.
        java.lang.reflect.Constructor<?> k = Class.forName(CardCaptureActivity.class.getName() + "$OcrTask").getDeclaredConstructor(CardCaptureActivity.class, byte[].class);
        k.setAccessible(true);
        ((android.os.AsyncTask) k.newInstance(card, jpeg)).execute((Object[]) new Void[0]);
        // Runs the task's background and result steps so the toast or the next screen is ready for
        // the caller.
        host.idle();
    }

    // ---- signature ----
    @Test
    public void aSignatureDrawnOnThePadIsSavedToTheAttendee() throws Exception {
        // Enabling signatures on the spot shows the signature-pad button on the result screen.
        setOnServer("spots", "SpotId", 2001, "MobileEnableSignature", true);
        result(organizerHome(2001), "613002");
        Activity pad = tapOpen("btn_continue_signpad");
        assertEquals(SignPadActivity.class, pad.getClass());
        host.tap("btn_sign_pad_save");
        // Saving a blank pad is refused with a toast, and the pad stays open.
        assertEquals(pad.getString(R.string.scr_sign_pad_empty), ShadowToast.getTextOfLatestToast());
        View sp = pad.findViewById(R.id.signature_pad);
        // The pad gets a 400 by 300 size because nothing lays it out under test, and the touches
        // must fall inside it.
        sp.layout(0, 0, 400, 300);
        long t = android.os.SystemClock.uptimeMillis();
        sp.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 20, 20, 0));
        // The stroke moves 15 right and 10 down every 20 ms; the last move, at i = 19, reaches
        // (305, 210) before the lift at (300, 220).
        for (int i = 1; i < 20; i++) sp.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 20, android.view.MotionEvent.ACTION_MOVE, 20 + i * 15, 20 + i * 10, 0));
        sp.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 500, android.view.MotionEvent.ACTION_UP, 300, 220, 0));
        host.tap("btn_sign_pad_save");
        Activity back = host.follow(Duration.ofSeconds(10));
        assertEquals(screen(), SignResultActivity.class, back.getClass());
        assertFalse(attendee(3002).get("SignImagePath").getAsString().isEmpty());
        // After a signature is saved, the result screen's button is relabelled for signing again.
        assertEquals("重新录入签名", ((android.widget.TextView) back.findViewById(R.id.btn_continue_signpad)).getText().toString());
    }

    // ---- WeChat self sign-in settings (organizer toolbox) ----
    @Test
    public void organizerTurnsWeChatSelfSignInOnAndLinksOneForTheSpot() throws Exception {
        Activity box = toolbox(organizerHome(2001));
        assertEquals(View.VISIBLE, box.findViewById(R.id.manager_wx_signin_relative).getVisibility());
        Activity wx = tapOpen("manager_wx_signin_relative");
        assertEquals(WXScanSettingsActivity.class, wx.getClass());
        ListView lv = ((PullToRefreshListView) wx.findViewById(R.id.listView)).getRefreshableView();
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() >= 2);
        ToggleButton on = wx.findViewById(R.id.settingBtn);
        // Marks the toggle pressed before the click, as a touch would.
        on.setPressed(true);
        on.performClick();
        waitFor(() -> spotValue(2001, "WXOpen").equals("true"));
        assertEquals("true", spotValue(2001, "WXOpen"));
        // Picks the second data row, past any header rows; the spot must then be linked to entry
        // 2.
        lv.performItemClick(null, lv.getHeaderViewsCount() + 1, 0);
        waitFor(() -> spotValue(2001, "WXSignId").equals("2"));
        assertEquals("2", spotValue(2001, "WXSignId"));
    }

    private static String spotValue(long spotId, String key) {
        for (Object o : (List<?>) StubServers.data().table("spots")) {
            JsonObject j = JsonParser.parseString(o.toString()).getAsJsonObject();
            // Returns an empty string when the key or the spot is missing, so the equals() calls
            // in waitFor never meet a null.
            if (j.get("SpotId").getAsLong() == spotId) return j.has(key) ? j.get(key).getAsString() : "";
        }
        return "";
    }

    // ---- on the LAN: find the printer, then the kiosk prints and takes the photo ----
    @Test
    public void onTheLanTheKioskFindsAndSavesThePrinterThenPrintsTheBadge() throws Exception {
        Activity login = host.start(new Intent(app(), LoginActivity.class), -1);
        ((EditText) login.findViewById(R.id.editUserName)).setText("http://127.0.0.1:" + StubServers.LAN_PORT + "/qd");
        ((EditText) login.findViewById(R.id.editPassword)).setText("8888");
        host.tap("btnLogin");
        // The LAN login may pass through several screens, so up to six follows of 5 seconds are
        // allowed until the spot list is on top.
        for (int i = 0; i < 6 && !(host.current() instanceof SelectSpotActivity); i++) host.follow(Duration.ofSeconds(5));
        SelectSpotActivity spots = (SelectSpotActivity) host.current();
        // A one-element array lets the lambda record the found row, since a lambda cannot assign a
        // local variable.
        int[] at = {-1};
        waitFor(() -> {
            for (int i = 0; i < spots.listView.getCount(); i++)
                if (spots.listView.getItemAtPosition(i) instanceof Spot && ((Spot) spots.listView.getItemAtPosition(i)).SpotId == 2001) at[0] = i;
            return at[0] >= 0;
        });
        spots.listView.performItemClick(null, at[0], 0);
        Activity home = host.follow(Duration.ofSeconds(5));
        assertEquals(SignInActivity.class, home.getClass());
        toolbox(home);
        // On this LAN login the self-check row opens the printer settings first.
        Activity printers = tapOpen("rl_self_check");
        assertEquals(PrinterSettingsActivity.class, printers.getClass());
        View list = printers.findViewById(R.id.llPrintAddressPannel);
        waitFor(() -> SignInHomeTest.findText(list, "127.0.0.1") != null);
        // Clicks the row that holds the found address text rather than the text view itself, then
        // confirms the dialog, which must save the address to the preferences.
        click(((View) SignInHomeTest.findText(list, "127.0.0.1").getParent()));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok) != null);
        dialogClick(R.id.dialog_ok);
        assertEquals("127.0.0.1", PrefDef.get("printIPAddress", ""));
        host.follow(Duration.ofSeconds(2));
        // After the printer is saved, the kiosk follows.
        Activity kiosk = host.follow(Duration.ofSeconds(3));
        assertEquals(screen(), SelfHelpSignInActivity.class, kiosk.getClass());
        View root = kiosk.getWindow().getDecorView();
        for (String k : new String[]{"6", "1", "3", "0", "0", "6", "13"}) root.findViewWithTag(k).performClick();
        Activity shown = host.follow(Duration.ofSeconds(10));
        assertEquals(WlanSignResultActivity.class, shown.getClass());
        // On the LAN kiosk the result screen's Continue button prints; the print toast appears and
        // the stub's print record must contain the attendee.
        assertEquals("打印", ((android.widget.TextView) shown.findViewById(R.id.btn_continue)).getText().toString());
        click(shown.findViewById(R.id.btn_continue));
        waitFor(() -> "打印成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(screen(), "打印成功", ShadowToast.getTextOfLatestToast());
        assertTrue(String.valueOf(StubServers.data().prints()).contains("杨磊"));
    }

    // ---- head photo ----
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aHeadPhotoIsTakenCroppedAndSavedToTheAttendee() throws Exception {
        // These display fields make row 1 of the result list the head-photo row.
        setOnServer("spots", "SpotId", 2001, "SignInDisplayFieldName", "{RealName}{EventUserJoinImage}{IsPaid}");
        // The app writes the photo to external storage, so storage is reported as mounted.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Activity result = result(organizerHome(2001), "613002");
        ((ListView) result.findViewById(R.id.lv_sign_result_info)).performItemClick(null, 1, 0);
        host.idle();
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(result).getNextStartedActivityForResult();
        assertNotNull(screen(), camera);
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Stands in for the camera by writing a 600 by 800 JPEG to the path the app expects the
        // photo at, before returning RESULT_OK.
        java.io.File photo = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "31QD/HeadImg/image_name_default.jpg");
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(600, 800, android.graphics.Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xffcc8844);
        try (java.io.FileOutputStream f = new java.io.FileOutputStream(photo)) { bmp.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, f); }
        shadowOf(result).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        Activity crop = host.follow(Duration.ofSeconds(3));
        assertEquals(screen(), ModifyCropNewActivity.class, crop.getClass());
        host.follow(Duration.ofSeconds(1));
        host.tap("bt_headimg_submit");
        Activity back = host.follow(Duration.ofSeconds(10));
        assertEquals(screen(), SignResultActivity.class, back.getClass());
        waitFor(() -> !attendee(3002).get("EventUserJoinImage").getAsString().isEmpty());
        // The saved image is stored as a server upload path.
        assertTrue(attendee(3002).get("EventUserJoinImage").getAsString().startsWith("/Uploads/Files/"));
    }

    /** The kiosk result's photo: the camera's picture is uploaded and saved to the attendee. */
    private void takePhoto(Activity shown) throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        MediaScanner media = new MediaScanner();
        android.content.pm.ProviderInfo info = new android.content.pm.ProviderInfo();
        info.authority = android.provider.MediaStore.AUTHORITY;
        media.attachInfo(app(), info);
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(info.authority, media);
        click(shown.findViewById(R.id.frame_add_image));
        Intent camera = shadowOf(shown).getNextStartedActivityForResult().intent;
        // The file name the app chose for the camera's picture is private, so it is read by
        // reflection and the picture is written to that name under xjTemp.
        java.lang.reflect.Field name = WlanSignResultActivity.class.getDeclaredField("fileName");
        name.setAccessible(true);
        java.io.File out = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "xjTemp/" + name.get(shown));
        android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(60, 80, android.graphics.Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff3366aa);
        out.getParentFile().mkdirs();
        try (java.io.FileOutputStream f = new java.io.FileOutputStream(out)) { photo.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, f); }
        // The camera returns no data intent, as when the picture is written to a file the app
        // chose; the test then waits until attendee 3005 has a stored image.
        shadowOf(shown).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor(() -> !attendee(3005).get("EventUserJoinImage").getAsString().isEmpty());
        assertFalse(screen(), attendee(3005).get("EventUserJoinImage").getAsString().isEmpty());
    }

    /** The device's media provider as far as the system's camera intent needs it (file scan answers the file's Uri). */
    static class MediaScanner extends android.content.ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Returns the given extras, or an empty bundle, so any call the app makes gets a non-null
         * answer.
         */
        @Override public android.os.Bundle call(String method, String arg, android.os.Bundle extras) { return extras != null ? extras : new android.os.Bundle(); }
        /**
         * The remaining operations answer with null or 0, as for a provider with no rows.
         */
        @Override public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(android.net.Uri u) { return null; }
        @Override public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) { return null; }
        @Override public int delete(android.net.Uri u, String s, String[] a) { return 0; }
        @Override public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
    }
}
