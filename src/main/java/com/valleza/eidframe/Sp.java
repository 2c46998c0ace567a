/*
 * Shows a grid of three cells built from the parallel labels and icons arrays. The first two cells
 * start the system picker or camera for a result. onActivityResult turns a successful result into
 * an Intent for Ma that carries either a file path under "BitmapImage" or the camera Bitmap under
 * "CameraImage". The third cell starts Si at once. Every path that leaves this screen finishes it.
 */
package com.valleza.eidframe;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * Home screen: Gallery picks a picture and Camera takes one, each opened in Ma; Saved pictures
 * opens Si.
 */
public class Sp extends AppCompatActivity {

    /**
     * Request codes that let onActivityResult tell a gallery pick from a camera capture.
     */
    private static final int PICK_IMAGE = 1, TAKE_PHOTO = 2;

    /**
     * Cell i shows labels[i] with icons[i], and onItemClick branches on that position, so
     * reordering either array changes what a cell does.
     */
    String[] labels = {"Gallery", "Camera", "Saved pictures"};
    int[] icons = {R.drawable.gallery, R.drawable.camera, R.drawable.saved};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sp);
        GridView grid = (GridView) findViewById(R.id.grid);
        grid.setAdapter(new LabelGridAdapter(this, labels, icons));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    startActivityForResult(new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE);
                } else if (position == 1) {
                    startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
                } else {
                    startActivity(new Intent(Sp.this, Si.class));
                    finish();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or capture returns here with nothing started and Sp left open; data may
        // be null in that case.
        if (resultCode != RESULT_OK) {
            return;
        }
        Intent intent = new Intent(Sp.this, Ma.class);
        if (requestCode == PICK_IMAGE) {
            // Resolves the picked content Uri to a file path through the DATA column, reading only
            // the first row.
            String[] column = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(data.getData(), column, null, null, null);
            cursor.moveToFirst();
            intent.putExtra("BitmapImage", cursor.getString(cursor.getColumnIndex(column[0])));
            cursor.close();
        } else {
            // Any code other than PICK_IMAGE is taken as a camera result. It is read as the
            // thumbnail Bitmap that the capture Intent returns in its "data" extra when no output
            // Uri is given.
            intent.putExtra("CameraImage", (Bitmap) data.getExtras().get("data"));
        }
        startActivity(intent);
        finish();
    }
}
