/*
 * Shows one bundled wallpaper, picked by AdConsentState.selectedIndex from
 * WallpaperResources.wallpaperIds, and lets the user set it directly, save a copy under DCIM, pass
 * that copy to a "Set image as" chooser, or share it. Saving and the chooser path check storage
 * permission on API 23 and later. When the permission is missing they request it with code 6 or 5,
 * so onRequestPermissionsResult can re-run the same method after a grant. An interstitial follows
 * a save, a direct set or an accepted chooser result, but only once it has loaded and while
 * AdConsentState.isInForeground is true, which onResume and onPause maintain.
 */
package com.calnerio.wallpaper;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.calnerio.marblequoteswallpapers.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetWallpaperActivity extends AppCompatActivity {

    /**
     * Decoded once in onCreate from the selected raw resource; shown in wallpaperImage and passed
     * unchanged to WallpaperManager by applyWallpaper.
     */
    Bitmap wallpaperBitmap;
    ImageButton backButton;
    Button setWallpaperButton, saveButton;
    ImageView wallpaperImage;
    ImageButton shareButton;

    FrameLayout bannerContainer;
    private AdView bannerAdView;
    AdRequest.Builder bannerRequestBuilder;
    /**
     * Created and loaded at the end of onCreate; every show() call on it is guarded by isLoaded()
     * and the foreground flag.
     */
    private InterstitialAd interstitialAd;
    AdRequest.Builder interstitialRequestBuilder;

    HorizontalScrollView scrollView;

    /**
     * Read and cleared by the interstitial listener's onAdClosed(). While true, that callback
     * re-runs setAsWallpaper for the current selection. It is static, so it outlives this activity
     * instance.
     */
    public static boolean pendingWallpaperSet;
    /**
     * Computed when the instance is created: the public DCIM directory plus "/Wallpapers ICF".
     * Both the save path and the set-as path write into it.
     */
    String savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Wallpapers ICF";

    /**
     * Registers a file that has already been written in MediaStore's external images table, by
     * absolute path, as a JPEG dated now, so gallery apps can list it. The Uri returned by insert
     * is not kept.
     */
    private void addToGallery(File newFile) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, newFile.getAbsolutePath());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        ContentResolver resolver = getContentResolver();
        resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Returns true when the directory already exists, otherwise the result of mkdirs, which also
     * creates missing parents. If mkdirs fails, the later FileOutputStream throws, and the
     * callers' IOException handlers turn that into an error toast.
     */
    public static boolean ensureDirectory(String path) {
        File dir = new File(path);
        if (dir.exists()) return true;
        return dir.mkdirs();
    }

    /**
     * Copies in 1024-byte chunks until read() signals end of stream, truncating any existing file
     * of the same name. The output is closed by try-with-resources and the input in finally, so
     * both are released even when a read or write throws. In that case the exception propagates
     * and addToGallery is skipped.
     */
    public void copyStreamToFile(InputStream inputStream, File outFile) throws IOException {
        byte buf[] = new byte[1024];
        int len;

        try (OutputStream outputStream = new FileOutputStream(outFile)) {
            while ((len = inputStream.read(buf)) > 0) {
                outputStream.write(buf, 0, len);
            }
        } finally {
            inputStream.close();
        }
        addToGallery(outFile);
    }

    /**
     * Copies and registers the file, then reports the folder in a long toast; the interstitial is
     * only offered after a copy that did not throw.
     */
    public void saveStreamToFile(InputStream inputStream, File outFile) throws IOException {
        copyStreamToFile(inputStream, outFile);
        Toast.makeText(this, "File saved successfully on your device on path" + savePath, Toast.LENGTH_LONG).show();
        if (interstitialAd.isLoaded() && AdConsentState.isInForeground)
            interstitialAd.show();
    }


    /**
     * The permission branch saves nothing: it only asks, and the save happens on the later call
     * from onRequestPermissionsResult. Devices at API 22 or below skip the check because storage
     * is granted at install there.
     */
    public void saveWallpaperImage(int wallpaperResourceId) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // True after the user has denied once without choosing never ask again, so a dialog
            // explains the need before the system prompt. Otherwise the prompt is requested
            // directly; if the user has blocked it, the result arrives denied and nothing further
            // happens.
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.popupTheme));

                builder.setTitle("Storage Permission");
                builder.setMessage("To save the image on your device, we need Storage permission. Please enable storage permission");
                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ActivityCompat.requestPermissions(SetWallpaperActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 6);
                    }
                });
                builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            } else {
                ActivityCompat.requestPermissions(SetWallpaperActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 6);
            }
        } else {
            // The file name comes from the selected index, so index 3 is written to savePath +
            // "/wallpaper3.jpg". Saving the same wallpaper again overwrites that file rather than
            // adding a new one.
            String myfname = "wallpaper" + AdConsentState.selectedIndex;

            ensureDirectory(savePath);

            String filePath=savePath+"/"+myfname + ".jpg";
            File file = new File(filePath);
            // copyStreamToFile closes this stream on every path.
            InputStream inputStream = getResources().openRawResource(wallpaperResourceId);

            try {
                saveStreamToFile(inputStream, file);
            } catch (IOException e) {
                Toast.makeText(this, "Failed to save image, please try again.", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Copies the selected raw image to the same file that saveWallpaperImage uses and offers it to
     * any app that accepts ACTION_ATTACH_DATA, so that app can crop or apply it. Permission
     * handling mirrors saveWallpaperImage but uses request code 5.
     */
    public void setAsWallpaper(int wallpaperResourceId) {

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.popupTheme));

                builder.setTitle("Storage Permission");
                builder.setMessage("To set wallpaper, first we need to copy the image on your device. " +
                        "In order to do that we need Storage permission. Please enable Storage Permission");
                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ActivityCompat.requestPermissions(SetWallpaperActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
                    }
                });
                builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            } else {
                ActivityCompat.requestPermissions(SetWallpaperActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
            }
        } else {

            String myfname = "wallpaper" + AdConsentState.selectedIndex;

            // create the required folder.
            ensureDirectory(savePath);

            String filePath =  savePath+"/"+ myfname + ".jpg";
            File file = new File(filePath);
            InputStream inputStream = getResources().openRawResource(wallpaperResourceId);

            try {
                copyStreamToFile(inputStream, file);

                Uri uri = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(this, "com.calnerio.marblequoteswallpapers.provider", file);
                } else {
                    uri = Uri.fromFile(file);
                }

                try {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Grants the receiving app read access to the content Uri; without it, the
                    // chosen app could not open the file on API 24 and later.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(uri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // Request code 154 is matched in onActivityResult, which shows the
                    // interstitial only when the chosen app returns RESULT_OK.
                    startActivityForResult(Intent.createChooser(intent, "Set image as"), 154);
                } catch (ActivityNotFoundException e) {

                    // No app can handle the image, so set the wallpaper directly.
                    WallpaperManager wallpaperManager =
                            WallpaperManager.getInstance(getApplicationContext());
                    try {
                        // Applies the raw resource directly, without using the copied file or its
                        // Uri.
                        wallpaperManager.setResource(
                                WallpaperResources.wallpaperIds[AdConsentState.selectedIndex]);
                    } catch (IOException f) {
                        Toast.makeText(this, "Error, please try again", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (IOException e) {
                // A failed copy opens no chooser.
                e.printStackTrace();
                Toast.makeText(this, "Error, please try again", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Uses the bitmap decoded in onCreate, so it needs no storage permission and no file copy.
     * When decoding returned null, nothing happens, not even the ad. A failed setBitmap still
     * shows its failure toast and then the ad.
     */
    public void applyWallpaper() {

        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);

        if (wallpaperBitmap != null) {
            try {
                wallpaperManager.setBitmap(wallpaperBitmap);

                Toast.makeText(this, "Wallpaper set successfully", Toast.LENGTH_SHORT).show();
            } catch (IOException ee) {

                Toast.makeText(this, "Failed to set wallpaper", Toast.LENGTH_SHORT).show();
            }

            if (interstitialAd.isLoaded() && AdConsentState.isInForeground)
                interstitialAd.show();
        }
    }

    /**
     * Only code 154, the "Set image as" chooser, can lead to an ad here; cancelled or failed
     * results do nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 154) {
            if (resultCode == RESULT_OK && interstitialAd.isLoaded() && AdConsentState.isInForeground)
                interstitialAd.show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent mainIntent = new Intent(SetWallpaperActivity.this, MainActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        SetWallpaperActivity.this.startActivity(mainIntent);
        this.finish();
    }

    /**
     * Everything here reads AdConsentState.selectedIndex, so it must already hold a valid index, 0
     * to 34 for the 35 entries, or the array lookup throws.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_as_wallpaper);

        saveButton = findViewById(R.id.save_buton);
        setWallpaperButton = findViewById(R.id.set_as_wallpaper_button);
        backButton = findViewById(R.id.back_button);
        shareButton = findViewById(R.id.share_button);
        wallpaperImage = findViewById(R.id.wallpaper_background);

        // Decodes the full-size raw image. The same Bitmap feeds the preview, applyWallpaper and,
        // through the ImageView's drawable, the share action.
        wallpaperBitmap = BitmapFactory.decodeStream(getResources().openRawResource(
                WallpaperResources.wallpaperIds[AdConsentState.selectedIndex]));

        wallpaperImage.setImageBitmap(wallpaperBitmap);

        // A long press takes the chooser path so another app can crop the image, which is what the
        // toast below tells the user.
        wallpaperImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                setAsWallpaper(WallpaperResources.wallpaperIds[AdConsentState.selectedIndex]);
                return true;
            }
        });

        Toast.makeText(this, "Long press on image to crop wallpaper", Toast.LENGTH_LONG).show();

        setWallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyWallpaper();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveWallpaperImage(WallpaperResources.wallpaperIds[AdConsentState.selectedIndex]);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainIntent = new Intent(SetWallpaperActivity.this, MainActivity.class);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                SetWallpaperActivity.this.startActivity(mainIntent);
                SetWallpaperActivity.this.finish();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast holds because the drawable was set from a Bitmap by setImageBitmap
                // above.
                Bitmap bitmap = ((BitmapDrawable) wallpaperImage.getDrawable()).getBitmap();

                // insertImage writes a new gallery entry on each tap and returns its content Uri
                // as a string, or null when the insert fails.
                String inserted = MediaStore.Images.Media
                        .insertImage(getContentResolver(), bitmap, "Image Description", null);
                if (inserted == null) {
                    Toast.makeText(SetWallpaperActivity.this, "Failed to share image, please try again.", Toast.LENGTH_SHORT).show();
                    return;
                }
                Uri uri = Uri.parse(inserted);

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(shareIntent, "Share Image"));
            }
        });


        scrollView = findViewById(R.id.horizontal_scroll_view);

        try {
            // Posted so it runs after layout, when getRight() and getTop() hold real values. The
            // scroll goes to a quarter of the image's right edge: for a right edge at 2000 px, x
            // is 1000 and the scroll lands at 500.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    int x = wallpaperImage.getRight() / 2;
                    int y = wallpaperImage.getTop();
                    scrollView.scrollTo(x / 2, y);
                }
            });
        } catch (Exception e) {
            Log.e("horizontal_scroll_error", "" + e);
        }

        bannerContainer = findViewById(R.id.banner_space_setas);
        bannerAdView = findViewById(R.id.adViewMenu);

        bannerRequestBuilder = new AdRequest.Builder();

        // The "npa" extra set to "1" asks AdMob for non-personalized ads when personalized ads
        // were not accepted.
        if (!AdConsentState.personalizedAds) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            bannerRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }

        // Start loading the ad
        bannerAdView.loadAd(bannerRequestBuilder.build());

        // Keeps the banner area visible only after an ad has loaded; a failed load collapses it.
        bannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(int i) {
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

        if (!AdConsentState.shouldShowAds(this))
            bannerContainer.setVisibility(View.GONE);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.AdMobInterstitialId));
        interstitialAd.setAdListener(new AdListener() {

            // The flag is cleared before the retry so it runs once per close, then the chooser
            // path restarts for the current selection.
            public void onAdClosed() {
                if (pendingWallpaperSet) {
                    pendingWallpaperSet = false;
                    setAsWallpaper(WallpaperResources.wallpaperIds[AdConsentState.selectedIndex]);
                }
            }

            public void onAdFailedToLoad(int i1) {
            }

            public void onAdLeftApplication() {
            }

            public void onAdLoaded() {
            }

            public void onAdOpened() {
            }

        });

        // Builds the request that carries the consent extra. It is loaded at the end of onCreate.
        interstitialRequestBuilder = new AdRequest.Builder();

        // Same consent rule as the banner request.
        if (!AdConsentState.personalizedAds) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            interstitialRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }

        interstitialAd.loadAd(interstitialRequestBuilder.build());
    }

    protected void onPause() {
        super.onPause();
        // Shared foreground flag: every interstitial show() in this class checks it, so no ad
        // appears while the activity is paused.
        AdConsentState.isInForeground = false;
    }

    /**
     * Code 5 came from setAsWallpaper and code 6 from saveWallpaperImage; any other code is
     * ignored. Both retries read the current selection rather than the id passed to the first
     * call.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only a grant retries the method, which checks the permission again itself.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) return;
        switch (requestCode) {
            case 5:
                setAsWallpaper(WallpaperResources.wallpaperIds[AdConsentState.selectedIndex]);
                break;

            case 6:
                saveWallpaperImage(WallpaperResources.wallpaperIds[AdConsentState.selectedIndex]);
                break;
        }
    }

    protected void onResume() {
        super.onResume();
        // Set before any user action can reach a show() call.
        AdConsentState.isInForeground = true;
    }
}
