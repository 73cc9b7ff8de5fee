/*
 * Drives a first launch through its screens: the launcher must open BootActivity, and a successful
 * tap on "sure" must lead to SplashActivity within the 1 s follow. SplashActivity must then give
 * way to LoginActivity within 10 s, with its user-name field present and its login button shown.
 */
package com.belredex.qiandao;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {
    @Test
    public void launcherLeadsThroughConsentAndSplashToTheLoginForm() throws Exception {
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
