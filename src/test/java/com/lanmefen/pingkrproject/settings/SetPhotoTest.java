/*
 * Drives SetPhotoActivity for a newly created user, reached by tapping the photo row on the
 * settings screen that SettingsTest.settings builds after a login. A picture reaches the activity
 * in one of two ways. It can come through the Gallery content provider, registered under the
 * "media" authority and serving whatever file its static picture field names. Or the test writes a
 * bitmap to the EXTRA_OUTPUT URI the activity put in its camera intent. Each test clicks save and
 * compares the user's profile Photo before and after, to see whether an upload took place.
 * avatarChecks runs its refusals in sequence on one activity, checking each toast right after the
 * click that should cause it.
 */
package com.lanmefen.pingkrproject.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import com.lanmefen.pingkrproject.JobTestBase;
import com.lanmefen.pingkrproject.PhoneProvider;
import com.lanmefen.pingkrproject.R;
import com.lanmefen.pingkrproject.lanmefen.main.activity.setting_activitys.SetPhotoActivity;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A new avatar from the album (or the camera), uploaded and then served as the user's photo. */
public class SetPhotoTest extends JobTestBase {

    /** The phone's picture library as the album hands a picture over: a content URI whose _data names the file. */
    public static class Gallery extends PhoneProvider {
        /**
         * Read on every query and openFile call, so a test must assign it before the activity asks
         * about the picked URI. Being static, it keeps its value from one test to the next.
         */
        static File picture;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{picture.getPath()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Opened read-only from the same file, so reading the stream and reading the _data
            // path see identical bytes.
            return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            // Always reports PNG, also for the .bmp-named file in avatarChecks. That file's bytes
            // are PNG too, since picture() always compresses to PNG.
            return "image/png";
        }
    }

    /**
     * Writes a solid-colour PNG of the requested size into the app's files directory and returns
     * it; the name only chooses the file's path and extension. For example, picture("pick.png",
     * 320, 240) gives the file whose 320 by 240 size changeAvatarFromAlbum later finds in the
     * served image.
     */
    private static File picture(String name, int width, int height) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 60, 40));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality of 100 has no effect here, because Bitmap.compress encodes PNG
            // losslessly.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static String photoOf(User u) {
        return (String) profile(u).get("Photo");
    }

    private static SetPhotoActivity open(User u) {
        // Goes through a fresh settings screen, so u is logged in before the photo screen exists.
        return tap(SettingsTest.settings(u), R.id.relate_activity_setting_photo, SetPhotoActivity.class);
    }

    @Test
    public void changeAvatarFromAlbum() throws Exception {
        User u = newUser();
        // Read before any change, so the later comparison shows that the upload replaced the
        // value.
        String before = photoOf(u);
        Gallery.picture = picture("pick.png", 320, 240);
        Robolectric.setupContentProvider(Gallery.class, "media");
        SetPhotoActivity a = open(u);
        List<Intent> told = new ArrayList<>();
        // Collects every local broadcast with this action; the test expects exactly one after a
        // successful save.
        LocalBroadcastManager.getInstance(a).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told.add(intent);
            }
        }, new IntentFilter("android.intent.action.CART_BROADCAST"));

        a.findViewById(R.id.text_activity_setphoto_trans).performClick();
        // The album button must start an ACTION_PICK activity for result. Feeding that intent back
        // with RESULT_OK and a media URI plays the part of the user choosing a picture.
        IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        a.findViewById(R.id.text_activity_setphoto_save).performClick();

        awaitToast("上传成功");
        // After the upload, Photo holds a URL. Opening it and decoding with ImageIO checks that
        // the served image is the picked picture at its full 320 by 240 size.
        String after = photoOf(u);
        assertNotEquals(before, after);
        BufferedImage served;
        try (InputStream in = new URL(after).openStream()) {
            served = ImageIO.read(in);
        }
        assertEquals(320, served.getWidth());
        assertEquals(240, served.getHeight());
        // The broadcast count and finishing are asserted only after 1500 ms of idling past the
        // upload toast, so these checks allow both to come later than the toast.
        idleFor(1500);
        assertEquals("the profile page is told to reload", 1, told.size());
        assertTrue(a.isFinishing());
    }

    @Test
    public void changeAvatarWithCamera() throws Exception {
        User u = newUser();
        String before = photoOf(u);
        SetPhotoActivity a = open(u);
        // With storage mounted the camera path goes ahead. avatarChecks shows the other branch,
        // where MEDIA_REMOVED gives a toast and no camera intent.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // as on a phone, the public folders lie in the external storage the FileProvider's external-path names
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());

        a.findViewById(R.id.text_activity_setphoto_takephoto).performClick();
        IntentForResult shot = shadowOf(a).getNextStartedActivityForResult();
        // Compared as a literal string, which is the value of MediaStore.ACTION_IMAGE_CAPTURE.
        assertEquals("android.media.action.IMAGE_CAPTURE", shot.intent.getAction());
        // the camera writes its photo where the app asked it to, through the app's FileProvider
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap photo = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(40, 120, 200));
        // Writes a 200 by 150 JPEG through the content resolver into the output URI, doing what a
        // camera app would. The activity must then read the photo from that location.
        try (OutputStream out = a.getContentResolver().openOutputStream(output)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Null result data matches a camera that was given EXTRA_OUTPUT, so the activity cannot
        // take the picture from the returned intent.
        shadowOf(a).receiveResult(shot.intent, Activity.RESULT_OK, null);
        a.findViewById(R.id.text_activity_setphoto_save).performClick();

        awaitToast("上传成功");
        // Only a changed Photo is checked here; the served image is not fetched.
        assertNotEquals(before, photoOf(u));
    }

    @Test
    public void avatarChecks() throws Exception {
        User u = newUser();
        String before = photoOf(u);
        SetPhotoActivity a = open(u);
        View save = a.findViewById(R.id.text_activity_setphoto_save);
        // Saving before any picture was chosen is refused with a toast.
        save.performClick();
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());

        // With storage removed, the camera button answers with a toast instead of starting the
        // camera.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        a.findViewById(R.id.text_activity_setphoto_takephoto).performClick();
        assertEquals("请确认已经插入SD卡", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.text_activity_setphoto_trans).performClick();
        // A cancelled pick only produces a toast. The save that follows shows the same refusal as
        // at the start, so cancelling leaves no picture selected.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("图片没有选择", ShadowToast.getTextOfLatestToast());
        save.performClick();
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());

        // This file holds PNG bytes and Gallery reports image/png. Only the .bmp extension in the
        // _data path differs from the accepted pick, and save refuses it.
        Gallery.picture = picture("pick.bmp", 64, 64);
        // Registers Gallery under "media" again; the new file is reached through the static field.
        Robolectric.setupContentProvider(Gallery.class, "media");
        a.findViewById(R.id.text_activity_setphoto_trans).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/8")));
        save.performClick();
        assertEquals("图片格式不正确,请重新选择", ShadowToast.getTextOfLatestToast());

        // With no network, save is refused with a different toast.
        goOffline();
        save.performClick();
        assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
        // None of the refused attempts changed the profile, so Photo still holds the value read at
        // the start.
        assertEquals(before, photoOf(u));
    }
}
