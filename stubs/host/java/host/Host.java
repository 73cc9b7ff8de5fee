// The host's part of the start under Robolectric: launches the manifest's launcher, starts each activity the app
// asks for, delivers results back, and prints and photographs each screen. No app class, layout or value is here.
package host;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import static org.robolectric.Shadows.shadowOf;

public class Host {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Deque<Integer> requestCodes = new ArrayDeque<>();
    private final File shots = new File("target/screens");
    private int shotCount;

    /** The user answers "allow" to every permission the manifest asks for, as at the system prompt. */
    public void grantRequestedPermissions() throws Exception {
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(info.requestedPermissions);
        }
    }

    public Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        main.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
        return start(main, -1);
    }

    @SuppressWarnings("unchecked")
    public Activity start(Intent intent, int requestCode) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        stack.push(c);
        requestCodes.push(requestCode);
        idle();
        return c.get();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets time pass on the main looper, in steps, until the app starts or closes a screen, or the time is up. Each
     * step also waits a little real time, so that background work (AsyncTask, HTTP) can answer.
     */
    public Activity follow(Duration upTo) throws Exception {
        for (long waited = 0; waited <= upTo.toMillis(); waited += 100) {
            Activity a = current();
            if (a == null) return null;
            ShadowActivity.IntentForResult next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent() != null) {
                if (a.isFinishing()) close();
                return start(next.intent, next.requestCode);
            }
            if (a.isFinishing()) {
                close();
                return current();
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return current();
    }

    /** Closes the top screen and hands its result to the screen below when it was started for one. */
    private void close() {
        ActivityController<? extends Activity> c = stack.pop();
        int requestCode = requestCodes.pop();
        ShadowActivity sa = shadowOf(c.get());
        c.pause().stop().destroy();
        if (requestCode >= 0 && current() != null) {
            shadowOf(current()).receiveResult(c.getIntent(), sa.getResultCode(), sa.getResultIntent());
            stack.peek().resume();
        }
        idle();
    }

    public boolean tap(String idName) {
        Activity a = current();
        int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
        View v = id == 0 ? null : a.findViewById(id);
        if (v == null) return false;
        v.performClick();
        idle();
        return true;
    }

    /** Prints the visible text of the screen and writes its picture under target/screens. */
    public String show() throws Exception {
        Activity a = current();
        View root = a.getWindow().getDecorView();
        StringBuilder sb = new StringBuilder("== " + a.getClass().getSimpleName() + "\n");
        text(root, sb);
        shots.mkdirs();
        int w = 720, h = 1280;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File f = new File(shots, String.format("%02d-%s.png", ++shotCount, a.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        sb.append("   (screenshot ").append(f.getPath()).append(")\n");
        System.out.print(sb);
        return sb.toString();
    }

    private static void text(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence s = t.getText();
            if (s.length() == 0 && v instanceof EditText && t.getHint() != null) s = "[" + t.getHint() + "]";
            if (s.length() > 0) sb.append("   ").append(s.toString().replace('\n', ' ')).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) text(g.getChildAt(i), sb);
        }
    }
}
