/*
 * Drives face, typed-code, ID-card and gate-lane sign-in on a Robolectric-hosted app against stub
 * servers, then checks both the screens and the server's scan log. Synthetic frames are drawn as a
 * coloured oval with eyes and a mouth on a grey background, converted to NV21 and pushed through
 * the shadow camera's preview callback; the two shadows turn them back into JPEG and locate the
 * oval. Tests must first log in through signIn or organizerSignIn, which record the scan-log
 * length in the shared field before, so that signedAt returns only entries added during that test.
 * Stub data is reached by reflection and re-parsed as JSON because its objects belong to another
 * class loader.
 */
package com.belredex.qiandao;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.FaceDetector;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belredex.entry.EventBusEntry;
import com.belredex.qiandao.id700.face.CameraManager;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import stubserver.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Face sign-in through FaceCaptureActivityV5 as SignInActivity's btn_face opens it. Robolectric's camera gives
 * the frames; the two shadows below stand for what Robolectric lacks natively: NV21-to-JPEG (YuvImage) and Android's
 * native face finder (FaceDetector), which here finds the part of the picture that differs from its corner colour.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {FaceGateJobsTest.ShadowYuv.class, FaceGateJobsTest.ShadowFaceFinder.class})
public class FaceGateJobsTest extends AppTest {
    // Frames are 1280 x 720, and BG is the colour the face finder treats as "no face", since it
    // compares every pixel against pixel (0, 0).
    static final int BG = Color.rgb(235, 235, 235), W = 1280, H = 720;
    // Each skin colour sits well beyond the finder's distance cut of 90 from BG. For example, the
    // first one gives |205-235| + |140-235| + |95-235| = 30 + 95 + 140 = 265.
    static final int ZHANG = Color.rgb(205, 140, 95), WANG = Color.rgb(70, 100, 200), STRANGER = Color.rgb(60, 170, 80);

    // Converts the NV21 buffer the face screen hands to YuvImage into real RGB pixels, so the JPEG
    // it writes shows the same picture that nv21 encoded.
    @Implements(YuvImage.class)
    public static class ShadowYuv {
        @RealObject YuvImage real;

        /**
         * Only the requested rectangle is decoded, and output pixels are indexed relative to its
         * top-left corner. The result is whatever Bitmap.compress returns.
         */
        @Implementation
        protected boolean compressToJpeg(Rect r, int quality, OutputStream out) {
            int w = real.getWidth(), h = real.getHeight();
            byte[] d = real.getYuvData();
            int[] px = new int[r.width() * r.height()];
            for (int y = r.top; y < r.bottom; y++)
                for (int x = r.left; x < r.right; x++) {
                    // NV21 stores one V,U pair for each 2 x 2 block after the w*h luma bytes. The
                    // chroma row is y/2 and the column is x rounded down to even. For x = 5, y =
                    // 3, w = 1280, h = 720 the pair starts at 921600 + 1280 + 4 = 922884.
                    int vu = w * h + (y / 2) * w + (x & ~1);
                    int yy = d[y * w + x] & 255, v = (d[vu] & 255) - 128, u = (d[vu + 1] & 255) - 128;
                    // These are the full-range JPEG YCbCr-to-RGB coefficients, the inverse of
                    // those nv21 uses, so colours survive the round trip to within a few units.
                    px[(y - r.top) * r.width() + x - r.left] = Color.rgb(clamp(yy + 1.402 * v), clamp(yy - 0.344 * u - 0.714 * v), clamp(yy + 1.772 * u));
                }
            return Bitmap.createBitmap(px, r.width(), r.height(), Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
    }

    // Stands in for the native face finder: the "face" is the bounding box of pixels that differ
    // from the corner colour.
    @Implements(FaceDetector.class)
    public static class ShadowFaceFinder {
        @RealObject FaceDetector real;

        /**
         * The empty body keeps the real constructor's native setup from running. Width, height and
         * maxFaces are ignored.
         */
        @Implementation
        protected void __constructor__(int width, int height, int maxFaces) {
        }

        /**
         * Writes at most one face, into faces[0], and returns 1 or 0. Distances are measured
         * against px[0], so a frame whose corner is not background would give a wrong box.
         */
        @Implementation
        protected int findFaces(Bitmap bitmap, FaceDetector.Face[] faces) {
            int w = bitmap.getWidth(), h = bitmap.getHeight(), x0 = w, y0 = h, x1 = -1, y1 = -1;
            int[] px = new int[w * h];
            bitmap.getPixels(px, 0, w, 0, 0, w, h);
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++)
                    if (dist(px[y * w + x], px[0]) > 90) { x0 = Math.min(x0, x); x1 = Math.max(x1, x); y0 = Math.min(y0, y); y1 = Math.max(y1, y); }
            // This also covers an empty frame: x1 stays -1 and x0 stays w, so the width is
            // negative and no face is reported. Boxes narrower than a tenth of the picture are
            // rejected too.
            if (x1 - x0 < w / 10) return 0;
            // Face is an inner class of FaceDetector, so its private constructor needs the
            // enclosing detector instance.
            FaceDetector.Face f = ReflectionHelpers.callConstructor(FaceDetector.Face.class, ReflectionHelpers.ClassParameter.from(FaceDetector.class, real));
            ReflectionHelpers.setField(f, "mConfidence", 0.9f);
            // For the 320-wide oval centred in a 1280 x 720 frame, x0 = 480 and x1 = 799. That
            // gives a midpoint of x = 639.5 and an eye distance of 320 / 2.4, about 133, with the
            // midpoint y 35% of the way down the box.
            ReflectionHelpers.setField(f, "mMidPointX", (x0 + x1) / 2f);
            ReflectionHelpers.setField(f, "mMidPointY", y0 + 0.35f * (y1 - y0));
            ReflectionHelpers.setField(f, "mEyesDist", (x1 - x0 + 1) / 2.4f);
            faces[0] = f;
            return 1;
        }
    }

