/*
 * UI tests for the sign-in spot screens, run under Robolectric against stub servers. Each test
 * starts from an organizer dashboard for an event and follows the app screen by screen through the
 * `host` driver. The helpers chain in a fixed order: `dashboard` → `spots` → `manager` →
 * `editSpot` → `field`. Each helper waits for its screen's data to load before returning, so later
 * steps see a filled list. Tests check three things: navigation, global state on `app()` (current
 * spot id, type, counting flag, fields, sign mode, permissions), and rows that saves leave in the
 * stub server tables.
 */
package com.belredex.qiandao;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belredex.entry.Event;
import com.belredex.entry.Spot;
import com.belredex.net.PrefDef;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SpotJobsTest extends AppTest {

    /**
     * Opening the dashboard returns before its data arrives, so this waits until the total label
     * has text. Without the wait, taps on `startSignBtn` could fire against an empty screen.
     */
    private Activity dashboard(long eventId) throws Exception {
        Activity d = organizerDashboard(eventId);
        waitFor(() -> ((TextView) d.findViewById(R.id.total_tv)).length() > 0);
        return d;
    }

    /**
     * Event 1001 is expected to offer exactly seven spots. The wait holds the list until all seven
     * have loaded, so filter tests start from the full set.
     */
    private Activity spots() throws Exception {
        dashboard(1001);
        host.tap("startSignBtn");
        Activity s = host.follow(Duration.ofSeconds(5));
        assertEquals(SelectSpotActivity.class, s.getClass());
        waitFor(() -> titles(s).size() == 7);
        return s;
    }

    /**
     * The layout's view is a pull-to-refresh wrapper. Rows and clicks live on the inner `ListView`
     * it returns.
     */
    private static ListView list(Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.listView)).getRefreshableView();
    }

    /**
     * Walks every adapter position and keeps only items that are `Spot` objects. Rows backed by
     * anything else do not count toward the sizes asserted below.
     */
    private static List<String> titles(Activity a) {
        List<String> l = new ArrayList<>();
        ListView lv = list(a);
        for (int i = 0; i < lv.getCount(); i++) if (lv.getItemAtPosition(i) instanceof Spot) l.add(((Spot) lv.getItemAtPosition(i)).Title);
        return l;
    }

    /**
     * Returns the raw adapter position, counting non-`Spot` rows, because that is the index
     * `performItemClick` expects. Returns -1 when no title matches.
     */
    private static int position(Activity a, String title) {
        ListView lv = list(a);
        for (int i = 0; i < lv.getCount(); i++)
            if (lv.getItemAtPosition(i) instanceof Spot && ((Spot) lv.getItemAtPosition(i)).Title.equals(title)) return i;
        return -1;
    }

    /**
     * Polls up to 100 times, sleeping 100 ms and running queued UI work each round, for about ten
     * seconds in all. It never fails on timeout; the assertion that follows is what reports a
     * condition that never became true.
     */
    private void waitFor(BooleanSupplier c) throws Exception {
        for (int i = 0; i < 100 && !c.getAsBoolean(); i++) { Thread.sleep(100); host.idle(); }
    }

    /**
     * The type filters sit in a popup opened from `search_tv`. This clicks one entry by view id,
     * then idles so the list reload it triggers can run.
     */
    private void filter(int item) {
        host.tap("search_tv");
        PopupWindow p = shadowOf(app()).getLatestPopupWindow();
        p.getContentView().findViewById(item).performClick();
        host.idle();
    }

    /**
     * Takes the next activity the app started for a result, or null if there is none.
     */
    private Intent next() {
        ShadowActivity.IntentForResult r = shadowOf(app()).getNextStartedActivityForResult();
        return r == null ? null : r.intent;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * Reaches the manager from the spot list, so it inherits event 1001. It waits for the same
     * seven spots before returning.
     */
    private Activity manager() throws Exception {
        spots();
        host.tap("tv_manager");
        Activity m = host.follow(Duration.ofSeconds(5));
        assertEquals(SpotsManager.class, m.getClass());
        waitFor(() -> titles(m).size() == 7);
        return m;
    }

    /**
     * Clicks the row with a null view at the title's adapter position. That runs the list's
     * item-click handler, which opens the spot editor.
     */
    private Activity editSpot(String title) throws Exception {
        Activity m = manager();
        list(m).performItemClick(null, position(m, title), 0);
        Activity e = host.follow(Duration.ofSeconds(3));
        assertEquals(EditSpotActivity.class, e.getClass());
        return e;
    }

    /**
     * Opens a field editor from a row, types the value and confirms. It returns whatever screen
     * follows: the spot editor when the value is accepted, or the field editor itself when it is
     * rejected.
     */
    private Activity field(Activity e, int row, String value) throws Exception {
        e.findViewById(row).performClick();
        Activity f = host.follow(Duration.ofSeconds(2));
        assertEquals(SpotFieldEditActivity.class, f.getClass());
        ((EditText) f.findViewById(R.id.edit)).setText(value);
        f.findViewById(R.id.selectEventLabel).performClick();
        return host.follow(Duration.ofSeconds(2));
    }

    @Test
    public void chooseASpotByTypeAndOpenIt() throws Exception {
        Activity s = spots();
        assertEquals("2026 智慧城市发展论坛", ((TextView) list(s).findViewById(R.id.tv_event_name)).getText().toString());
        // The `jie_sign_tv` filter narrows the list to one spot. `current()` still being the list
        // shows that filtering reloads in place rather than navigating.
        filter(R.id.jie_sign_tv);
        waitFor(() -> titles(s).size() == 1);
        assertEquals(List.of("机场接机"), titles(s));
        assertEquals(s, host.current());
        filter(R.id.room_sign_tv);
        waitFor(() -> titles(s).contains("会议包间 VIP1"));
        // Picking a spot starts `SignInActivity` for a result. Before that it stores the spot's
        // id, type, counting flag and field names as app globals.
        list(s).performItemClick(null, position(s, "会议包间 VIP1"), 0);
        Intent sign = next();
        assertEquals(SignInActivity.class.getName(), sign.getComponent().getClassName());
        assertEquals(2007, app().CurrentSpotId);
        assertEquals(6, app().spotType);
        assertEquals(0, app().CurrentSpotCounting);
        assertEquals(List.of("RealName", "Company", "IsPaid"), app().CurrentSpotField);

        // A counting spot sets `CurrentSpotCounting` to 1, where the room spot above set 0.
        filter(R.id.fen_sign_tv);
        waitFor(() -> titles(s).contains("资料领取（计数）"));
        list(s).performItemClick(null, position(s, "资料领取（计数）"), 0);
        assertEquals(2005, app().CurrentSpotId);
        assertEquals(1, app().CurrentSpotCounting);
    }

    @Test
    public void aSingleSpotOpensDirectly() throws Exception {
        dashboard(1002);
        host.tap("startSignBtn");
        Activity s = host.follow(Duration.ofSeconds(5));
        assertEquals(SelectSpotActivity.class, s.getClass());
        waitFor(s::isFinishing);
        assertTrue(s.isFinishing());
        assertEquals(SignInActivity.class.getName(), next().getComponent().getClassName());
        assertEquals(2101, app().CurrentSpotId);
    }

    @Test
    public void backIsBlockedOfflineAndAllowedOnline() throws Exception {
        Activity s = spots();
        // With `SIGN_MODE` 2, back is refused: the screen stays and a dialog shows the offline
        // tip. With 1, back returns to the event detail manager.
        app().SIGN_MODE = 2;
        host.tap("img_back");
        assertFalse(s.isFinishing());
        assertEquals(s.getString(R.string.offine_mode_dialog_tips),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.dialog_msg)));
        app().SIGN_MODE = 1;
        host.tap("img_back");
        assertEquals(EventDetailManagerActivity.class, host.follow(Duration.ofSeconds(3)).getClass());
    }

    @Test
    public void spotManagementNeedsTheSetSignInPointPermission() throws Exception {
        Activity s = spots();
        // The permission list here holds only `IsSignIn`. The manager tap must then leave the list
        // screen in place and show the no-permission dialog.
        app().EventUserPermissions = new ArrayList<>(List.of(new com.belredex.entry.UserPermission("IsSignIn", 7)));
        host.tap("tv_manager");
        assertEquals(s, host.follow(Duration.ofSeconds(1)));
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), s.getString(R.string.not_permission_msg)));
    }

    @Test
    public void groupFilterReturnsTheChosenSpots() throws Exception {
        Activity s = spots();
        filter(R.id.fenzu_tv);
        Activity g = host.follow(Duration.ofSeconds(3));
        assertEquals(SignSpotGroupActivity.class, g.getClass());
        // Confirming before any group is chosen only shows a toast and keeps the group screen
        // open.
        host.tap("tv_ok");
        assertEquals(g.getString(R.string.spotGroup_grouping_no), ShadowToast.getTextOfLatestToast());
        host.tap("btn_done_events");
        ViewGroup main = g.findViewById(R.id.mian);
        waitFor(() -> find(main, "餐饮与展位") != null);
        ((View) find(main, "餐饮与展位").getParent().getParent()).performClick();
        host.tap("tv_ok");
        assertEquals(s, host.follow(Duration.ofSeconds(3)));
        // After a group is chosen, the list shows exactly that group's two spots. A set comparison
        // is used because their order is not asserted.
        waitFor(() -> titles(s).size() == 2);
        assertEquals(java.util.Set.of("午餐", "展位 B12（仅嘉宾）"), new java.util.HashSet<>(titles(s)));
        assertEquals(s, host.current());
    }

    /**
     * Depth-first search for any `TextView` whose text equals the given string exactly. Dialog
     * layouts are searched this way because they have no fixed id for the message.
     */
    private static boolean shows(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return true;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
        return false;
    }

    /**
     * Matches only views with the `item_name` id and casts them to `TextView`. It returns the
     * first match in depth-first order, or null.
     */
    private static TextView find(View root, String text) {
        if (root.getId() == R.id.item_name && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = find(((ViewGroup) root).getChildAt(i), text);
                if (t != null) return t;
            }
        return null;
    }

    @Test
    public void addASpotFromTheManagerAndTheListReloads() throws Exception {
        Activity m = manager();
        host.tap("add_spots");
        Activity e = host.follow(Duration.ofSeconds(3));
        assertEquals(EditSpotActivity.class, e.getClass());
        // Saving with no name shows the empty-field toast. A name of one space is rejected as
        // well, leaving the field editor open with a toast that joins two strings.
        host.tap("save_spot_info");
        assertEquals(e.getString(R.string.sngin_not_emp), ShadowToast.getTextOfLatestToast());
        Activity f = field(e, R.id.spot_name_relative, " ");
        assertEquals(SpotFieldEditActivity.class, f.getClass());
        assertEquals(f.getString(R.string.Enter_youxiao) + f.getString(R.string.Sign_Spot_Name), ShadowToast.getTextOfLatestToast());
        ((EditText) f.findViewById(R.id.edit)).setText("VIP 通道");
        f.findViewById(R.id.selectEventLabel).performClick();
        assertEquals(e, host.follow(Duration.ofSeconds(2)));
        assertEquals(e, field(e, R.id.spot_address_relative, "1 号门"));
        // Clicking the count row switches the type label to `Sign_Spot`.
        listOf(e).findViewById(R.id.spot_count).performClick();
        assertEquals(e.getString(R.string.Sign_Spot), ((TextView) listOf(e).findViewById(R.id.spot_type)).getText().toString());
        host.tap("save_spot_info");
        // A successful save returns to the manager, which reloads from the server and grows from
        // seven to eight spots.
        Activity back = host.follow(Duration.ofSeconds(5));
        assertEquals(m, back);
        assertEquals(e.getString(R.string.success_add), ShadowToast.getTextOfLatestToast());
        waitFor(() -> titles(m).contains("VIP 通道"));
        assertEquals(8, titles(m).size());
        // `String.valueOf` turns the stored table into text, so fields are checked as raw JSON
        // fragments such as `"Title":"VIP 通道"`. The login id stored for the new spot is checked as
        // `1001-2102`.
        String stored = String.valueOf(StubServers.data().table("spots"));
        assertTrue(stored.contains("\"Title\":\"VIP 通道\""));
        assertTrue(stored.contains("\"Address\":\"1 号门\""));
        assertTrue(stored.contains("\"LoginId\":\"1001-2102\""));
    }

    private static ListView listOf(Activity e) {
        return e.findViewById(R.id.spot_list);
    }

    @Test
    public void editASpotShowsItsLoginQrAndSaves() throws Exception {
        Activity e = editSpot("主会场签到");
        ListView l = listOf(e);
        // Tapping the id row copies the spot's login id, `1001-2001`, to the clipboard and shows a
        // toast.
        l.findViewById(R.id.rela_id).performClick();
        assertEquals(e.getString(R.string.copy_success), ShadowToast.getTextOfLatestToast());
        assertEquals("1001-2001", ((ClipboardManager) e.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

        // The QR image is read into an ARGB pixel array and decoded with ZXing. Its text is Base64
        // that decodes, as UTF-8, to the login id, `#spot` and the spot id.
        Bitmap qr = ((BitmapDrawable) ((ImageView) l.findViewById(R.id.code_image)).getDrawable()).getBitmap();
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String payload = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText();
        assertEquals("1001-2001#spot2001", new String(android.util.Base64.decode(payload, android.util.Base64.DEFAULT), StandardCharsets.UTF_8));

        // Renaming and saving returns to the manager with the edit toast. The new title must
        // appear both in the reloaded list and in the stored `spots` table.
        assertEquals(e, field(e, R.id.spot_name_relative, "主会场签到（东门）"));
        host.tap("save_spot_info");
        Activity m = host.follow(Duration.ofSeconds(5));
        assertEquals(SpotsManager.class, m.getClass());
        assertEquals(e.getString(R.string.success_eit), ShadowToast.getTextOfLatestToast());
        waitFor(() -> titles(m).contains("主会场签到（东门）"));
        assertTrue(String.valueOf(StubServers.data().table("spots")).contains("\"Title\":\"主会场签到（东门）\""));
    }

    @Test
    public void voiceAnnouncementIsCheckedAndSaved() throws Exception {
        Activity e = editSpot("主会场签到");
        listOf(e).findViewById(R.id.tvAudio).performClick();
        Activity v = host.follow(Duration.ofSeconds(3));
        assertEquals(VoiceSettingActivity.class, v.getClass());
        EditText content = v.findViewById(R.id.sign_success_edt);
        // The editor loads existing content first; the wait keeps `setText` from being overwritten
        // by that load.
        waitFor(() -> content.length() > 0);
        // Content of only spaces is rejected with a toast and the screen stays open.
        content.setText("  ");
        host.tap("selectEventLabel");
        assertEquals("请输入签到后语音播放内容。", ShadowToast.getTextOfLatestToast());
        content.setText("欢迎");
        // With the cursor placed after the two characters of `欢迎`, the first tag is inserted at
        // the cursor, giving `欢迎{姓名}`.
        content.setSelection(2);
        ((ViewGroup) v.findViewById(R.id.addtag_layout)).getChildAt(0).performClick();
        assertEquals("欢迎{姓名}", content.getText().toString());
        ((SeekBar) v.findViewById(R.id.sbVoiceSpeed)).setProgress(7);
        assertEquals("7", text(v, R.id.tvSpeech));
        host.tap("selectEventLabel");
        assertEquals(e, host.follow(Duration.ofSeconds(3)));
        assertEquals(v.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        // Saving writes the text both to a local preference keyed by spot id 2001 and to the
        // server `settings` table under `voice:1001:2001`, with speed 7.
        assertTrue(PrefDef.get("voice_screen_setting_2001", "").contains("欢迎{姓名}"));
        String stored = String.valueOf(StubServers.data().table("settings"));
        assertTrue(stored.contains("voice:1001:2001") && stored.contains("欢迎{姓名}") && stored.contains("\"SpeechSpeed\":7"));
    }

    @Test
    public void chestCardLayoutIsDrawnToScale() throws Exception {
        Activity e = editSpot("主会场签到");
        listOf(e).findViewById(R.id.spot_print_relative).performClick();
        Activity p = host.follow(Duration.ofSeconds(3));
        assertEquals(PrintSettingActivity.class, p.getClass());
        FrameLayout page = p.findViewById(R.id.pagerRoot);
        // The print preview page is laid out at 270 by 360. It holds three children: the name
        // label first, with left margin 30 and width 210, and an image third.
        assertEquals(270, page.getLayoutParams().width);
        assertEquals(360, page.getLayoutParams().height);
        assertEquals(3, page.getChildCount());
        TextView name = (TextView) page.getChildAt(0);
        assertEquals("姓名", name.getText().toString());
        assertEquals(30, ((FrameLayout.LayoutParams) name.getLayoutParams()).leftMargin);
        assertEquals(210, name.getLayoutParams().width);
        assertTrue(page.getChildAt(2) instanceof ImageView);
    }
}
