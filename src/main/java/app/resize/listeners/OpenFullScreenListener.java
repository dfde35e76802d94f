/*
 * When the dialog button this listener is attached to is clicked, opens the full-screen viewer
 * with the saved file's path under the "imagePath" extra that FullScreenImageActivity reads, then
 * finishes the host's activity so Back does not return to it.
 */
package app.resize.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import com.bralazo.imageresizerandcompressor.FullScreenImageActivity;
import com.bralazo.imageresizerandcompressor.ImageResizeActivity;

public class OpenFullScreenListener implements DialogInterface.OnClickListener {
    public final String path;
    public final ImageResizeActivity.SaveTask host;

    public OpenFullScreenListener(ImageResizeActivity.SaveTask host, String path) {
        this.host = host;
        this.path = path;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(host.activity, FullScreenImageActivity.class);
        intent.putExtra("imagePath", path);
        host.activity.startActivity(intent);
        host.activity.finish();
    }
}
