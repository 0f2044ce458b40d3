/*
 * Follows a picture from the picker into UserClipActivity and onto a user's profile. Clipping
 * writes a 300x300 headimage.png into FileUtil's save folder and the profile screen shows it;
 * saving the profile uploads it to the in-process Backend. ImagePickerTest's Media provider and
 * helpers are reused, with a fresh Media registered before each test. The tests call openClip,
 * then clipAndShow, then assertUploaded, waiting with waitForThumbnail before the clip screen
 * opens. A third test checks that a picture deleted before it loads offers no clip, writes no
 * file, and leaves the picker open.
 */
package com.norrorix.work.jiumanstore.a.img;

import static com.norrorix.work.jiumanstore.TestSupport.tap;
import static com.norrorix.work.jiumanstore.TestSupport.waitUntil;
import static com.norrorix.work.jiumanstore.a.img.ImagePickerTest.cell;
import static com.norrorix.work.jiumanstore.a.img.ImagePickerTest.openFolder;
import static com.norrorix.work.jiumanstore.a.img.ImagePickerTest.openPicker;
import static com.norrorix.work.jiumanstore.a.img.ImagePickerTest.rows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.TestSupport;
import com.norrorix.work.jiumanstore.a.user.LoginsActivity;
import com.norrorix.work.jiumanstore.a.user.UserAmendActivity;
import com.norrorix.work.jiumanstore.a.user.UserPerfectActivity;
import com.norrorix.work.jiumanstore.utils.StoragePath;
import com.norrorix.work.jiumanstore.utils.file.FileUtil;

import backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UserClipActivityTest {

    /**
     * JUnit builds a new instance for each test, so this runs once per test, before setUp.
     */
    private final Backend backend = TestSupport.backend();
    private ImagePickerTest.Media media;

    @Before
    public void setUp() {
        TestSupport.resetFileProvider();
        media = Robolectric.setupContentProvider(ImagePickerTest.Media.class, MediaStore.AUTHORITY);
    }

    /** Opens the clip screen started from this screen and waits until its picture is loaded. */
    static UserClipActivity openClip(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // The started intent must target the clip screen before it is built from it.
        assertEquals(UserClipActivity.class.getName(), next.getComponent().getClassName());
        UserClipActivity clip = Robolectric.buildActivity(UserClipActivity.class, next).setup().get();
        assertEquals("图片裁剪", ((TextView) clip.findViewById(R.id.title_text)).getText().toString());
        // The clip button is waited for as the sign that the picture has loaded; the last test
        // expects it to stay gone when the file is missing.
        waitUntil(() -> clip.findViewById(R.id.operate_view).getVisibility() == View.VISIBLE);
        return clip;
    }

    /** Clips, then checks the 300x300 headimage.png and that the profile screen shows it. */
    static File clipAndShow(UserClipActivity clip, ImageView avatar, Activity... pickerScreens) {
        // Clipping must finish the clip screen and each picker screen passed in, checked just
        // after.
        tap(clip.findViewById(R.id.operate_view));
        waitUntil(clip::isFinishing);
        for (Activity screen : pickerScreens) {
            assertTrue(screen.isFinishing());
        }
        // The saved image must be 300x300 whatever the source size: 400x300 from picture, 640x480
        // from the camera test.
        File head = new File(FileUtil.getInstance().getSaveDir(clip), "headimage.png");
        Bitmap saved = BitmapFactory.decodeFile(head.getPath());
        assertEquals(300, saved.getWidth());
        assertEquals(300, saved.getHeight());
        // The avatar loads asynchronously; a 300-wide bitmap shows it now holds the clipped image.
        waitUntil(() -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 300);
        return head;
    }

    /**
     * Waits until the picker's thumbnail of this picture is loaded. The image loader keeps one load
     * per picture: a thumbnail asked for while the clip screen loads the same picture would cancel
     * the clip's load. On a phone the picker behind the clip screen isn't drawn, so they don't meet.
     */
    static void waitForThumbnail(File picture) {
        waitUntil(() -> com.norrorix.work.jiumanstore.utils.image.ImageLoader.getInstance().getCachedBitmap(picture.getAbsolutePath()) != null);
    }

    /** Waits until the user's headimg changed, and checks the stored upload is the clipped file. */
    private void assertUploaded(String phone, String before, File head) throws IOException {
        // The user's headimg changes once the upload is stored; the stored bytes must then equal
        // the clipped file's.
        waitUntil(() -> !backend.user(phone).headimg.equals(before));
        assertArrayEquals(Files.readAllBytes(head.toPath()), Files.readAllBytes(backend.upload(backend.user(phone).headimg).toPath()));
    }

    @Test
    public void aPictureClippedFromAFolderIsShownOnTheProfileAndUploadedOnSave() throws IOException {
        String phone = "13500000001";
        TestSupport.signIn(phone);
        File picture = media.picture("DCIM/Camera/me.jpg", System.currentTimeMillis());
        UserAmendActivity amend = Robolectric.buildActivity(UserAmendActivity.class).setup().get();

        // The head view opens the picker from the profile screen.
        tap(amend.findViewById(R.id.head_view));
        ImageCategoryActivity picker = openPicker(amend);
        ImageShowActivity folder = openFolder(picker, "Camera");
        waitForThumbnail(picture);
        tap(cell(folder, picture));
        // The clip screen is started by the folder screen; after clipping, both the folder screen
        // and the picker must finish.
        File head = clipAndShow(openClip(folder), (ImageView) amend.findViewById(R.id.user_img), folder, picker);

        String before = backend.user(phone).headimg;
        // Saving the profile is what uploads the avatar.
        tap(amend.findViewById(R.id.operate_view));
        assertUploaded(phone, before, head);
        waitUntil(amend::isFinishing);
    }

    @Test
    public void aNewUserCompletesTheProfileWithAPhotoFromTheCamera() throws IOException {
        String phone = "13500000002";
        LoginsActivity login = Robolectric.buildActivity(LoginsActivity.class).setup().get();
        // The storage path is set here because this test starts at sign-in instead of the splash
        // screen.
        StoragePath.setParentPath(login, Environment.getExternalStorageDirectory() + File.separator);
        ((EditText) login.findViewById(R.id.phone_edit)).setText(phone);
        tap(login.findViewById(R.id.getsms_view));
        // The backend records the code it texted; the test types it back in.
        waitUntil(() -> backend.lastSmsCode(phone) != null);
        ((EditText) login.findViewById(R.id.sms_edit)).setText(backend.lastSmsCode(phone));
        tap(login.findViewById(R.id.action_text));
        // Signing in with a new number starts the profile completion screen, which is built from
        // that intent.
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        UserPerfectActivity perfect = Robolectric.buildActivity(UserPerfectActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        tap(perfect.findViewById(R.id.sex_text));
        // The sex chooser is a popup window, found through the application's latest popup.
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.male_text));
        ((EditText) perfect.findViewById(R.id.name_edit)).setText("小明");
        ((EditText) perfect.findViewById(R.id.password_edit)).setText("654321");
        ((EditText) perfect.findViewById(R.id.wx_edit)).setText("wx1350");

        tap(perfect.findViewById(R.id.login_text)); // no avatar yet
        assertEquals("请选择头像", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(perfect).getNextStartedActivity());

        tap(perfect.findViewById(R.id.user_img));
        ImageCategoryActivity picker = openPicker(perfect);
        // No pictures are listed yet, so only the camera entry is shown.
        assertEquals("[拍照]", rows(picker).toString());
        tap(((RecyclerView) picker.findViewById(R.id.recycler_view)).getChildAt(0));
        Intent camera = shadowOf(picker).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera app writes its photo where it is asked to: content://…fileprovider/northwind/… is external/northwind/…
        File photo = new File(Environment.getExternalStorageDirectory(), ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (OutputStream out = new FileOutputStream(photo)) {
            // A 640x480 JPEG written where the capture intent asked for its output.
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // With RESULT_OK the picker must list the new photo in its own folder with a count of one.
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);
        waitUntil(() -> rows(picker).toString().equals("[拍照, images(1)]")); // the photo joined the media store
        waitForThumbnail(photo);
        File head = clipAndShow(openClip(picker), (ImageView) perfect.findViewById(R.id.user_img), picker);

        String before = backend.user(phone).headimg;
        tap(perfect.findViewById(R.id.login_text));
        assertUploaded(phone, before, head);
        waitUntil(perfect::isFinishing);
        // The name typed on the completion screen is saved with the profile.
        assertEquals("小明", backend.user(phone).uname);
    }

    @Test
    public void aPictureGoneBeforeItLoadsOffersNoClipAndBackLeavesThePickerOpen() throws IOException {
        File gone = media.picture("DCIM/Camera/gone.jpg", System.currentTimeMillis());
        // This test also starts without a sign-in, so it sets the storage path itself.
        StoragePath.setParentPath(RuntimeEnvironment.getApplication(), Environment.getExternalStorageDirectory() + File.separator);
        Activity profile = Robolectric.buildActivity(Activity.class).setup().get();
        ImageCategoryActivity.start(profile, 1);
        ImageCategoryActivity picker = openPicker(profile);
        ImageShowActivity folder = openFolder(picker, "Camera");
        tap(cell(folder, gone));
        assertTrue(gone.delete()); // e.g. by another app, before the clip screen reads it
        UserClipActivity clip = Robolectric.buildActivity(UserClipActivity.class, shadowOf(folder).getNextStartedActivity()).setup().get();
        // Waits 1.5 seconds of real time while polling, giving any late load a chance to show the
        // clip button before the check.
        long end = System.currentTimeMillis() + 1500;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertEquals(View.GONE, clip.findViewById(R.id.operate_view).getVisibility());

        // Back finishes only the clip screen: the folder screen and picker stay open and no
        // headimage.png is written.
        tap(clip.findViewById(R.id.back_view));
        assertTrue(clip.isFinishing());
        assertFalse(folder.isFinishing() || picker.isFinishing());
        assertFalse(new File(FileUtil.getInstance().getSaveDir(clip), "headimage.png").exists());
    }
}
