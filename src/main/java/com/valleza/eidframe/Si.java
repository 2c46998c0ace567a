/*
 * Lists every file in the EID PHOTO FRAME folder on external storage, the folder Ma saves into,
 * and shows them as a grid of decoded bitmaps. onCreate gathers the absolute paths into imagePaths
 * once, and setupGrid prepares an interstitial and attaches ImageAdapter, which reads those paths.
 * Tapping a cell opens Iv with the path and position. Any key press returns to Sp and finishes
 * this activity.
 */
package com.valleza.eidframe;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import java.io.File;
import java.util.ArrayList;

public class Si extends android.support.v7.app.AppCompatActivity {

    File[] imageFiles;

    /**
     * Paths follow the order listFiles returns, with no sorting; grid positions index this list.
     */
    ArrayList<String> imagePaths = new ArrayList<>();
    private Si.ImageAdapter adapter;

    private PublisherInterstitialAd interstitialAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.as);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final File folderDirectory = new File(Environment.getExternalStorageDirectory(), "/EID PHOTO FRAME/");

        // When the folder does not exist yet, isDirectory is false, the list stays empty and the
        // grid shows nothing.
        if (folderDirectory.isDirectory()) {
            // grab all the files and store them in an array
            imageFiles = folderDirectory.listFiles();
            // Every entry in the folder is added, not only image files.
            for (int i = 0; i < imageFiles.length; i++) {

                imagePaths.add(imageFiles[i].getAbsolutePath());
            }
        }
        setupGrid();
    }

    public void setupGrid() {
        interstitialAd = new PublisherInterstitialAd(Si.this);

        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_id));
        // Reloading on close keeps an ad ready for the next qualifying tap.
        interstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                loadAd();
            }
        });
        loadAd();
        GridView dataList = (GridView) findViewById(R.id.PhoneImageGrid);
        adapter = new ImageAdapter();
        dataList.setAdapter(adapter);
        dataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent i = new Intent(Si.this,
                        Iv.class);
                // "filepath" and "position" are the extras Iv reads in its onCreate.
                i.putExtra("filepath", imagePaths.get(position));
                i.putExtra("position", position);
                // every third opened image shows the interstitial and loads the next one
                if (position % 3 == 0) {
                    interstitialAd.isLoaded();
                    interstitialAd.show();
                    loadAd();
                }
                startActivity(i);
            }
        });
    }

    /**
     * Non-static inner class, so it reads Si's imagePaths directly; getItem and getItemId both
     * just return the position.
     */
    public class ImageAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public ImageAdapter() {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return imagePaths.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            final Si.ImageHolder holder;
            if (convertView == null) {
                holder = new Si.ImageHolder();
                convertView = inflater.inflate(R.layout.ge, null);
                holder.imageView = (ImageView) convertView.findViewById(R.id.image);
                // The holder is stored in the tag so recycled views skip findViewById.
                convertView.setTag(holder);
            } else {
                holder = (Si.ImageHolder) convertView.getTag();
            }
            // Each bind decodes the full file again; a file that is not an image decodes to null
            // and leaves the cell blank.
            Bitmap myBitmap = BitmapFactory.decodeFile(imagePaths.get(position));
            holder.imageView.setImageBitmap(myBitmap);
            return convertView;
        }
    }

    class ImageHolder {
        ImageView imageView;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        Intent activity = new Intent(getApplicationContext(), Sp.class);

        startActivity(activity);
        finish();
        return true;
    }

    /**
     * Requires interstitialAd to have been created by setupGrid.
     */
    private void loadAd() {
        PublisherAdRequest request = new PublisherAdRequest.Builder().addTestDevice("").build();
        interstitialAd.loadAd(request);
    }
}
