/*
 * Tests the splash screen's consent flow. The panel shows when no choice is stored, and a choice
 * sets both AdConsentState and the consent SDK's stored status. launchThread then starts
 * MainActivity off the main thread. Tests join that thread before reading the started intent, so
 * they never read it too early.
 */
package com.calnerio.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.calnerio.marblequoteswallpapers.R;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private static void assertOpensMain(SplashActivity splash) throws InterruptedException {
        // Waits for the background launch so that its start is recorded before it is read.
        splash.launchThread.join();
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstStartAsksForConsentAndAcceptOpensMain() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(splash.splashImage.getDrawable());
        assertEquals("1.0", splash.versionText.getText().toString());
        assertEquals(View.VISIBLE, splash.consentLayout.getVisibility());

        // Back is ignored while the panel asks for a choice.
        splash.onBackPressed();
        assertFalse(splash.isFinishing());

        splash.learnMoreButton.performClick();
        // Learn more only opens the privacy page; the choice still follows.
        Intent learnMore = shadowOf(splash).getNextStartedActivity();
        assertEquals(splash.getString(R.string.privacyPolicyLink), learnMore.getDataString());

        splash.acceptButton.performClick();
        assertEquals(View.GONE, splash.consentLayout.getVisibility());
        assertTrue(AdConsentState.personalizedAds);
        assertOpensMain(splash);
    }

    @Test
    public void declineIsStoredAndALaterStartSkipsThePanel() throws Exception {
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        first.declineButton.performClick();
        assertFalse(AdConsentState.personalizedAds);
        assertOpensMain(first);

        // Cleared on purpose: the later start must set it back to true from the stored consent, as
        // the assert below shows.
        AdConsentState.gdprApplies = false;
        SplashActivity later = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, later.consentLayout.getVisibility());
        assertTrue(AdConsentState.gdprApplies);
        assertFalse(AdConsentState.personalizedAds);
        assertOpensMain(later);
    }

    @Test
    public void withNoNetworkItProceedsAtOnce() throws Exception {
        Context context = Robolectric.buildActivity(SplashActivity.class).get();
        // Robolectric's default connectivity reports a connected network.
        assertTrue(AdConsentState.shouldShowAds(context));
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is the case that makes the check false.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(AdConsentState.shouldShowAds(context));

        ConsentInformation.getInstance(context).setConsentStatus(ConsentStatus.PERSONALIZED);
        // create only, without start or resume: the panel is already hidden and the launch thread
        // already exists at this point.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        assertEquals(View.GONE, splash.consentLayout.getVisibility());
        Thread launch = splash.launchThread;
        assertNotNull(launch);
        // The stored consent that arrives afterwards must not open MainActivity a second time.
        shadowOf(Looper.getMainLooper()).idle();
        launch.join();
        assertOpensMain(splash);
        // An empty queue proves MainActivity was started exactly once.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
