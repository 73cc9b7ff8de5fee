// The start: the replacement servers from stubs/, then MyApp from the manifest and its launcher activity under
// Robolectric. Run: mvn -q test -Dtest=AppStart [-Dtap=sure] (see README). Taps stand for a user's touches.
package host;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

@RunWith(QiandaoRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        stubserver.StubServers.start();
        Host host = new Host();
        host.grantRequestedPermissions();
        Deque<String> taps = new ArrayDeque<>(Arrays.asList(System.getProperty("tap", "").split(",")));
        Activity a = host.launch();
        for (int screens = 0; a != null && screens < 20; screens++) {
            host.show();
            Activity before = a;
            a = host.follow(Duration.ofSeconds(10));
            while (a == before && !taps.isEmpty()) {
                String id = taps.poll();
                if (!id.isEmpty() && host.tap(id)) {
                    System.out.println("   (tap " + id + ")");
                    a = host.follow(Duration.ofSeconds(10));
                }
            }
            if (a == before) break;
        }
    }
}
