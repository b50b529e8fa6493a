/*
 * Shows the splash image and resolves ad consent before moving to MainActivity.
 * requestConsentInfoUpdate answers asynchronously. A stored PERSONALIZED or NON_PERSONALIZED
 * status, a location outside the EEA, or a failed lookup each proceed at once, while an unknown
 * status in or possibly in the EEA shows the consent layout; its buttons store the choice and then
 * proceed. When AdConsentState.shouldShowAds is false, the app proceeds without waiting. Each
 * answer sets AdConsentState.personalizedAds, which the ad requests in SetWallpaperActivity read,
 * and proceedToMain starts MainActivity about 2.1 seconds later.
 */
package com.calnerio.wallpaper;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.calnerio.marblequoteswallpapers.R;

import java.io.IOException;
import java.io.InputStream;

public class SplashActivity extends AppCompatActivity {

    ImageView splashImage;
    ConsentInformation consentInfo;
    Thread launchThread;
    /**
     * Created on the main thread, so the tasks it runs execute on the UI thread.
     */
    final Handler handler = new Handler();
    RelativeLayout consentLayout;
    Button declineButton, acceptButton, learnMoreButton;
    TextView versionText;

    /**
     * Does nothing besides re-posting itself, so it stays queued until a removeCallbacks call
     * clears it.
     */
    final Runnable pollTask = new Runnable() {
        public void run() {
            handler.postDelayed(this, 2000); // reschedules itself every 2 seconds
        }
    };

    private void showConsentLayout() {
        handler.removeCallbacks(pollTask); //This stops the timer from running after 10 seconds regardless of what happens.
        consentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Only the first call starts the launch. The thread sleeps 2100 ms, then starts MainActivity
     * and finishes the splash. Any exception, including an interrupt during the sleep, is caught
     * and the launch is dropped.
     */
    public void proceedToMain() {
        handler.removeCallbacks(pollTask);
        // Ads off proceeds at once, and the consent answer may still arrive: launch only once.
        if (launchThread != null) return;
        launchThread = new Thread() {
            public void run() {
                try {
                    sleep(2100);
                    Intent i = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(i);
                    finish();
                } catch (Exception ignored) {

                }
            }
        };
        launchThread.start();
    }

    @Override
    public void onBackPressed() {
        // Back button is disabled on the splash screen.
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        // Kept for the consent lookup and the EEA check in its callback; the buttons fetch the
        // same object through getInstance.
        consentInfo = ConsentInformation.getInstance(this);

        splashImage = findViewById(R.id.splashImageView);
        // Decoded, then the stream is closed right away; a close failure is ignored because the
        // bitmap is already decoded.
        InputStream splashStream = getResources().openRawResource(WallpaperResources.splashImageId);
        Bitmap bitmap = BitmapFactory.decodeStream(splashStream);
        try {
            splashStream.close();
        } catch (IOException ignored) {
        }
        splashImage.setImageBitmap(bitmap);

        // The first run is due after 10 seconds; removeCallbacks in onCreate, showConsentLayout
        // and proceedToMain takes it off the queue.
        handler.postDelayed(pollTask, 10000);

        consentLayout = findViewById(R.id.gdpr_consent);
        declineButton = findViewById(R.id.consentFalseButton);
        acceptButton = findViewById(R.id.consentTrueButton);
        learnMoreButton = findViewById(R.id.learnMore);

        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the choice with the consent SDK for later launches and in AdConsentState
                // for this run. Hiding the layout before proceedToMain keeps it off screen during
                // the 2.1-second wait.
                ConsentInformation.getInstance(SplashActivity.this).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                AdConsentState.personalizedAds = false;
                consentLayout.setVisibility(View.GONE);
                proceedToMain();
            }
        });

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConsentInformation.getInstance(SplashActivity.this).setConsentStatus(ConsentStatus.PERSONALIZED);
                AdConsentState.personalizedAds = true;
                consentLayout.setVisibility(View.GONE);
                proceedToMain();
            }
        });

        learnMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(getString(R.string.privacyPolicyLink));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        //Get consent
        consentInfo.requestConsentInfoUpdate(getResources().getStringArray(R.array.publisherID_GDPR), new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // Each branch that proceeds calls proceedToMain before setting personalizedAds.
                // The flag still lands long before the delayed launch, which waits 2.1 seconds.
                switch (consentStatus) {
                    case PERSONALIZED:
                        AdConsentState.gdprApplies = true;
                        proceedToMain();
                        AdConsentState.personalizedAds = true;
                        break;
                    case NON_PERSONALIZED:
                        AdConsentState.gdprApplies = true;
                        proceedToMain();
                        AdConsentState.personalizedAds = false;
                        break;
                    // If the request location may be in the EEA, the user is asked through the
                    // consent layout. Otherwise the app proceeds with personalized ads and GDPR
                    // treated as not applying.
                    case UNKNOWN:
                        if (consentInfo.isRequestLocationInEeaOrUnknown()) {
                            showConsentLayout();
                        } else {
                            AdConsentState.gdprApplies = false;
                            proceedToMain();
                            AdConsentState.personalizedAds = true;
                        }
                        break;
                }

            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // If the lookup fails, the app proceeds with personalized ads and treats GDPR as
                // not applying.
                AdConsentState.gdprApplies = false;
                proceedToMain();
                AdConsentState.personalizedAds = true;
            }

        });

        // With ads on, the app waits for the consent callback. With ads off it proceeds right
        // away, and the single-launch check in proceedToMain stops a later callback from starting
        // MainActivity a second time.
        if (AdConsentState.shouldShowAds(this)) {
            handler.removeCallbacks(pollTask);
        } else {
            consentLayout.setVisibility(View.GONE);
            handler.removeCallbacks(pollTask);
            proceedToMain();
        }

        versionText = findViewById(R.id.version_number);
        // Stays null if the package lookup throws.
        String version = null;
        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionText.setText(version);
    }

}
