/*
 * Runs the sign-in point's home screen end to end against the stub servers, reaching it either by
 * the spot-account login in spotLogin or by the organizer path in organizerHome. Each test drives
 * real activities through the shared host and then checks the screen that opened, the intent
 * extras it received and the records the stub server stored. The static helpers (attendee, text,
 * dialogText, find, findText, waitFor) are reused by SignInJobsTest. Tests that sign a code in
 * first set a paid quota on the stub, because unpaid sign-ins are refused.
 */
package com.belredex.qiandao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belredex.entry.Event;
import com.belredex.entry.EventUser;
import com.belredex.entry.Spot;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.client.android.CaptureActivity;
import com.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sign-in point's home screen, reached by a spot-account login, and every screen it opens. */
public class SignInHomeTest extends AppTest {
    /**
     * Logs in from a cold launch with the spot account; the tool checks below expect SpotId 2001
     * from this account. It fails the test unless the screen reached is SignInActivity.
     */
    static Activity spotLogin(AppTest t) throws Exception {
        t.host.launch();
        // Dismisses the first-launch prompt, and the two follows step through the screens between
        // it and the login form, the second allowing up to 10 seconds.
        t.host.tap("sure");
        t.host.follow(Duration.ofSeconds(1));
        Activity login = t.host.follow(Duration.ofSeconds(10));
        ((EditText) login.findViewById(R.id.editUserName)).setText("1001-2001");
        ((EditText) login.findViewById(R.id.editPassword)).setText("spot2001");
        t.host.tap("btnLogin");
        // The login goes to the server, so this allows up to 15 seconds for the home screen to
        // appear.
        Activity home = t.host.follow(Duration.ofSeconds(15));
        assertEquals(SignInActivity.class, home.getClass());
        return home;
    }

    /** The replacement's stored attendee, re-read as this sandbox's Gson object (the servers run outside it). */
    static JsonObject attendee(long joinId) {
        // The stored rows are another class loader's objects, so each is matched through its JSON
        // text; the trailing comma keeps id 3002 from also matching 30021.
        for (Object o : (List<?>) StubServers.data().table("joins"))
            if (o.toString().contains("\"JoinId\":" + joinId + ",")) return JsonParser.parseString(o.toString()).getAsJsonObject();
        // Null when no stored attendee has that id, so a following get() fails the test there.
        return null;
    }

