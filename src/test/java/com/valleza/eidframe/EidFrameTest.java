/*
 * Robolectric tests that drive the app from Sp's grid onward, using the Intents the screens really
 * start. Each step reads the next started Intent off the application and opens it as the next
 * activity, so calls to started() must follow the order in which Intents were started. The helpers
 * home, editor, saved and viewer chain these steps to reach each screen. Pictures are solid-colour
 * 40 px PNGs or Bitmaps made here, and checks compare drawn pixels with a frame drawable's
 * top-left colour. The state the tests share is the picture folder on external storage, which they
 * seed and count.
 */
package com.valleza.eidframe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

/**
 * Each job as a user runs it from Sp, through the activities, adapters and layouts as the app
 * joins them, on pictures the test makes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EidFrameTest {

    /**
     * The folder the tests seed and count; the file counts assume it holds only what the current
     * test wrote.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), "EID PHOTO FRAME");

    @Before
    public void dropGlide() throws Exception {
        // Glide keeps one instance for the process, tied to an earlier test's app; drop it.
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        // tearDown is not public and is static, hence setAccessible and the null receiver.
        tearDown.setAccessible(true);
        tearDown.invoke(null);
    }

    @Before
    public void grantStorage() {
        // Both permissions are granted before each test; one test later denies write to reach the
        // editor's request path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void homeShowsItsThreeCellsAndEachLeadsWhereItsLabelSays() {
        Sp sp = home();
        GridView grid = (GridView) sp.findViewById(R.id.grid);
        String[] labels = {"Gallery", "Camera", "Saved pictures"};
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], ((TextView) grid.getChildAt(i).findViewById(R.id.text)).getText().toString());
        }
        // Passing child 0 as the convertView checks that a reused cell is rebound to position 1's
        // label.
        View reused = grid.getAdapter().getView(1, grid.getChildAt(0), grid);
        assertEquals("Camera", ((TextView) reused.findViewById(R.id.text)).getText().toString());
        // tap returns the next started Intent, so each tap must start exactly one; only the third
        // cell finishes Sp, which is checked once all three have run.
        assertEquals(Intent.ACTION_PICK, tap(sp, 0).getAction());
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, tap(sp, 1).getAction());
        assertEquals(Si.class.getName(), tap(sp, 2).getComponent().getClassName());
        assertTrue(sp.isFinishing());
    }

    @Test
    public void galleryPickOpensThePictureInTheEditorOverFrameF6() throws Exception {
        Sp sp = home();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.png");
        // Inserts a MediaStore row and writes a red PNG into it, so the DATA query in
        // Sp.onActivityResult finds a row and a decodable file.
        Uri picked = sp.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        png(sp.getContentResolver().openOutputStream(picked), Color.RED);
        // The Intent that tap returned identifies the pending request, so the result arrives with
        // PICK_IMAGE.
        shadowOf(sp).receiveResult(tap(sp, 0), Activity.RESULT_OK, new Intent().setData(picked));
        Ma ma = open(Ma.class, started());
        assertTrue(sp.isFinishing());
        // Pixel (1,1) of the photo view should be the picked red, and the centre of main_img
        // should be the top-left colour of drawable f6.
        assertEquals(Color.RED, pixel(ma.findViewById(R.id.iv_1), 1, 1));
        assertEquals(colour(R.drawable.f6), centre(ma.findViewById(R.id.main_img)));
    }

    @Test
    public void cameraPhotoOpensInTheEditorAndACancelledPickStaysHome() {
        assertEquals(Color.BLUE, pixel(editor().findViewById(R.id.iv_1), 1, 1));
        Sp sp = home();
        // A cancelled result takes Sp's early return: nothing is started and Sp stays open.
        shadowOf(sp).receiveResult(tap(sp, 0), Activity.RESULT_CANCELED, null);
        assertNull(started());
        assertFalse(sp.isFinishing());
    }

    @Test
    public void framesShowAsThumbnailsAndATapSetsThatFrame() throws Exception {
        Ma ma = editor();
        RecyclerView list = (RecyclerView) ma.findViewById(R.id.recycler_view);
        assertEquals(18, list.getAdapter().getItemCount());
        ImageView third = (ImageView) list.getChildAt(2).findViewById(R.id.thumbnail);
        // Glide loads the thumbnail off the main thread; this polls for up to 200 × 20 ms = 4 s,
        // idling the main looper each round so the result can be posted to the view.
        for (int i = 0; i < 200 && third.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        int thumbnail = centre(third);
        // Glide may decode the frame as RGB_565, which moves each channel by a few steps.
        for (int shift = 0; shift < 32; shift += 8) {
            assertEquals(colour(R.drawable.f3) >> shift & 0xff, thumbnail >> shift & 0xff, 8);
        }
        // A down and then an up 5 px inside the third child, sent to the list, should select f3
        // for main_img.
        touch(list, MotionEvent.ACTION_DOWN, third.getX() + 5, third.getY() + 5);
        touch(list, MotionEvent.ACTION_UP, third.getX() + 5, third.getY() + 5);
        assertEquals(colour(R.drawable.f3), centre(ma.findViewById(R.id.main_img)));
    }

    @Test
    public void oneFingerDragsTwoFingersZoomAndTurnAndCloseFingersStartNoZoom() {
        ImageView photo = (ImageView) editor().findViewById(R.id.iv_1);
        // One finger moving from (100,100) to (130,90) should translate the image matrix by
        // (30,−10).
        touch(photo, MotionEvent.ACTION_DOWN, 100, 100);
        touch(photo, MotionEvent.ACTION_MOVE, 130, 90);
        touch(photo, MotionEvent.ACTION_UP, 130, 90);
        float[] v = new float[9];
        photo.getImageMatrix().getValues(v);
        assertEquals(30, v[Matrix.MTRANS_X], 0.01f);
        assertEquals(-10, v[Matrix.MTRANS_Y], 0.01f);

        // Two fingers 100 px apart along x move to 200 px apart along y. The span doubles and the
        // line turns from 0° to 90°, so the matrix should scale by 2 and rotate by 90°, read back
        // as the hypot and atan2 of its first column.
        touch(photo, MotionEvent.ACTION_DOWN, 100, 100);
        touch(photo, MotionEvent.ACTION_POINTER_DOWN, 100, 100, 200, 100);
        touch(photo, MotionEvent.ACTION_MOVE, 150, 0, 150, 200);
        touch(photo, MotionEvent.ACTION_POINTER_UP, 150, 0, 150, 200);
        photo.getImageMatrix().getValues(v);
        assertEquals(2, Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]), 0.01);
        assertEquals(90, Math.toDegrees(Math.atan2(v[Matrix.MSKEW_Y], v[Matrix.MSCALE_X])), 0.01);

        // Fingers only 5 px apart at pointer-down, then moved 200 px apart, are expected to leave
        // the matrix unchanged, so no zoom starts from so small a span.
        Matrix before = new Matrix(photo.getImageMatrix());
        touch(photo, MotionEvent.ACTION_DOWN, 100, 100);
        touch(photo, MotionEvent.ACTION_POINTER_DOWN, 100, 100, 105, 100);
        touch(photo, MotionEvent.ACTION_MOVE, 100, 100, 300, 100);
        assertEquals(before, photo.getImageMatrix());
    }

    @Test
    public void saveWritesTheFrameAndThePhotoAsPlaced() {
        Ma ma = editor();
        ImageView photo = (ImageView) ma.findViewById(R.id.iv_1);
        // A 50 px drag from the origin moves the 40 px blue photo to cover roughly 50 to 90, so
        // (60,60) should be blue and (10,10) should show the frame.
        touch(photo, MotionEvent.ACTION_DOWN, 0, 0);
        touch(photo, MotionEvent.ACTION_MOVE, 50, 50);
        ma.findViewById(R.id.menu_icon).performClick();
        assertEquals("Image Saved to SD Card", ShadowToast.getTextOfLatestToast());
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("image\\d+\\.png"));
        Bitmap png = BitmapFactory.decodeFile(saved[0].getPath());
        View frm = ma.findViewById(R.id.frm);
        assertEquals(frm.getWidth(), png.getWidth());
        assertEquals(frm.getHeight(), png.getHeight());
        assertEquals(Color.BLUE, png.getPixel(60, 60));
        assertEquals(colour(R.drawable.f6), png.getPixel(10, 10));
    }

    @Test
    public void shareSavesFirstUnlessThePictureIsSavedAsItStands() throws Exception {
        Ma ma = editor();
        View share = ma.findViewById(R.id.menu_icon2);
        // The first share saves and sends that file; a second share with nothing changed should
        // send the same Uri and leave one file in the folder.
        share.performClick();
        File first = folder.listFiles()[0];
        assertEquals(Uri.fromFile(first), sharedStream());
        share.performClick();
        assertEquals(Uri.fromFile(first), sharedStream());
        assertEquals(1, folder.list().length);
        // After the pause, a touch on the photo counts as a change, so the next share must write a
        // second file with a different Uri.
        Thread.sleep(5);
        touch(ma.findViewById(R.id.iv_1), MotionEvent.ACTION_DOWN, 10, 10);
        share.performClick();
        assertEquals(2, folder.list().length);
        assertNotEquals(Uri.fromFile(first), sharedStream());
    }

    @Test
    public void aPictureThatCannotBeWrittenIsNeitherToldSavedNorShared() throws Exception {
        // Writes a file at the folder's own path, so the folder cannot be created as a directory
        // and the save has to fail.
        png(folder, Color.RED);
        Ma ma = editor();
        ma.findViewById(R.id.menu_icon2).performClick();
        assertEquals("Image could not be saved", ShadowToast.getTextOfLatestToast());
        // A failed save should start no share chooser at all.
        assertNull(started());
    }

    @Test
    public void backInTheEditorStartsHomeAndFinishesTheEditor() {
        Ma ma = editor();
        ma.onBackPressed();
        assertEquals(Sp.class.getName(), started().getComponent().getClassName());
        assertTrue(ma.isFinishing());
    }

    @Test
    public void editorAsksForStorageOnlyWhenWriteIsNotGranted() {
        // With write granted by the @Before, the editor asks for nothing; after write is denied, a
        // new editor should ask for read and write together.
        assertNull(shadowOf(editor()).getLastRequestedPermission());
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(editor()).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void savedPicturesListTheFolderOpenTheTappedOneAndAnyKeyGoesHome() throws Exception {
        // Two seeded PNGs should give two grid cells. The second cell's Intent should carry
        // position 1 and a path whose file decodes to the colour that cell draws.
        png(new File(folder, "a.png"), Color.RED);
        png(new File(folder, "b.png"), Color.GREEN);
        Si si = saved();
        GridView grid = (GridView) si.findViewById(R.id.PhoneImageGrid);
        assertEquals(2, grid.getChildCount());
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        Intent view = started();
        assertEquals(Iv.class.getName(), view.getComponent().getClassName());
        assertEquals(1, view.getIntExtra("position", -1));
        assertEquals(centre(grid.getChildAt(1)), BitmapFactory.decodeFile(view.getStringExtra("filepath")).getPixel(1, 1));
        // A key other than back, here A, is expected to start Sp and finish Si.
        si.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        assertEquals(Sp.class.getName(), started().getComponent().getClassName());
        assertTrue(si.isFinishing());
    }

    @Test
    public void missingFolderGivesAnEmptyGridAndAFileThatDoesNotDecodeShowsEmpty() throws Exception {
        // No file has been written yet, so the folder is absent and the grid should have no items.
        assertEquals(0, ((GridView) saved().findViewById(R.id.PhoneImageGrid)).getCount());
        folder.mkdirs();
        // A text file takes the place of a picture; the viewer should show a BitmapDrawable whose
        // Bitmap is null rather than fail.
        FileOutputStream out = new FileOutputStream(new File(folder, "note.txt"));
        out.write("not a picture".getBytes());
        out.close();
        Iv iv = viewer();
        assertNull(((BitmapDrawable) ((ImageView) iv.findViewById(R.id.image_view)).getDrawable()).getBitmap());
    }

    @Test
    public void viewerShowsTheFileAndSharesIt() throws Exception {
        File red = png(new File(folder, "a.png"), Color.RED);
        Iv iv = viewer();
        assertEquals(Color.RED, centre(iv.findViewById(R.id.image_view)));
        iv.findViewById(R.id.set_share).performClick();
        assertEquals(Uri.fromFile(red), sharedStream());
    }

    @Test
    public void deleteKeepsTheFileOnNoAndOnYesDeletesItAndGoesBackToTheGrid() throws Exception {
        File red = png(new File(folder, "a.png"), Color.RED);
        Iv iv = viewer();
        // open_gallery brings up the delete dialog; idle() runs what each button click posts to
        // the main looper before the file is checked.
        iv.findViewById(R.id.open_gallery).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(red.exists());
        assertNull(started());
        iv.findViewById(R.id.open_gallery).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Yes should delete the file, finish Iv and start Si, which then finds the folder empty.
        assertFalse(red.exists());
        assertTrue(iv.isFinishing());
        Si si = open(Si.class, started());
        assertEquals(0, ((GridView) si.findViewById(R.id.PhoneImageGrid)).getCount());
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so views are laid
        // out and have the sizes the pixel helpers need.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Sp home() {
        return Robolectric.buildActivity(Sp.class).setup().get();
    }

    private static Intent started() {
        // Each call removes and returns the oldest started Intent not yet read, or null when none
        // is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Taps a cell of Sp's grid and returns the Intent it starts. */
    private static Intent tap(Sp sp, int cell) {
        GridView grid = (GridView) sp.findViewById(R.id.grid);
        // Runs the grid's item-click listener for that position, as a user tap would.
        grid.performItemClick(grid.getChildAt(cell), cell, 0);
        return started();
    }

    /** Ma as Sp opens it with a blue 40 px square from the camera. */
    private static Ma editor() {
        Sp sp = home();
        Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        // The Bitmap goes under "data", the extra Sp.onActivityResult reads for a camera result.
        shadowOf(sp).receiveResult(tap(sp, 1), Activity.RESULT_OK, new Intent().putExtra("data", photo));
        return open(Ma.class, started());
    }

    private static Si saved() {
        return open(Si.class, tap(home(), 2));
    }

    /** Iv as Si opens it for the first cell. */
    private static Iv viewer() {
        // Needs at least one picture in the folder, since child 0 must exist.
        GridView grid = (GridView) saved().findViewById(R.id.PhoneImageGrid);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        return open(Iv.class, started());
    }

    private static Uri sharedStream() {
        // Expects the share to be a chooser wrapped around an ACTION_SEND Intent, and returns that
        // Intent's EXTRA_STREAM Uri.
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    private static File png(File file, int color) throws Exception {
        // Creates the parent folder first; a caller that passes the folder itself turns it into a
        // plain file.
        file.getParentFile().mkdirs();
        png(new FileOutputStream(file), color);
        return file;
    }

    private static void png(OutputStream out, int color) throws Exception {
        Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        // PNG is lossless, so the quality of 100 has no effect and each pixel reads back as color.
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    private static int colour(int frame) {
        // Reads only the top-left pixel; tests compare it with pixels at other spots, so they rely
        // on the frame showing that colour there too.
        return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), frame).getPixel(0, 0);
    }

    private static int pixel(View view, int x, int y) {
        // The view must be laid out, because a zero width or height makes createBitmap throw.
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot.getPixel(x, y);
    }

    private static int centre(View view) {
        // Uses integer halves: a 41 × 41 view is sampled at (20,20).
        return pixel(view, view.getWidth() / 2, view.getHeight() / 2);
    }

    /** Sends one touch event whose pointers stand at the given x, y pairs. */
    private static void touch(View view, int action, float... xy) {
        // An odd trailing coordinate is dropped, and pointers get ids 0, 1 and so on in argument
        // order.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        // The action carries no pointer-index bits, so a pointer-down or pointer-up names index 0;
        // times, meta state and flags are all 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
