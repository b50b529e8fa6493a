/*
 * Checks the About and Credits screens under Robolectric: About's version text, its privacy links,
 * and the GDPR panel, which writes consent both to AdConsentState and to the consent SDK's store.
 * It also checks the rows of the Credits list. One helper, shared by both screens, proves that the
 * toolbar arrow and Back each return to MainActivity.
 */
package com.calnerio.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.calnerio.marblequoteswallpapers.R;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutAndCreditsTest {

    /**
     * Asks the consent SDK for its status with no publisher ids and returns what the success
     * callback delivered, or null if only the failure callback ran.
     */
    private static ConsentStatus storedStatus(Activity activity) {
        // A one-slot array, because the anonymous listener can only capture effectively final
        // locals but must still hand back a value.
        final ConsentStatus[] status = new ConsentStatus[1];
        ConsentInformation.getInstance(activity).requestConsentInfoUpdate(new String[0], new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                status[0] = consentStatus;
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
            }
        });
        // Runs whatever the update posted to the main looper, so the callback has fired before
        // status[0] is read.
        shadowOf(Looper.getMainLooper()).idle();
        return status[0];
    }

    private static void clickToolbarArrow(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The arrow is found by type rather than by id, and every ImageButton child gets
            // clicked.
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
    }

    /** Both the toolbar arrow and Back bring MainActivity to the front and close the screen. */
    private static void assertArrowAndBackReturnToMain(Class<? extends Activity> screen, int toolbarId) {
        // Runs twice, arrow then Back, each time on a freshly built screen, because the first pass
        // leaves its screen finishing.
        for (boolean arrow : new boolean[] {true, false}) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            if (arrow) {
                clickToolbarArrow((Toolbar) activity.findViewById(toolbarId));
            } else {
                activity.onBackPressed();
            }
            MainActivityTest.assertReturnedToMain(activity);
        }
    }

    @Test
    public void aboutShowsTheVersionAndOpensThePrivacyPolicy() {
        About about = Robolectric.buildActivity(About.class).setup().get();
        assertEquals("1.0", about.versionText.getText().toString());
        String link = about.getString(R.string.privacyPolicyLink);
        about.privacyPolicyButton.performClick();
        assertEquals(link, shadowOf(about).getNextStartedActivity().getDataString());
        // getNextStartedActivity removes what it returns, so the next check sees only this
        // button's intent.
        about.learnMoreButton.performClick();
        assertEquals(link, shadowOf(about).getNextStartedActivity().getDataString());
    }

    @Test
    public void gdprButtonOpensTheConsentPanelWhoseChoiceIsStored() {
        // Built without setup only to get a context, so the stored status is NON_PERSONALIZED
        // before the screen under test starts.
        About first = Robolectric.buildActivity(About.class).get();
        ConsentInformation.getInstance(first).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        // Set before setup, because the screen decides at start whether the GDPR button shows.
        AdConsentState.gdprApplies = true;
        About about = Robolectric.buildActivity(About.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, about.gdprButton.getVisibility());
        assertEquals(View.GONE, about.gdprConsentLayout.getVisibility());

        about.gdprButton.performClick();
        assertEquals(View.VISIBLE, about.gdprConsentLayout.getVisibility());
        about.consentTrueButton.performClick();
        assertEquals(View.GONE, about.gdprConsentLayout.getVisibility());
        assertTrue(AdConsentState.personalizedAds);
        // Reading the status back through the SDK shows the choice was stored there, not only in
        // the static flag.
        assertEquals(ConsentStatus.PERSONALIZED, storedStatus(about));

        about.gdprButton.performClick();
        about.consentFalseButton.performClick();
        assertEquals(View.GONE, about.gdprConsentLayout.getVisibility());
        assertFalse(AdConsentState.personalizedAds);
        assertEquals(ConsentStatus.NON_PERSONALIZED, storedStatus(about));
    }

    @Test
    public void gdprButtonIsHiddenWhenGdprDoesNotApply() {
        // Set explicitly because the static keeps whatever an earlier test left in it.
        AdConsentState.gdprApplies = false;
        About about = Robolectric.buildActivity(About.class).setup().get();
        assertEquals(View.GONE, about.gdprButton.getVisibility());
    }

    @Test
    public void aboutArrowAndBackReturnToMain() {
        assertArrowAndBackReturnToMain(About.class, R.id.toolbarMoreOptions);
    }

    @Test
    public void creditsListsEachCreditAndReturnsToMain() {
        Credits credits = Robolectric.buildActivity(Credits.class).setup().get();
        String[] rows = credits.getResources().getStringArray(R.array.wallpaper_credits);
        ListView list = credits.listView;
        assertEquals(rows.length, list.getAdapter().getCount());
        // Row 1 rather than row 0 shows that each position gets its own string; a null convert
        // view makes the adapter build a new row.
        assertEquals(rows[1], ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
        assertArrowAndBackReturnToMain(Credits.class, R.id.toolbarCredits);
    }
}
