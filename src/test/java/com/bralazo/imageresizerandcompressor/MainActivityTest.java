/*
 * Exercises MainActivity's two ways into the editor and its rating prompt under Robolectric.
 * Gallery and camera tests start the pick or capture through a chooser, feed a result back and
 * check the imagePath handed to ImageResizeActivity. A test content provider answers the gallery's
 * path lookup. Rating tests open FullScreenImageActivity to raise the stored visit count. They
 * then start MainActivity again to see whether the dialog shows and which page its button opens.
 */
package com.bralazo.imageresizerandcompressor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Plays the device's MediaStore: answers the DATA column of a picked image. */
    public static class GalleryProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Every query returns exactly one row, whose value is built from the URI's last segment,
         * so media/7 yields /sdcard/DCIM/picked7.jpg.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A documents source knows no file path column.
            MatrixCursor cursor = new MatrixCursor(uri.getAuthority().equals("docs") ? new String[]{"_display_name"} : projection);
            cursor.addRow(new Object[]{"/sdcard/DCIM/picked" + uri.getLastPathSegment() + ".jpg"});
            return cursor;
        }
        /**
         * Every URI is reported as a JPEG, and insert, delete and update change nothing.
         */
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The activity wraps both its pick and capture intents in a chooser; this checks that and
     * returns the inner intent.
     */
    private static Intent chosen(ShadowActivity.IntentForResult started) {
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        return started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void startShowsGalleryAndCameraButtons() {
        MainActivity activity = start();

        assertEquals(View.VISIBLE, activity.galleryButton.getVisibility());
        assertEquals(View.VISIBLE, activity.cameraButton.getVisibility());
        assertEquals(View.VISIBLE, activity.moreButton.getVisibility());
        assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
    }

    @Test
    public void galleryPicksAnImageAndOpensTheEditorOnItsPath() {
        // The provider is registered under media, the authority of the URI returned below.
        Robolectric.setupContentProvider(GalleryProvider.class, "media");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);

        activity.galleryButton.performClick();

        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        // Request code 1 marks a gallery pick, limited to image types.
        assertEquals(1, started.requestCode);
        Intent pick = chosen(started);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        shadow.receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));

        // The editor is started on the value the provider returned for image 7.
        Intent editor = shadow.getNextStartedActivity();
        assertEquals(ImageResizeActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("/sdcard/DCIM/picked7.jpg", editor.getStringExtra("imagePath"));

        // A source that answers with no path, or not at all, opens nothing.
        Robolectric.setupContentProvider(GalleryProvider.class, "docs");
        shadow.clearNextStartedActivities();
        // docs/document/8 reaches the provider but gets only a display name column, and cloud/9
        // has no provider registered.
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs/document/8")));
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://cloud/9")));
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void galleryWithoutPermissionAsksForItAndOpensNothing() {
        // With the storage permission denied, a gallery tap becomes a permission request carrying
        // the same request code 1.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = start();

        activity.galleryButton.performClick();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // The only thing started is the system's permission request.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void cameraWritesIntoAnEmptyPictureFileAndOpensTheEditorOnIt() throws Exception {
        // FileProvider caches its roots in a static field, which outlives a test's storage folders.
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The controller is kept so its saved state can be taken later for the recreation step.
        ActivityController<MainActivity> camera = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = camera.get();
        ShadowActivity shadow = shadowOf(activity);

        activity.cameraButton.performClick();

        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(2, started.requestCode);
        Intent capture = chosen(started);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // capturedPath names a file the activity creates before starting the camera. It sits in
        // the app's pictures folder, matches JPEG_*.jpg and is still empty.
        File file = new File(activity.capturedPath);
        assertEquals(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), file.getParentFile());
        assertTrue(file.getName().startsWith("JPEG_") && file.getName().endsWith(".jpg"));
        assertEquals(0, file.length());
        // The camera receives that file as a FileProvider content URI under the app's authority,
        // not as a file path.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(FileProvider.getUriForFile(activity,
                "com.bralazo.imageresizerandcompressor.fileprovider", file), output);

        // The camera writes its photo through the content URI that it was given.
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The capture result has no data intent, so the editor is opened on capturedPath, which
        // now holds the 8x6 photo.
        shadow.receiveResult(started.intent, Activity.RESULT_OK, null);

        Intent editor = shadow.getNextStartedActivity();
        assertEquals(ImageResizeActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(file.getAbsolutePath(), editor.getStringExtra("imagePath"));
        assertEquals(8, BitmapFactory.decodeFile(editor.getStringExtra("imagePath")).getWidth());

        // The screen may be recreated while the camera is in front; the result still finds the file.
        activity.cameraButton.performClick();
        Bundle state = new Bundle();
        // capturedPath travels through the saved instance state, so a fresh activity given that
        // Bundle answers request code 2 with the same path.
        camera.saveInstanceState(state);
        MainActivity recreated = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        recreated.onActivityResult(2, Activity.RESULT_OK, null);
        assertEquals(activity.capturedPath, shadowOf(recreated).getNextStartedActivity().getStringExtra("imagePath"));
    }

    /**
     * Opens the viewer once, which raises its stored visit count; the path need not exist.
     */
    private void visitViewer() {
        Robolectric.buildActivity(FullScreenImageActivity.class,
                new Intent(app, FullScreenImageActivity.class).putExtra("imagePath", "/nowhere.jpg")).setup();
    }

    private Dialog rateDialogOnStart() {
        // Dialogs from earlier starts are forgotten first, so only one shown by this start counts,
        // and a created but hidden dialog counts as none.
        ShadowDialog.reset();
        start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Lets only this page be opened, as a device with just that app would. */
    private void onlyResolves(String page) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "viewer";
        app.activityInfo.name = "Viewer";
        shadowOf(this.app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(page)), app);
        // With checkActivities on, Robolectric makes starting an intent that nothing resolves
        // fail, as on a device without the app.
        shadowOf(this.app).checkActivities(true);
    }

    @Test
    public void rateDialogShowsAfterTwoViewerVisitsUntilDeclined() {
        // No dialog appears until two viewer visits have been made.
        assertNull(rateDialogOnStart());
        visitViewer();
        assertNull(rateDialogOnStart());
        visitViewer();

        Dialog dialog = rateDialogOnStart();
        // Remind me later closes the dialog but leaves it due, so the next start shows it again.
        dialog.findViewById(R.id.tvRemindMeLater).performClick();
        assertFalse(dialog.isShowing());

        dialog = rateDialogOnStart();
        // No thanks closes it for good and opens no page.
        dialog.findViewById(R.id.tvNoThanks).performClick();
        assertFalse(dialog.isShowing());
        assertNull(rateDialogOnStart());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Taps "rate it" on a device where only that page opens, and gives what was opened. */
    private String rateWhereOnly(String page) {
        onlyResolves(page);
        visitViewer();
        visitViewer();

        // Two visits bring the dialog up, and its rate button then tries to open a page.
        rateDialogOnStart().findViewById(R.id.tvRateIt).performClick();

        return shadowOf(app).getNextStartedActivity().getDataString();
    }

    @Test
    public void rateOpensTheStorePageAndEndsTheDialog() {
        // The store page uses the market scheme with the app's package name, and after rating,
        // later starts show no dialog.
        String store = "market://details?id=" + app.getPackageName();
        assertEquals(store, rateWhereOnly(store));
        assertNull(rateDialogOnStart());
    }

    @Test
    public void rateWithoutAStoreAppOpensTheWebPage() {
        // With no app for the market link, the same details page opens over http instead.
        String web = "http://play.google.com/store/apps/details?id=" + app.getPackageName();
        assertEquals(web, rateWhereOnly(web));
    }
}
