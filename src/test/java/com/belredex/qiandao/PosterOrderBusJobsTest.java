/*
 * Exercises the organizer jobs behind event 1001's dashboard: posters, badge designs, live
 * streams, orders, registration audit, recharge and pickup buses. Each test opens the dashboard,
 * walks one job through its screens and checks both what the screens show and what the StubServers
 * tables now hold. dashboard, menu and confirm carry the shared steps of opening the dashboard,
 * picking a menu-bar popup item and accepting the poster popup. The RecyclerView row helper waits
 * for a position and returns its view, and table and row read server tables as Gson JSON.
 * host.follow returns the next screen that was started, and waitUntil waits out asynchronous
 * loads.
 */
package com.belredex.qiandao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.webkit.WebView;

import com.belredex.entry.BusInfoBean;
import com.belredex.entry.ChestCardDesign;
import com.belredex.entry.Event;
import com.belredex.entry.Spot;
import com.belredex.utils.SharedPreferencesHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Posters, badge designs and live media; orders, audit and recharge; pickup buses. */
public class PosterOrderBusJobsTest extends AppTest {
    /**
     * Returns the dashboard activity itself, not what follow yields; the follow lets the dashboard
     * finish opening before the test continues.
     */
    private Activity dashboard() throws Exception {
        Activity d = organizerDashboard(1001);
        host.follow(Duration.ofSeconds(2));
        return d;
    }

    /**
     * The item is looked up by id resource name at runtime, so it must name an id in the menu
     * popup's layout. If the click starts nothing, follow can hand back the current screen;
     * auditAndPostersOpenOnlyInOnlineSignMode relies on this to get the dashboard back.
     */
    private Activity menu(String item) throws Exception {
        host.tap("menuBarTextView");
        PopupWindow pop = shadowOf(app()).getLatestPopupWindow();
        pop.getContentView().findViewById(app().getResources().getIdentifier(item, "id", app().getPackageName())).performClick();
        return host.follow(Duration.ofSeconds(5));
    }

    /** The poster popup (name field, OK) the poster screens show. */
    private void confirm(String name) throws Exception {
        // A null name leaves the field as it is, which the delete confirmation uses. An empty
        // string exercises the screen's empty-name check.
        View pop = shadowOf(app()).getLatestPopupWindow().getContentView();
        if (name != null) ((EditText) pop.findViewById(R.id.pas_edt)).setText(name);
        pop.findViewById(R.id.dialog_ok).performClick();
        host.follow(Duration.ofSeconds(5));
    }

