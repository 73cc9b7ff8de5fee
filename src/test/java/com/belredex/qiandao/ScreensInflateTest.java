/*
 * Starts every activity the app's manifest declares under Robolectric, each with the intent extras
 * its callers send. The test fails only on a missing resource, a layout inflation error or a
 * ClassCastException met while a screen starts. Other exceptions are printed with the first app
 * frame and otherwise ignored. record turns StubServers rows into app entity classes through the
 * app's own Gson. Before the loop, MyApp is given a spot's sign-in session and the event and spot
 * are saved to the local database. Each screen's controller is paused, stopped and destroyed
 * before the next one starts.
 */
package com.belredex.qiandao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Looper;
import android.view.InflateException;

import com.belredex.entry.BusInfoBean;
import com.belredex.entry.ChestCardDesign;
import com.belredex.entry.CustomSearchBean;
import com.belredex.entry.Event;
import com.belredex.entry.EventUser;
import com.belredex.entry.HYSignInDeviceOperationLog;
import com.belredex.entry.PosterBean;
import com.belredex.entry.Spot;
import com.belredex.entry.SpotStatus;
import com.belredex.entry.UserListResult;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Every activity of the manifest, started with the extras its caller sends, inflates its screen. */
public class ScreensInflateTest extends AppTest {
    /**
     * The application context supplies the package manager that lists the screens and the package
     * name used to build each intent.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** A record of the data file (as the replacement serves it), read into an app class. */
    private <T> T record(String table, String key, long id, Class<T> type) {
        // Rows are reparsed from their string form. With id 0 the first row is returned whatever
        // its key holds; otherwise the first row whose key field equals id is returned.
        for (Object o : StubServers.data().table(table)) {
            JsonElement e = JsonParser.parseString(o.toString());
            if (id == 0 || e.getAsJsonObject().get(key).getAsLong() == id) return app().Api.gson.fromJson(e, type);
        }
        // No matching row fails the test at once, naming the table and id that were asked for.
        throw new AssertionError(table + " " + id);
    }

