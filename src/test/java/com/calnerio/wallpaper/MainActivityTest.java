/*
 * Drives MainActivity through Robolectric. JUnit builds a new test instance for each test, so each
 * test gets a freshly set-up activity from the field below. The helpers select a bottom-bar or
 * drawer entry and return the intent it started, or null when it started none. withoutStoreApp
 * makes every link unresolvable except two web pages, so the fallbacks run. assertReturnedToMain
 * is also used by the other screens' tests.
 */
package com.calnerio.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calnerio.marblequoteswallpapers.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=com.calnerio.marblequoteswallpapers";

    /** The screen brought MainActivity to the front and closed itself. */
    static void assertReturnedToMain(Activity screen) {
        // Takes the oldest start not yet consumed; if the screen started nothing this is null, and
        // the next line throws a NullPointerException.
        Intent main = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Masked, so other flags on the intent don't fail the check; only the reorder flag is
        // required.
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, main.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        assertTrue(screen.isFinishing());
    }

    /**
     * Built per test instance, so no test sees another test's drawer or bottom-bar state.
     */
    private MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    private Intent selectBottomItem(int id) {
        activity.bottomNavigation.setSelectedItemId(id);
        // Null when the selection started nothing, which the fallback test relies on.
        return shadowOf(activity).getNextStartedActivity();
    }

    private Intent selectDrawerItem(int id) {
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        // Performs the entry as a tap on it would, with no extra flags.
        navigationView.getMenu().performIdentifierAction(id, 0);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Draws frames as the screen would, which is what moves a closing drawer. */
    private void drawFrames() {
        View root = activity.getWindow().getDecorView();
        // The decor must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // 30 frames of 20 ms give 600 ms of looper time for the close animation.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            root.draw(new Canvas(frame));
        }
    }

    /** With no store app installed, only a browser takes the store's web page. */
    private void withoutStoreApp() {
        // Makes startActivity throw for any intent that nothing resolves, so store and app links
        // fail unless registered.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only these two web pages resolve, both to the same fake browser, so the rate and follow
        // fallbacks succeed while app-only links still fail.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE)), browser);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/examplepage")), browser);
    }

    @Test
    public void gridShowsOneThumbnailPerWallpaperInTwoSpacedColumns() {
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        assertEquals(35, grid.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());

        // 10 dp in pixels: at density 1.5 that is 15 px, and at 2.0 it is 20 px.
        int spacing = Math.round(10 * activity.getResources().getDisplayMetrics().density);
        View first = grid.getChildAt(0);
        View second = grid.getChildAt(1);
        // The left edge, the middle gap and the right edge all equal the spacing, so with grid
        // width W the two columns share W minus three spacings.
        assertEquals(spacing, first.getLeft());
        assertEquals(spacing, first.getTop());
        assertEquals(spacing, second.getLeft() - first.getRight());
        assertEquals(spacing, grid.getWidth() - second.getRight());
        assertEquals(first.getTop(), second.getTop());
    }

    @Test
    public void coverShowsAndTheAppNameShowsOnlyWhenCollapsed() throws Exception {
        ImageView backdrop = activity.findViewById(R.id.backdrop);
        // The cover loads off the main thread. The loop waits up to 50 rounds of 100 ms of real
        // time, idling each round so that a posted result gets applied.
        for (int i = 0; i < 50 && backdrop.getDrawable() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(backdrop.getDrawable());

        CollapsingToolbarLayout collapsingToolbar = activity.findViewById(R.id.collapsing_toolbar);
        AppBarLayout appBar = activity.findViewById(R.id.appbar);
        // When expanded, the title is a single space. setExpanded without animation, plus one
        // idle, is enough to move the offset and change the title.
        assertEquals(" ", collapsingToolbar.getTitle().toString());
        appBar.setExpanded(false, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.app_name), collapsingToolbar.getTitle().toString());
        appBar.setExpanded(true, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(" ", collapsingToolbar.getTitle().toString());
    }

    @Test
    public void bottomBarOpensMoreAppsShareAndRate() {
        // Each selectBottomItem consumes its own intent, so the three checks don't see each
        // other's starts.
        assertEquals("market://search?q=pub:\"Calnerio", selectBottomItem(R.id.action_moreapps).getDataString());

        Intent share = selectBottomItem(R.id.action_share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the real send intent, and that intent carries the store page at the
        // end of its text.
        Intent shared = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith(STORE_PAGE));

        assertEquals("market://details?id=com.calnerio.marblequoteswallpapers",
                selectBottomItem(R.id.action_rate).getDataString());
    }

    @Test
    public void drawerEntriesOpenTheirPagesAndCloseTheDrawer() {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opened without animation so the entries can be selected at once; closing still animates,
        // hence drawFrames at the end.
        drawer.openDrawer(GravityCompat.START, false);
        assertEquals("market://details?id=com.calnerio.cutewallpapers",
                selectDrawerItem(R.id.nav_cutewallpapers).getDataString());
        assertEquals("fb://page/000000000000000", selectDrawerItem(R.id.nav_follow_us_facebook).getDataString());
        assertEquals(activity.getString(R.string.privacyPolicyLink),
                selectDrawerItem(R.id.nav_privacy_policy).getDataString());
        assertEquals(Credits.class.getName(), selectDrawerItem(R.id.nav_credits).getComponent().getClassName());
        assertEquals(About.class.getName(), selectDrawerItem(R.id.nav_about).getComponent().getClassName());
        drawFrames();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void withoutAStoreAppLinksFallBackToTheWebOrAToast() {
        withoutStoreApp();
        // With no store app, rate falls back to the store's web page from both the bottom bar and
        // the drawer.
        assertEquals(STORE_PAGE, selectBottomItem(R.id.action_rate).getDataString());
        assertEquals(STORE_PAGE, selectDrawerItem(R.id.nav_rate).getDataString());
        assertEquals("http://www.facebook.com/examplepage",
                selectDrawerItem(R.id.nav_follow_us_facebook).getDataString());

        // This link has no web fallback, so nothing starts and a toast reports the missing app
        // instead.
        assertNull(selectDrawerItem(R.id.nav_flowerwallpapers));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error can't find app"));
        // Reset so the count below covers only the two more-apps attempts, each of which also
        // shows a toast.
        ShadowToast.reset();
        assertNull(selectBottomItem(R.id.action_moreapps));
        assertNull(selectDrawerItem(R.id.nav_more_apps));
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void backClosesAnOpenDrawerAndOtherwiseLeaves() {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // The first Back closes the open drawer and leaves the activity running; the second Back
        // finishes it.
        activity.onBackPressed();
        drawFrames();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bannerSpaceHidesWhenNoBannerLoadsAndDeclinedConsentAsksForNonPersonalizedAds() {
        // Lets the banner load attempt complete; when no banner loads, the container goes away.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.bannerContainer.getVisibility());

        // The flag is read when the activity is built, so each case builds a new activity after
        // setting it.
        AdConsentState.personalizedAds = false;
        MainActivity declined = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Declined consent adds the AdMob extra npa=1 to the request; accepted consent adds no
        // AdMob extras bundle at all.
        assertEquals("1", declined.bannerAdRequestBuilder.build()
                .getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        AdConsentState.personalizedAds = true;
        MainActivity accepted = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(accepted.bannerAdRequestBuilder.build().getNetworkExtrasBundle(AdMobAdapter.class));
    }
}
