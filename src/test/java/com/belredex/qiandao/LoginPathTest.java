/*
 * Drives the organizer's login: a wrong password keeps LoginActivity with an error dialog and no
 * session, and the right one opens SelectEventActivity. Tapping event 1001 in sign mode 3 then
 * opens its manager screen, and its start button opens the spot list. Each asynchronous load is
 * polled for up to 15 seconds. The attendee and spot counts are checked against the app's local
 * database, as filled from the StubServers tables.
 */
package com.belredex.qiandao;

import android.app.Activity;
import android.widget.ListView;

import com.belredex.entry.Event;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The organizer's way in on the replacement servers: login, the event list, one event's spots and attendees kept locally. */
public class LoginPathTest extends AppTest {
    @Test
    public void organizerReachesTheEventListAndKeepsOneEventLocally() throws Exception {
        // Gives the organizer a paid value of 100 in the server data before either login attempt.
        StubServers.data().setPaid(AccountJobsTest.ORGANIZER, 100);
        Activity login = login(AccountJobsTest.ORGANIZER, "wrong");
        assertSame(LoginActivity.class, login.getClass());
        assertEquals("用户名或密码错误", AccountJobsTest.dialogText());
        assertFalse(app().isLogined());
        AccountJobsTest.dismissDialog();

        Activity events = login(AccountJobsTest.ORGANIZER, AccountJobsTest.ORGANIZER_PASS);
        assertEquals(SelectEventActivity.class, events.getClass());
        assertEquals(5001, app().UserId);
        assertTrue(app().isSpot);
        ListView list = ((SelectEventActivity) events).mListView;
        // Rows arrive asynchronously, so the scan below waits until the list holds more than two
        // rows.
        waitFor(() -> list.getCount() > 2, 15);
        List<String> titles = new ArrayList<>();
        int pos = -1;
        for (int i = 0; i < list.getCount(); i++) {
            // Rows whose item is not an Event are skipped, but i still counts them, so pos is the
            // raw ListView position that performItemClick expects.
            if (!(list.getItemAtPosition(i) instanceof Event)) continue;
            Event e = (Event) list.getItemAtPosition(i);
            titles.add(e.Title);
            if (e.EventId == 1001) pos = i;
        }
        assertTrue(titles.toString(), titles.contains("2026 智慧城市发展论坛") && titles.contains("2026 春季产品培训会"));

        // The mode is set before the click, so the tap is handled with sign mode 3 in force.
        app().SIGN_MODE = 3;
        list.performItemClick(null, pos, pos);
        Activity detail = host.follow(Duration.ofSeconds(2));
        assertEquals(EventDetailManagerActivity.class, detail.getClass());
        int n = 0;
        // Joins for event 1001 are counted by matching text in each row's string form; joins is an
        // effectively final copy so the lambda below can capture it.
        for (Object j : StubServers.data().table("joins")) if (j.toString().contains("\"EventId\":1001")) n++;
        int joins = n;
        waitFor(() -> app().Api.db.getEventUserCount(1001) == joins, 15);
        assertEquals(joins, app().Api.db.getEventUserCount(1001));

        host.tap("startSignBtn");
        Activity spots = host.follow(Duration.ofSeconds(2));
        assertEquals(SelectSpotActivity.class, spots.getClass());
        // The wait and the assertion query with the same arguments, so the wait ends exactly when
        // the assertion can pass.
        waitFor(() -> app().Api.db.QuerySpotList(1001, -1, "", "").size() == 7, 15);
        assertEquals(7, app().Api.db.QuerySpotList(1001, -1, "", "").size());
    }

    private Activity login(String name, String pass) throws Exception {
        return AccountJobsTest.login(host, name, pass);
    }

    private void waitFor(java.util.function.BooleanSupplier done, int seconds) throws Exception {
        AccountJobsTest.waitFor(host, done, seconds);
    }
}
