/*
 * Tests SetWallpaperActivity opened the way a user reaches it: a tap on a thumbnail in a freshly
 * built MainActivity, whose started intent then builds the screen. Each result is checked against
 * the raw resource bytes from WallpaperResources.wallpaperIds. Those bytes are either decoded and
 * compared pixel by pixel, or compared byte for byte with the saved file. Storage is laid out
 * before each test, and the write permission is granted only where a test needs it.
 */
package com.calnerio.wallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.calnerio.marblequoteswallpapers.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
public class SetWallpaperActivityTest {

    /**
     * One external storage folder for the whole run, with the public folders inside it, as on a
     * device: Robolectric gives each test new folders and keeps the public ones apart, while
     * FileProvider keeps the roots it first found.
     */
    private static Path storage;

    @Before
    public void layOutStorageAsOnADevice() throws Exception {
        // Created once per JVM and kept in a static, so every test reuses the folder that
        // FileProvider first saw.
        if (storage == null) {
            storage = Files.createTempDirectory("external-storage");
        }
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
    }

    private static void grantStorage() {
        // Granted on the application shadow, so it holds for every activity until denyPermissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Taps thumbnail index on the main grid and opens the screen that the tap starts. */
    private static SetWallpaperActivity open(int index) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = main.findViewById(R.id.recycler_view);
        // Scrolling and then idling lays out the row; findViewHolderForAdapterPosition returns
        // null for rows not laid out, and the click would then throw.
        grid.scrollToPosition(index);
        shadowOf(Looper.getMainLooper()).idle();
        grid.findViewHolderForAdapterPosition(index).itemView.findViewById(R.id.thumbnail).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The started intent carries what the tap chose, so the new screen is built from it as the
        // system would build it.
        return Robolectric.buildActivity(SetWallpaperActivity.class, intent).setup().get();
    }

