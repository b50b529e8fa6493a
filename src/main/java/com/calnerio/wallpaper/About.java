/*
 * Shows an About screen with the installed version, privacy-policy links and a GDPR consent panel,
 * and returns to MainActivity on back or toolbar navigation. onCreate wires every view, then
 * starts an asynchronous consent update whose callback, like the panel's two buttons, writes the
 * shared static flags AdConsentState.gdprApplies and AdConsentState.personalizedAds. The panel is
 * shown by the GDPR button or by an UNKNOWN status where the request may come from the EEA, and
 * any stored choice hides it again. MainActivity reads personalizedAds when it builds its ad
 * requests.
 */
package com.calnerio.wallpaper;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.calnerio.marblequoteswallpapers.R;

public class About extends AppCompatActivity {

    public Toolbar toolbar;

    ConsentInformation consentInfo;
    TextView versionText;
    Button learnMoreButton;
    Button privacyPolicyButton;
    Button gdprButton;
    RelativeLayout gdprConsentLayout;
    Button consentTrueButton;
    Button consentFalseButton;

    /**
     * Called by the consent callback for the UNKNOWN case; the GDPR button sets the same
     * visibility directly.
     */
    private void showConsentLayout(){
        gdprConsentLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed() has already finished this screen; FLAG_ACTIVITY_REORDER_TO_FRONT
        // then brings a MainActivity already in the task forward instead of stacking a new one, so
        // that instance keeps the ad requests it built in its own onCreate.
        Intent intent = new Intent(About.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        consentInfo = ConsentInformation.getInstance(this);

        toolbar = findViewById(R.id.toolbarMoreOptions);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            setTitle("About");
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(About.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();
            }
        });
        gdprConsentLayout = findViewById(R.id.gdpr_consent);
        consentFalseButton = findViewById(R.id.consentFalseButton);
        consentTrueButton = findViewById(R.id.consentTrueButton);
        learnMoreButton = findViewById(R.id.learnMore);
        versionText = findViewById(R.id.textView5);

        privacyPolicyButton = findViewById(R.id.privacyPolicyButton);
        gdprButton = findViewById(R.id.gdprButton);

        // Fallback text for when getPackageInfo throws NameNotFoundException; both branches write
        // the text view, so the layout's placeholder is replaced either way.
        String version ="-.--";
        try {
            version = getPackageManager().getPackageInfo(this.getPackageName(),0).versionName;
            versionText.setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionText.setText(version);
        }

        privacyPolicyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(About.this.getString(R.string.privacyPolicyLink));
                Intent goToWebPage = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(goToWebPage);
            }
        });

        // Stores NON_PERSONALIZED with the consent SDK and clears the shared flag, so ad request
        // builders made afterwards by MainActivity carry the npa extra; the panel then hides.
        consentFalseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConsentInformation.getInstance(About.this).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                AdConsentState.personalizedAds = false;
                gdprConsentLayout.setVisibility(View.GONE);
            }
        });

        // Mirror of the button above: stores PERSONALIZED and sets the shared flag, so builders
        // made afterwards add no npa extra.
        consentTrueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConsentInformation.getInstance(About.this).setConsentStatus(ConsentStatus.PERSONALIZED);
                AdConsentState.personalizedAds = true;
                gdprConsentLayout.setVisibility(View.GONE);
            }
        });

        learnMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse(About.this.getString(R.string.privacyPolicyLink));
                Intent goToWebPage = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(goToWebPage);
            }
        });

        gdprButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gdprConsentLayout.setVisibility(View.VISIBLE);
            }
        });

        // Uses gdprApplies as it stands when the screen is created, before the consent update
        // below returns; the callback changes the flag but not this button.
        if(!AdConsentState.gdprApplies){
            gdprButton.setVisibility(View.GONE);
        }

        // The update runs asynchronously with the publisher IDs from resources. PERSONALIZED and
        // NON_PERSONALIZED both mean a choice already exists, so GDPR is marked as applying and
        // the panel stays hidden.
        consentInfo.requestConsentInfoUpdate(getResources().getStringArray(R.array.publisherID_GDPR), new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                switch (consentStatus) {
                    case PERSONALIZED:
                        AdConsentState.gdprApplies = true;
                        gdprConsentLayout.setVisibility(View.GONE);
                        AdConsentState.personalizedAds = true;
                        break;
                    case NON_PERSONALIZED:
                        AdConsentState.gdprApplies = true;
                        gdprConsentLayout.setVisibility(View.GONE);
                        AdConsentState.personalizedAds = false;
                        break;
                    // With an unknown status, the panel is shown when the request location may be
                    // in the EEA. Otherwise GDPR is treated as not applying and personalized ads
                    // stay on.
                    case UNKNOWN:
                        if (consentInfo.isRequestLocationInEeaOrUnknown()) {
                            showConsentLayout();
                        }else{
                            AdConsentState.gdprApplies = false;
                            AdConsentState.personalizedAds = true;
                        }
                        break;
                }
            }

            // A failed update is handled like a request from outside the EEA: GDPR off and
            // personalized ads on.
            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                AdConsentState.gdprApplies = false;
                AdConsentState.personalizedAds = true;
            }
        });
    }
}
