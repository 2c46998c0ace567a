/*
 * Lets the user place a photo over a chosen frame, move, scale and rotate it by touch, and save or
 * share the result as a PNG. The photo comes from a camera bitmap extra or a file path extra.
 * onTouch keeps a Matrix updated from one-finger drags and two-finger gestures and applies it to
 * editImage, while setupGallery fills a vertical list of frame thumbnails whose taps change
 * backgroundImage. saveImage draws mainFrame into a bitmap and writes it to the EID PHOTO FRAME
 * folder. Any touch edit or frame change clears saved, so img_share writes a new file before
 * sharing.
 */
package com.valleza.eidframe;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Registered only as editImage's touch listener, so onTouch receives gestures on the photo layer
 * alone.
 */
public class Ma extends android.support.v7.app.AppCompatActivity implements View.OnTouchListener {

    /**
     * Shared with adapter by reference; setupGallery fills it after the adapter is attached.
     */
    private List<ImageItem> items;
    private ThumbnailAdapter adapter;
    RecyclerView recyclerView;
    private ImageView editImage, shareButton, saveButton, backgroundImage;
    Drawable photoDrawable;
    private Bitmap photoBitmap, cameraBitmap;
    int index;
    /**
     * Both storage permissions are requested together by requestStoragePermission.
     */
    private static String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private PublisherInterstitialAd interstitialAd;

    String imagePath;
    RelativeLayout mainFrame;

    /**
     * matrix is the live transform shown on editImage; savedMatrix is its snapshot at gesture
     * start, so each move is computed from that pose rather than added to the previous event.
     */
    private Matrix matrix = new Matrix();
    private Matrix savedMatrix = new Matrix();

    // 0 = idle, 1 = dragging, 2 = zooming and rotating
    private int mode = 0;
    /**
     * saved is 1 after a successful write and is reset to 0 by any touch or frame pick; img_share
     * uses it to decide whether savedFile can be reused.
     */
    int saved, cameraFrameResId, frameResId;
    String fileName;
    private PointF startPoint = new PointF();
    private PointF midPoint = new PointF();
    /**
     * Finger spacing when the second finger went down; it is the denominator of the scale ratio.
     */
    private float oldDist = 1f;
    /**
     * startAngle is the finger angle at second-finger down; rotation holds the latest one, and
     * their difference is the turn applied.
     */
    private float startAngle = 0f;
    private float rotation = 0f;
    /**
     * Non-null only between a second finger going down and the next finger lifting; only whether
     * it is null is ever checked.
     */
    private float[] touchCoords = null;
    private boolean selection;

    File savedFile;

    int[] frameResIds = {
            R.drawable.f1, R.drawable.f2, R.drawable.f3, R.drawable.f4, R.drawable.f5,
            R.drawable.f6, R.drawable.f7, R.drawable.f8, R.drawable.f9, R.drawable.f10,
            R.drawable.f11, R.drawable.f12, R.drawable.f13, R.drawable.f14, R.drawable.f15,
            R.drawable.f16, R.drawable.f17, R.drawable.f18
    };

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Every touch counts as an edit, so the next share will save a fresh file.
        saved = 0;

        editImage = (ImageView) view;

