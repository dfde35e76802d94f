/*
 * Turns the resize screen's preview image by the seek bar's value in degrees, applied only once
 * the user lifts a finger from the bar.
 */
package app.resize.listeners;

import android.widget.SeekBar;

import com.bralazo.imageresizerandcompressor.ImageResizeActivity;

public class RotationSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final ImageResizeActivity activity;

    public RotationSeekListener(ImageResizeActivity activity) {
        this.activity = activity;
    }


    /**
     * Progress changes during a drag are ignored, so the preview turns once at release; a final
     * progress of 90 gives a quarter turn.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        activity.previewImage.setRotation(seekBar.getProgress());
    }
}
