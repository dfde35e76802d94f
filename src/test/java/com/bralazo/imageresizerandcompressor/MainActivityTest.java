package com.bralazo.imageresizerandcompressor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    // [J1]
    @Test
    public void startShowsGalleryAndCameraButtons() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(View.VISIBLE, activity.galleryButton.getVisibility());
        assertEquals(View.VISIBLE, activity.cameraButton.getVisibility());
        assertEquals(View.VISIBLE, activity.moreButton.getVisibility());
        assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
    }
}