    /**
     * Walks the view tree depth-first and joins the text of every TextView, one per line, so a
     * whole screen or dialog can be searched with contains().
     */
    static String text(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(text(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns an empty string when no dialog has been shown, so a contains() check fails with
        // the dialog text as its message rather than with a null pointer.
        return d == null ? "" : text(d.getWindow().getDecorView());
    }

    /**
     * Types the code and taps the sign button, then returns whatever activity is on top after up
     * to 10 seconds.
     */
    private Activity typeCode(Activity home, String code) throws Exception {
        ((EditText) home.findViewById(R.id.editCode)).setText(code);
        host.tap("btn_sign");
        return host.follow(Duration.ofSeconds(10));
    }

    @Test
    public void spotLoginLandsOnHomeWhereACodeOpensTheAttendeeAndAnUnknownCodeIsRefused() throws Exception {
        // Gives the organizer paid sign-ins; with no quota, the sign-in below would be refused.
        StubServers.data().setPaid("organizer", 10);
        Activity home = spotLogin(this);
        // Lets the home screen finish loading the spot's name and its sign-in count before they
        // are read.
        host.follow(Duration.ofSeconds(2));
        assertTrue(((TextView) home.findViewById(R.id.tv_spot_name)).getText().toString().contains("主会场签到"));
        assertTrue(((TextView) home.findViewById(R.id.tv_sign_count)).getText().length() > 0);

        // A code that matches no attendee keeps the home screen on top and shows the not-found
        // dialog.
        Activity none = typeCode(home, "999999");
        assertEquals(SignInActivity.class, none.getClass());
        assertTrue(dialogText(), dialogText().contains("没有找到该用户"));

        Activity result = typeCode(home, "613002");
        assertEquals(SignResultActivity.class, result.getClass());
        assertEquals("王芳", ((EventUser) result.getIntent().getSerializableExtra("Data")).RealName);
        // The sign-in must also be stored on the server, not only shown on screen.
        assertTrue(attendee(3002).get("IsSignIn").getAsBoolean());
    }

    @Test
    public void anEmptyCodeOnlyAsksForOne() throws Exception {
        Activity home = spotLogin(this);
        // With the code field left empty, tapping sign only shows the prompt toast and opens
        // nothing.
        host.tap("btn_sign");
        assertEquals(home.getString(R.string.tips_signinput), ShadowToast.getTextOfLatestToast());
        assertEquals(home, host.current());
    }

    @Test
    public void aScannedCodeIsSignedInAndTheToolsOpenWithTheirExtras() throws Exception {
        StubServers.data().setPaid("organizer", 10);
        Activity home = spotLogin(this);
        host.tap("btn_scan");
        Activity scan = host.follow(Duration.ofSeconds(2));
        assertEquals(CaptureActivity.class, scan.getClass());
        // Under test the scanner shows a text field and an OK button, so the code is typed in and
        // confirmed instead of read from a camera.
        ViewGroup root = (ViewGroup) scan.findViewById(android.R.id.content);
        ((EditText) find(root, EditText.class)).setText("613003");
        findText(root, scan.getString(android.R.string.ok)).performClick();
        Activity result = host.follow(Duration.ofSeconds(10));
        // The first follow can return a screen shown on the way, so one more follow is allowed
        // before the result screen is required.
        result = result instanceof SignResultActivity ? result : host.follow(Duration.ofSeconds(10));
        assertEquals(SignResultActivity.class, result.getClass());
        assertEquals("李娜", ((EventUser) result.getIntent().getSerializableExtra("Data")).RealName);

        // Each row gives a button's id name, the class the started intent must name, and the extra
        // that must carry spot 2001 (null for tools that receive no spot).
        String[][] tools = {{"btn_toolbox", "CheckSettingActivity", "spot"}, {"btn_rfid", "RfidQRSignInActivity", "currentSpot"},
                {"btn_face", "FaceCaptureActivityV5", "currentSpot"}, {"btn_card", "CardCaptureActivity", null}, {"btn_add", "EditUserInfoActivityV2", null}};
        for (String[] t : tools) {
            home.findViewById(home.getResources().getIdentifier(t[0], "id", home.getPackageName())).performClick();
            // Reads the intent the click recorded, which also removes it from the list, so each
            // loop pass sees only its own button's intent.
            Intent i = shadowOf(home).getNextStartedActivity();
            assertTrue(i.getComponent().getClassName(), i.getComponent().getClassName().endsWith(t[1]));
            if (t[2] != null) assertEquals(2001, ((Spot) i.getSerializableExtra(t[2])).SpotId);
            // The face tool alone also gets the spot id as a plain long under "spotid".
            if (t[1].startsWith("Face")) assertEquals(2001, i.getLongExtra("spotid", 0));
            // The recorded intent is then really launched, which checks that each tool screen
            // opens with those extras.
            Activity opened = host.start(i, -1);
            assertEquals(t[1], opened.getClass().getSimpleName());
        }
        // Spot 2001 has no bus list; the bus test below uses spot 2006, where the button is shown.
        assertEquals(View.GONE, home.findViewById(R.id.btn_bus).getVisibility());
    }

    /** An organizer login, from the event list through the event's dashboard and spot list to the given spot's home. */
    static Activity organizerHome(AppTest t, long spotId) throws Exception {
        // A larger quota than the spot-login tests use, set before logging in.
        StubServers.data().setPaid("organizer", 100);
        Activity login = t.host.start(new Intent(t.app(), LoginActivity.class), -1);
        ((EditText) login.findViewById(R.id.editUserName)).setText("organizer");
        ((EditText) login.findViewById(R.id.editPassword)).setText("Organizer#2026");
        t.host.tap("btnLogin");
        Activity sel = t.host.follow(Duration.ofSeconds(10));
        ListView lv = ((PullToRefreshListView) sel.findViewById(R.id.listView)).getRefreshableView();
        // The event list fills asynchronously; rows are only searched once there are more than
        // two.
        waitFor(t, () -> lv.getCount() > 2);
        // Clicks every row holding event 1001, skipping rows that are not Event objects.
        for (int i = 0; i < lv.getCount(); i++)
            if (lv.getItemAtPosition(i) instanceof Event && ((Event) lv.getItemAtPosition(i)).EventId == 1001) lv.performItemClick(null, i, 0);
        // Two follows pass through the event's dashboard before its start-sign button is tapped.
        t.host.follow(Duration.ofSeconds(5));
        t.host.follow(Duration.ofSeconds(2));
        assertTrue(t.host.tap("startSignBtn"));
        SelectSpotActivity spots = (SelectSpotActivity) t.host.follow(Duration.ofSeconds(5));
        waitFor(t, () -> spots.spotList != null && spots.spotList.size() > 3);
        Activity home = spots;
        // The spot row click is repeated, for at most 10 rounds of about one second each, until
        // the spot's home screen is on top; the assert after the loop fails the test if it never
        // appears.
        for (int n = 0; n < 10 && !(home instanceof SignInActivity); n++) {
            for (int i = 0; i < spots.listView.getCount(); i++)
                if (spots.listView.getItemAtPosition(i) instanceof Spot && ((Spot) spots.listView.getItemAtPosition(i)).SpotId == spotId) spots.listView.performItemClick(null, i, 0);
            home = t.host.follow(Duration.ofSeconds(1));
        }
        assertEquals(SignInActivity.class, home.getClass());
        return home;
    }

    /**
     * Polls the condition up to 100 times, 100 ms apart, idling the main looper in between, which
     * gives about 10 seconds. On timeout it just returns, so callers assert the condition again
     * afterwards.
     */
    static void waitFor(AppTest t, BooleanSupplier c) throws Exception {
        for (int i = 0; i < 100 && !c.getAsBoolean(); i++) { Thread.sleep(100); t.host.idle(); }
    }

    @Test
    public void aBusSpotsHomeOffersItsBusList() throws Exception {
        Activity home = organizerHome(this, 2006);
        assertEquals(View.VISIBLE, home.findViewById(R.id.btn_bus).getVisibility());
        host.tap("btn_bus");
        Activity buses = host.follow(Duration.ofSeconds(3));
        assertEquals(BusManagerActivity.class, buses.getClass());
        // The bus list receives the spot it was opened from.
        assertEquals(2006, buses.getIntent().getLongExtra("spotId", 0));
    }

    /**
     * Depth-first search that returns the first view of the given type in child order, or null.
     */
    static View find(View v, Class<?> type) {
        if (type.isInstance(v)) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), type);
            if (f != null) return f;
        }
        return null;
    }

    static View findText(View v, String s) {
        // contentEquals compares against any CharSequence, including styled text, so a button
        // whose label is a Spanned still matches.
        if (v instanceof TextView && s.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = findText(((ViewGroup) v).getChildAt(i), s);
            if (f != null) return f;
        }
        return null;
    }
}
