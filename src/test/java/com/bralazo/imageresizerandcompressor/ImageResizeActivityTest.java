/*
 * Drives ImageResizeActivity end to end under Robolectric. Each test writes a small synthetic
 * image to the cache folder and opens the editor on its path. It then works the widgets through
 * their real listeners and checks the resulting bitmaps, labels, files and intents. Background
 * tasks run inline and the main looper is idled after every action, so each assertion sees the
 * finished state. Colours are compared channel by channel with a tolerance: near zero for lossless
 * paths and wider where JPEG encoding shifts values.
 */
package com.bralazo.imageresizerandcompressor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ImageResizeActivityTest {

    /**
     * Body channels stay well below 255 after filtering, while the corner's blue of 200 is high
     * enough to clip. The tests therefore see both plain arithmetic and clamping.
     */
    static final int BODY = Color.rgb(100, 50, 20);
    static final int CORNER = Color.rgb(0, 0, 200);

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void runTasksInline() {
        // AsyncTask background work runs on the calling thread. Results are still delivered
        // through the main looper, which is why the helpers call idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * 40x20: BODY with a 10x10 CORNER block at the top left and, from row 16 down, a black and
     * white checkerboard that gives JPEG detail to spend its quality on.
     */
    private File image(String name, Bitmap.CompressFormat format) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 20; y++) {
                // The tests rely on these regions: (30, 8) is always body, (0, 0) is always
                // corner, and rows 16 to 19 alternate by the parity of x + y.
                bitmap.setPixel(x, y, x < 10 && y < 10 ? CORNER
                        : y >= 16 ? ((x + y) % 2 == 0 ? Color.WHITE : Color.BLACK) : BODY);
            }
        }
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 is used for both formats. PNG ignores it, and JPEG still loses a little,
            // which the JPEG tests absorb with their tolerance.
            bitmap.compress(format, 100, out);
        }
        return file;
    }

    private ImageResizeActivity open(File file) {
        // The image path goes in through the imagePath extra. Idling after setup() lets the load
        // finish before any assertion.
        ImageResizeActivity activity = Robolectric.buildActivity(ImageResizeActivity.class,
                new Intent(app, ImageResizeActivity.class).putExtra("imagePath", file.getPath())).setup().get();
        idle();
        return activity;
    }

    private ImageResizeActivity openPng() throws Exception {
        return open(image("photo.png", Bitmap.CompressFormat.PNG));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Bitmap preview(ImageResizeActivity activity) {
        return ((BitmapDrawable) activity.previewImage.getDrawable()).getBitmap();
    }

    /**
     * Setting progress alone triggers nothing, because the listeners act only in
     * onStopTrackingTouch, so the release is delivered by hand.
     */
    private static void release(SeekBar bar, int progress) {
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle();
    }

    /**
     * Fills both size fields and presses the test-preview button. This is the path by which a
     * typed size reaches the preview and targetWidth/targetHeight.
     */
    private static void resizeTo(ImageResizeActivity activity, String width, String height) {
        activity.widthInput.setText(width);
        activity.heightInput.setText(height);
        activity.testPreviewButton.performClick();
        idle();
    }

    /**
     * Only red, green and blue are compared; alpha is ignored. The hex strings in the message show
     * both colours when a channel is off.
     */
    private static void assertColor(int expected, int actual, int tolerance) {
        String message = Integer.toHexString(expected) + " ~ " + Integer.toHexString(actual);
        assertEquals(message, Color.red(expected), Color.red(actual), tolerance);
        assertEquals(message, Color.green(expected), Color.green(actual), tolerance);
        assertEquals(message, Color.blue(expected), Color.blue(actual), tolerance);
    }

    private static void assertSize(int width, int height, Bitmap bitmap) {
        assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    @Test
    public void loadFillsTheSizesAndTheFormat() throws Exception {
        ImageResizeActivity activity = openPng();

        // The load fills the label, both inputs and the target width from the decoded 40x20
        // bitmap, and selects the PNG radio for a PNG file.
        assertEquals("40x20", activity.sizeText.getText().toString());
        assertEquals("40", activity.widthInput.getText().toString());
        assertEquals("20", activity.heightInput.getText().toString());
        assertEquals(40, activity.targetWidth);
        assertEquals("4 x 2", activity.moreOptionsMenu.getMenu().findItem(111).getTitle().toString());
        assertTrue(activity.pngRadio.isChecked());
        assertFalse(activity.jpgRadio.isChecked());
        assertColor(CORNER, activity.currentBitmap.getPixel(0, 0), 0);
    }

    @Test
    public void loadTakesTheCamerasPhotoWhenAskedTo() {
        // Registers an activity for ACTION_IMAGE_CAPTURE so the editor's capture request has a
        // target.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Intent intent = new Intent(app, ImageResizeActivity.class).putExtra("isCaptureImageFromCamera", true);
        ImageResizeActivity activity = Robolectric.buildActivity(ImageResizeActivity.class, intent).setup().get();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2, started.requestCode);

        // The result carries only a small bitmap in its data extra; its 16x12 size must reach the
        // label and targetWidth.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888)));

        assertEquals("16x12", activity.sizeText.getText().toString());
        assertEquals(16, activity.targetWidth);

        // A second editor, whose camera result is cancelled, finishes itself.
        ImageResizeActivity cancelled = Robolectric.buildActivity(ImageResizeActivity.class, intent).setup().get();
        shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void loadTurnsAJpegByItsExifOrientation() throws Exception {
        // EXIF needs a real JPEG, and the tag is written to the file before the editor opens it.
        File file = image("photo.jpg", Bitmap.CompressFormat.JPEG);
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        ImageResizeActivity activity = open(file);

        assertSize(20, 40, activity.currentBitmap);
        assertEquals("20x40", activity.sizeText.getText().toString());
        assertEquals("20", activity.widthInput.getText().toString());
        assertTrue(activity.jpgRadio.isChecked());
        // A clockwise quarter turn takes the top left corner to the top right.
        assertColor(CORNER, activity.currentBitmap.getPixel(15, 4), 16);
        // The EXIF turn is applied to the pixels and leaves rotationAngle at zero.
        assertEquals(0, activity.rotationAngle, 0);
    }

    @Test
    public void eachRotateTapTurnsTheImageAQuarterTurn() throws Exception {
        ImageResizeActivity activity = openPng();

        // One tap turns currentBitmap and the preview clockwise, so 40x20 becomes 20x40. The
        // corner block moves to x 10 to 19 along the top, and the inputs, targets and ratio title
        // swap to match.
        activity.rotateIcon.performClick();
        idle();

        assertSize(20, 40, activity.currentBitmap);
        assertSize(20, 40, preview(activity));
        assertColor(CORNER, activity.currentBitmap.getPixel(19, 0), 0);
        assertColor(CORNER, preview(activity).getPixel(19, 0), 0);
        assertEquals("20x40", activity.sizeText.getText().toString());
        assertEquals("40", activity.heightInput.getText().toString());
        assertEquals(40, activity.targetHeight);
        assertEquals("2 x 4", activity.moreOptionsMenu.getMenu().findItem(111).getTitle().toString());

        // A second tap makes a half turn in all, so the corner block ends at the bottom right, x
        // 30 to 39 and y 10 to 19, which holds (39, 15).
        activity.rotateIcon.performClick();
        idle();

        assertSize(40, 20, activity.currentBitmap);
        assertSize(40, 20, preview(activity));
        assertColor(CORNER, preview(activity).getPixel(39, 15), 0);
    }

    @Test
    public void testPreviewShowsTheTypedSizeAndIgnoresBadInput() throws Exception {
        ImageResizeActivity activity = openPng();

        // A valid size changes the preview, and the shown Bitmap object is kept to prove that no
        // later bad input replaces it.
        resizeTo(activity, "20", "10");

        Bitmap shown = preview(activity);
        assertSize(20, 10, shown);
        assertEquals("20x10", activity.sizeText.getText().toString());

        // Empty, non-numeric, wider than the 40-pixel source, zero and negative widths are each
        // ignored. The same bitmap stays shown and the targets keep 20x10.
        resizeTo(activity, "", "10");
        resizeTo(activity, "abc", "10");
        resizeTo(activity, "41", "10");
        resizeTo(activity, "0", "10");
        resizeTo(activity, "-20", "10");

        assertSame(shown, preview(activity));
        assertEquals(20, activity.targetWidth);
        assertEquals(10, activity.targetHeight);
    }

    @Test
    public void percentMenuSetsTheInputsAndPreviewsThatSize() throws Exception {
        ImageResizeActivity activity = openPng();

        // The icon opens the options menu. Item 116 gives 32x16, which is 80 percent of 40x20, in
        // both the inputs and the preview.
        activity.moreOptionIcon.performClick();
        activity.moreOptionsMenu.getMenu().performIdentifierAction(116, 0);
        idle();

        assertEquals("32", activity.widthInput.getText().toString());
        assertEquals("16", activity.heightInput.getText().toString());
        assertSize(32, 16, preview(activity));
    }

    @Test
    public void brightnessThenContrastFilterThePreview() throws Exception {
        ImageResizeActivity activity = openPng();

        // Brightness 20 with the default contrast of 1.0 adds 20 to each channel of the body, so
        // (100, 50, 20) becomes (120, 70, 40).
        release(activity.brightnessSeekBar, 20);

        assertTrue(activity.filterEnabled);
        assertColor(Color.rgb(120, 70, 40), preview(activity).getPixel(30, 8), 1);

        // The flag is cleared so the contrast release must set it again on its own.
        activity.filterEnabled = false;
        // Contrast 15 is read as 1.5 while brightness stays 20, so each channel becomes value *
        // 1.5 + 20. Body red 100 gives 170, and the corner's blue 200 gives 320, held at 255.
        release(activity.contrastSeekBar, 15);

        assertTrue(activity.filterEnabled);
        assertColor(Color.rgb(170, 95, 50), preview(activity).getPixel(30, 8), 1);
        assertColor(Color.rgb(20, 20, 255), preview(activity).getPixel(0, 0), 1);
    }

    @Test
    public void rotationBarTurnsThePreviewView() throws Exception {
        ImageResizeActivity activity = openPng();

        // Progress 90 must show as a 90 degree rotation of the preview view.
        release(activity.rotateSeekBar, 90);

        assertEquals(90f, activity.previewImage.getRotation(), 0);
    }

    @Test
    public void qualityAndFormatChangeTheSizeEstimate() throws Exception {
        // A JPEG source leaves the JPEG radio checked, so the quality bar is live and drives the
        // estimate.
        ImageResizeActivity activity = open(image("photo.jpg", Bitmap.CompressFormat.JPEG));

        release(activity.qualitySeekBar, 95);
        String high = activity.imageSizeText.getText().toString();
        release(activity.qualitySeekBar, 5);
        String low = activity.imageSizeText.getText().toString();

        // The estimate uses the KB form with two decimals. Quality 95 and 5 must give different
        // byte counts on the checkerboard rows.
        assertTrue(high, high.matches("File size: \\d+\\.\\d\\d KB Approx"));
        assertNotEquals(high, low);
        assertEquals(View.VISIBLE, activity.imageSizeText.getVisibility());
        assertSize(40, 20, preview(activity));

        // Choosing PNG disables the bar, shows the note and reruns the estimate for lossless
        // output, which changes the label from the quality-5 JPEG figure.
        activity.pngRadio.performClick();
        idle();

        assertFalse(activity.jpgRadio.isChecked());
        assertFalse(activity.qualitySeekBar.isEnabled());
        assertEquals(View.VISIBLE, activity.pngNoteText.getVisibility());
        assertNotEquals(low, activity.imageSizeText.getText().toString());
    }

    /**
     * Presses save and returns the written file, read from the path that follows the prefix in the
     * confirmation dialog's message.
     */
    private static File saveAndConfirm(ImageResizeActivity activity) {
        activity.saveText.performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        assertTrue(message, message.startsWith("Your file saved at :"));
        return new File(message.substring("Your file saved at :".length()));
    }

    /**
     * The decoder's outMimeType shows how the file was actually encoded, whatever its extension.
     */
    private static Bitmap decode(File saved, String mimeType) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap written = BitmapFactory.decodeFile(saved.getPath(), options);
        assertEquals(mimeType, options.outMimeType);
        return written;
    }

    @Test
    public void saveWritesTheFilteredResizedJpegAndOpensTheViewer() throws Exception {
        ImageResizeActivity activity = openPng();
        // Resize, brightness and format are all set before saving, so the file shows whether the
        // save applies each of them.
        resizeTo(activity, "20", "10");
        release(activity.brightnessSeekBar, 20);
        activity.jpgRadio.performClick();
        idle();

        File saved = saveAndConfirm(activity);

        assertEquals(new File(Environment.getExternalStorageDirectory(), "ImageResizerAndCompressor"),
                saved.getParentFile());
        assertTrue(saved.getName().endsWith(".jpg"));
        Bitmap written = decode(saved, "image/jpeg");
        assertSize(20, 10, written);
        // At 20x10 the corner block is 5x5, so (2, 2) is corner plus 20 and (15, 4) is body plus
        // 20. A tolerance of 24 covers JPEG loss.
        assertColor(Color.rgb(20, 20, 220), written.getPixel(2, 2), 24);
        assertColor(Color.rgb(120, 70, 40), written.getPixel(15, 4), 24);

        // Saving announces the new file to the media scanner with its file URI.
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved), scan.getData());

        // The dialog's positive button opens the viewer on the saved path and closes the editor.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreenImageActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(saved.getAbsolutePath(), viewer.getStringExtra("imagePath"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveWithPngCheckedWritesAnExactPng() throws Exception {
        ImageResizeActivity activity = openPng();
        // Contrast 15 with brightness 0 turns the body into (150, 75, 30), and PNG keeps that
        // within one step.
        release(activity.contrastSeekBar, 15);
        resizeTo(activity, "20", "10");

        File saved = saveAndConfirm(activity);

        assertTrue(saved.getName().endsWith(".png"));
        Bitmap written = decode(saved, "image/png");
        assertSize(20, 10, written);
        assertColor(Color.rgb(150, 75, 30), written.getPixel(15, 4), 1);
    }

    @Test
    public void saveThatCannotWriteSaysSoAndFiltersOnce() throws Exception {
        ImageResizeActivity activity = openPng();
        release(activity.brightnessSeekBar, 20);
        // A plain file where the output folder should be.
        new File(Environment.getExternalStorageDirectory(), "ImageResizerAndCompressor").createNewFile();

        // Save is pressed twice while the output folder is blocked.
        activity.saveText.performClick();
        idle();
        activity.saveText.performClick();
        idle();

        // A failed save shows a toast and no dialog. The body stays at (120, 70, 40), not (140,
        // 90, 60), so neither repeated saves nor a later preview apply brightness 20 to
        // currentBitmap a second time.
        assertEquals("Your file could not be saved", ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        assertColor(Color.rgb(120, 70, 40), activity.currentBitmap.getPixel(30, 8), 1);
        activity.testPreviewButton.performClick();
        idle();
        assertColor(Color.rgb(120, 70, 40), preview(activity).getPixel(30, 8), 1);
    }

    @Test
    public void restoreBringsBackTheOriginal() throws Exception {
        ImageResizeActivity activity = openPng();
        // Every setting, including a save, is moved away from its default before restore is
        // pressed.
        activity.rotateIcon.performClick();
        idle();
        release(activity.brightnessSeekBar, 40);
        release(activity.contrastSeekBar, 5);
        release(activity.qualitySeekBar, 30);
        resizeTo(activity, "10", "20");
        activity.saveText.performClick();
        idle();

        activity.restoreIcon.performClick();
        idle();

        // Restore brings back the unrotated, unfiltered source. It resets the bars to brightness
        // 0, contrast 10 (a factor of 1.0) and quality 95, with both filter and resize flags off.
        assertSize(40, 20, activity.currentBitmap);
        assertColor(CORNER, activity.currentBitmap.getPixel(0, 0), 0);
        assertEquals("40x20", activity.sizeText.getText().toString());
        assertEquals("40", activity.widthInput.getText().toString());
        assertEquals("20", activity.heightInput.getText().toString());
        assertEquals(40, activity.targetWidth);
        assertEquals(20, activity.targetHeight);
        assertEquals(0, activity.brightnessSeekBar.getProgress());
        assertEquals(10, activity.contrastSeekBar.getProgress());
        assertEquals(95, activity.qualitySeekBar.getProgress());
        assertFalse(activity.filterEnabled);
        assertFalse(activity.resizeEnabled);
    }

    @Test
    public void aTouchHidesTheKeyboardAndBackClosesTheEditor() throws Exception {
        ImageResizeActivity activity = openPng();
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus is put on a text field with the keyboard up, so a touch has something to hide.
        activity.widthInput.requestFocus();
        // Robolectric's activity reports focus only as it is told.
        shadowOf(activity).setCurrentFocus(activity.widthInput);
        keyboard.showSoftInput(activity.widthInput, 0);

        // A single ACTION_DOWN at (1, 1) is enough for dispatchTouchEvent to drop the keyboard.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));

        assertFalse(shadowOf(keyboard).isSoftInputVisible());

        activity.backIcon.performClick();

        assertTrue(activity.isFinishing());
    }

    @Test
    public void formatFileSizePicksTheUnit() throws Exception {
        ImageResizeActivity activity = openPng();

        // Sizes are divided by 1024 per unit and shown with two decimals, so 1536 bytes is 1.50
        // KB. At 1024 GB no unit is given and the text is empty.
        assertEquals("1.50 KB Approx", activity.formatFileSize(1536));
        assertEquals("5.00 MB Approx", activity.formatFileSize(5L * 1024 * 1024));
        assertEquals("3.00 GB Approx", activity.formatFileSize(3L * 1024 * 1024 * 1024));
        assertEquals("", activity.formatFileSize(1024L * 1024 * 1024 * 1024));
    }
}
