/*
 * Shows the image whose file path arrives in the "imagePath" intent extra, with its pixel size,
 * file location, header resolution and an approximate file size. It also adds one to the
 * "total_view_this_page" counter in the default shared preferences, which MainActivity reads to
 * decide on its rate dialog. The back button finishes the activity, and the share button sends the
 * same file to other apps as a content URI from the FileProvider. loadImage must run after the
 * views are looked up in onCreate, since it writes into them.
 */
package com.bralazo.imageresizerandcompressor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.text.DecimalFormat;

public class FullScreenImageActivity extends AppCompatActivity implements View.OnClickListener {

    public ImageView imageView;
    public TextView sizeText, locationText, resolutionText, fileSizeText;
    public Bitmap bitmap = null;
    public ImageView backButton,shareButton;
    /**
     * Replaced by the intent extra in loadImage; that extra must be present, because loadImage and
     * the share action both build File objects from it.
     */
    public String imagePath = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_full_screen_image);

        imageView = findViewById(R.id.ivImage);
        sizeText = findViewById(R.id.tvSize);
        locationText = findViewById(R.id.tvStorageLocation);
        resolutionText = findViewById(R.id.tvResolution);
        fileSizeText = findViewById(R.id.tvPhotoFileSize);

        backButton = findViewById(R.id.ivBack);
        shareButton = findViewById(R.id.ivShare);

        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        // Runs only after every text and image view above has been found, because it fills them.
        loadImage();

        // Counts each opening of this screen; once the count reaches 2, MainActivity starts
        // offering its rate dialog. Any preference error is swallowed so the viewer still opens.
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            int total_view = sharedPreferences.getInt("total_view_this_page",0);
            editor.putInt("total_view_this_page", total_view + 1);
            editor.apply();
        }catch (Exception e){}

        // -----Ads----------------
        AdView mAdView = findViewById(R.id.adView);
        mAdView.loadAd(new AdRequest.Builder().build());
        // Every callback is empty, so a failed or finished ad load changes nothing on screen.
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
    }

    public void loadImage(){
        imagePath = getIntent().getStringExtra("imagePath");

        // Decodes the whole file into memory; the result is null when the file is missing or not
        // an image, and then the size text keeps its layout default.
        bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("imagePath"));
        imageView.setImageBitmap(bitmap);

        if(bitmap!=null){
            sizeText.setText(bitmap.getWidth() + "x" + bitmap.getHeight());
        }
        File file = new File(imagePath);

        // Wraps the path in quotes after the label; the string passes through Html.fromHtml, so
        // any markup in the label resource is rendered.
        locationText.setText(Html.fromHtml(getString(R.string.image_file_path) + "\"" + imagePath + "\""));

        // With inJustDecodeBounds set, only the header is read and no pixels are allocated, giving
        // the stored width and height; an unreadable file sets both to -1, shown as "-1x-1".
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File(imagePath).getAbsolutePath(), bitmapOptions);
        int imageHeight = bitmapOptions.outHeight;
        int imageWidth = bitmapOptions.outWidth;


        resolutionText.setText(getString(R.string.image_file_resolution) + imageWidth + "x" + imageHeight);

        DecimalFormat decimalFormat; String finalSize ="";
        float fileLength;

        // The length is held as a float, so the divisions below keep fractions instead of
        // truncating.
        fileLength = file.length();
        decimalFormat = new DecimalFormat("0.00");

        // Picks the largest unit that keeps the number under 1024: 1536 bytes gives "1.50 Kb" and
        // 3145728 bytes gives "3.00 Mb". Files of 1024 Gb or more match no branch and show an
        // empty size before "Approx".
        if(fileLength < 1024 * 1024) {
            finalSize = decimalFormat.format(fileLength / 1024) + " Kb";
        } else if( fileLength < 1024 * 1024 *1024) {
            finalSize = decimalFormat.format(fileLength / (1024 * 1024)) + " Mb";
        } else if( fileLength < 1024L * 1024 * 1024 * 1024) {
            finalSize = decimalFormat.format((fileLength / (1024 * 1024 * 1024))) + " Gb";
        }
        fileSizeText.setText(getString(R.string.image_file_size) + finalSize + " Approx");

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){

            case R.id.ivBack:
                finish();
                break;

            case R.id.ivShare:
                // Shares the viewed file under a generic image type; the authority string must
                // match the FileProvider the app declares, or getUriForFile throws.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("image/*");

                File shareImageFile = new File(imagePath);
                i.putExtra(Intent.EXTRA_STREAM,
                        FileProvider.getUriForFile(this, "com.bralazo.imageresizerandcompressor.fileprovider",
                        shareImageFile));
                startActivity(Intent.createChooser(i,"Share Image"));
                break;
        }
    }
}
