package com.cn.melritia;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cn.melritia.fragment.HomeTabFragment;
import com.cn.melritia.fragment.MeTabFragment;
import com.cn.melritia.util.AppInfoUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * The build's package is in none of the offbeatPackage arrays, so the main screen runs the
 * default home and Me tabs (Robolectric keeps the manifest's package: the variants cannot run).
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityVariantTest {
    private BackendServer server;

    @After
    public void stop() throws Exception {
        AppTestSupport.stop(server);
    }

    @Test
    public void theDefaultBuildRunsTheDefaultTabs() throws Exception {
        server = AppTestSupport.startBackend();
        MainActivity main = AppTestSupport.launchLoggedIn("10001", "alice123");
        assertFalse(AppInfoUtil.isOffbeatPackage(main));
        assertTrue(main.fragments[2] instanceof HomeTabFragment);
        assertTrue(main.fragments[4] instanceof MeTabFragment);
        assertTrue(main.fragments[2].isVisible());
        assertFalse(main.fragments[4].isVisible());
    }
}
