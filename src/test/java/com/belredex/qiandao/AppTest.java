package com.belredex.qiandao;

import org.junit.Before;
import org.junit.runner.RunWith;

import host.Host;
import host.QiandaoRunner;
import stubserver.StubServers;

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
}
