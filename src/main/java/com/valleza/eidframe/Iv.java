/*
 * Shows one saved image file full screen and lets the user share or delete it. onCreate reads the
 * "filepath" extra, decodes it into imageView and wires two buttons: share sends the file as an
 * ACTION_SEND stream through a chooser, and the open_gallery button asks for delete confirmation.
 * Confirming runs DeleteClickListener, which deletes the file, starts Si, finishes this activity,
 * toasts the result and requests an interstitial that it shows once the ad loads.
 */
package com.valleza.eidframe;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

/**
 * filePath links the share button, the gallery button and the dialog; each click builds a new File
 * from it.
 */
public class Iv extends android.support.v7.app.AppCompatActivity {

    ImageView imageView;
    LinearLayout shareButton, galleryButton;

    Bitmap bitmap;
    int position;
    private String filePath;
    /**
     * Set by each gallery-button click before the dialog is built, then read by
     * DeleteClickListener when Yes is pressed.
     */
    private File imageFile;
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is set before setContentView so the layout is drawn without the
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.vi);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Intent i = this.getIntent();
        Bundle b = i.getExtras();
        position = b.getInt("position");
        filePath = i.getStringExtra("filepath");
        imageView = (ImageView) this.findViewById(R.id.image_view);

        // decodeFile returns null for a missing or undecodable path, which leaves imageView empty
        // instead of failing.
        bitmap = BitmapFactory.decodeFile(filePath);
        imageView.setImageBitmap(bitmap);
        shareButton = (LinearLayout) this.findViewById(R.id.set_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                               shareIntent.setType("image/*");
                                               shareIntent.putExtra(Intent.EXTRA_SUBJECT, "psl picture maker");
                                               // Uri.fromFile gives a file URI for the same path
                                               // that is on screen.
                                               shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
                                               startActivity(Intent.createChooser(shareIntent, "Share Image via"));
                                           }
                                       }
        );
        galleryButton = (LinearLayout) this.findViewById(R.id.open_gallery);

        galleryButton.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View v) {
                                                 // Rebuilt on every click so the confirm listener
                                                 // always deletes the file currently shown.
                                                 imageFile = new File(filePath);

                                                 AlertDialog.Builder builder = new AlertDialog.Builder(Iv.this);
                                                 builder.setTitle("Delete Image");
                                                 builder
                                                         .setMessage("Do you wan't to Delete permentely")
                                                         .setCancelable(true)
                                                         .setNegativeButton("No",
                                                                 new DialogInterface.OnClickListener() {

                                                                     public void onClick(DialogInterface dialog, int id) {

                                                                         dialog.cancel();
                                                                     }
                                                                 }

                                                         )
                                                 .setPositiveButton("Yes", new Iv.DeleteClickListener(Iv.this, imageFile));

                                                 AlertDialog alert = builder.create();
                                                 // This dialog-level setting overrides the builder's
                                                 // setCancelable(true), so back or an outside touch
                                                 // cannot dismiss it and the user must pick Yes or
                                                 // No.
                                                 alert.setCancelable(false);
                                                 alert.show();


                                             }
                                         }

        );
    }
    /**
     * Non-static inner class, so it reaches the enclosing Iv's imageFile, interstitialAd and
     * activity methods directly.
     */
    class DeleteClickListener implements DialogInterface.OnClickListener {

        /**
         * The arguments are not stored; onClick uses the enclosing instance's fields instead.
         */
        DeleteClickListener(Iv eidFrameActivity, File imageFile) {


        }

        public void onClick(DialogInterface dialog, int id) {


            // delete() returns false when the file cannot be removed, and the toast below reports
            // which case happened.
            boolean deleted = imageFile.delete();
            Intent activity = new Intent(getApplicationContext(), Si.class);

            // A fresh Si rescans the folder in its onCreate, so the deleted file no longer appears
            // in the grid.
            startActivity(activity);
            finish();
            Toast.makeText(getApplicationContext(), deleted ? "Deleted Successfully" : "Could not delete",
                    Toast.LENGTH_SHORT).show();
            // The ad is requested after finish(); the listener shows it only once onAdLoaded fires
            // and isLoaded confirms it.
            interstitialAd = new InterstitialAd(Iv.this);

            interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_id));

            AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("CFAA6A7D9AFD224C54BD2894E1FBCB89").build();

            interstitialAd.loadAd(adRequest);

            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {

                    showInterstitial();

                }

                private void showInterstitial() {

                    if (interstitialAd.isLoaded()) {

                        interstitialAd.show();

                    }
                }
            });
        }
    }
}
