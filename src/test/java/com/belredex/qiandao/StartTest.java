package com.belredex.qiandao;

import android.app.Activity;
import android.widget.EditText;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;

import host.Host;
import host.QiandaoRunner;
import stubserver.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(QiandaoRunner.class)
public class StartTest {
    @BeforeClass
    public static void servers() throws Exception {
        StubServers.start();
    }

    @Test
    public void launcherLeadsThroughConsentAndSplashToTheLoginForm() throws Exception {
        Host host = new Host();
        host.grantRequestedPermissions();
        Activity boot = host.launch();
        assertEquals(BootActivity.class, boot.getClass());
        assertTrue(host.tap("sure"));
        Activity splash = host.follow(Duration.ofSeconds(1));
        assertEquals(SplashActivity.class, splash.getClass());
        Activity login = host.follow(Duration.ofSeconds(10));
        assertEquals(LoginActivity.class, login.getClass());
        assertTrue(login.findViewById(R.id.editUserName) instanceof EditText);
        assertTrue(login.findViewById(R.id.btnLogin).isShown());
    }
}