    @Test
    public void everyActivityInflatesWithItsCallersExtras() throws Exception {
        Event event = record("events", "EventId", 1001, Event.class);
        Spot spot = record("spots", "SpotId", 2001, Spot.class);
        EventUser user = record("joins", "JoinId", 3001, EventUser.class);
        // Read with the app's Gson, so the design objects match what the app itself would build.
        List<ChestCardDesign> designs = app().Api.gson.fromJson(StubServers.data().table("carddesigns").toString(), new TypeToken<List<ChestCardDesign>>() { }.getType());
        // A two-attendee search result, joins 3001 and 3002 with total 2, for screens that receive
        // a user list.
        UserListResult found = new UserListResult();
        found.data = new ArrayList<>(Arrays.asList(user, record("joins", "JoinId", 3002, EventUser.class)));
        found.total = 2;
        found.success = true;
        SpotStatus status = new SpotStatus();
        // the session a spot's sign-in home leaves: organizer login, event 1001, spot 2001
        MyApp a = app();
        a.LoginName = "organizer";
        a.isSpot = true;
        a.UserId = 5001;
        a.CurrentEventId = event.EventId;
        a.CurrentEventTitle = event.Title;
        a.CurrentSpotId = spot.SpotId;
        a.SpotName = spot.Title;
        a.spotType = spot.SpotType;
        a.SpotAction = spot.SpotAction;
        a.SignInDisplay = spot.SignInDisplay;
        a.SignInDisplayFieldName = spot.SignInDisplayFieldName;
        a.CurrentSpotField = new ArrayList<>(Arrays.asList("RealName", "Company", "IsPaid"));
        a.roomDisplayName = new ArrayList<>(Arrays.asList("Ext_Room"));
        a.JoinCates = event.JoinCates;
        // The join categories are stored twice: as objects and as their JSON text.
        a.JoinCates2 = a.Api.gson.toJson(event.JoinCates);
        a.fields = event.Fields;
        a.chestCardDesignList = designs;
        a.equipmentName = com.belredex.utils.DevicesUtils.getDeviceId();
        // Saved locally so screens that query the database for event 1001 or spot 2001 find rows.
        a.Api.db.SaveOneEvent(event);
        a.Api.db.SaveOneSpot(spot);

        List<String> failures = new ArrayList<>();
        // Every activity declared in the manifest, in manifest order; screens missing from the
        // switch get an intent with no extras.
        ActivityInfo[] screens = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        for (ActivityInfo info : screens) {
            // Keeps the simple class name after the last dot, so
            // "com.belredex.qiandao.LoginActivity" gives "LoginActivity" as the switch key.
            String name = info.name.substring(info.name.lastIndexOf('.') + 1);
            Intent i = new Intent().setClassName(ctx, info.name);
            switch (name) {
                case "AcountStatusActivity": i.putExtra("msg", "账号已在其他设备登录").putExtra("code", "1").putExtra("needSync", false); break;
                // The first bus row whose SpotId is 2006 becomes the edited bus, matching the
                // spotId extra.
                case "AddBusActivity": i.putExtra("spotId", 2006L).putExtra("busInfo", record("buses", "SpotId", 2006, BusInfoBean.class)); break;
                case "AddEnlistMessageActivity": case "AddEnlistMessageActivityV2": i.putExtra("message_list", new ArrayList<>(Arrays.asList("RealName", "Mobile"))).putExtra("moren_count", 2).putExtra("intent_type", 0); break;
                case "BRecorderListActivity": i.putExtra("Event_image", event.Logo).putExtra("Event_title", event.Title); break;
                case "BatchPandingActivity": i.putExtra("selectJoinCount", 1).putExtra("orderids", "1").putExtra("ordercount", 1).putExtra("joinscount", 1); break;
                case "BusEditFieldActivity": i.putExtra("FieldName", "BusName").putExtra("FieldValue", "1 号车"); break;
                case "BusManagerActivity": i.putExtra("spotId", 2006L); break;
                case "CardCaptureActivity": i.putExtra("mEventUser", user).putExtra("from", 0).putExtra("joinId", user.JoinId).putExtra("cardSupple", true); break;
                // The cast selects the Serializable overload of putExtra for the design list.
                case "CardDesignListActivity": i.putExtra("cardDesignList", (Serializable) designs); break;
                case "CheckSettingActivity": case "SiginModeActivity": case "SiginWayActivity": case "SelfHelpSignInActivity": i.putExtra("spot", spot); break;
                case "CheckinsActivity": i.putExtra("ShowType", 0).putExtra("EventId", event.EventId).putExtra("spot", spot); break;
                case "ChooseDeviceActivity": i.putStringArrayListExtra("select_name", new ArrayList<>()).putStringArrayListExtra("select_code", new ArrayList<>()); break;
                case "CollectingAgreementActivity": i.putExtra("titleName", "收款协议").putExtra("url", "https://www.vendor.example/agreement"); break;
                case "ConsoleActivity": i.putExtra("eventid", event.EventId).putExtra("SpotStatus", status); break;
                case "ConsoleDetailAcitivity": i.putExtra("EventDeviceId", 1L); break;
                case "ConsoleEventUsersActivity": case "SiginLogActivity": i.putExtra("logId", 1L); break;
                // Template 101 from the posterTemplates table is the poster being edited.
                case "CreateAndEidtPosterActivity": i.putExtra("poster_data", record("posterTemplates", "PosterID", 101, PosterBean.class)); break;
                case "CreateEventForPhotoActivity": i.putExtra("select_photo", 0); break;
                case "CreateEventMemuActivity": i.putExtra("idnumber", 1).putExtra("LableName", "会议"); break;
                case "CreateOrEditorEventActivity": i.putExtra("eventId", event.EventId).putExtra("intent_type", 1); break;
                case "EditSpotActivity": i.putExtra("Event", event).putExtra("spotInfo", spot); break;
                case "EditUserInfoActivity": i.putExtra("joinId", user.JoinId); break;
                case "EditUserInfoActivityV2": i.putExtra("mEventUser", user).putExtra("from", 0).putExtra("joinId", user.JoinId); break;
                case "EventDetailManagerActivity": i.putExtra("event_detail", event).putExtra("select_tab", 1L); break;
                case "EventDetailsActivity": i.putExtra("eventUrl", "https://www.vendor.example/event/1001"); break;
                case "EventIntroducationActivity": i.putCharSequenceArrayListExtra("pathList", new ArrayList<>()).putExtra("tempImageMap", new java.util.HashMap<String, String>()); break;
                case "EventUsersActivity": i.putExtra("ShowType", 0).putExtra("EventId", event.EventId).putExtra("SpotStatus", status)
                        .putExtra("customSearch", new CustomSearchBean()).putExtra("Event", event); break;
                case "FaceCaptureActivity": i.putExtra("spotid", spot.SpotId); break;
                case "FaceCaptureActivityV2": case "FaceCaptureActivityV3": case "FaceCaptureActivityV5": case "FaceCaptureOnLineActivity":
                    i.putExtra("face_pc", false).putExtra("spotid", spot.SpotId).putExtra("currentSpot", spot); break;
                case "FieldEditActivity": i.putExtra("fieldType", 2).putExtra("mEventUser", user).putExtra("fieldName", "Company").putExtra("fieldValue", user.Company)
                        .putExtra("fieldOptions", "").putExtra("fieldDisplayName", "单位").putExtra("extraObject", ""); break;
                case "MaxChooseUserActivity": i.putExtra("search_field", "").putExtra("spot", spot).putExtra("fromChecksetting", true); break;
                case "MergeCardEventUserActivity": i.putExtra("mEventUser", user).putExtra("cardEventUser", user); break;
                case "MergeEventUserListActivity": i.putExtra("cardEventUser", user).putExtra("is_from_CardCaptureActivity", true).putExtra("list", (Serializable) found.data); break;
                case "MessageDetailActivity": i.putExtra("MessageBodyId", 1L).putExtra("name", "主会场签到"); break;
                case "ModifyCropNewActivity": i.putExtra("HeadImageTypeKey", 1).putExtra("HeadImagePathKey", "").putExtra("eventUserId", String.valueOf(user.JoinId)); break;
                case "NoticeCheckActivity": case "NoticeCheckWhoActivity": i.putExtra("type", "1").putExtra("title", "会议通知").putExtra("text", "欢迎参会"); break;
                case "OrderDetailActivity": i.putExtra("orderId", 1L); break;
                case "PandingOrderDetailsActivity": i.putExtra("orderId", 1L).putExtra("joinId", user.JoinId); break;
                case "PaymentOrderActivity": i.putExtra("orderType", 1); break;
                case "PermissionsActivity": i.putExtra("com.belredex.qiandao.permission.extra_permission", new String[]{"android.permission.CAMERA"}); break;
                case "PrintSettingActivity": case "VoiceSettingActivity": i.putExtra("mSpotInfo", spot); break;
                case "RechargeActivity": i.putExtra("RechargeUrl", "https://www.vendor.example/recharge"); break;
                case "ResetPasswordActivity": i.putExtra("type", true); break;
                case "RfidQRSignInActivity": i.putExtra("currentSpot", spot); break;
                case "RoomFieldEditActivity": i.putExtra("field_value", "A-101").putExtra("field_key", "房间号").putExtra("FieldName", "Ext_Room")
                        .putExtra("currentUser", user).putExtra("fieldType", 2).putExtra("fieldOptions", "").putExtra("extraObject", ""); break;
                case "SelectSpotActivity": i.putExtra("Event", event).putExtra("EventId", event.EventId); break;
                case "SetUserHideFieldActivity": i.putExtra("joinFieldList", (Serializable) event.Fields).putExtra("Event", status); break;
                case "ShowImageActivity": i.putExtra("path", "https://img.eventapp.example" + event.Logo); break;
                case "ShowPosterActivity": i.putExtra("posterBean", record("posters", "PosterID", 1, PosterBean.class)); break;
                case "SignErrorActivity": case "SignResultActivity": case "WlanSignResultActivity": i.putExtra("Data", user).putExtra("spot", spot).putExtra("IsRepeat", false); break;
                case "SignInListActivity": i.putExtra("list", found).putExtra("spot", spot); break;
                case "SignPadActivity": i.putExtra("name", user.RealName).putExtra("currentUser", user); break;
                case "SignSpotGroupActivity": i.putExtra("eventId", event.EventId).putExtra("choose_tab_index", 1).putExtra("choose_grouplist", new ArrayList<>()); break;
                // The first operation-log row of event 1001 is the one shown.
                case "SingleConsoleDetailActivity": i.putExtra("bean", record("oplogs", "EventId", 1001, HYSignInDeviceOperationLog.class)); break;
                case "SpotFieldEditActivity": i.putExtra("field_value", spot.Title).putExtra("field_key", "名称"); break;
                case "SpotsManager": i.putExtra("Event_id", event.EventId).putExtra("Event", event); break;
                case "StatisticsActivity": i.putExtra("type", "spot").putExtra("eventid", event.EventId); break;
                case "StatisticsMainActivity": i.putExtra("eventid", event.EventId); break;
                // SuccessActivity receives Data as JSON text, whereas the sign result screens
                // above receive the EventUser object itself.
                case "SuccessActivity": i.putExtra("Data", a.Api.gson.toJson(user)).putExtra("IsRepeat", false); break;
                case "TicketSendActivity": i.putExtra("ids", "").putExtra("count", 0).putExtra("title", ""); break;
                case "UploadListActivity": i.putExtra("mUploadEventListUrl", "https://www.vendor.example/upload"); break;
                case "UserDetailActivity": i.putExtra("userinfo", a.Api.gson.toJson(user)); break;
                case "WXScanDisplayActivity": i.putExtra("scanUrl", "https://www.vendor.example/wx/1001"); break;
                case "WebActivity": i.putExtra("title", "帮助").putExtra("url", "https://www.vendor.example/help"); break;
                case "CaptureActivity": i.putExtra("scanType", 1).putExtra("is_Visibility_right_btn", true); break;
                // tokenkey is cleared on the shared app object and never restored, so every screen
                // after LoginActivity in manifest order starts without it.
                case "LoginActivity": a.tokenkey = null; break;
                default: break;
            }
            ActivityController<? extends Activity> c = null;
            try {
                // setup runs the activity through create, start and resume; idling the main looper
                // then runs posted work, so errors raised there are also caught below.
                c = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), i);
                c.setup();
                shadowOf(Looper.getMainLooper()).idle();
            } catch (Throwable t) {
                // Walks the cause chain and records the first cause of one of the three failing
                // types once; any other exception is only printed.
                for (Throwable x = t; x != null; x = x.getCause()) {
                    if (x instanceof Resources.NotFoundException || x instanceof InflateException || x instanceof ClassCastException) {
                        failures.add(name + ": " + x);
                        break;
                    }
                }
                // The first stack frame in the app's packages, or null when there is none, shows
                // where the screen stopped.
                StackTraceElement at = Arrays.stream(t.getStackTrace()).filter(e -> e.getClassName().startsWith("com.belredex")).findFirst().orElse(null);
                System.out.println("   (" + name + " stopped: " + t + " at " + at + ")");
            }
            try {
                // c is still null if building the activity threw; teardown errors are ignored so
                // the loop reaches every screen.
                if (c != null) c.pause().stop().destroy();
                shadowOf(Looper.getMainLooper()).idle();
            } catch (Throwable ignored) {
            }
        }
        System.out.println(screens.length + " screens, failures: " + failures);
        // Comparing with an empty list makes the assertion message list every failing screen.
        assertEquals(new ArrayList<String>(), failures);
    }
}