    private static byte[] wallpaperBytes(int index) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getResources()
                .openRawResource(WallpaperResources.wallpaperIds[index])) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which stops the loop; the bytes are the
            // file as stored, not decoded pixels.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static File savedFile(SetWallpaperActivity activity, int index) {
        // Index 4 gives wallpaper4.jpg inside the screen's savePath.
        return new File(activity.savePath, "wallpaper" + index + ".jpg");
    }

    @Test
    public void tappingAThumbnailShowsItsWallpaper() throws Exception {
        // Two different indexes, so a screen that ignored the tap could not pass by showing a
        // fixed image.
        for (int index : new int[] {1, 9}) {
            SetWallpaperActivity activity = open(index);
            assertEquals(index, AdConsentState.selectedIndex);
            byte[] raw = wallpaperBytes(index);
            // sameAs compares size, config and pixels, so the shown bitmap must be the decoded
            // resource at full size.
            assertTrue(BitmapFactory.decodeByteArray(raw, 0, raw.length)
                    .sameAs(((BitmapDrawable) activity.wallpaperImage.getDrawable()).getBitmap()));
            assertEquals("Long press on image to crop wallpaper", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void setWallpaperButtonSetsTheShownBitmap() {
        SetWallpaperActivity activity = open(2);
        activity.setWallpaperButton.performClick();
        // The shadow keeps the bitmap set for the system screen, and that bitmap must match the
        // image shown.
        assertTrue(shadowOf(WallpaperManager.getInstance(activity))
                .getBitmap(WallpaperManager.FLAG_SYSTEM).sameAs(activity.wallpaperBitmap));
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveWritesTheWallpaperAndRegistersIt() throws Exception {
        grantStorage();
        SetWallpaperActivity activity = open(4);
        activity.saveButton.performClick();
        File saved = savedFile(activity, 4);
        // Identical bytes show the file is copied as stored, not re-encoded from the bitmap.
        assertArrayEquals(wallpaperBytes(4), Files.readAllBytes(saved.toPath()));
        // The first recorded insert is the media store registration, whose DATA column must be the
        // saved path.
        ContentValues registered = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals(saved.getAbsolutePath(), registered.getAsString(MediaStore.Images.Media.DATA));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(activity.savePath));
    }

    @Test
    public void withoutTheGrantSaveAsksForItAndSavesOnceGranted() throws Exception {
        SetWallpaperActivity activity = open(6);
        activity.saveButton.performClick();
        // Save asks with request code 6; the long-press path asks with 5, as checked at the end.
        assertEquals(6, shadowOf(activity).getLastRequestedPermission().requestCode);
        // A denial ends there: no explanation and no new request follow at once.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        activity.onRequestPermissionsResult(6, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(ShadowDialog.getLatestDialog());
        grantStorage();
        // 0 is PERMISSION_GRANTED, so the pending save now runs and writes wallpaper6.jpg.
        activity.onRequestPermissionsResult(6, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {0});
        assertArrayEquals(wallpaperBytes(6), Files.readAllBytes(savedFile(activity, 6).toPath()));

        // After a denial the rationale comes first, and its positive button asks again.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The rationale flag set above is still true, so the long press shows the dialog before
        // asking.
        activity.wallpaperImage.performLongClick();
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rationale.isShowing());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the positive button's click handler run before the request is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void longPressOffersTheCopiedFileToOtherApps() throws Exception {
        grantStorage();
        SetWallpaperActivity activity = open(5);
        activity.wallpaperImage.performLongClick();
        // The long press first copies the wallpaper into savePath, into the same file that save
        // writes.
        assertArrayEquals(wallpaperBytes(5), Files.readAllBytes(savedFile(activity, 5).toPath()));
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // The chooser is started for a result with this request code and wraps an attach-data
        // intent.
        assertEquals(154, chooser.requestCode);
        Intent attach = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("com.calnerio.marblequoteswallpapers.provider", attach.getData().getAuthority());
        // The read grant lets the receiving app open the provider's content uri.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, attach.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Android 7.0 refuses file uris in intents, so it gets the provider's uri too.
        int sdk = Build.VERSION.SDK_INT;
        // Restored in finally, so a failing long press can't leave later tests on the wrong SDK
        // level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 24);
        try {
            activity.wallpaperImage.performLongClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        attach = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.calnerio.marblequoteswallpapers.provider", attach.getData().getAuthority());
    }

    @Test
    public void longPressWithNoAppForTheChooserSetsTheWallpaperItself() {
        grantStorage();
        SetWallpaperActivity activity = open(7);
        // With activity checks on and nothing to resolve the chooser, its start fails and the
        // screen sets the wallpaper from the resource id itself.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.wallpaperImage.performLongClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(WallpaperManager.getInstance(activity).hasResourceWallpaper(WallpaperResources.wallpaperIds[7]));
    }

    @Test
    public void shareSendsTheShownImageThroughTheMediaStore() {
        SetWallpaperActivity activity = open(3);
        // Robolectric has no media store files: this stream takes the image that the share writes.
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        // The test expects the first insert to get id 1 under the images content uri.
        Uri inserted = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1");
        shadowOf(activity.getContentResolver()).registerOutputStream(inserted, image);
        activity.shareButton.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The send intent must stream exactly the uri that the insert returned.
        assertEquals(inserted, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(image.size() > 0);

        // The next insert has no stream to take the image, so it can't be stored.
        activity.shareButton.performClick();
        // A failed store means no chooser starts, and a toast asks the user to retry.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Failed to share image, please try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backButtonAndBackReturnToMain() {
        SetWallpaperActivity activity = open(0);
        activity.backButton.performClick();
        MainActivityTest.assertReturnedToMain(activity);
        // A new screen for the Back case, since the first one is finishing after the back button.
        activity = open(0);
        activity.onBackPressed();
        MainActivityTest.assertReturnedToMain(activity);
    }

    @Test
    public void bannerSpaceHidesWhenNoBannerLoads() {
        SetWallpaperActivity activity = open(0);
        // Lets the banner load attempt finish before its container is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.bannerContainer.getVisibility());
    }
}
