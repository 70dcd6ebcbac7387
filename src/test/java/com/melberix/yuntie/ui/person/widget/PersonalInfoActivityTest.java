/*
 * Robolectric tests of changing the avatar on the personal info screen, reached from the personal
 * tab's edit link. Each outside screen is played by taking the intent started for result, checking
 * its action and extras, and returning a result: first the pick or capture, then the crop, which
 * writes fixed bytes to the temp head photo file. After that the test checks the backend: the
 * avatar URL stored in the profile must serve exactly those bytes, the temp file must be gone, and
 * the same URL must be saved in preferences. When the crop writes nothing, the test expects the
 * "图片上传失败" toast and an unchanged avatar. MediaScanner is registered under the MediaStore
 * authority and supplies the camera intent's output address.
 */
package com.melberix.yuntie.ui.person.widget;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.melberix.yuntie.Async;
import com.melberix.yuntie.Member;
import com.melberix.yuntie.R;
import com.melberix.yuntie.stubs.Images;
import com.melberix.yuntie.utils.SDCardUtil;
import com.melberix.yuntie.utils.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonalInfoActivityTest {

    /**
     * The test never decodes these bytes; it only checks that the same bytes come back from the
     * uploaded avatar URL.
     */
    private static final byte[] CROPPED = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
    private final Application app = RuntimeEnvironment.getApplication();
    private Member m;
    private PersonalInfoActivity info;

    @Before
    public void setUp() throws Exception {
        m = new Member();
        // Camera and storage permissions are granted and external storage is marked mounted before
        // the info screen opens.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Opens the info screen through the personal tab's edit link and takes it from the
        // recorded start.
        Member.personTab().getView().findViewById(R.id.tv_edit_info).performClick();
        info = Member.open(PersonalInfoActivity.class).get();
    }

    @After
    public void tearDown() {
        m.backend.stop();
    }

    /**
     * Takes the next activity started for result from the info screen and checks its action. If
     * nothing was started, sent is null and the access throws.
     */
    private ShadowActivity.IntentForResult next(String action) {
        ShadowActivity.IntentForResult sent = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(action, sent.intent.getAction());
        return sent;
    }

    /** Plays the crop screen: it writes the cropped picture (or nothing) and returns. */
    private void crop(boolean writes) throws Exception {
        ShadowActivity.IntentForResult crop = next("com.android.camera.action.CROP");
        // The crop must write to the temp head photo file, which is the file the test fills next.
        assertEquals(Uri.fromFile(SDCardUtil.getHeadPhotoFileTemp()), crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        if (writes) Files.write(SDCardUtil.getHeadPhotoFileTemp().toPath(), CROPPED);
        // Only RESULT_OK and an empty intent are returned; the cropped picture exists only as the
        // file written above.
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
    }

    /**
     * Waits for the profile stub to hold an avatar and opens its URL, expecting the cropped bytes.
     * It then checks that the temp file was removed and that the URL was saved under "avatar" in
     * preferences.
     */
    private void savedAndShown() throws Exception {
        Async.until(() -> m.backend.socket.profile(m.id).containsKey("avatar"));
        String url = (String) m.backend.socket.profile(m.id).get("avatar");
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(CROPPED, readAll(in));
        }
        assertFalse(SDCardUtil.getHeadPhotoFileTemp().exists());
        Async.until(() -> url.equals(SPUtil.getString(app, "avatar", "")));
    }

    /**
     * Reads one byte at a time until read returns -1 and returns everything read; the caller
     * closes the stream.
     */
    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0; ) out.write(b);
        return out.toByteArray();
    }

    @Test
    public void avatarFromTheAlbumIsCroppedUploadedAndShown() throws Exception {
        info.findViewById(R.id.iv_avatar).performClick();
        Member.dialog().findViewById(R.id.btn_open_album).performClick();
        ShadowActivity.IntentForResult pick = next(Intent.ACTION_PICK);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The picked address is passed on unchanged as the crop intent's data. peek is used so
        // that crop() can still take that intent.
        assertEquals(picked, shadowOf(info).peekNextStartedActivityForResult().intent.getData());
        crop(true);
        savedAndShown();
    }

    /** The device's media scanner: it gives the camera a content address for the photo file the app names. */
    public static class MediaScanner extends ContentProvider {
        /**
         * The fixed address the camera intent must carry as EXTRA_OUTPUT.
         */
        static final Uri PHOTO = Uri.parse("content://media/external/images/media/9");

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, PHOTO);
            return out;
        }

        /**
         * This and the remaining overrides do nothing of their own: query, getType and insert
         * return null, and delete and update return 0.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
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
    }

    @Test
    public void avatarFromTheCameraIsCroppedUploadedAndShown() throws Exception {
        // Registers a resolve info for ACTION_IMAGE_CAPTURE, so the package manager reports an
        // activity that can take the capture intent.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // After this, calls to MediaStore.AUTHORITY reach MediaScanner.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        info.findViewById(R.id.iv_avatar).performClick();
        Member.dialog().findViewById(R.id.btn_open_camera).performClick();
        ShadowActivity.IntentForResult capture = next(MediaStore.ACTION_IMAGE_CAPTURE);
        assertEquals(MediaScanner.PHOTO, capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The raw photo file is filled with a generated PNG before the capture result is
        // delivered.
        Files.write(SDCardUtil.getHeadPhotoFileRaw().toPath(), Images.png(0x3e8bda));
        // The capture result has no data intent; the next crop intent is then expected to use the
        // raw file's file URI as its data.
        shadowOf(info).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertEquals(Uri.fromFile(SDCardUtil.getHeadPhotoFileRaw()), shadowOf(info).peekNextStartedActivityForResult().intent.getData());
        crop(true);
        savedAndShown();
    }

    @Test
    public void aFailedUploadLeavesTheOldAvatar() throws Exception {
        // Keeps the avatar saved before the attempt so it can be compared at the end.
        String before = SPUtil.getString(app, "avatar", "");
        info.findViewById(R.id.iv_avatar).performClick();
        Member.dialog().findViewById(R.id.btn_open_album).performClick();
        shadowOf(info).receiveResult(next(Intent.ACTION_PICK).intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/8")));
        // The crop writes nothing, so there is no picture to upload.
        crop(false);
        Async.until(() -> "图片上传失败".equals(ShadowToast.getTextOfLatestToast()));
        // The profile stub must never receive an avatar.
        assertNull(m.backend.socket.profile(m.id).get("avatar"));
        assertEquals(before, SPUtil.getString(app, "avatar", ""));
    }
}
