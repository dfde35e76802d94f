/*
 * Opens FullScreenImageActivity on a path given in the imagePath extra and checks what it shows
 * and does. It covers the labels for pixel size, path, resolution and file size, and a visit
 * counter kept in default shared preferences. It also covers a share button that sends a content
 * URI through a chooser and a back button that finishes. A path with no file behind it must still
 * fill the labels.
 */
package com.bralazo.imageresizerandcompressor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;

import androidx.core.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FullScreenImageActivityTest {

    /** A 30x20 PNG where the app saves its files. */
    private static File savedImage() throws Exception {
        // The file goes in the same external folder the editor's save writes to.
        File dir = new File(Environment.getExternalStorageDirectory(), "ImageResizerAndCompressor");
        dir.mkdirs();
        File file = new File(dir, "IMG__saved.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The bitmap is blank; only its 30x20 size and the file's byte length are checked.
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static FullScreenImageActivity view(String path) {
        return Robolectric.buildActivity(FullScreenImageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FullScreenImageActivity.class)
                        .putExtra("imagePath", path)).setup().get();
    }

    @Test
    public void showsSizePathResolutionAndFileSizeAndCountsTheVisit() throws Exception {
        File file = savedImage();

        FullScreenImageActivity activity = view(file.getPath());

        assertEquals("30x20", activity.sizeText.getText().toString());
        assertEquals("Path: \"" + file.getPath() + "\"", activity.locationText.getText().toString());
        assertEquals("Resolution: 30x20", activity.resolutionText.getText().toString());
        // The size label is the byte length divided by 1024 with two decimals, so a 1536-byte file
        // would read 1.50.
        assertEquals(String.format("File size: %.2f Kb Approx", file.length() / 1024f),
                activity.fileSizeText.getText().toString());
        // One opening of the viewer leaves the counter at exactly one.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity)
                .getInt("total_view_this_page", 0));
    }

    @Test
    public void aPathWithNoFileStillFillsPathResolutionAndSize() {
        FullScreenImageActivity activity = view("/nowhere/missing.jpg");

        // A missing file gives an empty size label, a 0x0 resolution and a zero size, while the
        // path is still shown in quotes.
        assertEquals("", activity.sizeText.getText().toString());
        assertEquals("Path: \"/nowhere/missing.jpg\"", activity.locationText.getText().toString());
        assertEquals("Resolution: 0x0", activity.resolutionText.getText().toString());
        assertEquals("File size: 0.00 Kb Approx", activity.fileSizeText.getText().toString());
    }

    @Test
    public void shareSendsTheFilesContentUri() throws Exception {
        // FileProvider caches its roots in a static field, which outlives a test's storage folders.
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        File file = savedImage();
        FullScreenImageActivity activity = view(file.getPath());

        // The share intent arrives wrapped in a chooser. Its stream must equal FileProvider's URI
        // for the file under the app's authority, not a file path.
        activity.shareButton.performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(FileProvider.getUriForFile(activity,
                "com.bralazo.imageresizerandcompressor.fileprovider", file), stream);
        assertEquals("content", stream.getScheme());
    }

    @Test
    public void backClosesTheViewer() {
        FullScreenImageActivity activity = view("/nowhere/missing.jpg");

        // Back only finishes the activity; the missing file does not affect it.
        activity.backButton.performClick();

        assertTrue(activity.isFinishing());
    }
}
