/*
 * Drives the SysavanImage picker in a Robolectric activity against a stub media provider that
 * lists three images in two folders. open shows the picker with a limit of two and pumps the main
 * looper until the grid holds three cells. The first test reads the folder spinner, ticks boxes,
 * confirms and then cancels, and checks what the callback receives. The second test writes a large
 * JPEG and checks that its preview is scaled down.
 */
package com.sysavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;

import com.seldator.pyw.R;
import com.sysavan.image.SysavanImage;
import com.sysavan.image.model.ImageModel;
import com.sysavan.image.model.ImgFolderModel;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SysavanImageTest {

    /** The device's image table, as the picker queries it; its files lie under target/. */
    public static class Media extends ContentProvider {
        static final String ROOT = new File("target/sdcard").getAbsolutePath();
        @Override public boolean onCreate() { return true; }
        /**
         * The query's selection and order are ignored, and the same three rows come back every
         * time. addRow throws unless the projection has exactly two columns, so the rows fix the
         * picker's columns as path, then id.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{ROOT + "/DCIM/a1.jpg", 1});
            cursor.addRow(new Object[]{ROOT + "/Pictures/p1.png", 2});
            cursor.addRow(new Object[]{ROOT + "/DCIM/a2.jpg", 3});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Holds one entry per callback: the picked images on confirm, or null on cancel.
     */
    private final List<List<ImageModel>> results = new ArrayList<>();

    private ViewGroup open(Activity activity) throws Exception {
        SysavanImage picker = new SysavanImage(activity);
        picker.setMaxSelectedPhoto(2);
        picker.show(results::add);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        GridView grid = decor.findViewById(R.id.gridView);
        // Up to 100 rounds of a 20 ms sleep plus 50 ms of looper time, stopping once the grid
        // shows all three images.
        for (int i = 0; i < 100 && grid.getChildCount() < 3; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return decor;
    }

    @Test
    public void listsFoldersTicksUpToMaxAndHandsBack() throws Exception {
        // Registered under the MediaStore authority, so the picker's queries reach Media.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup decor = open(activity);

        Spinner spinner = decor.findViewById(R.id.spinner);
        StringBuilder folders = new StringBuilder();
        for (int i = 0; i < spinner.getCount(); i++) {
            ImgFolderModel f = (ImgFolderModel) spinner.getItemAtPosition(i);
            folders.append(f.getName()).append(f.getCount()).append(' ');
        }
        // Each entry is a folder name followed by its count: first an entry holding all three
        // images, then DCIM with two and Pictures with one, in that order.
        assertEquals("全部3 DCIM2 Pictures1 ", folders.toString());

        GridView grid = decor.findViewById(R.id.gridView);
        assertEquals(3, grid.getChildCount());
        // All three boxes are clicked with a limit of two, so the third click must leave its box
        // unchecked.
        for (int i = 0; i < 3; i++) {
            grid.getChildAt(i).findViewById(R.id.checkBox).performClick();
        }
        assertFalse(((CheckBox) grid.getChildAt(2).findViewById(R.id.checkBox)).isChecked());
        decor.findViewById(R.id.tv_sure).performClick();
        assertEquals(1, results.size());
        assertEquals(2, results.get(0).size());
        // The two accepted ticks yield a1, checked by path, and the image with id 3.
        assertEquals(Media.ROOT + "/DCIM/a1.jpg", results.get(0).get(0).getPath());
        assertEquals(3, results.get(0).get(1).getId());
        // Confirming removes the picker from the window, so its grid is no longer found in the
        // decor.
        assertTrue(decor.findViewById(R.id.gridView) == null);

        // A fresh picker opens on the same activity; a ticked image must not come back when the
        // user cancels.
        decor = open(activity);
        ((GridView) decor.findViewById(R.id.gridView)).getChildAt(0).findViewById(R.id.checkBox).performClick();
        decor.findViewById(R.id.tv_cancel).performClick();
        assertEquals(2, results.size());
        assertNull(results.get(1));
        assertTrue(decor.findViewById(R.id.gridView) == null);
    }

    @Test
    public void tappedCameraPhotoPreviewsAtAboutScreenSize() throws Exception {
        // Writes a real 4000x3000 JPEG at a1's path, so tapping that cell has a file to decode for
        // the preview.
        File photo = new File(Media.ROOT + "/DCIM/a1.jpg");
        photo.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(4000, 3000, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup decor = open(activity);
        // The picker is taken as the last child added to the decor, and the preview as the last
        // child the picker gains after the tap.
        ViewGroup picker = (ViewGroup) decor.getChildAt(decor.getChildCount() - 1);
        ((GridView) decor.findViewById(R.id.gridView)).getChildAt(0).findViewById(R.id.imageView).performClick();
        Bitmap shown = ((BitmapDrawable) ((ImageView) picker.getChildAt(picker.getChildCount() - 1)).getDrawable()).getBitmap();
        // A full-size 4000x3000 bitmap would pass this check only on a screen wider than 2000 and
        // taller than 1500 pixels.
        assertTrue(shown.getWidth() + "x" + shown.getHeight(), shown.getWidth() < 2 * decor.getWidth() && shown.getHeight() < 2 * decor.getHeight());
    }
}