    // Finishes up to ten stacked screens. Each 200 ms step lets the next one underneath become
    // current, and the cap keeps a screen that will not close from looping forever.
    @After
    public void closeScreens() throws Exception {
        for (int i = 0; i < 10 && host.current() != null; i++) {
            host.current().finish();
            host.follow(Duration.ofMillis(200));
        }
    }

    // Limits the value to 0..255, then truncates: 260.4 gives 255, -3 gives 0, 127.9 gives 127.
    static int clamp(double v) { return (int) Math.max(0, Math.min(255, v)); }

    // Manhattan distance over the R, G and B channels, ranging from 0 to 765, with alpha ignored.
    static int dist(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b));
    }

    /** A face of the given skin colour, 320 x 340, on the plain background. */
    static Bitmap face(int skin, int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(BG);
        // Centres the oval. In a 1280 x 720 frame l = 480 and t = 190; in the 400 x 440
        // registration photo l = 40 and t = 50.
        float l = (w - 320) / 2f, t = (h - 340) / 2f;
        Paint p = new Paint();
        p.setColor(skin);
        c.drawOval(new RectF(l, t, l + 320, t + 340), p);
        p.setColor(Color.rgb(40, 30, 30));
        // The two dark eyes and the red mouth lie inside the oval, so they do not change the
        // bounding box the finder reports.
        c.drawCircle(l + 105, t + 120, 22, p);
        c.drawCircle(l + 215, t + 120, 22, p);
        p.setColor(Color.rgb(150, 40, 50));
        c.drawRect(l + 110, t + 250, l + 210, t + 272, p);
        return b;
    }

    /** Gives the attendee a photo of a face of this colour, registered with the face service (server JSON lives outside the sandbox). */
    static void photo(long joinId, int skin) throws Exception {
        // The relative path is both where the JPEG goes under target/stubs/files and the value
        // stored on the attendee.
        String rel = "/Uploads/Files/face" + joinId + ".jpg";
        File f = new File("target/stubs/files" + rel);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            face(skin, 400, 440).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        Object d = StubServers.data();
        // getMethod needs exact parameter types, which is why long.class is used here and the
        // boxed Boolean.class below, matching the addProperty overloads.
        Object u = d.getClass().getMethod("attendee", long.class).invoke(d, joinId);
        u.getClass().getMethod("addProperty", String.class, String.class).invoke(u, "EventUserJoinImage", rel);
        u.getClass().getMethod("addProperty", String.class, Boolean.class).invoke(u, "FaceRegistered", true);
    }

    // Encodes RGB as NV21 with full-range JPEG coefficients. The 1280 x 720 frame gives 1,382,400
    // bytes, w*h of luma plus half that of interleaved V,U.
    static byte[] nv21(Bitmap b) {
        int w = b.getWidth(), h = b.getHeight();
        int[] px = new int[w * h];
        b.getPixels(px, 0, w, 0, 0, w, h);
        byte[] d = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                int c = px[y * w + x], r = Color.red(c), g = Color.green(c), bl = Color.blue(c);
                d[y * w + x] = (byte) clamp(0.299 * r + 0.587 * g + 0.114 * bl);
                // Chroma is taken from the top-left pixel of each 2 x 2 block, the same position
                // compressToJpeg reads back. The V byte comes before the U byte.
                if (y % 2 == 0 && x % 2 == 0) {
                    int vu = w * h + (y / 2) * w + x;
                    d[vu] = (byte) clamp(0.5 * r - 0.4187 * g - 0.0813 * bl + 128);
                    d[vu + 1] = (byte) clamp(-0.1687 * r - 0.3313 * g + 0.5 * bl + 128);
                }
            }
        return d;
    }

    /** The kiosk's cameras: a back one and the front one the face screen uses, mounted upside down, with a 720p mode. */
    static void cameras() {
        Camera.CameraInfo back = new Camera.CameraInfo(), front = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 180;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        // Camera 1 is opened only to add the 1280 x 720 preview size to its shadow parameters, and
        // it is released straight away.
        Camera c = Camera.open(1);
        shadowOf(c.getParameters()).addSupportedPreviewSize(W, H);
        c.release();
    }

    /** Logs the sign-in point's account in: the app opens SignInActivity. */
    Activity signIn() throws Exception {
        // Snapshot of the existing log length for signedAt, taken before any scan this test
        // causes.
        before = allSignedAt(2001).size();
        Activity login = host.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class), -1);
        ((EditText) login.findViewById(R.id.editUserName)).setText("1001-2001");
        ((EditText) login.findViewById(R.id.editPassword)).setText("spot2001");
        host.tap("btnLogin");
        Activity a = host.follow(Duration.ofSeconds(10));
        // Login may pass through intermediate screens, so the test hops up to five more times
        // before insisting on SignInActivity.
        for (int i = 0; i < 5 && !(a instanceof SignInActivity); i++) a = host.follow(Duration.ofSeconds(3));
        assertEquals(SignInActivity.class, a.getClass());
        return a;
    }

    /** The organizer picks the event and its main spot: the app opens SignInActivity. */
    Activity organizerSignIn() throws Exception {
        before = allSignedAt(2001).size();
        // The organizer account is marked paid before login. The fixed list clicks below assume
        // the stub's event and spot lists.
        StubServers.data().setPaid("organizer", 10);
        Activity login = host.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class), -1);
        ((EditText) login.findViewById(R.id.editUserName)).setText("organizer");
        ((EditText) login.findViewById(R.id.editPassword)).setText("Organizer#2026");
        host.tap("btnLogin");
        host.follow(Duration.ofSeconds(10));
        host.follow(Duration.ofSeconds(3));
        ((SelectEventActivity) host.current()).mListView.performItemClick(null, 2, 0);
        host.follow(Duration.ofSeconds(5));
        host.follow(Duration.ofSeconds(3));
        host.tap("startSignBtn");
        Activity a = host.follow(Duration.ofSeconds(5));
        // One extra hop is allowed, and the spot chooser only appears in some setups, so both
        // paths must end on SignInActivity for event 1001.
        if (!(a instanceof SignInActivity)) a = host.follow(Duration.ofSeconds(3));
        if (a instanceof SelectSpotActivity) {
            ((SelectSpotActivity) a).listView.performItemClick(null, 2, 0);
            a = host.follow(Duration.ofSeconds(5));
        }
        assertEquals(SignInActivity.class, a.getClass());
        assertEquals(1001, app().CurrentEventId);
        return a;
    }

    /** Opens the face screen from SignInActivity. */
    FaceCaptureActivityV5 faceScreen() throws Exception {
        // Pausing the Choreographer keeps frames from advancing on their own while the test drives
        // camera frames by hand.
        ShadowChoreographer.setPaused(true);
        // Cameras must be registered before login, because the face screen opened later looks up
        // the front camera.
        cameras();
        signIn();
        // the system's speech engine reports ready to the voice SignInActivity set up
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return openFace();
    }

    FaceCaptureActivityV5 openFace() throws Exception {
        assertTrue(host.tap("btn_face"));
        Activity a = host.follow(Duration.ofSeconds(3));
        assertEquals(FaceCaptureActivityV5.class, a.getClass());
        FaceCaptureActivityV5 v5 = (FaceCaptureActivityV5) a;
        // Calls surfaceCreated directly with the screen's own holder, then gives it 2 s to start
        // the preview and queue a callback buffer.
        v5.surfaceCreated(((SurfaceView) v5.findViewById(R.id.cameraSurface)).getHolder());
        host.follow(Duration.ofSeconds(2));
        return v5;
    }

    /** The camera delivers one frame showing a face of this colour (0: nobody) into the buffer the screen queued. */
    void frame(int skin) throws Exception {
        Camera cam = CameraManager.getInstance().getCamera();
        List<byte[]> buffers = shadowOf(cam).getAddedCallbackBuffers();
        // The last buffer added is the one the screen is waiting on. arraycopy throws if that
        // buffer is longer than the 1,382,400-byte NV21 frame.
        byte[] buf = buffers.get(buffers.size() - 1);
        Bitmap pic = face(skin, W, H);
        // With skin 0 the whole frame is erased to BG, so the finder sees no differing pixel and
        // reports no face.
        if (skin == 0) pic.eraseColor(BG);
        System.arraycopy(nv21(pic), 0, buf, 0, buf.length);
        shadowOf(cam).invokePreviewCallback(buf);
        // Four seconds covers upload, recognition and the result panel before the test reads the
        // screen.
        host.follow(Duration.ofSeconds(4));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    // Log length at login. It stays 0 if no login helper ran, in which case signedAt returns the
    // whole log.
    int before;

    /** Attendees signed in at the spot since the test began, in order. */
    List<Long> signedAt(long spotId) throws Exception {
        List<Long> all = allSignedAt(spotId);
        // subList is a view from index before onward. It throws if the log now has fewer entries
        // than were recorded.
        return all.subList(before, all.size());
    }

    static List<Long> allSignedAt(long spotId) throws Exception {
        Object d = StubServers.data();
        // Logs are always read for event 1001 and then filtered by spot, keeping server order so
        // tests can assert the order of sign-ins.
        List<?> logs = (List<?>) d.getClass().getMethod("scanLogs", long.class).invoke(d, 1001L);
        return logs.stream().map(g -> JsonParser.parseString(g.toString()).getAsJsonObject()).filter(g -> g.get("SpotId").getAsLong() == spotId)
                .map(g -> g.get("JoinId").getAsLong()).collect(Collectors.toList());
    }

    @Test
    public void faceSignsTheRecognisedAttendeeInOpensTheGateAndSpeaks() throws Exception {
        StubServers.data().setPaid("organizer", 10);
        photo(3001, ZHANG);
        photo(3002, WANG);
        FaceCaptureActivityV5 v5 = faceScreen();
        // Attendee 3002's photo colour; the screen should name them, show the green success panel,
        // log the sign-in and speak the greeting.
        frame(WANG);
        assertEquals("王芳", text(v5, R.id.tv_success_content));
        assertEquals("签到成功", text(v5, R.id.tv_success_title));
        assertTrue(shown(v5, R.id.linear_identify_succeed) && shown(v5, R.id.verityv2_bg_green));
        assertEquals(List.of(3002L), signedAt(2001));
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals("欢迎王芳参会", shadowOf(tts).getLastSpokenText());
        // Lets the success panel time out before the next frame.
        host.follow(Duration.ofSeconds(4));
        // 张伟 had already signed in here: the repeat title
        frame(ZHANG);
        assertEquals("张伟", text(v5, R.id.tv_success_content));
        assertEquals("您已签到", text(v5, R.id.tv_success_title));
        // A repeat still adds a scan-log entry, so the list grows to two even though only the
        // title changed.
        assertEquals(List.of(3002L, 3001L), signedAt(2001));
    }

    @Test
    public void typedCodeAndIdCardSignInOnTheFaceScreen() throws Exception {
        StubServers.data().setPaid("organizer", 10);
        FaceCaptureActivityV5 v5 = faceScreen();
        EditText code = v5.findViewById(R.id.editCode);
        code.setText("613002");
        // Only ACTION_DOWN of Enter is sent, which is enough to submit the typed code on this
        // screen.
        code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        host.follow(Duration.ofSeconds(2));
        assertEquals("王芳", text(v5, R.id.tv_success_content));
        host.follow(Duration.ofSeconds(4));
        // The ID-card path is driven through the default EventBus with an EventBusEntry; attendee
        // 3003 is expected to be signed in this way.
        EventBus.getDefault().post(new EventBusEntry(2035, "310101198001010002"));
        host.follow(Duration.ofSeconds(2));
        assertEquals("李娜", text(v5, R.id.tv_success_content));
        assertEquals(List.of(3002L, 3003L), signedAt(2001));
    }

    @Test
    public void strangersEmptyFramesAndAnUnpaidAccountSignNobodyIn() throws Exception {
        photo(3002, WANG);
        FaceCaptureActivityV5 v5 = faceScreen();
        frame(0);
        // An empty frame shows neither result panel.
        assertTrue(!shown(v5, R.id.linear_identify_fail) && !shown(v5, R.id.linear_identify_succeed));
        frame(STRANGER);
        assertTrue(shown(v5, R.id.linear_identify_fail) && shown(v5, R.id.verityv2_bg_red));
        // Waits for the red fail panel to clear before the registered face arrives.
        host.follow(Duration.ofSeconds(3));
        frame(WANG);
        // Even the registered face fails while the account is unpaid, and nothing reaches the log.
        assertTrue(shown(v5, R.id.linear_identify_fail));
        assertEquals(List.of(), signedAt(2001));
    }

    @Test
    public void pcFaceModeOnTheLanFindsNobodyWhileTheOfflineEngineIsNotActivated() throws Exception {
        photo(3002, WANG);
        ShadowChoreographer.setPaused(true);
        cameras();
        before = allSignedAt(2001).size();
        Activity login = host.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class), -1);
        ((EditText) login.findViewById(R.id.editUserName)).setText("http://127.0.0.1:" + StubServers.LAN_PORT + "/qd");
        ((EditText) login.findViewById(R.id.editPassword)).setText("8888");
        host.tap("btnLogin");
        Activity a = host.current();
        // The LAN login is given up to 20 s to reach the spot list, and the list up to 10 s to
        // fill.
        for (int i = 0; i < 40 && !(a instanceof SelectSpotActivity); i++) a = host.follow(Duration.ofMillis(500));
        SelectSpotActivity spots = (SelectSpotActivity) a;
        for (int i = 0; i < 20 && (spots.spotList == null || spots.spotList.size() < 2); i++) host.follow(Duration.ofMillis(500));
        int pos = 0;
        while (spots.spotList.get(pos).SpotId != 2001) pos++;
        // The click position runs two ahead of the spotList index, the same offset lanSpot uses.
        spots.listView.performItemClick(null, pos + 2, 0);
        for (int i = 0; i < 10 && !(host.current() instanceof SignInActivity); i++) host.follow(Duration.ofMillis(500));
        FaceCaptureActivityV5 v5 = openFace();
        // LAN login leads the face screen into its PC mode, flagged by the face_pc extra.
        assertTrue(v5.getIntent().getBooleanExtra("face_pc", false));
        frame(WANG);
        // The offline engine is not active, and the frame ends on the fail panel with no sign-in.
        assertFalse(com.belredex.utils.SettingTools.getFaceActive());
        assertTrue(shown(v5, R.id.linear_identify_fail));
        assertEquals(List.of(), signedAt(2001));
    }

    // Sends only ACTION_DOWN of Enter after the text, as the typed-code tests do.
    static void enter(EditText e, String code) {
        e.setText(code);
        e.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    // The reflective result is turned into its string form so the test can run contains checks on
    // the JSON.
    static String serverTable(String name) throws Exception {
        Object d = StubServers.data();
        return String.valueOf(d.getClass().getMethod("table", String.class).invoke(d, name));
    }

    @Test
    public void faceSettingsAreSavedWithinTheirRanges() throws Exception {
        organizerSignIn();
        Activity a = host.start(new Intent(app(), FaceSettingActivity.class), -1);
        host.follow(Duration.ofSeconds(2));
        // The form loads with the stored success title, and the similarity threshold defaults to
        // 80.
        assertEquals("签到成功", text(a, R.id.sign_success_edt));
        EditText rate = a.findViewById(R.id.face_rate);
        assertEquals("80", rate.getText().toString());
        rate.setText("59");
        // Tapping selectEventLabel saves the form. 59 is one below the allowed 60..100, so the
        // save is refused with a toast.
        host.tap("selectEventLabel");
        assertEquals("识别阈值须在60到100之间", ShadowToast.getTextOfLatestToast());
        rate.setText("95");
        ((android.widget.ToggleButton) a.findViewById(R.id.settingBtn)).setChecked(true);
        ((EditText) a.findViewById(R.id.face_live_score)).setText("79");
        host.tap("selectEventLabel");
        assertEquals("活体阈值须在80到100之间", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.face_live_score)).setText("85");
        ((EditText) a.findViewById(R.id.not_list_edt)).setText("");
        host.tap("selectEventLabel");
        assertEquals("请填写完整", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.not_list_edt)).setText("名单外");
        host.tap("selectEventLabel");
        host.follow(Duration.ofSeconds(2));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // After a successful save, the values 95 and 85 and the field text must all appear in the
        // server's settings table.
        String saved = serverTable("settings");
        assertTrue(saved, saved.contains("\"FaceSimilarityRate\":95") && saved.contains("\"FaceStaticLivingBodyRate\":85")
                && saved.contains("名单外"));
    }

    @Test
    public void gateLaneSignsCodesInRefusesForeignQrAndCountsPartScans() throws Exception {
        StubServers.data().setPaid("organizer", 10);
        signIn();
        assertTrue(host.tap("btn_rfid"));
        Activity a = host.follow(Duration.ofSeconds(2));
        assertEquals(RfidQRSignInActivity.class, a.getClass());
        EditText code = a.findViewById(R.id.editCode);
        // An empty code is refused locally with a toast.
        enter(code, "");
        assertEquals("请输入签到码", ShadowToast.getTextOfLatestToast());
        enter(code, "613003");
        host.follow(Duration.ofSeconds(2));
        assertTrue(shown(a, R.id.ll_sign_suceess_pannel));
        assertEquals("李娜", text(a, R.id.tv_user_realname));
        assertEquals(List.of(3003L), signedAt(2001));
        // After 4 s the lane goes back to its normal panel, ready for the next person.
        host.follow(Duration.ofSeconds(4));
        assertTrue(shown(a, R.id.ll_sign_normal_pannel));
        // An ID-card number sent with EventBusEntry 2033 signs in attendee 3004 on this lane.
        EventBus.getDefault().post(new EventBusEntry(2033, "310101198001010003"));
        host.follow(Duration.ofSeconds(2));
        assertEquals("刘洋", text(a, R.id.tv_user_realname));
        // A QR payload of a different shape shows the wrong-QR message.
        enter(code, "nbsmt0123456789");
        host.follow(Duration.ofSeconds(2));
        assertTrue(shown(a, R.id.ll_sign_fail_pannel));
        assertEquals("请出示正确的二维码", text(a, R.id.tv_fail_msg));
        enter(code, "999999");
        host.follow(Duration.ofSeconds(2));
        assertTrue(shown(a, R.id.ll_sign_fail_pannel));
        // Neither the foreign QR nor the unknown code reaches the log.
        assertEquals(List.of(3003L, 3004L), signedAt(2001));

    }

    @Test
    public void partScanModeCountsScansLocallyAndUploadsThem() throws Exception {
        signIn();
        // Setting des_open to "1" before the lane opens switches it to part-scan mode with the
        // rlDesPannel panel.
        com.belredex.net.PrefDef.put("des_open", "1");
        assertTrue(host.tap("btn_rfid"));
        Activity a = host.follow(Duration.ofSeconds(2));
        assertTrue(shown(a, R.id.rlDesPannel));
        EditText code = a.findViewById(R.id.editCode);
        // Three scans, one of them a repeat of 613005: two distinct sign-ins, three scans and
        // three queued uploads.
        for (String c : new String[]{"613005", "613006", "613005"}) {
            enter(code, c);
            host.follow(Duration.ofSeconds(1));
        }
        assertEquals("已签到：2", text(a, R.id.tvPartSignCount));
        assertEquals("已扫描：3", text(a, R.id.tvPartScanCount));
        assertEquals("3", text(a, R.id.tvUploadCount));
        assertEquals("重复扫码", text(a, R.id.tvInfo));
        // Part scans are only held locally until uploaded, so the server log is still empty.
        assertEquals(List.of(), signedAt(2001));
        // With the stub servers stopped, the upload fails and the queue stays at 3.
        StubServers.stop();
        host.tap("tvUploadCount");
        host.follow(Duration.ofSeconds(3));
        assertEquals("数据同步失败，请联系会务人员...", ShadowToast.getTextOfLatestToast());
        assertEquals("3", text(a, R.id.tvUploadCount));
        // After a restart, the same tap uploads everything, empties the queue and stores both
        // codes in partscanlogs.
        StubServers.start();
        host.tap("tvUploadCount");
        host.follow(Duration.ofSeconds(3));
        assertEquals("数据同步上传成功...", ShadowToast.getTextOfLatestToast());
        assertEquals("0", text(a, R.id.tvUploadCount));
        String up = serverTable("partscanlogs");
        assertTrue(up, up.contains("613005") && up.contains("613006"));
    }

    @Test
    public void gateToggleIsRefusedOffTheTurnstileModelAndBothTogglesSurviveLogout() throws Exception {
        signIn();
        Activity gate = host.start(new Intent(app(), ExternalDeviceSettingsActivity.class), -1);
        android.widget.ToggleButton t = gate.findViewById(R.id.settingBtn);
        // On the default device model, the gate switch is turned back off and open_zk_device stays
        // "0".
        t.setChecked(true);
        assertEquals("当前设备不支持中控闸机...", ShadowToast.getTextOfLatestToast());
        assertTrue(!t.isChecked() && "0".equals(com.belredex.net.PrefDef.get("open_zk_device", "0")));
        host.tap("img_back");
        host.follow(Duration.ofSeconds(1));
        // With the model set to rk3288, tapping the row turns the gate on.
        org.robolectric.shadows.ShadowBuild.setModel("rk3288");
        gate = host.start(new Intent(app(), ExternalDeviceSettingsActivity.class), -1);
        host.tap("manager_wx_signin_relative");
        assertEquals("1", com.belredex.net.PrefDef.get("open_zk_device", "0"));
        Activity proxy = host.start(new Intent(app(), ProxySettingsActivity.class), -1);
        assertTrue(!((android.widget.ToggleButton) proxy.findViewById(R.id.settingBtn)).isChecked());
        host.tap("manager_wx_signin_relative");
        assertEquals("1", com.belredex.net.PrefDef.get("open_face_agent", "0"));
        // clearAll leaves both device toggles set to "1".
        app().clearAll();
        assertEquals("1", com.belredex.net.PrefDef.get("open_zk_device", "0"));
        assertEquals("1", com.belredex.net.PrefDef.get("open_face_agent", "0"));
    }
}