        // ACTION_MASK strips the pointer-index bits, so POINTER_DOWN and POINTER_UP match
        // whichever finger caused them.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Snapshot the pose so each MOVE translates from where the drag began.
                savedMatrix.set(matrix);
                startPoint.set(event.getX(), event.getY());
                mode = 1;
                touchCoords = null;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = spacing(event);
                // Zoom mode starts only when the fingers are more than 10 px apart, which keeps
                // the scale ratio from being taken over a tiny base distance.
                if (oldDist > 10f) {
                    savedMatrix.set(matrix);
                    midPoint(midPoint, event);
                    mode = 2;
                }
                // Set even when the spacing is 10 px or less; it gates rotation below.
                touchCoords = new float[4];
                touchCoords[0] = event.getX(0);
                touchCoords[1] = event.getX(1);
                touchCoords[2] = event.getY(0);
                touchCoords[3] = event.getY(1);
                startAngle = rotation(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any finger ends the gesture; a remaining finger does nothing until a new
                // ACTION_DOWN starts a drag.
                mode = 0;
                touchCoords = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == 1) {
                    // Example: down at (100,100), now at (130,80) gives a (30,-20) shift from the
                    // saved pose.
                    matrix.set(savedMatrix);
                    float dx = event.getX() - startPoint.x;
                    float dy = event.getY() - startPoint.y;
                    matrix.postTranslate(dx, dy);
                } else if (mode == 2) {
                    float newDist = spacing(event);
                    if (newDist > 10f) {
                        matrix.set(savedMatrix);
                        // Example: oldDist 100 and newDist 150 give scale 1.5, applied about the
                        // midpoint captured at second-finger down.
                        float scale = (newDist / oldDist);
                        matrix.postScale(scale, scale, midPoint.x, midPoint.y);
                    }
                    // && binds tighter than ||, so rotation runs with two fingers while
                    // touchCoords is set, or with three fingers in any case.
                    if (touchCoords != null && event.getPointerCount() == 2 ||
                            event.getPointerCount() == 3) {
                        rotation = rotation(event);
                        float r = rotation - startAngle;
                        float[] f = new float[9];
                        matrix.getValues(f);
                        // Indexes 0, 2 and 5 of the 3x3 values are the x scale entry, x
                        // translation and y translation.
                        float scalex = f[0];
                        float dx = f[2];
                        float dy = f[5];
                        // rotate around the image centre, both offsets scaled by the x scale
                        float dx3 = (dx + (scalex * (editImage.getWidth() / 2)));
                        float dy3 = (dy + (scalex * (editImage.getHeight() / 2)));
                        matrix.postRotate(r, dx3, dy3);
                    }
                }
                break;
        }
        // The matrix is reapplied after every event; returning true consumes ACTION_DOWN, which
        // keeps the rest of the gesture coming to this listener.
        editImage.setImageMatrix(matrix);
        return true;
    }

    /**
     * Straight-line distance between the first two pointers, e.g. (0,0) and (30,40) give 50.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Only the write permission is checked, but both read and write are requested, with request
     * code 1.
     */
    public static void requestStoragePermission(Activity activity) {
        int writePermission =
                android.support.v4.app.ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        //permission is not granted.
        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            android.support.v4.app.ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS,
                    1);
        }
    }

    /**
     * Average of the first two pointers, e.g. (0,0) and (100,50) give (50,25).
     */
    private void midPoint(PointF point, MotionEvent event) {

        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Angle in degrees of the vector from pointer 1 to pointer 0, in the range -180 to 180; e.g.
     * delta (10,10) gives 45.
     */
    private float rotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Fullscreen is set on the window before super.onCreate and setContentView.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        requestStoragePermission(this);
        setContentView(R.layout.am);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        saveButton = (ImageView) findViewById(R.id.menu_icon);
        shareButton = (ImageView) findViewById(R.id.menu_icon2);
        saveButton.setBackgroundResource(R.drawable.save);
        shareButton.setBackgroundResource(R.drawable.share);
        editImage = (ImageView) findViewById(R.id.iv_1);
        backgroundImage = (ImageView) findViewById(R.id.main_img);
        mainFrame = (RelativeLayout) findViewById(R.id.frm);
        // The camera bitmap wins when both extras are present; photoBitmap is null when the path
        // is missing or cannot be decoded.
        imagePath = getIntent().getStringExtra("BitmapImage");
        cameraBitmap = getIntent().getParcelableExtra("CameraImage");
        photoBitmap = BitmapFactory.decodeFile(imagePath);
        photoDrawable = new BitmapDrawable(photoBitmap);

        if (cameraBitmap != null) {
            editImage.setImageBitmap(cameraBitmap);
        } else if (photoBitmap != null) {
            editImage.setImageBitmap(photoBitmap);
        } else {
            // Frame ids are read only when neither bitmap exists; "img_id" sets the background and
            // "cImg" sets editImage's background.
            frameResId = getIntent().getIntExtra("img_id", 0);
            cameraFrameResId = getIntent().getIntExtra("cImg", 0);
            backgroundImage.setBackgroundResource(frameResId);
            editImage.setBackgroundResource(cameraFrameResId);
        }
        // frameResId is still 0 whenever a bitmap was found or img_id was absent, so in those
        // cases f6 becomes the default frame.
        if (frameResId == 0) {
            backgroundImage.setBackgroundResource(R.drawable.f6);
        }
        editImage.setOnTouchListener(Ma.this);
        // Needs recyclerView to be assigned first, which happens above.
        setupGallery(frameResIds);
        init();
    }

    private void init() {
    }

    /**
     * Creates and loads the interstitial, attaches a ThumbnailAdapter over the empty items list,
     * installs the tap handler, then adds one ImageItem per frame id and notifies the adapter.
     */
    public void setupGallery(final int[] resIds) {
        interstitialAd = new PublisherInterstitialAd(this);

        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_id));
        // Reloading on close keeps an ad ready for the next qualifying tap.
        interstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                loadAd();
            }
        });
        loadAd();
        items = new ArrayList<>();
        adapter = new ThumbnailAdapter(this, items);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        recyclerView.addOnItemTouchListener(new Ma.RecyclerTouchListener(getApplicationContext(), recyclerView,
                new RecyclerClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // position indexes resIds directly, which matches the order items was
                        // filled in below.
                        backgroundImage.setBackgroundResource(resIds[position]);
                        // every second frame choice shows the interstitial and loads the next one
                        if (position % 2 == 0) {
                            // The ad is shown only if it has loaded; loadAd then requests the next
                            // one either way.
                            if (interstitialAd.isLoaded()) {
                                interstitialAd.show();
                            }
                            loadAd();
                        }
                        // A new frame invalidates the last saved file, so share will write again.
                        saved = 0;
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                    }
                }));
        // Uses the index field as the counter; called with frameResIds, this adds 18 items.
        for (index = 0; index < frameResIds.length; index++) {
            ImageItem item = new ImageItem(resIds[index]);
            items.add(item);
        }
        // The adapter was attached to the list while it was empty, so it must be told the list
        // changed.
        adapter.notifyDataSetChanged();
    }

    /**
     * Callbacks from RecyclerTouchListener, given the touched child view and its adapter position.
     */
    public static interface RecyclerClickListener {
        public void onItemClick(View view, int position);

        public void onItemLongClick(View view, int position);
    }

    public void img_save(View w) {
        saveImage();
    }

    /**
     * Reuses savedFile when nothing changed since the last save; otherwise saves first and stops
     * if saveImage returns null.
     */
    public void img_share(View w) {

        if (saved != 0) {
            Intent share = new Intent(Intent.ACTION_SEND);
            Uri uri = Uri.fromFile(savedFile);
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(share, "Share image using"));
        } else {
            if (saveImage() == null) {
                return;
            }
            Intent share = new Intent(Intent.ACTION_SEND);
            Uri uri = Uri.fromFile(savedFile);
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(share, "Share image using"));
        }
    }

    /**
     * Reports taps and long presses on RecyclerView children without consuming touches, so
     * scrolling still works.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
        private GestureDetector gestureDetector;
        private Ma.RecyclerClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final Ma.RecyclerClickListener clickListener) {
            this.clickListener = clickListener;
            // onSingleTapUp returning true makes onTouchEvent report true only on the finger-up of
            // a tap, so onItemClick fires once per tap and not for every event.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onItemClick(child, rv.getChildAdapterPosition(child));
            }
            return false;
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }
    }


    /**
     * Writes what mainFrame shows (frame and transformed photo) at its current size to "image" +
     * current millis + ".png". Each call makes a new file.
     * Returns its name, or null when the write fails.
     */
    private String saveImage() {

        Calendar c = Calendar.getInstance();
        // mainFrame must already be laid out, since createBitmap rejects a zero width or height.
        Bitmap bitmap1 = Bitmap.createBitmap(mainFrame.getWidth(), mainFrame.getHeight(), Bitmap.Config.ARGB_8888);
        Bitmap thImage = ThumbnailUtils.extractThumbnail(bitmap1, mainFrame.getWidth(), mainFrame.getHeight());
        Canvas canvas = new Canvas(thImage);
        // Draws the whole view tree of mainFrame, so both the frame background and the transformed
        // photo end up in the bitmap.
        mainFrame.draw(canvas);
        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/EID PHOTO FRAME/");

        // The folder is created on the first save; Si lists this same folder.
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // A millisecond timestamp gives a name such as image<millis>.png.
        fileName = "image" + c.getTimeInMillis() + ".png";
        savedFile = new File(folder, fileName);

        try {
            FileOutputStream out = new FileOutputStream(savedFile);
            thImage.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            // Set only after the stream has been written and closed without an exception.
            saved = 1;
            Toast.makeText(Ma.this, "Image Saved to SD Card", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(Ma.this, "Image could not be saved", Toast.LENGTH_SHORT).show();
            return null;
        }
        return fileName;
    }

    @Override
    public void onBackPressed() {
        // Sp is started and this activity finished first; the exit ad is then requested with this
        // activity as context and shown from onAdLoaded.
        Intent intent = new Intent(Ma.this, Sp.class);
        startActivity(intent);
        finish();

        exitAd = new InterstitialAd(Ma.this);

        exitAd.setAdUnitId(getString(R.string.interstitial_ad_id));

        AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("CFAA6A7D9AFD224C54BD2894E1FBCB89").build();

        exitAd.loadAd(adRequest);

        exitAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

                showInterstitial();

            }

            private void showInterstitial() {

                if (exitAd.isLoaded()) {

                    exitAd.show();

                }
            }
        });
    }

    private InterstitialAd exitAd;

    private void loadAd() {
        // Requires interstitialAd to have been created by setupGallery.
        PublisherAdRequest request = new PublisherAdRequest.Builder().addTestDevice("").build();
        interstitialAd.loadAd(request);
    }
}