    private View row(RecyclerView rv, int i) throws Exception {
        // Waits until the adapter has more than i items; then host.show() runs before
        // findViewByPosition, which only returns views the layout manager has laid out.
        waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > i);
        host.show();
        return rv.getLayoutManager().findViewByPosition(i);
    }

    /** A table of the replacement server, read as JSON (its objects live outside the test's class loader). */
    private static JsonArray table(String name) { return JsonParser.parseString(StubServers.data().table(name).toString()).getAsJsonArray(); }

    /**
     * Reparses the whole table on every call, so it always reflects the server's current rows; i
     * is the row's index in that table, not a grid position.
     */
    private static JsonObject row(String name, int i) { return table(name).get(i).getAsJsonObject(); }

    @Test
    public void postersAreMadeFromATemplateThenCopiedSavedAndDeleted() throws Exception {
        dashboard();
        Activity list = menu("create_posters_tv");
        assertEquals(PosterListActivity.class, list.getClass());
        RecyclerView grid = list.findViewById(R.id.recycler_view);
        // Waiting for index 1 means the grid has at least two items: the template tile at 0 and
        // the one existing poster.
        row(grid, 1);
        assertTrue(host.show().contains("论坛邀请海报"));
        row(grid, 0).performClick();
        Activity select = host.follow(Duration.ofSeconds(5));
        assertEquals(SelectPosterActivity.class, select.getClass());
        row(select.findViewById(R.id.recycler_view), 0).performClick();
        Activity edit = host.follow(Duration.ofSeconds(5));
        assertEquals(CreateAndEidtPosterActivity.class, edit.getClass());
        host.show();
        host.tap("tv_notice");
        // An empty name is refused with the Can_Not_Empty toast and the popup stays up, so the
        // next confirm can reuse it.
        confirm("");
        assertEquals(app().getString(R.string.Can_Not_Empty), ShadowToast.getTextOfLatestToast());
        confirm("新品发布海报");
        // The saved poster becomes the second row of the posters table, index 1, with its file
        // path under /Uploads/Files/.
        waitUntil(() -> table("posters").size() == 2);
        JsonObject made = row("posters", 1);
        assertEquals("新品发布海报", made.get("PosterName").getAsString());
        assertTrue(made.get("PosterUrl").getAsString().startsWith("/Uploads/Files/"));
        // The popup is still showing after a successful save; the test leaves it by backing out
        // twice.
        assertTrue(shadowOf(app()).getLatestPopupWindow().isShowing());
        host.tap("img_back");
        assertEquals(SelectPosterActivity.class, host.follow(Duration.ofSeconds(2)).getClass());
        host.tap("img_back");
        assertEquals(PosterListActivity.class, host.follow(Duration.ofSeconds(2)).getClass());
        // Three grid items now: the tile plus two posters, so grid position 2 is the poster just
        // made.
        waitUntil(() -> grid.getAdapter().getItemCount() == 3);
        row(grid, 2).performClick();
        Activity show = host.follow(Duration.ofSeconds(5));
        assertEquals(ShowPosterActivity.class, show.getClass());
        waitUntil(() -> show.findViewById(R.id.mian).getVisibility() == View.VISIBLE);
        // Clearing the toasts makes the wait below end only on a toast raised by the download.
        ShadowToast.reset();
        assertTrue(host.tap("image_load"));
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
        assertTrue(host.tap("image_copy"));
        // The copy returns straight to the list and becomes posters row 2, so the grid grows to
        // four items.
        confirm("新品发布海报-副本");
        assertEquals(PosterListActivity.class, host.current().getClass());
        assertEquals("新品发布海报-副本", row("posters", 2).get("PosterName").getAsString());
        waitUntil(() -> grid.getAdapter().getItemCount() == 4);
        // Grid position 1 is the first poster; deleting it leaves two rows, and the remaining
        // first row has PosterID 2.
        row(grid, 1).performClick();
        assertEquals(ShowPosterActivity.class, host.follow(Duration.ofSeconds(5)).getClass());
        assertTrue(host.tap("image_detele"));
        confirm(null);
        assertEquals(PosterListActivity.class, host.current().getClass());
        assertEquals(2, table("posters").size());
        assertEquals(2, row("posters", 0).get("PosterID").getAsInt());
    }

    @Test
    public void aBadgeDesignIsChosenFromSeveral() throws Exception {
        dashboard();
        // Reads both designs from the carddesigns table with Gson, giving the same list a caller
        // would pass in.
        List<ChestCardDesign> designs = new com.google.gson.Gson().fromJson(table("carddesigns").toString(),
                new com.google.gson.reflect.TypeToken<List<ChestCardDesign>>() { }.getType());
        assertEquals(2, designs.size());
        // Started for a result with request code 1000, so the result code and intent it sets can
        // be read back.
        Activity a = host.start(new Intent(app(), CardDesignListActivity.class).putExtra("cardDesignList", (Serializable) designs), 1000);
        host.tap("btnPrint");
        ShadowActivity sa = shadowOf(a);
        // With no design tapped, btnPrint returns result code 2000 and the first design's
        // DesignId.
        assertEquals(2000, sa.getResultCode());
        assertEquals(designs.get(0).DesignId, sa.getResultIntent().getLongExtra("DesignId", 0));
    }

    @Test
    public void aLiveStreamIsOpenedAndItsPushScreenGetsTheStream() throws Exception {
        dashboard();
        Activity media = menu("event_media_tv");
        assertEquals(BRecorderListActivity.class, media.getClass());
        ListView lv = ((PullToRefreshListView) media.findViewById(R.id.listView)).getRefreshableView();
        // Waits for a data row beyond the pull-to-refresh headers, so the first live is at
        // position getHeaderViewsCount().
        waitUntil(() -> lv.getCount() > lv.getHeaderViewsCount());
        assertTrue(host.show().contains("主论坛直播"));
        // getView with a null convertView builds a fresh row bound to the adapter's current data,
        // which the test then clicks directly.
        View item = lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv);
        item.findViewById(R.id.informal_tv).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.dialog_ok).performClick();
        host.follow(Duration.ofSeconds(3));
        // Accepting the dialog sets the first live's Status to 30 in the lives table.
        assertEquals(30, row("lives", 0).get("Status").getAsInt());
        // The row is built again so its start button reflects the new status.
        item = lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv);
        item.findViewById(R.id.start_btn).performClick();
        Activity push = host.follow(Duration.ofSeconds(3));
        assertEquals(com.streaming.HWCodecCameraStreamingActivity.class, push.getClass());
        // The push screen receives its stream settings as a JSON string that carries the live's
        // RTMP address.
        assertTrue(push.getIntent().getStringExtra("stream_json_str").contains("rtmp://event.example/live/1"));
    }

    @Test
    public void paidOrdersListAndOneOrderShowsItsContactAndAttendees() throws Exception {
        dashboard();
        Activity orders = tapOpen("pag_total");
        assertEquals(PaymentOrderActivity.class, orders.getClass());
        ListView lv = ((PullToRefreshListView) orders.findViewById(R.id.listView)).getRefreshableView();
        waitUntil(() -> lv.getCount() > 2);
        assertTrue(host.show().contains("张伟"));
        lv.performItemClick(null, 1, 0);          // the header row with the filter and the total opens nothing
        assertEquals(PaymentOrderActivity.class, host.follow(Duration.ofSeconds(1)).getClass());
        // ticket_ll is tapped twice before the counts are read; afterwards the list has one
        // footer.
        host.tap("ticket_ll");
        host.tap("ticket_ll");
        assertEquals(1, lv.getFooterViewsCount());
        // The ticket view's row count is kept so it can be compared after a search made in the
        // order view.
        int tickets = lv.getCount();
        host.tap("order_ll");
        EditText filter = orders.findViewById(R.id.filter_edit);
        filter.setText("张伟");
        // The search runs on the Enter key, not on each text change.
        filter.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        host.follow(Duration.ofSeconds(3));
        host.tap("ticket_ll");
        assertEquals(tickets, lv.getCount());     // a search keeps the ticket rows as they were
        host.tap("order_ll");
        // Position 2 here is the first order row after the header at position 1.
        lv.performItemClick(null, 2, 0);
        Activity detail = host.follow(Duration.ofSeconds(5));
        assertEquals(OrderDetailActivity.class, detail.getClass());
        // The second follow lets the detail screen finish loading the contact and attendees that
        // the next check reads.
        host.follow(Duration.ofSeconds(3));
        String s = host.show();
        assertTrue(s, s.contains("zhangwei@mail.example") && s.contains("王芳"));
    }

    @Test
    public void aPendingRegistrationIsApprovedWithItsRemark() throws Exception {
        dashboard();
        Activity pending = tapOpen("llWaitJoinListView");
        assertEquals(PandingEventUsersActivity.class, pending.getClass());
        ListView lv = ((PullToRefreshListView) pending.findViewById(R.id.lv_user_all)).getRefreshableView();
        waitUntil(() -> lv.getCount() > 1);
        assertTrue(host.show().contains("周婷"));
        // Opens the detail of the first pending registration, the row at the header count.
        lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv).findViewById(R.id.pandingToDetailBtn).performClick();
        Activity order = host.follow(Duration.ofSeconds(5));
        assertEquals(PandingOrderDetailsActivity.class, order.getClass());
        host.follow(Duration.ofSeconds(3));
        assertTrue(host.show().contains("13800001009"));
        Activity batch = tapOpen("submitBtn");
        assertEquals(BatchPandingActivity.class, batch.getClass());
        // Submitting before a choice is made raises the audit_info toast and changes nothing.
        host.tap("submitBtn");
        assertEquals(app().getString(R.string.audit_info), ShadowToast.getTextOfLatestToast());
        // rlYesLayout selects approval; the remark typed next is saved with it.
        host.tap("rlYesLayout");
        ((EditText) batch.findViewById(R.id.etRemark)).setText("资料齐全");
        host.tap("submitBtn");
        host.follow(Duration.ofSeconds(5));
        // orders row 1 is the approved order: AuditStatus 10 and the remark as typed.
        JsonObject o = row("orders", 1);
        assertEquals(10, o.get("AuditStatus").getAsInt());
        assertEquals("资料齐全", o.get("AuditRemark").getAsString());
        assertEquals(Activity.RESULT_OK, shadowOf(batch).getResultCode());
    }

    @Test
    public void rechargePageOpensAndNothingIsBought() throws Exception {
        dashboard();
        // Settings is opened directly with request code -1, since it is not reached from a
        // dashboard tap.
        host.start(new Intent(app(), SettingActivity.class), -1);
        host.follow(Duration.ofSeconds(3));
        Activity pay = tapOpen("tv_chongzhi");
        assertEquals(RechargeActivity.class, pay.getClass());
        WebView web = (WebView) pay.findViewById(R.id.list);
        // The recharge page loads the shop URL with the organizer's UserId 5001 as uid.
        assertEquals("http://www.shop.example/recharge?uid=5001", shadowOf(web).getLastLoadedUrl());
        // Opening the page buys nothing, so the organizer's quota is still 100.
        assertEquals(100, StubServers.data().quotaOf("organizer"));
    }

    @Test
    public void auditAndPostersOpenOnlyInOnlineSignMode() throws Exception {
        Activity d = dashboard();
        // Sign mode 2 is set after the dashboard has opened, so the taps below see the new mode.
        app().SIGN_MODE = 2;
        host.tap("llWaitJoinListView");
        assertEquals(app().getString(R.string.audit_do_tips), ShadowToast.getTextOfLatestToast());
        // The posters item opens nothing in this mode, so menu hands back the dashboard itself.
        assertEquals(d, menu("create_posters_tv"));
    }

    @Test
    public void aPickupSpotsBusIsAddedChosenAndRememberedForTheSpot() throws Exception {
        dashboard();
        Activity spots = tapOpen("startSignBtn");
        assertEquals(SelectSpotActivity.class, spots.getClass());
        ListView lv = ((PullToRefreshListView) spots.findViewById(R.id.listView)).getRefreshableView();
        waitUntil(() -> lv.getCount() > 3);
        // Clicks the row whose Spot has SpotId 2006, passing its raw ListView position so header
        // rows are counted.
        for (int i = 0; i < lv.getCount(); i++)
            if (lv.getItemAtPosition(i) instanceof Spot && ((Spot) lv.getItemAtPosition(i)).SpotId == 2006) lv.performItemClick(null, i, 0);
        Activity home = host.follow(Duration.ofSeconds(5));
        assertEquals(SignInActivity.class, home.getClass());
        Activity buses = tapOpen("btn_bus");
        assertEquals(BusManagerActivity.class, buses.getClass());
        ListView bl = buses.findViewById(R.id.listView);
        waitUntil(() -> bl.getAdapter() != null);
        Activity add = tapOpen("add_bus");
        assertEquals(AddBusActivity.class, add.getClass());
        ((EditText) add.findViewById(R.id.tv_bus_name)).setText("沪B·67890");
        host.tap("save_bus");
        // With only a name entered, saving is refused with a toast saying the bus phone is
        // required.
        assertEquals("大巴联系电话不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.tv_bus_phone)).setText("13700003002");
        host.tap("save_bus");
        assertEquals(BusManagerActivity.class, host.follow(Duration.ofSeconds(5)).getClass());
        // The new bus is the list's second row, which is why position 1 is clicked below.
        waitUntil(() -> bl.getAdapter().getCount() == 2);
        assertEquals(2, table("buses").size());
        bl.performItemClick(null, 1, 0);
        host.follow(Duration.ofSeconds(2));
        assertEquals("沪B·67890", app().CurrentBusBean.BusName);
        // The chosen bus is stored both as the app's current bus and in shared preferences under
        // the spot id 2006 as key.
        assertEquals("沪B·67890", ((BusInfoBean) SharedPreferencesHelper.getInstance().getMap("2006")).BusName);
    }
}
