package com.syvotec.wozhuan3.ui.main;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app from its launcher screen as a fresh install, follows every screen it opens and
 * prints where it lands.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLaunch {

    @Test
    public void launchFromSplash() throws Exception {
        LaunchSupport.freshProcess();
        Activity current = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("AppLaunch: started " + current.getClass().getSimpleName());
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Activity next = LaunchSupport.followNext(current);
            if (next == null) {
                break;
            }
            current = next;
            System.out.println("AppLaunch: -> " + current.getClass().getSimpleName());
        }
        System.out.println("AppLaunch: landed on " + current.getClass().getSimpleName());
        assertNotNull(current);
    }
}
