/*
 * Handles release of the contrast bar. It stores a scale factor on the activity, marks the filter
 * as on, and rebuilds the preview from currentBitmap. The rebuild uses this bar's contrast and the
 * brightness bar's offset, and scales to the target size when resizing is on. Moving the thumb
 * without letting go does nothing.
 */
package app.resize.listeners;

import android.graphics.Bitmap;
import android.widget.SeekBar;

import com.bralazo.imageresizerandcompressor.ImageResizeActivity;

public class ContrastSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final ImageResizeActivity activity;

    public ContrastSeekListener(ImageResizeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Progress is shifted by ten before dividing, so progress 0 gives scaleFactor 1.0 and
        // progress 15 gives 2.5.
        float v = (seekBar.getProgress()+10);
        activity.scaleFactor = v/10;
        activity.filterEnabled = true;
        // The preview passes progress / 10 without the +10 offset as contrast, and reads
        // brightness from the other bar.
        Bitmap result = ImageResizeActivity.applyBrightnessContrast(activity.currentBitmap,
                seekBar.getProgress()/10f, activity.brightnessSeekBar.getProgress());
        if(activity.resizeEnabled) {
            result = activity.resizeBitmap(result,
                    activity.targetWidth, activity.targetHeight);
        }

        // The filtered copy goes only to previewImage and currentBitmap is not reassigned, so
        // every release filters the same source again.
        activity.previewImage.setImageBitmap(result);
    }
}
