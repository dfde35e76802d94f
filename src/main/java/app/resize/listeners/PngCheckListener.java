/*
 * Switches the editor between lossless and quality-based output when the PNG button changes. It
 * toggles the quality bar and the note, then starts a fresh PreviewSizeTask so the size label
 * follows the new format.
 */
package app.resize.listeners;

import android.view.View;
import android.widget.CompoundButton;

import com.bralazo.imageresizerandcompressor.ImageResizeActivity;

public class PngCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final ImageResizeActivity activity;

    public PngCheckListener(ImageResizeActivity activity) {
        this.activity = activity;
    }

    /**
     * A checked button means non-JPEG output, so the quality bar is disabled and the note shown.
     * Either way the size update reruns with !isChecked as the JPEG flag.
     */
    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (isChecked) {
            activity.pngNoteText.setVisibility(View.VISIBLE);
            activity.qualitySeekBar.setEnabled(false);
            // The task gets the label to write to, the activity's qualityProgress and the bar's
            // current progress as its single argument. The progress is passed even while the bar
            // is disabled.
            activity.new PreviewSizeTask(activity.imageSizeText,
                    activity.qualityProgress, !isChecked)
                    .execute(new Integer[]{activity.qualitySeekBar.getProgress()});
        } else {
            activity.pngNoteText.setVisibility(View.GONE);
            activity.qualitySeekBar.setEnabled(true);
            activity.new PreviewSizeTask(activity.imageSizeText,
                    activity.qualityProgress, !isChecked)
                    .execute(new Integer[]{activity.qualitySeekBar.getProgress()});
        }
    }
}
