/*
 * Base of the app's Robolectric tests, run by QiandaoRunner. Before each test StubServers restart
 * and the requested permissions are granted, and each test instance has its own Host. The helpers
 * build on each other: organizerDashboard logs in through organizerEvents and clicks one event's
 * row, while tapOpen and waitUntil move the main looper while the app works.
 */
package com.belredex.qiandao;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.belredex.entry.Event;
import com.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.runner.RunWith;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import host.Host;
import host.QiandaoRunner;
import stubserver.StubServers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: fresh replacement servers for each test, and the host that starts screens. */
@RunWith(QiandaoRunner.class)
public abstract class AppTest {
    protected final Host host = new Host();

    @Before
    public void freshServers() throws Exception {
        StubServers.restart();
        host.grantRequestedPermissions();
    }

    protected MyApp app() {
        return MyApp.getInstance();
    }

    /** The organizer, given this sign-in quota, logs in: the event list, loaded. */
    protected Activity organizerEvents(int quota) throws Exception {
        // The quota is set before the login so the assertion below can expect the event list.
        StubServers.data().setPaid("organizer", quota);
        Activity login = host.start(new Intent(app(), LoginActivity.class), -1);
        ((EditText) login.findViewById(R.id.editUserName)).setText("organizer");
        ((EditText) login.findViewById(R.id.editPassword)).setText("Organizer#2026");
        host.tap("btnLogin");
        Activity sel = host.follow(Duration.ofSeconds(10));
        assertEquals(SelectEventActivity.class, sel.getClass());
        ListView lv = ((PullToRefreshListView) sel.findViewById(R.id.listView)).getRefreshableView();
        // The list fills after the screen opens, so this waits for more than two rows before
        // returning.
        waitUntil(() -> lv.getCount() > 2);
        return sel;
    }

    /** The paid organizer opens one event's dashboard from the event list. */
    protected Activity organizerDashboard(long eventId) throws Exception {
        ListView lv = ((PullToRefreshListView) organizerEvents(100).findViewById(R.id.listView)).getRefreshableView();
        // Only rows holding an Event with the given id are clicked. If no row matches, nothing is
        // clicked and the assertion below fails.
        for (int i = 0; i < lv.getCount(); i++)
            if (lv.getItemAtPosition(i) instanceof Event && ((Event) lv.getItemAtPosition(i)).EventId == eventId) lv.performItemClick(null, i, 0);
        Activity d = host.follow(Duration.ofSeconds(5));
        assertEquals(EventDetailManagerActivity.class, d.getClass());
        return d;
    }

    /** Taps the view and follows to the screen it opens. */
    protected Activity tapOpen(String id) throws Exception {
        // The id is the failure message when tap reports no view.
        org.junit.Assert.assertTrue(id, host.tap(id));
        return host.follow(Duration.ofSeconds(5));
    }

    protected void waitUntil(BooleanSupplier c) throws Exception {
        // Runs up to 100 rounds of a 50 ms sleep plus 100 ms of looper time. It returns without
        // failing if the condition never holds, so callers must check the result themselves.
        for (int i = 0; i < 100 && !c.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
