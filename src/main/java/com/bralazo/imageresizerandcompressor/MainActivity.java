/*
 * Start screen that gets an image either by picking it from the gallery or by taking a photo with
 * the camera into a new app-owned file, then hands the file path to ImageResizeActivity under the
 * "imagePath" extra. Both buttons first check the storage permission and, if it is missing, only
 * request it, so the user must tap again after granting. The camera file path is kept in
 * capturedPath between launching the camera and onActivityResult, and it is saved in the instance
 * state so it survives the process being recreated. onCreate also may show a rate dialog, driven
 * by counters in the default shared preferences that FullScreenImageActivity increments.
 */
package com.bralazo.imageresizerandcompressor;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    public LinearLayout galleryButton, cameraButton;
    public ImageView moreButton;
    /**
     * Absolute path of the file the camera is told to write into; set just before the camera
     * starts and read when request code 2 returns.
     */
    public String capturedPath = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // The camera's file path outlives the process being killed while the camera is in front.
        if (savedInstanceState != null) capturedPath = savedInstanceState.getString("capturedPath");

        galleryButton = findViewById(R.id.llSelectGalleryImage);
        cameraButton = findViewById(R.id.llCaptureCameraImage);
        moreButton = findViewById(R.id.ivMore);
        cameraButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);

        // -----Ads----------------
        AdView mAdView = findViewById(R.id.adView);
        mAdView.loadAd(new AdRequest.Builder().build());
        // All callbacks are empty, so ad failures leave the screen unchanged.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {

            }

            @Override
            public void a() {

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

            @Override
            public void k() {

            }
        });
        //-----Ads----------------

        // -----RateUs----------------
        try {
            // Reads the view counter kept by FullScreenImageActivity and the flag that "Rate it"
            // and "No thanks" turn off; a missing flag counts as true.
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            int total_view = sharedPreferences.getInt("total_view_this_page",0);
            boolean isDisplayRateUsDialog = sharedPreferences.getBoolean("isDisplayRateUsDialog",true);

            // The dialog appears on every creation of this activity once the full-screen viewer
            // has been opened at least twice, until a choice turns the flag off.
            if(total_view >= 2 && isDisplayRateUsDialog) {
                final Dialog dialog = new Dialog(this);
                // Not cancelable, so the dialog closes only through one of its three choices.
                dialog.setCancelable(false);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_rate_this_app);
                // A transparent window lets only the layout's own background show.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();

                TextView rateIt = dialog.findViewById(R.id.tvRateIt);
                TextView remindMeLater = dialog.findViewById(R.id.tvRemindMeLater);
                TextView noThanks = dialog.findViewById(R.id.tvNoThanks);

                // Turns the dialog off for good before leaving for the store.
                rateIt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                        editor.putBoolean("isDisplayRateUsDialog", false);
                        editor.putBoolean("isRemindMeLater", false);
                        editor.apply();
                        dialog.dismiss();

                        // Tries the store app first; when no activity handles that scheme,
                        // ActivityNotFoundException leads to the store's web page in a browser
                        // instead.
                        Uri uri = Uri.parse("market://details?id=" + MainActivity.this.getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        try {
                            startActivity(goToMarket);
                        } catch (ActivityNotFoundException ex) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + MainActivity.this.getPackageName())));
                        }
                    }
                });

                // Leaves isDisplayRateUsDialog true, so the dialog returns on the next onCreate
                // while the view count stays at 2 or more.
                remindMeLater.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                        editor.putBoolean("isRemindMeLater", true);
                        editor.apply();
                        dialog.dismiss();
                    }
                });

                // Same preference changes as "Rate it", but nothing is opened.
                noThanks.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                        editor.putBoolean("isDisplayRateUsDialog", false);
                        editor.putBoolean("isRemindMeLater", false);
                        editor.apply();
                        dialog.dismiss();
                    }
                });
            }

        }catch (Exception e){}
        //-----RateUs----------------
    }


    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.llSelectGalleryImage:
                // requestStoragePermission returns true when it had to ask, so the picker opens
                // only when the permission is already held.
                if(!requestStoragePermission()) {
                    Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    galleryIntent.setType("image/*");
                    // Request code 1 marks a gallery result in onActivityResult.
                    startActivityForResult(Intent.createChooser(galleryIntent, "Select Picture"), 1);
                }
                break;

            case R.id.llCaptureCameraImage:
                if (!requestStoragePermission()) {
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File photoFile;
                    try {
                        // The path is stored before the camera starts, because the camera returns
                        // no path and onActivityResult reads this field for request code 2.
                        photoFile = createImageFile();
                        capturedPath = photoFile.getAbsolutePath();
                        // The camera app writes through a content URI for the new file; the file
                        // itself stays under this app's external pictures folder.
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                FileProvider.getUriForFile(this,
                                        "com.bralazo.imageresizerandcompressor.fileprovider", photoFile));
                        // Request code 2 marks a camera result; an IOException from creating the
                        // file skips the launch and only logs the trace.
                        startActivityForResult(Intent.createChooser(takePictureIntent , "Select Picture"), 2);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;

            case R.id.ivMore:
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("capturedPath", capturedPath);
    }

    /**
     * Returns true when a permission was missing and a request was made, false when all are
     * already granted.
     */
    public final boolean requestStoragePermission() {
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};

        boolean permissionsGranted = true;
        // Stops at the first permission not granted; one missing entry is enough to request the
        // whole array.
        for (String permission : permissions) {
            int ret = ContextCompat.checkSelfPermission(this, permission);
            if (ret != PackageManager.PERMISSION_GRANTED) {
                permissionsGranted = false;
                break;
            }
        }

        if (!permissionsGranted) {
            // The dialog is only shown here; nothing in this class reopens the picker or camera
            // after the user grants.
            ActivityCompat.requestPermissions(this, permissions, 1);
            return true;
        }
        return false;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick gives a result other than RESULT_OK and is ignored, as is any other
        // request code.
        if(requestCode == 1 && resultCode == RESULT_OK){
            Uri selectedImage = data.getData();
            // Asks the media provider for the file-system path column of the chosen image, since
            // the resize screen takes a path rather than a URI.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            // A source without that column (no cursor, no row or no path) opens nothing.
            Cursor cursor = getContentResolver().query(selectedImage , filePathColumn, null, null, null);
            if (cursor == null) return;
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
            // The cursor is closed before any early return below, so it is released whether or not
            // a path was found.
            cursor.close();
            if (picturePath == null) return;

            Intent resizeIntent = new Intent(MainActivity.this, ImageResizeActivity.class);
            resizeIntent.putExtra("imagePath", picturePath);
            startActivity(resizeIntent);

        } else if(requestCode == 2 && resultCode == RESULT_OK) {
            Intent resizeIntent = new Intent(MainActivity.this, ImageResizeActivity.class);
            resizeIntent.putExtra("imagePath", capturedPath);
            startActivity(resizeIntent);
        }
    }


    /**
     * Builds a name from the current time, for example "JPEG_20240101_093000_", and creates an
     * empty .jpg file in the app's external pictures folder.
     */
    public final File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile inserts generated characters between prefix and suffix, so two photos
        // taken in the same second still get different files.
        File image = File.createTempFile(
                imageFileName,
                ".jpg",
                storageDir
        );
        return image;
    }

}
