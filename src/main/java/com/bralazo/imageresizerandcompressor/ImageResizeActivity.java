/*
 * Lets the user resize, rotate, change brightness and contrast, and re-encode one image as JPEG or
 * PNG, then writes the result to external storage. The working image is held in currentBitmap. It
 * comes either from the "imagePath" extra, with any EXIF rotation baked in by ResizeTask, or from
 * a camera capture result. Taps in onClick set the shared state (targetWidth, targetHeight,
 * rotationAngle, resizeEnabled, filterEnabled) and start background tasks that read it.
 * PreviewTask and RotateResizeTask redraw the preview, PreviewSizeTask encodes at the chosen
 * quality to report the byte size, and SaveTask applies the pending edits to currentBitmap and
 * writes the file. Each task reads the seek bars on the UI thread in onPreExecute and touches
 * views only in onPostExecute.
 */
package com.bralazo.imageresizerandcompressor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;

import app.resize.listeners.BrightnessSeekListener;
import app.resize.listeners.ContrastSeekListener;
import app.resize.listeners.ImageData;
import app.resize.listeners.OpenFullScreenListener;
import app.resize.listeners.PngCheckListener;
import app.resize.listeners.QualitySeekListener;
import app.resize.listeners.RotationSeekListener;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageResizeActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The working image that every task starts from. It is replaced by loading, by camera capture,
     * by ResizeTask, by RotateResizeTask and by SaveTask; PreviewTask and PreviewSizeTask only
     * display derived copies and leave it unchanged.
     */
    public Bitmap currentBitmap;
    public EditText heightInput;
    public SeekBar brightnessSeekBar;
    public SeekBar contrastSeekBar;
    public float scaleFactor;
    public ImageView rotateIcon, brightnessIcon, resizeIcon, moreOptionIcon;


    public ImageView previewImage, restoreIcon, backIcon;
    public TextView imageSizeText, qualityLabel, sizeText, testPreviewButton,saveText;
    public LinearLayout resizeLayout,rotateLayout, qualityLayout, brightnessLayout;
    public LinearLayout  qualityButton;
    // never assigned, so the more-options tool shows no panel
    public LinearLayout moreOptionLayout;
    public SeekBar qualitySeekBar;
    public ProgressBar previewProgress, qualityProgress;
    public EditText widthInput;
    public RadioButton jpgRadio, pngRadio;
    public TextView pngNoteText;
    public PopupMenu moreOptionsMenu;
    public Toolbar toolbar;
    /**
     * When true, the preview, size and save paths run applyBrightnessContrast. Restore clears it,
     * and SaveTask clears it once the filter is written into currentBitmap.
     */
    public boolean filterEnabled = false;
    /**
     * When true, PreviewSizeTask and SaveTask scale to targetWidth x targetHeight, and the preview
     * paths scale before filtering. Rotate, test preview and the percentage menu set it; restore
     * clears it.
     */
    public boolean resizeEnabled = false;
    /**
     * Degrees, applied by every rotate-then-scale matrix below; ResizeTask and RotateResizeTask
     * reset it to 0 once the rotation is in the pixels.
     */
    public float rotationAngle = 0;
    public SeekBar rotateSeekBar;
    /**
     * Requested output size in pixels. refreshSizeFields and RotateResizeTask reset it to the
     * bitmap's own size. Each rotate-then-scale matrix divides it by the source size to get its
     * scale factor.
     */
    public int targetWidth = 0;
    public int targetHeight = 0;
    /**
     * Derived from the image path's extension in loadImageFromIntent, and used there to preselect
     * the JPG or PNG radio button.
     */
    public boolean isJpeg = false;

    /**
     * Redraws the preview from currentBitmap with the current targets, rotation and filter,
     * without changing currentBitmap.
     */
    public final class PreviewTask extends AsyncTask {

        public Dialog loadingDialog = null;
        public float brightnessValue;
        public float contrastValue;

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // A full-screen, non-cancelable dialog with a transparent background keeps the screen
            // busy until onPostExecute dismisses it, so no other tool can start meanwhile.
            loadingDialog = new Dialog(ImageResizeActivity.this, android.R.style.Theme_Light);
            loadingDialog.setCancelable(false);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(R.layout.dialog_loader);
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            loadingDialog.show();

            previewProgress.setVisibility(View.VISIBLE);
            // Seek bar values are read here on the UI thread, and doInBackground uses only these
            // copies. A contrast progress of 10 gives 1.0, which leaves colours unscaled; a
            // brightness progress of 0 adds nothing.
            contrastValue = contrastSeekBar.getProgress() / 10.0f;
            brightnessValue = brightnessSeekBar.getProgress();
        }

        @Override
        public Bitmap doInBackground(Object[] objects) {
            // without a filter the target size is always applied
            if (filterEnabled) {
                // With a filter on, the image is scaled first (only if a size was requested) and
                // filtered second, so the colour matrix runs over the smaller image.
                Bitmap bitmap = resizeEnabled ? resizeBitmap(currentBitmap, targetWidth, targetHeight) : currentBitmap;
                return applyBrightnessContrast(bitmap, contrastValue, brightnessValue);
            }

            // While the targets still equal the bitmap's size the scale is 1, so only
            // rotationAngle changes the result.
            return resizeBitmap(currentBitmap, targetWidth, targetHeight);
        }

        @Override
        public void onProgressUpdate(Object[] values) {
            super.onProgressUpdate(values);
        }

        @Override
        public void onPostExecute(Object obj) {
            // Only the view receives the result. SaveTask recomputes the same edits from
            // currentBitmap when saving.
            Bitmap bmp = (Bitmap) obj;
            previewImage.setImageBitmap(bmp);
            if (resizeEnabled) {
                sizeText.setText(targetWidth + "x" + targetHeight);
            }
            previewProgress.setVisibility(View.GONE);
            loadingDialog.dismiss();
        }
    }

    /**
     * Rotates by rotationAngle, then scales x by newW/w and y by newH/h, with both factors taken
     * from the unrotated size. Example: 800x600 to 400x300 with angle 0 gives sx = sy = 0.5 and a
     * 400x300 result. The source bitmap is not modified.
     */
    public Bitmap resizeBitmap(Bitmap bitmap, int newW, int newH) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        float sx = (float) newW / w, sy = (float) newH / h;
        Matrix m = new Matrix();
        m.postRotate(rotationAngle);
        m.postScale(sx, sy);
        // The filter flag is false, so pixels are sampled without bilinear smoothing.
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, m, false);
    }

    /**
     * Applies a pending rotation to currentBitmap for good, then redraws the preview and resets
     * the size fields and menu to the rotated image.
     */
    public final class RotateResizeTask extends AsyncTask {

        public Dialog loadingDialog = null;
        public float brightnessValue;
        public float contrastValue;

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            loadingDialog = new Dialog(ImageResizeActivity.this, android.R.style.Theme_Light);
            loadingDialog.setCancelable(false);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(R.layout.dialog_loader);
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            loadingDialog.show();

            previewProgress.setVisibility(View.VISIBLE);
            contrastValue = contrastSeekBar.getProgress() / 10.0f;
            brightnessValue = brightnessSeekBar.getProgress();

        }

        @Override
        public Bitmap doInBackground(Object[] objects) {
            // a quarter turn swaps the target width and height
            int temp = targetHeight;
            targetHeight = targetWidth;
            targetWidth = temp;
            // The target size here is the bitmap's own size, so sx = sy = 1 and only the rotation
            // takes effect. Example: 800x600 at 90 degrees becomes 600x800, and the swapped
            // targets are already 600x800.
            currentBitmap = resizeBitmapKeepRotation(currentBitmap, currentBitmap.getWidth(), currentBitmap.getHeight());
            // The rotation is now in the pixels, so the preview below must not apply it again.
            rotationAngle = 0;

            if (filterEnabled) {
                // rotationAngle is 0 by now, so these calls only scale and filter.
                Bitmap bitmap = resizeEnabled ? resizeBitmapKeepRotation(currentBitmap, targetWidth, targetHeight) : currentBitmap;
                return applyBrightnessContrast(bitmap, contrastValue, brightnessValue);
            }

            return resizeBitmapKeepRotation(currentBitmap, targetWidth, targetHeight);
        }

        @Override
        public void onProgressUpdate(Object[] values) {
            super.onProgressUpdate(values);
        }

        @Override
        public void onPostExecute(Object obj) {
            Bitmap bmp = (Bitmap) obj;
            previewImage.setImageBitmap(bmp);
            if (resizeEnabled) {
                sizeText.setText(targetWidth + "x" + targetHeight);
            }
            // This line sets the label last, so it shows the result bitmap's real size.
            sizeText.setText(bmp.getWidth() + "x" + bmp.getHeight());

            // The size fields and targets now follow the rotated preview, so the next test preview
            // starts from the new orientation.
            widthInput.setText("" + bmp.getWidth());
            heightInput.setText("" + bmp.getHeight());
            targetWidth = bmp.getWidth();
            targetHeight = bmp.getHeight();

            // Menu labels are rebuilt from the rotated size, because width and height have
            // swapped. The item ids are the ones the menu listener in onClick switches on.
            moreOptionsMenu.getMenu().clear();
            moreOptionsMenu.getMenu().add(0, 111, 111, "" + percentSizeLabel(bmp,10));
            moreOptionsMenu.getMenu().add(0, 112, 112, "" + percentSizeLabel(bmp,20));
            moreOptionsMenu.getMenu().add(0, 114, 114, "" + percentSizeLabel(bmp,40));
            moreOptionsMenu.getMenu().add(0, 115, 115, "" + percentSizeLabel(bmp,60));
            moreOptionsMenu.getMenu().add(0, 116, 116, "" + percentSizeLabel(bmp,80));
            moreOptionsMenu.getMenu().add(0, 117, 117, "" + percentSizeLabel(bmp,90));
            moreOptionsMenu.getMenu().add(0, 118, 117, "ORIGINAL (" + percentSizeLabel(bmp,100)+")");
            previewProgress.setVisibility(View.GONE);
            loadingDialog.dismiss();
        }
    }

    /**
     * Scales both sides by percent with integer division, which truncates. Example: a 1000x750
     * bitmap at 40 percent gives "400 x 300", and 333x250 at 10 percent gives "33 x 25".
     */
    public final String percentSizeLabel(Bitmap bitmap, int percent){
        return (bitmap.getWidth()*percent/100)+" x "+(bitmap.getHeight()*percent/100);
    }


    /**
     * Encodes the edited image at the quality passed to execute, then shows the decoded result and
     * its encoded byte size. The views it updates are passed in rather than taken from the
     * activity fields.
     */
    public final class PreviewSizeTask extends AsyncTask {

        public float contrastValue;
        public float brightnessValue;
        public TextView sizeText;
        public ProgressBar progressBar;
        public boolean useJpeg = false;

        /**
         * useJpeg selects the encoder; onClick passes jpgRadio's state at the moment of the tap.
         */
        public PreviewSizeTask(TextView sizeText, ProgressBar progressBar, boolean useJpeg) {
            this.sizeText = sizeText;
            this.progressBar = progressBar;
            this.useJpeg = useJpeg;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            sizeText.setVisibility(View.GONE);
            contrastValue = contrastSeekBar.getProgress() / 10.0f;
            brightnessValue = brightnessSeekBar.getProgress();
        }

        @Override
        public ImageData doInBackground(Object[] objects) {
            // execute must receive an Integer array whose first element is the quality from 0 to
            // 100; the cast fails on any other array type.
            Integer[] paramsArr = (Integer[]) objects;
            Bitmap bitmap = currentBitmap;

            // This order is the reverse of PreviewTask's: the filter runs on the full-size image
            // first, then resizeBitmap scales and also applies rotationAngle.
            if (filterEnabled) bitmap = applyBrightnessContrast(currentBitmap, contrastValue, brightnessValue);

            if (resizeEnabled) bitmap = resizeBitmap(bitmap, targetWidth, targetHeight);

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The PNG format is lossless and ignores the quality value, so only the JPEG byte
            // count changes as the quality seek bar moves.
            bitmap.compress(useJpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, paramsArr[0], bytes);
            byte[] encodedBytes = bytes.toByteArray();
            // The preview shows the decoded bytes, so any JPEG compression artefacts are visible
            // before saving.
            Bitmap compressedBitmap = BitmapFactory.decodeByteArray(encodedBytes, 0, encodedBytes.length);

            ImageData imageData = new ImageData();
            imageData.bitmap = compressedBitmap;
            // Example: an encoding of 51200 bytes gives "50.00 KB Approx", and 1536000 bytes gives
            // "1.46 MB Approx", after the image_file_size string.
            imageData.label = getString(R.string.image_file_size) + formatFileSize(encodedBytes.length);

            return imageData;
        }

        @Override
        public void onProgressUpdate(Object[] values) {
            super.onProgressUpdate(values);
        }

        @Override
        public void onPostExecute(Object obj) {
            ImageData imgData = (ImageData) obj;
            progressBar.setVisibility(View.GONE);
            previewImage.setImageBitmap(imgData.bitmap);
            sizeText.setVisibility(View.VISIBLE);
            sizeText.setText("" + imgData.label);
        }
    }

    /**
     * Picks the unit by thresholds of 1024. Below 1048576 bytes it divides by 1024 for KB, below
     * 1073741824 it divides by 1048576 for MB, and below 1024 GB it divides by 1073741824 for GB.
     * Each value is formatted with two decimals. A size of 1024 GB or more matches no branch and
     * returns "".
     */
    public final String formatFileSize(long fileSizeL) {
        String label = "";
        float unitSize = 1024f;
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        float fileSize = 0.0f;

        int mb = 1024 * 1024;
        // 1024 cubed is 1073741824, which still fits in an int; the upper GB bound is widened to
        // long with 1024L.
        int gb = 1024 * 1024 * 1024;
        
        // Kb 
        if (fileSizeL < mb) {
            fileSize = (fileSizeL / unitSize);
            label = decimalFormat.format(fileSize) + " KB Approx";
        }//Mb
        else if (fileSizeL >= mb && fileSizeL < gb) {
            fileSize = (fileSizeL / (float) mb);
            label = decimalFormat.format(fileSize) + " MB Approx";
        }// gb
        else if (fileSizeL >= gb && fileSizeL < 1024L * gb) {
            fileSize = (fileSizeL / (float) gb);
            label = decimalFormat.format(fileSize) + " GB Approx";
        }

        return label;
    }

    /**
     * Makes the pending filter and resize permanent in currentBitmap, writes it to storage,
     * reports where it went and asks the media scanner to index the file.
     */
    public final class SaveTask extends AsyncTask {

        public final ImageResizeActivity activity = ImageResizeActivity.this;

        public Dialog progressDialog;
        public float contrastValue;
        public float brightnessValue;

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            progressDialog = new Dialog(ImageResizeActivity.this, android.R.style.Theme_Light);
            progressDialog.setCancelable(false);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.dialog_loader);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            progressDialog.show();
            // This task reads the same seek bar mapping as the other tasks, so the saved image
            // matches the last preview's colours.
            contrastValue = contrastSeekBar.getProgress() / 10.0f;
            brightnessValue = brightnessSeekBar.getProgress();
        }

        @Override
        public String doInBackground(Object[] objects) {

            // execute must receive an Integer array whose first element is the quality; onClick
            // passes qualitySeekBar's progress.
            Integer[] paramsArr = (Integer[]) objects;
            if (filterEnabled) {
                currentBitmap = applyBrightnessContrast(currentBitmap, contrastValue, brightnessValue);
                // The filter is now in the pixels, so a later preview or save must not apply it again.
                filterEnabled = false;
            }

            if (resizeEnabled) {
                // Here resizeBitmap also applies any rotationAngle that is not 0, then the scaled
                // result replaces currentBitmap.
                currentBitmap = resizeBitmap(currentBitmap, targetWidth, targetHeight);
            }

            // The result is "" when the output file cannot be written.
            return saveBitmapToFile(currentBitmap, paramsArr[0]);
        }

        @Override
        public void onProgressUpdate(Object[] values) {
            super.onProgressUpdate(values);
        }

        @Override
        public void onPostExecute(Object obj) {
            String path = (String) obj;
            // The dialog is dismissed before the empty-path check, so a failed save does not leave
            // the screen blocked.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (path.isEmpty()) {
                Toast.makeText(ImageResizeActivity.this, "Your file could not be saved", Toast.LENGTH_LONG).show();
                return;
            }

            // The dialog cannot be cancelled. Its positive button hands the saved path to
            // OpenFullScreenListener.
            new AlertDialog.Builder(ImageResizeActivity.this)
                    .setTitle("").setMessage("Your file saved at :" + path)
                    .setPositiveButton(android.R.string.yes, new OpenFullScreenListener(this, path))
                    .setCancelable(false)
                    .show();

            // Broadcasting a file URI for the new path asks the media scanner to add the image, so
            // other apps can find it.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File file = new File(path);

            Uri contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            ImageResizeActivity.this.sendBroadcast(mediaScanIntent);
        }
    }

    /**
     * Writes into ImageResizerAndCompressor under the external storage root. The file name joins
     * "IMG__", the dd_MM_yyyy date and the epoch milliseconds with no separator, which gives each
     * save its own name. Extension and encoder both follow jpgRadio, so they always agree. When the
     * file cannot be written, the exception is logged and "" is returned.
     */
    public final String saveBitmapToFile(Bitmap bitmap, int quality) {
        String extension, date, fileName;

        File imageFile = null;

        File rootSd = new File(Environment.getExternalStorageDirectory() + "/ImageResizerAndCompressor");
        // If the folder is missing and mkdirs fails, imageFile stays null and the method returns
        // "" without trying to write.
        if (!rootSd.exists() && !rootSd.mkdirs()) {
            imageFile = null;
        } else {
            date = new SimpleDateFormat("dd_MM_yyyy").format(new Date());
            extension = jpgRadio.isChecked() ? ".jpg" : ".png";
            fileName = "IMG__" + date + System.currentTimeMillis() + extension;

            imageFile = new File(rootSd.getPath() + File.separator + fileName);
        }

        if (imageFile == null) {
            return "";
        }

        FileOutputStream out = null;

        try {
            out = new FileOutputStream(imageFile);
            // The compress call reads jpgRadio again rather than taking a format argument, so the
            // format always matches the extension chosen above.
            bitmap.compress(jpgRadio.isChecked() ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, quality, out);
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return "";
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }

        return imageFile.getAbsolutePath();
    }

    /**
     * Dispatches every tool tap by view id. Panel taps change only visibility and tint; rotate,
     * test preview, quality, save and the menu items also start a background task.
     */
    @Override
    public void onClick(View v) {
        LinearLayout panelToShow = null;
        switch (v.getId()) {

            case R.id.ivRotate:
                // The rotate preview scales to the targets, so the resize path is switched on even
                // though the size itself does not change.
                resizeEnabled = true;
                // RotateResizeTask puts the angle back to 0 once it is in the pixels, so each tap
                // turns the image by 90 degrees.
                rotationAngle = (rotationAngle >= 0.0f && rotationAngle < 360.0f) ? rotationAngle + 90.0f : 0f;
                new RotateResizeTask().execute(new Integer[0]);
                // Rotation has no panel, so only the rotate icon is highlighted.
                panelToShow = null;
                showToolPanel(rotateIcon, panelToShow);
                break;

            case R.id.ivBack:
                finish();
                break;
            case R.id.tvSave:
                // The quality is read here on the UI thread and passed as the task's first
                // parameter.
                new SaveTask().execute(new Integer[]{qualitySeekBar.getProgress()});
                break;

            case R.id.llQuality:
                // The old size label is cleared first. For JPEG no task fills it in on this tap,
                // so it stays blank until something else writes it.
                imageSizeText.setText("");
                panelToShow = qualityLayout;
                resetToolIcons();
                panelToShow.setVisibility(View.VISIBLE);
                qualitySeekBar.setVisibility(View.VISIBLE);
                qualityLabel.setTextColor(getResources().getColor(R.color.colorPrimary));
                // The task runs only when JPG is not selected. It then receives useJpeg false, so
                // this tap measures the PNG encoding.
                if (!jpgRadio.isChecked()) {
                    new PreviewSizeTask(imageSizeText, qualityProgress, jpgRadio.isChecked())
                            .execute(new Integer[]{qualitySeekBar.getProgress()});
                }
                break;

            case R.id.ivBrightness:
                panelToShow = brightnessLayout;
                showToolPanel(brightnessIcon, panelToShow);
                break;

            case R.id.ivResize:
                panelToShow = resizeLayout;
                showToolPanel(resizeIcon, panelToShow);
                break;
            
            case R.id.tvTestPreview:
                int width;
                int height;
                try {
                    width = Integer.parseInt(widthInput.getText().toString());
                    height = Integer.parseInt(heightInput.getText().toString());
                } catch (NumberFormatException e) {
                    // empty or non-numeric size is ignored
                    break;
                }
                // Only sizes above zero and no larger than the current bitmap on either side are
                // accepted; any other request leaves everything unchanged.
                if (width > 0 && height > 0 && width <= currentBitmap.getWidth() && height <= currentBitmap.getHeight()) {
                    targetWidth = width;
                    targetHeight = height;

                    resizeEnabled = true;
                    new PreviewTask().execute(new Integer[0]);
                }
                break;
            case R.id.ivRestore:
                // Restore drops every pending edit and reloads the source. For a capture this
                // relaunches the camera; for a path it decodes the file again.
                resizeEnabled = false;
                filterEnabled = false;

                loadImageFromIntent();

                // These are the neutral settings: brightness 0, contrast 10 (a factor of 1.0) and
                // the default quality of 95.
                brightnessSeekBar.setProgress(0);
                contrastSeekBar.setProgress(10);
                qualitySeekBar.setProgress(95);

                // If loading started ResizeTask for an EXIF rotation, these values come from the
                // unrotated decode. The task's onPostExecute later runs refreshSizeFields with the
                // rotated size.
                widthInput.setText("" + currentBitmap.getWidth());
                heightInput.setText("" + currentBitmap.getHeight());

                targetWidth = currentBitmap.getWidth();
                targetHeight = currentBitmap.getHeight();
                resetToolIcons();
                if (brightnessLayout != null) {
                    brightnessLayout.setVisibility(View.VISIBLE);
                }
                imageSizeText.setText("");
                break;

            case R.id.ivMoreOption:
                panelToShow = moreOptionLayout;
                showToolPanel(moreOptionIcon, panelToShow);
                // The listener is installed again on each tap. Menu ids map to percentages (111 is
                // 10, 112 is 20, 114 is 40, 115 is 60, 116 is 80, 117 is 90 and 118 is 100),
                // matching the labels built in refreshSizeFields and RotateResizeTask.
                moreOptionsMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Every item sets a target size, so the preview scales to it.
                        resizeEnabled = true;
                        switch (item.getItemId()) {
                            case 111:
                                applyPercentSize(currentBitmap,10);
                                new PreviewTask().execute(new Integer[0]);
                                break;
                            case 112:
                                applyPercentSize(currentBitmap,20);
                                new PreviewTask().execute(new Integer[0]);
                                break;
                            case 114:
                                applyPercentSize(currentBitmap,40);
                                new PreviewTask().execute(new Integer[0]);
                                break;
                            case 115:
                                applyPercentSize(currentBitmap,60);
                                new PreviewTask().execute(new Integer[0]);
                                break;
                            case 116:
                                applyPercentSize(currentBitmap,80);
                                new PreviewTask().execute(new Integer[0]);
                                break;
                            case 117:
                                applyPercentSize(currentBitmap,90);
                                new PreviewTask().execute(new Integer[0]);
                                break;
                            case 118:
                                applyPercentSize(currentBitmap,100);
                                new PreviewTask().execute(new Integer[0]);
                                break;
                        }
                        // Returning false marks the click as not consumed; the menu still closes
                        // after the item is chosen.
                        return false;
                    }
                });

                moreOptionsMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
                    @Override
                    public void onDismiss(PopupMenu menu) {

                    }
                });
                moreOptionsMenu.show();
                break;
        }
    }

    /**
     * Sets the targets and the width and height fields to percent of the given bitmap, with
     * truncating integer division. Example: 1000x750 at 60 percent gives 600x450.
     */
    public final void applyPercentSize(Bitmap bmp, int percent) {
        targetWidth = bmp.getWidth()*percent/100;
        targetHeight = bmp.getHeight()*percent/100;
        widthInput.setText("" + targetWidth);
        heightInput.setText("" + targetHeight);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_resize);

        setSupportActionBar(toolbar);

        rotateIcon = findViewById(R.id.ivRotate);
        brightnessIcon = findViewById(R.id.ivBrightness);
        moreOptionIcon = findViewById(R.id.ivMoreOption);
        resizeIcon = findViewById(R.id.ivResize);
        backIcon = findViewById(R.id.ivBack);
        saveText = findViewById(R.id.tvSave);

        previewImage = findViewById(R.id.ivImage);

        brightnessSeekBar = findViewById(R.id.seekBarBrightNess);
        contrastSeekBar = findViewById(R.id.seekBarContrast);
        previewProgress = findViewById(R.id.progressViewPreview);
        rotateSeekBar = findViewById(R.id.seekBarRotate);
        brightnessLayout = findViewById(R.id.llBrightnesLayout);
        toolbar = findViewById(R.id.toolBar);
        rotateLayout = findViewById(R.id.llRotate);
        widthInput = findViewById(R.id.etWidth);
        resizeLayout = findViewById(R.id.llResizeLayout);
        qualityLayout = findViewById(R.id.llQualityImageContainer);
        qualityLabel = findViewById(R.id.tvBtnQuality);
        qualityButton = findViewById(R.id.llQuality);
        imageSizeText = findViewById(R.id.tvImageSize);
        jpgRadio = findViewById(R.id.rbJpg);
        pngRadio = findViewById(R.id.rbPng);
        qualityProgress = findViewById(R.id.progressViewQuality);
        testPreviewButton = findViewById(R.id.tvTestPreview);
        heightInput = findViewById(R.id.etHeight);
        qualitySeekBar = findViewById(R.id.seekBarQuality);
        pngNoteText = findViewById(R.id.tvNotePNG);
        restoreIcon = findViewById(R.id.ivRestore);
        sizeText = findViewById(R.id.tvSize);

        rotateIcon.setOnClickListener(this);
        resizeIcon.setOnClickListener(this);
        brightnessIcon.setOnClickListener(this);
        moreOptionIcon.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        saveText.setOnClickListener(this);
        qualityButton.setOnClickListener(this);
        restoreIcon.setOnClickListener(this);
        testPreviewButton.setOnClickListener(this);

        // The popup menu must exist before loadImageFromIntent, because refreshSizeFields adds
        // items to it.
        moreOptionsMenu = new PopupMenu(ImageResizeActivity.this, moreOptionIcon);

        /////////////// for banner add
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequestBanner = new AdRequest.Builder().build();
        mAdView.loadAd(adRequestBanner);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void a() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void k() {
            }

            @Override
            public void c() {
            }

            @Override
            public void d() {
            }

            @Override
            public void e() {
            }
        });

        // Each seek bar and the PNG radio get a listener built with this activity, so the listener
        // can reach the activity's public fields and methods.
        brightnessSeekBar.setOnSeekBarChangeListener(new BrightnessSeekListener(ImageResizeActivity.this));
        qualitySeekBar.setOnSeekBarChangeListener(new QualitySeekListener(ImageResizeActivity.this));
        contrastSeekBar.setOnSeekBarChangeListener(new ContrastSeekListener(ImageResizeActivity.this));
        rotateSeekBar.setOnSeekBarChangeListener(new RotationSeekListener(ImageResizeActivity.this));
        pngRadio.setOnCheckedChangeListener(new PngCheckListener(ImageResizeActivity.this));

        // This either decodes the image from the path extra or starts the camera capture.
        loadImageFromIntent();
    }

    // scales each colour channel by the contrast and shifts it by the brightness
    public static Bitmap applyBrightnessContrast(Bitmap source, float contrast, float brightness) {
        Paint paint = new Paint();
        // The matrix maps each of R, G and B to contrast times the channel plus brightness, and
        // keeps alpha as it is. Example: contrast 1.5 and brightness 20 turn a red of 100 into
        // 170; results outside 0 to 255 are clamped.
        ColorMatrix cm = new ColorMatrix(new float[]
                {
                        contrast, 0, 0, 0, brightness,
                        0, contrast, 0, 0, brightness,
                        0, 0, contrast, 0, brightness,
                        0, 0, 0, 1, 0
                });

        // The output is a new bitmap of the same size and config, and the source is only read.
        Bitmap bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());

        Canvas canvas = new Canvas(bitmap);
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        canvas.drawBitmap(source, 0, 0, paint);
        return bitmap;
    }

    /**
     * Syncs the size label, the width and height fields, the targets and the percentage menu to
     * currentBitmap. It does nothing while currentBitmap is null, such as before a camera result
     * arrives.
     */
    public final void refreshSizeFields() {
        if (currentBitmap != null) {
            sizeText.setText(currentBitmap.getWidth() + "x" + currentBitmap.getHeight());
            widthInput.setText("" + currentBitmap.getWidth());
            heightInput.setText("" + currentBitmap.getHeight());
            targetWidth = currentBitmap.getWidth();
            targetHeight = currentBitmap.getHeight();
            // The menu is cleared first, so repeated calls do not stack duplicate items.
            moreOptionsMenu.getMenu().clear();
            moreOptionsMenu.getMenu().add(0, 111, 111, "" + percentLabel(10));
            moreOptionsMenu.getMenu().add(0, 112, 112, "" + percentLabel(20));
            moreOptionsMenu.getMenu().add(0, 114, 114, "" + percentLabel(40));
            moreOptionsMenu.getMenu().add(0, 115, 115, "" + percentLabel(60));
            moreOptionsMenu.getMenu().add(0, 116, 116, "" + percentLabel(80));
            moreOptionsMenu.getMenu().add(0, 117, 117, "" + percentLabel(90));
            moreOptionsMenu.getMenu().add(0, 118, 117, "ORIGINAL (" + percentLabel(100)+")");
        }
    }

    /**
     * Like percentSizeLabel, but always measures currentBitmap; the same truncating integer
     * division applies.
     */
    public final String percentLabel(int percent){
        return (currentBitmap.getWidth()*percent/100)+" x "+(currentBitmap.getHeight()*percent/100);
    }

    /**
     * Builds the same rotate-then-scale matrix as resizeBitmap, from rotationAngle and newW/w and
     * newH/h. RotateResizeTask calls it with the bitmap's own size to apply only the rotation.
     */
    public Bitmap resizeBitmapKeepRotation(Bitmap bitmap, int newW, int newH) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        float sx = (float) newW / w, sy = (float) newH / h;
        Matrix m = new Matrix();
        m.postRotate(rotationAngle);
        m.postScale(sx, sy);
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, m, false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Greys all four tool icons and the quality label and hides the resize, rotate, quality and
     * brightness panels, so at most one panel is shown afterwards.
     */
    public final void resetToolIcons() {
        ImageViewCompat.setImageTintList(rotateIcon,ColorStateList.valueOf(getResources().getColor(R.color.icon_disable_color)));
        ImageViewCompat.setImageTintList(resizeIcon,ColorStateList.valueOf(getResources().getColor(R.color.icon_disable_color)));
        ImageViewCompat.setImageTintList(brightnessIcon,ColorStateList.valueOf(getResources().getColor(R.color.icon_disable_color)));
        ImageViewCompat.setImageTintList(moreOptionIcon,ColorStateList.valueOf(getResources().getColor(R.color.icon_disable_color)));

        qualityLabel.setTextColor(getResources().getColor(R.color.icon_disable_color));

        resizeLayout.setVisibility(View.GONE);

        rotateLayout.setVisibility(View.GONE);
        qualityLayout.setVisibility(View.GONE);

        brightnessLayout.setVisibility(View.GONE);
    }

    /**
     * A null layout (rotate, or the more-options panel) is allowed; then only the icon is
     * highlighted and no panel shows.
     */
    public final void showToolPanel(ImageView toolIcons, LinearLayout toolLayout) {
        resetToolIcons();
        if (toolLayout != null) {
            toolLayout.setVisibility(View.VISIBLE);
        }
        ImageViewCompat.setImageTintList(toolIcons,ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
    }

    /**
     * this method check user requested for capturing image or load from file path
     */
    public void loadImageFromIntent() {
        // The extra's presence alone selects the camera path; its value is not read. The result
        // comes back in onActivityResult with request code 2.
        if (getIntent().hasExtra("isCaptureImageFromCamera")) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // If no app can handle the capture intent, nothing starts and currentBitmap keeps its
            // previous value.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, 2);
            }
        } else {
            currentBitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("imagePath"));
            // Only an extension exactly equal to ".png" counts as PNG; every other extension sets
            // isJpeg.
            isJpeg = !getIntent().getStringExtra("imagePath").substring(getIntent().getStringExtra("imagePath").lastIndexOf(".")).equals(".png");
            // This runs before the EXIF check, so the targets equal the decoded size when
            // ResizeTask reads them.
            refreshSizeFields();

            ExifInterface exif = null;
            try {
                exif = new ExifInterface(new File(getIntent().getStringExtra("imagePath")).getPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (exif != null) {
                int orientation = exif.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                // Only the three rotate orientations set an angle; normal, flipped and undefined
                // orientations leave it at 0.
                rotationAngle = 0;
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) rotationAngle = 90;
                else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) rotationAngle = 180;
                else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) rotationAngle = 270;

                // With targets equal to the bitmap size the scale is 1, so the task only rotates.
                // Example: a 4000x3000 photo tagged ROTATE_90 becomes 3000x4000 in currentBitmap.
                new ResizeTask().execute(new Integer[0]);
            } else {
                // When the EXIF data cannot be read, the image is used as decoded with no
                // rotation.
                rotationAngle = 0;
                refreshSizeFields();
            }

            // The radio buttons start on the file's own format, which becomes the default format
            // for saving.
            jpgRadio.setChecked(isJpeg);
            pngRadio.setChecked(!isJpeg);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 2 is the capture started in loadImageFromIntent. Without EXTRA_OUTPUT the camera
        // hands back a small bitmap in the "data" extra; with no photo and no image the editor closes.
        if (requestCode == 2 && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            // The returned bitmap replaces the working image, and refreshSizeFields resets the
            // targets, fields and menu to its size.
            currentBitmap = (Bitmap) data.getExtras().get("data");
            refreshSizeFields();
        } else if (requestCode == 2 && currentBitmap == null) {
            finish();
        }
    }

    /**
     * Applies rotationAngle and the current targets to currentBitmap and makes the result the new
     * working image. loadImageFromIntent uses it to bake in the EXIF rotation.
     */
    public final class ResizeTask extends AsyncTask {

        public Dialog loadingDialog = null;

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            loadingDialog = new Dialog(ImageResizeActivity.this, android.R.style.Theme_Light);
            loadingDialog.setCancelable(false);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(R.layout.dialog_loader);
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            loadingDialog.show();

            previewProgress.setVisibility(View.VISIBLE);
        }

        @Override
        public Bitmap doInBackground(Object... objects) {
            Bitmap bitmap = currentBitmap;
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            // The scale factors come from the unrotated size, as in resizeBitmap.
            float sx = (float) targetWidth / w, sy = (float) targetHeight / h;
            Matrix m = new Matrix();
            m.postRotate(rotationAngle);
            m.postScale(sx, sy);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, m, false);
            return bitmap;
        }

        @Override
        public void onProgressUpdate(Object[] values) {
            super.onProgressUpdate(values);
        }

        @Override
        public void onPostExecute(Object obj) {
            Bitmap bmp = (Bitmap) obj;
            // The angle is cleared before refreshSizeFields and before any later preview, so the
            // rotation is not applied a second time.
            rotationAngle = 0;
            previewImage.setImageBitmap(bmp);
            sizeText.setText(bmp.getWidth() + "x" + bmp.getHeight());
            // The rotated bitmap becomes the working image here on the UI thread, and
            // refreshSizeFields then reads its new size.
            currentBitmap = bmp;
            refreshSizeFields();
            previewProgress.setVisibility(View.GONE);
            loadingDialog.dismiss();
        }
    }
}
