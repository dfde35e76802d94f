/*
 * Re-renders the editor's preview when the brightness bar is let go. It marks the filter as on,
 * filters currentBitmap using both bars' values, and scales the result to the stored target size
 * when resizing is on. The activity's fields are read at release time, so the latest contrast is
 * always included.
 */
package app.resize.listeners;

import android.graphics.Bitmap;
import android.widget.SeekBar;

import com.bralazo.imageresizerandcompressor.ImageResizeActivity;

public class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final ImageResizeActivity activity;

    public BrightnessSeekListener(ImageResizeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Work runs only when the drag ends, so one preview is rendered per gesture rather than one
     * per progress tick.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        activity.filterEnabled = true;
        // Each stop starts again from currentBitmap, not the last preview. Contrast is the other
        // bar's progress divided by ten, so 15 gives 1.5.
        Bitmap result = ImageResizeActivity.applyBrightnessContrast(activity.currentBitmap,
                activity.contrastSeekBar.getProgress()/10f, seekBar.getProgress());
        // The filter runs before the resize. With a 20x10 target, a 40x20 source is brightened at
        // full size and only then scaled down.
        if(activity.resizeEnabled) {
            result = activity.resizeBitmap(result,
                    activity.targetWidth, activity.targetHeight);
        }

        activity.previewImage.setImageBitmap(result);
    }
}
