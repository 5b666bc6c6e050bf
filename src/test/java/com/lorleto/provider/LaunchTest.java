package com.lorleto.provider;

import android.app.Activity;

import com.lorleto.provider.ui.activities.LaunchActivity;
import com.lorleto.provider.ui.activities.LoginActivity;

import org.junit.Test;

import apphost.Host;

import static org.junit.Assert.assertTrue;

public class LaunchTest extends AppTestSupport {

    @Test
    public void freshInstallGoesToLogin() {
        Host.launch(LaunchActivity.class);
        Activity login = next();
        assertTrue(login instanceof LoginActivity);
        System.out.println(shown(login));
    }
}
