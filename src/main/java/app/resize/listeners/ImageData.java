package app.resize.listeners;

import android.graphics.Bitmap;

/**
 * Pairs a decoded bitmap with the label that describes it.
 */
public class ImageData {
    public String label;
    public Bitmap bitmap;
}
