/*
 * Recomputes the estimated output size whenever the quality bar is let go, handing the work to the
 * activity's PreviewSizeTask; moving the thumb alone does nothing.
 */
package app.resize.listeners;

import android.widget.SeekBar;

import com.bralazo.imageresizerandcompressor.ImageResizeActivity;

public class QualitySeekListener implements SeekBar.OnSeekBarChangeListener {

    /**
     * The activity supplies the label, the format radio and the task class, so this listener keeps
     * no state of its own.
     */
    public final ImageResizeActivity activity;

    public QualitySeekListener(ImageResizeActivity activity) {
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
        // Only a finished drag starts a PreviewSizeTask. It receives this bar's progress and
        // whether the JPEG radio is checked.
        activity.new PreviewSizeTask(activity.imageSizeText,
                activity.qualityProgress, activity.jpgRadio.isChecked())
                .execute(new Integer[]{seekBar.getProgress()});
    }
}
