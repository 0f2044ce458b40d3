/*
 * Tests the image picker. ImageCategoryActivity lists picture folders with a camera entry first,
 * and ImageShowActivity shows one folder's pictures grouped under date headers. Before each test a
 * fresh Media provider is registered as the MediaStore authority. Its picture method writes a real
 * bitmap file under external storage and records a row, and its query filters those rows by the
 * arguments the picker passes. openPicker and openFolder build each screen from the intent the
 * previous screen started and wait until its list is shown; rows, shown, cell and marked read back
 * what the screens draw. UserClipActivityTest reuses Media and these helpers.
 */
package com.norrorix.work.jiumanstore.a.img;

import static android.os.Looper.getMainLooper;
import static com.norrorix.work.jiumanstore.TestSupport.tap;
import static com.norrorix.work.jiumanstore.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.TestSupport;
import com.norrorix.work.jiumanstore.bean.DiyInfo;
import com.norrorix.work.jiumanstore.fragment.image.ImageShowFragment;
import com.norrorix.work.jiumanstore.utils.DateUtil;
import com.norrorix.work.jiumanstore.utils.StoragePath;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImagePickerTest {

    /** Plays the phone's media store: the pictures a test writes, and what the camera path inserts. */
    public static class Media extends ContentProvider {
        /**
         * Every listed picture, whether written by picture or inserted by the app; a row's id is
         * its position plus one.
         */
        final List<ContentValues> rows = new ArrayList<>();
        /**
         * Every cursor query has returned, kept so a test can check that the app closed each one.
         */
        final List<Cursor> cursors = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // "(mime_type=? or mime_type=?) and _data like ?" with args jpeg, png, %path%
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data", "mime_type", "date_added"});
            // A row is kept when its mime type equals either of the first two args and its path
            // contains the third arg with its % signs removed. Projection, selection and order are
            // ignored, so rows come back in insertion order.
            for (int i = 0; i < rows.size(); i++) {
                ContentValues row = rows.get(i);
                String mime = row.getAsString("mime_type");
                if ((mime.equals(args[0]) || mime.equals(args[1])) && row.getAsString("_data").contains(args[2].replace("%", ""))) {
                    // The id is position plus one, the same number insert puts at the end of its
                    // uri.
                    cursor.addRow(new Object[]{i + 1, row.getAsString("_data"), mime, row.getAsLong("date_added")});
                }
            }
            cursors.add(cursor);
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // The returned uri ends in the new row count, which is the id query will report for
            // that row.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        /** Writes a picture on the phone's storage, dated, and lists it in the media store. */
        public File picture(String path, long modified) throws IOException {
            // The path is relative to external storage; parent folders are created so nested ones
            // such as DCIM/Camera/sub work.
            File file = new File(Environment.getExternalStorageDirectory(), path);
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // A 400x300 blue bitmap, saved as PNG when the path ends in .png and as JPEG
                // otherwise; the mime type recorded below follows the same rule.
                Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.BLUE);
                bitmap.compress(path.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
            }
            // The file's modification time is set to the given time, and the folder test reads the
            // expected date header from it; date_added is in seconds, hence the division by 1000.
            file.setLastModified(modified);
            ContentValues values = new ContentValues();
            values.put("_data", file.getAbsolutePath());
            values.put("mime_type", path.endsWith(".png") ? "image/png" : "image/jpeg");
            values.put("date_added", modified / 1000);
            rows.add(values);
            return file;
        }
    }

    /**
     * One day in milliseconds, 86,400,000.
     */
    static final long DAY = 24 * 3600 * 1000L;
    Media media;

    @Before
    public void setUp() {
        // as the splash screen does
        StoragePath.setParentPath(RuntimeEnvironment.getApplication(), Environment.getExternalStorageDirectory() + File.separator);
        // A fresh Media registered under MediaStore.AUTHORITY, so every test starts with no listed
        // pictures.
        TestSupport.resetFileProvider();
        media = Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    /** Opens the picker that was started from this screen, and waits for the folder list. */
    static ImageCategoryActivity openPicker(Activity from) {
        // The picker is built from the intent the given screen started, and the folder list must
        // become visible once loading is done.
        ImageCategoryActivity picker = Robolectric.buildActivity(ImageCategoryActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        waitUntil(() -> picker.findViewById(R.id.recycler_view).getVisibility() == View.VISIBLE);
        return picker;
    }

    /** The folder rows as shown: name and count text. */
    static List<String> rows(ImageCategoryActivity picker) {
        RecyclerView list = (RecyclerView) picker.findViewById(R.id.recycler_view);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // The count text is taken only while visible, so the camera entry contributes just its
            // name.
            TextView count = (TextView) list.getChildAt(i).findViewById(R.id.foldercount_text);
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.foldername_text)).getText()
                    + (count.getVisibility() == View.VISIBLE ? count.getText().toString() : ""));
        }
        return rows;
    }

    /** Taps the folder row with this name and opens the folder screen it starts. */
    static ImageShowActivity openFolder(ImageCategoryActivity picker, String name) {
        RecyclerView list = (RecyclerView) picker.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.foldername_text)).getText().toString().equals(name)) {
                // Taps every row with that name; if none matches, no activity was started and
                // building the folder screen fails.
                tap(list.getChildAt(i));
            }
        }
        ImageShowActivity folder = Robolectric.buildActivity(ImageShowActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
        waitUntil(() -> folder.findViewById(R.id.grid_view).getVisibility() == View.VISIBLE);
        return folder;
    }

    /** What the folder grid shows in order: date headers ("#date") and picture paths. */
    static Collection<String> shown(View view, Collection<String> out) {
        // Walks the view tree depth first, adding each date header's text with a leading # and
        // each cover image's tag, which is its picture path; passing a LinkedHashSet drops repeats
        // and keeps first-seen order.
        if (view.getId() == R.id.time_text) {
            out.add("#" + ((TextView) view).getText());
        } else if (view.getId() == R.id.cover_img && view.getTag() != null) {
            out.add(view.getTag().toString());
        }
        if (view.getTag() instanceof View) { // StickyGridHeaders keeps a header in its filler's tag
            shown((View) view.getTag(), out);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shown(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /** The cell (item_view) that shows this picture. */
    static View cell(ImageShowActivity folder, File picture) {
        // Cover images are tagged with their picture's absolute path; the tap is delivered to the
        // image's parent, the cell.
        return (View) folder.findViewById(R.id.grid_view).findViewWithTag(picture.getAbsolutePath()).getParent();
    }

    /** Whether the picture's cell shows the chosen mark (its cover darkened). */
    static boolean marked(ImageShowActivity folder, File picture) {
        // A picture counts as chosen when its cover has a color filter; none means unmarked.
        return ((ImageView) folder.findViewById(R.id.grid_view).findViewWithTag(picture.getAbsolutePath())).getColorFilter() != null;
    }

    @Test
    public void foldersComeCameraFirstThenDcimAndAFolderShowsItsPicturesNewestFirstByDay() throws IOException {
        // Starting from noon keeps now minus one minute on the same day, while two and three days
        // back fall on separate earlier days.
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        long now = noon.getTimeInMillis();
        media.picture("Pictures/Shots/s.png", now - 3 * DAY);
        File old = media.picture("DCIM/Camera/old.jpg", now - 2 * DAY);
        File latest = media.picture("DCIM/Camera/new.png", now);
        File sameDay = media.picture("DCIM/Camera/noon.png", now - 60000);
        media.picture("DCIM/Camera/sub/x.png", now);
        media.picture("DCIM/Camera/empty.png", now).delete(); // listed, but no longer on the phone
        Activity profile = Robolectric.buildActivity(Activity.class).setup().get();

        // The switch type passed to start is stored where DiyInfo.getmSwitchType reads it back,
        // checked just below.
        ImageCategoryActivity.start(profile, 1); // as the profile screens do
        ImageCategoryActivity picker = openPicker(profile);
        assertEquals(1, DiyInfo.getmSwitchType(picker));
        assertSame(picker, ImageCategoryActivity.getInstance());
        // The camera entry comes first, then folders under DCIM, then the rest. Camera counts 3
        // because old, new and noon exist, while empty.png was deleted and x.png is in sub.
        assertEquals("[拍照, sub(1), Camera(3), Shots(1)]", rows(picker).toString());

        ImageShowActivity folder = openFolder(picker, "Camera");
        assertEquals("Camera", ((TextView) folder.findViewById(R.id.title_text)).getText().toString());
        Collection<String> shown = shown(folder.findViewById(R.id.grid_view), new LinkedHashSet<>());
        // Expected grid: today's header, then new before noon (newest first), then the header of
        // old's day and old; the Shots picture is in another folder.
        assertEquals("[#" + DateUtil.getDateInfo(now).get("date") + ", " + latest + ", " + sameDay
                + ", #" + DateUtil.getDateInfo(old.lastModified()).get("date") + ", " + old + "]", shown.toString());
    }

    @Test
    public void singleChoicePicksOnePictureAndChoosingItAgainUndoesIt() throws IOException {
        long now = System.currentTimeMillis();
        File a = media.picture("DCIM/Camera/a.png", now);
        // b is one second older than a, so it sorts after it.
        File b = media.picture("DCIM/Camera/b.png", now - 1000);
        Activity diary = Robolectric.buildActivity(Activity.class).setup().get();
        ImageCategoryActivity.start(diary, DiyInfo.Add_INTRODUCE_IMG);
        ImageCategoryActivity picker = openPicker(diary);
        ImageShowActivity folder = openFolder(picker, "Camera");
        ImageShowFragment fragment = (ImageShowFragment) folder.getSupportFragmentManager().findFragmentById(R.id.container_view);

        // selectedImage holds the single choice: tapping b replaces a and moves the mark, and
        // tapping b again clears it.
        tap(cell(folder, a));
        assertEquals(a.getAbsolutePath(), fragment.selectedImage.mFilePath);
        tap(cell(folder, b));
        assertEquals(b.getAbsolutePath(), fragment.selectedImage.mFilePath);
        assertEquals("false true", marked(folder, a) + " " + marked(folder, b));
        tap(cell(folder, b));
        assertNull(fragment.selectedImage);
        assertEquals("false false", marked(folder, a) + " " + marked(folder, b));
        assertNull(shadowOf(folder).getNextStartedActivity()); // no clip in this mode
    }

    @Test
    public void aCancelledCameraAddsNothingAndTakesNothing() throws IOException {
        media.picture("DCIM/Camera/a.png", System.currentTimeMillis());
        Activity profile = Robolectric.buildActivity(Activity.class).setup().get();
        ImageCategoryActivity.start(profile, 1);
        ImageCategoryActivity picker = openPicker(profile);
        // Row 0 of the folder list is the camera entry, which starts an image-capture intent.
        tap(((RecyclerView) picker.findViewById(R.id.recycler_view)).getChildAt(0));
        Intent camera = shadowOf(picker).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        // A cancelled capture leaves the one written picture as the only row, starts no clip
        // screen, and leaves the folder list unchanged.
        shadowOf(picker).receiveResult(camera, Activity.RESULT_CANCELED, null);
        shadowOf(getMainLooper()).idle();
        assertEquals(1, media.rows.size());
        assertNull(shadowOf(picker).getNextStartedActivity());
        assertEquals("[拍照, Camera(1)]", rows(picker).toString());
        // Every cursor the provider handed out must have been closed by the app.
        for (Cursor cursor : media.cursors) {
            assertTrue(cursor.isClosed());
        }
    }

    @Test
    public void aRecreatedFolderScreenShowsItsPicturesAgain() throws IOException {
        File a = media.picture("DCIM/Camera/a.png", System.currentTimeMillis());
        // The folder screen is started directly with the folder as its dirPath extra; recreate
        // destroys it and builds a new instance, which must load the picture again.
        ActivityController<ImageShowActivity> folder = Robolectric.buildActivity(ImageShowActivity.class,
                new Intent().putExtra("dirPath", a.getParent())).setup();
        waitUntil(() -> shown(folder.get().findViewById(R.id.grid_view), new ArrayList<>()).contains(a.getAbsolutePath()));
        folder.recreate();
        waitUntil(() -> shown(folder.get().findViewById(R.id.grid_view), new ArrayList<>()).contains(a.getAbsolutePath()));
    }
}
