package app.resize.listeners;

import android.graphics.Bitmap;

/**
 * Pairs an image file path with its decoded bitmap.
 */
public class ImageData {
    public String path;
    public Bitmap bitmap;
}
