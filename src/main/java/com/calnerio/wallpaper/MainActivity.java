/*
 * Runs the home screen: a two-column grid of wallpaper thumbnails under a collapsing toolbar, a
 * navigation drawer and a bottom bar that open store pages, share text, web pages or the About and
 * Credits screens, plus a banner and an interstitial ad. onCreate sets things up in a fixed order:
 * the toolbar before the drawer toggle that uses it, the item list before the adapter that holds
 * it, and the request builders before any ad load. Ad requests add the AdMob npa extra when
 * AdConsentState.personalizedAds is false, a flag the About screen writes. The interstitial's
 * close callback can start wallpaperIntent, which openSetWallpaper stores.
 */
package com.calnerio.wallpaper;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.calnerio.marblequoteswallpapers.R;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    BottomNavigationView bottomNavigation;
    /**
     * Hidden when a banner fails to load or when AdConsentState.shouldShowBanner(this) is false at
     * the end of onCreate; shown again whenever a banner loads.
     */
    FrameLayout bannerContainer;
    private AdView adView;
    /**
     * Its listener uses the launchWallpaperAfterAd and wallpaperIntent of this activity.
     */
    private InterstitialAd interstitialAd;
    Toolbar toolbar;
    /**
     * Assigned only by openSetWallpaper and started again by the interstitial's onAdClosed when
     * launchWallpaperAfterAd is set; it stays null until openSetWallpaper runs.
     */
    Intent wallpaperIntent;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;

    private RecyclerView recyclerView;
    private WallpaperAdapter wallpaperAdapter;
    /**
     * Shared by reference with wallpaperAdapter; loadWallpapers appends to it and then notifies
     * the adapter.
     */
    private List<WallpaperItem> wallpaperItems;

    /**
     * Scales density-independent pixels by the display density and rounds to the nearest int; for
     * example 10 dp at a density of 2.75 gives 27.5, rounded to 28.
     */
    private int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                getResources().getDisplayMetrics()
        ));
    }

    private void setupCollapsingToolbar() {
        final CollapsingToolbarLayout collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle(" ");
        AppBarLayout appBarLayout = findViewById(R.id.appbar);
        appBarLayout.setExpanded(true);
        // verticalOffset is 0 when fully expanded and falls to minus the total scroll range when
        // fully collapsed. With a range of 300, an offset of -300 gives 300 + -300 = 0, so the app
        // name is shown; the next other offset puts the single space back once, and isCollapsed
        // stops the title being reset on every scroll step.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isCollapsed = false;
            // -1 marks the range as not yet read; it is cached on the first callback and not read
            // again.
            int totalScrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (totalScrollRange == -1) {
                    totalScrollRange = appBarLayout.getTotalScrollRange();
                }
                if (totalScrollRange + verticalOffset == 0) {
                    collapsingToolbar.setTitle(getString(R.string.app_name));
                    isCollapsed = true;
                } else if (isCollapsed) {
                    collapsingToolbar.setTitle(" ");
                    isCollapsed = false;
                }
            }
        });
    }

    /**
     * Both builders are made in onCreate. The banner builder serves one load, while the
     * interstitial builder is kept and rebuilt from on every close, so each interstitial request
     * carries the same npa extra.
     */
    AdRequest.Builder bannerAdRequestBuilder;
    AdRequest.Builder interstitialAdRequestBuilder;

    /**
     * When true, the interstitial listener's onAdClosed() clears it and starts wallpaperIntent. It
     * is only read and cleared in this class.
     */
    private boolean launchWallpaperAfterAd = false;

    /**
     * Every item returns true, which lets the bar mark the item as selected; onCreate makes items
     * 1 and 2 non-checkable, so tapping them leaves the selection where it was.
     */
    BottomNavigationView.OnNavigationItemSelectedListener bottomNavListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem menuItem) {
            Intent intent;
            switch (menuItem.getItemId()) {
                case R.id.action_moreapps:
                    // Search the Play Store for the developer's apps
                    try {
                        intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://search?q=pub:\"" + getString(R.string.developer_name)));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // Without an app that handles the market scheme only a toast is shown;
                        // there is no web fallback here, unlike the rate entry.
                        Toast.makeText(MainActivity.this, "Error can't find app to handle action. Google Play Store app not found.", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.action_share:

                    // Plain-text share through a chooser; the body links the store page built from
                    // getPackageName(), so it follows whatever package the app is installed under.
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, "" + getString(R.string.app_name));
                    String shareBody = "This app is cool!You should check it out. It's free! https://play.google.com/store/apps/details?id=" + getPackageName();
                    intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    startActivity(Intent.createChooser(intent, "Share on"));
                    break;
                case R.id.action_rate:
                    // Tries the store app's market scheme first and, when no activity handles it,
                    // opens the same details page over https in a browser.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                .parse("market://details?id=" + getPackageName())));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                    }
                    break;
            }
            return true;
        }
    };

    /**
     * Store entries break out of the switch and reach the checked-state code at the end. Entries
     * from nav_rate onward call drawerLayout.closeDrawers() and return early instead.
     */
    private void setupNavigationDrawer() {
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                switch (item.getItemId()) {
                    // Other application.
                    case R.id.nav_marblewallpapers:
                        // Each store entry opens another app's details page through the market
                        // scheme; with no handler the exception becomes a toast, and break skips
                        // closeDrawers, so the drawer stays open.
                        try {
                            Uri uri1 = Uri.parse("market://details?id=com.calnerio.marblequoteswallpapers");
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri1);
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(MainActivity.this, "Error can't find app to handle action. Google Play Store app not found.", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case R.id.nav_cutewallpapers:
                        try {
                            Uri uri1 = Uri.parse("market://details?id=com.calnerio.cutewallpapers");
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri1);
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(MainActivity.this, "Error can't find app to handle action. Google Play Store app not found.", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case R.id.nav_flowerwallpapers:
                        try {
                            Uri uri1 = Uri.parse("market://details?id=com.calnerio.flowerwallpapers");
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri1);
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {

                            Toast.makeText(MainActivity.this, "Error can't find app to handle action. Google Play Store app not found.", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case R.id.nav_scarysounds:
                        try {
                            Uri uri1 = Uri.parse("market://details?id=com.calnerio.bestscaryringtones");
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri1);
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(MainActivity.this, "Error can't find app to handle action. Google Play Store app not found.", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case R.id.nav_cutebabysounds:
                        try {
                            Uri uri1 = Uri.parse("market://details?id=com.calnerio.cutestbabysounds");
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri1);
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(MainActivity.this, "Error can't find app to handle action. Google Play Store app not found.", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case R.id.nav_oldtelephone:
                        try {
                            Uri uri1 = Uri.parse("market://details?id=com.calnerio.oldtelephoneringtones");
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri1);
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(MainActivity.this, "Error can't find app to handle action. Google Play Store app not found.", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case R.id.nav_weaponsounds:
                        try {
                            Uri uri1 = Uri.parse("market://details?id=com.calnerio.gunandweaponringtones");
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri1);
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(MainActivity.this, "Error can't find app to handle action. Google Play Store app not found.", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case R.id.nav_best50:
                        try {
                            Uri uri1 = Uri.parse("market://details?id=com.calnerio.best50ringtones");
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri1);
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(MainActivity.this, "Error can't find app to handle action. Google Play Store app not found.", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // More apps from this developer
                    case R.id.nav_more_apps:
                        try {
                            Intent intent1 = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://search?q=pub:\"" + getString(R.string.developer_name)));
                            startActivity(intent1);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(MainActivity.this, "Error can't find app to handle action. Google Play Store app not found.", Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case R.id.nav_rate:
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                    .parse("market://details?id=" + getPackageName())));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                        }
                        drawerLayout.closeDrawers();
                        return true;

                    case R.id.nav_follow_us_facebook:
                        // The app-specific scheme is tried first; any Exception, not only
                        // ActivityNotFoundException, sends the user to the web page instead.
                        try {
                            Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000"));
                            startActivity(facebookIntent);
                        } catch (Exception e) {
                            Intent facebookIntentAlternative = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/examplepage"));
                            startActivity(facebookIntentAlternative);
                        }
                        drawerLayout.closeDrawers();
                        return true;
                    case R.id.nav_follow_us_instagram:
                        try {
                            Intent instagramIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/example_studio"));
                            startActivity(instagramIntent);
                        } catch (Exception e) {
                            Intent instagramIntentAlternative = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/example_studio"));
                            startActivity(instagramIntentAlternative);
                        }
                        drawerLayout.closeDrawers();
                        return true;

                    case R.id.nav_privacy_policy:
                        // Opens the same privacyPolicyLink resource the About screen uses.
                        Uri uri = Uri.parse(getString(R.string.privacyPolicyLink));
                        Intent goToWebPage = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(goToWebPage);
                        drawerLayout.closeDrawers();
                        return true;

                    // About screen
                    case R.id.nav_about:
                        // A new About is started on top; About comes back here with
                        // FLAG_ACTIVITY_REORDER_TO_FRONT, which brings this instance forward
                        // instead of creating a second one.
                        Intent aboutIntent = new Intent(MainActivity.this, About.class);
                        startActivity(aboutIntent);
                        drawerLayout.closeDrawers();
                        return true;

                    // Credits screen
                    case R.id.nav_credits:
                        Intent creditsIntent = new Intent(MainActivity.this, Credits.class);
                        startActivity(creditsIntent);
                        drawerLayout.closeDrawers();
                        return true;
                }

                if (item.isChecked()) {
                    item.setChecked(false);
                } else {
                    item.setChecked(true);
                }
                item.setChecked(true);

                return true;
            }
        });

        // Needs toolbar assigned beforehand, as onCreate does; the two overrides only call through
        // to the base class.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout,toolbar, R.string.openDrawer, R.string.closeDrawer) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

        };


        //Setting event listener for the drawer
        drawerLayout.addDrawerListener(actionBarDrawerToggle);

        // Sync the drawer toggle state
        actionBarDrawerToggle.syncState();

    }

    /**
     * Starts SetWallpaperActivity at once and keeps the intent, so the interstitial's onAdClosed
     * can start the same one when launchWallpaperAfterAd is true.
     */
    public void openSetWallpaper() {

        wallpaperIntent = new Intent(MainActivity.this, SetWallpaperActivity.class);
        startActivity(wallpaperIntent);


    }

    @Override
    public void onBackPressed() {
        // When drawerLayout.isDrawerOpen(GravityCompat.START) is true, back goes to
        // drawerLayout.closeDrawers() instead of leaving the activity.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        bottomNavigation = findViewById(R.id.navigation);
        toolbar = findViewById(R.id.toolbar);
        // Must come before setupNavigationDrawer, whose drawer toggle draws its icon on this
        // toolbar.
        setSupportActionBar(toolbar);
        setupCollapsingToolbar();

        //nagivationView for hamburger menu
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        navigationView.setItemIconTintList(null);
        setupNavigationDrawer();

        // Set here as well as in onResume; onPause clears it, so it is true while this screen is
        // in the foreground.
        AdConsentState.mainActivityVisible = true;

        bottomNavigation.setOnNavigationItemSelectedListener(bottomNavListener);
        // Menu indices 1 and 2 are made non-checkable, so after their action runs the highlight
        // stays on the previous item; index 0 keeps normal checking.
        bottomNavigation.getMenu().getItem(1).setCheckable(false);
        bottomNavigation.getMenu().getItem(2).setCheckable(false);


        recyclerView = findViewById(R.id.recycler_view);
        // The list must exist before the adapter is built, since the adapter receives this same
        // list; loadWallpapers fills it after the adapter is attached.
        wallpaperItems = new ArrayList<>();
        wallpaperAdapter = new WallpaperAdapter(this, wallpaperItems);

        final int numColumns = 2;
        GridLayoutManager layoutManager = new GridLayoutManager(this, numColumns);

        recyclerView.setLayoutManager(layoutManager);
        // includeEdge true puts spacing on the outer edges as well as between columns; dpToPx(10)
        // turns the 10 dp gap into pixels for this screen.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(numColumns, dpToPx(10), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(wallpaperAdapter);

        loadWallpapers();

        // A failure to load the cover image is only logged; the rest of setup goes on.
        try {
            Glide.with(this).load(R.drawable.cover)
                    .into((ImageView) findViewById(R.id.backdrop));
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Banner ad
        bannerContainer = findViewById(R.id.banner_space_main);
        adView = findViewById(R.id.adViewMain);

        bannerAdRequestBuilder = new AdRequest.Builder();
        // The extra npa=1 asks AdMob for non-personalized ads. In this class the flag is read only
        // when these builders are made, so a later change on the About screen does not reach
        // builders already made here.
        if (!AdConsentState.personalizedAds) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            bannerAdRequestBuilder
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }

        adView.loadAd(bannerAdRequestBuilder.build());
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            // A failed banner hides its container. The listener's onAdLoaded() makes it visible
            // again.
            @Override
            public void onAdFailedToLoad(int error) {
                bannerContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdLoaded() {
                bannerContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdOpened() {

            }
        });

        //Interstitial ad
        interstitialAd = new InterstitialAd(MainActivity.this);
        interstitialAd.setAdUnitId(getString(R.string.AdMobInterstitialId));
        // onAdClosed reads interstitialAdRequestBuilder, which is assigned further down but before
        // the first load, so it is set by the time any ad can close.
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(int error) {

            }

            @Override
            public void onAdClosed() {

                // Requests the next interstitial right away, with the same consent extras.
                interstitialAd.loadAd(interstitialAdRequestBuilder.build());
                // The flag is cleared before startActivity, so a later close without a new request
                // does not launch the wallpaper screen again.
                if (launchWallpaperAfterAd) {
                    launchWallpaperAfterAd = false;
                    MainActivity.this.startActivity(wallpaperIntent);

                }

            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {

            }
        });

        interstitialAdRequestBuilder = new AdRequest.Builder();
        if (!AdConsentState.personalizedAds) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            interstitialAdRequestBuilder
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }

        // The first interstitial request, built with the consent extras.
        interstitialAd.loadAd(interstitialAdRequestBuilder.build());

        // Applied at the end of setup. A later call to the banner listener's onAdLoaded() sets the
        // container visible again.
        if (!AdConsentState.shouldShowBanner(this)) {
            bannerContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Appends one WallpaperItem per id in WallpaperResources.thumbnailIds, in array order, then
     * refreshes the whole grid; onCreate calls it once, and each further call would add the same
     * items again.
     */
    private void loadWallpapers() {
        int[] covers = WallpaperResources.thumbnailIds;

        for (int cover : covers) {
            WallpaperItem item = new WallpaperItem(cover);
            wallpaperItems.add(item);
        }

        wallpaperAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdConsentState.mainActivityVisible = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdConsentState.mainActivityVisible = true;
    }

    /**
     * Splits spacing so every column keeps the same total inset and the gaps come out even. The
     * column is the position modulo spanCount, which matches the grid when each item takes one
     * cell.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            // With spanCount 2 and spacing 10, column 0 gets left 10 and right 10/2 = 5, and
            // column 1 gets left 10 - 10/2 = 5 and right 20/2 = 10, so the outer edges are 10 and
            // the middle gap is 5 + 5 = 10. Integer division still sums to spacing: with spacing
            // 25, column 0's right is 25/2 = 12 and column 1's left is 25 - 12 = 13.
            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets top spacing and every row gets bottom spacing, so rows
                // are separated by exactly one spacing.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges the outer sides get 0: with spanCount 2 and spacing 10, column 0
                // is left 0 and right 10 - 5 = 5, and column 1 is left 5 and right 10 - 10 = 0;
                // rows after the first get top spacing only.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

}
