/*
 * Tests AppActivity's services that go through other apps and system settings: picking a gallery
 * image, taking a photo, mailing with an attachment, a sum question that guards opening a link,
 * and facts read from the manifest and settings. Each flow starts from a static AppActivity call.
 * Robolectric's ShadowActivity records the intent that was started and feeds a result back to the
 * activity. The test then checks the file the activity wrote and the callback the game side
 * received. A small content provider plays the gallery and serves one JPEG written by the test.
 */
package org.cocos2dx.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.EditText;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceTest extends AppTestBase {

    /** The gallery's media provider: answers the DATA column with the picked file's path (null when it has none) and opens the image. */
    public static class Gallery extends ContentProvider {
        /**
         * The file that openFile serves. It is static because Robolectric creates the provider
         * instance itself, so the test can reach it only through class state.
         */
        static File image;
        /**
         * The value that every query returns. Null makes the activity fall back to reading the
         * image through the uri.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor holds one row with a single value, so it fits only a single-column
            // projection such as DATA; MatrixCursor rejects a row whose length differs from the
            // column count.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The uri and mode are ignored: any uri under this provider opens the same file,
            // read-only.
            return ParcelFileDescriptor.open(image, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The gallery is read-only here: insert, delete and update change nothing.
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

    /**
     * Robolectric's view of the launched activity, which records started intents and delivers
     * results back to the activity.
     */
    private ShadowActivity shadow;

    @Before
    public void start() {
        launch();
        shadow = shadowOf(activity);
    }

    /**
     * Closes the stream it is given, so callers pass a freshly opened stream and must not use it
     * afterwards.
     */
    private static void writeJpeg(OutputStream stream) throws IOException {
        try (OutputStream out = stream) {
            // A blank 2000x1500 image at quality 90 is larger than 1024 on both sides, so the
            // activity has to shrink it.
            Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static void assertScaledJpeg(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and returns no
        // bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        byte[] jpeg = Files.readAllBytes(Paths.get(path));
        // A JPEG starts with the bytes FF D8, so this proves the output is really JPEG data and
        // not just a file named .jpg.
        assertTrue(jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8);
        // Only the longer side is checked: for the 2000x1500 source it must come out as 1024.
        // Keeping the aspect ratio would make the short side 768, but that is not asserted.
        assertEquals(1024, Math.max(options.outWidth, options.outHeight));
    }

    @Test
    public void pickedImageIsScaledIntoTheTempFolder() throws IOException {
        AppActivity.showImagePicker();
        // The record holds the picker intent, which receiveResult later uses to match the result
        // to this request.
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());

        // A cancelled pick must give the game no callback at all.
        shadow.receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertTrue(calls().isEmpty());

        Gallery.image = new File(activity.getCacheDir(), "picked.jpg");
        Gallery.path = Gallery.image.getPath();
        writeJpeg(new FileOutputStream(Gallery.path));
        Robolectric.buildContentProvider(Gallery.class).create("gallery");
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/images/1")));

        // The temp path ends in a slash, so plain concatenation gives the path of the scaled
        // photo.jpg.
        String photo = AppActivity.getTempPath() + "photo.jpg";
        assertScaledJpeg(photo);
        assertEquals(Collections.singletonList("imagePickedCallback(" + photo + ")"), calls());

        // a gallery that gives no DATA path: the image is read through its content uri
        assertTrue(new File(photo).delete());
        Gallery.path = null;
        // The old output was deleted above, so the file found next can only have been written from
        // this pick, read through openFile.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/images/1")));
        assertScaledJpeg(photo);
        assertEquals(2, calls().size());
    }

    @Test
    public void takenPhotoIsScaledInPlace() throws IOException {
        AppActivity.takePhoto();
        // takePhoto starts the camera for a result.
        Intent capture = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera gets a FileProvider content uri for photo.jpg under the provider's temp root,
        // not a file path.
        assertEquals("content://org.cocos2dx.game.fileprovider/temp/photo.jpg", output.toString());
        // This flag gives the camera app temporary write access to that uri; without it the camera
        // could not write there.
        assertTrue((capture.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);

        // the camera app writes through the uri it was handed
        writeJpeg(activity.getContentResolver().openOutputStream(output));
        // The result carries no data, so the activity has to read the photo from the uri it handed
        // out itself.
        shadow.receiveResult(capture, Activity.RESULT_OK, null);

        String photo = AppActivity.getTempPath() + "photo.jpg";
        assertScaledJpeg(photo);
        assertEquals(Collections.singletonList("photoTakenCallback(" + photo + ")"), calls());

        // no photo to read: nothing is handed on
        assertTrue(new File(photo).delete());
        // The same result with the file gone leaves the count at 1: a missing photo gives the game
        // no callback and throws nothing.
        shadow.receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(1, calls().size());
    }

    private Intent sentMail() {
        // sendEmail wraps the send intent in a chooser. This unwraps it and checks the fields the
        // activity fills in: the fixed support recipient, the subject and the body.
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("contact@support.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Subject", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Body", send.getStringExtra(Intent.EXTRA_TEXT));
        return send;
    }

    @Test
    public void mailAttachesTheFileOnlyWhenItExists() throws IOException {
        File attachment = new File(AppActivity.getTempPath(), "screenshot.png");
        AppActivity.sendEmail("Subject", "Body", attachment.getPath());
        Intent send = sentMail();
        // With no file at the given path, the mail goes out as message/rfc822 with no stream
        // extra.
        assertEquals("message/rfc822", send.getType());
        assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        // An empty file is enough, because the file's existence is what is tested.
        assertTrue(attachment.createNewFile());
        AppActivity.sendEmail("Subject", "Body", attachment.getPath());
        send = sentMail();
        // With the file present, the type becomes image/png and the receiving app gets read access
        // to the attachment uri.
        assertEquals("image/png", send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attachment goes out as a FileProvider uri under the temp root; opening it on the
        // next line proves the provider can serve the file.
        assertEquals("content://org.cocos2dx.game.fileprovider/temp/screenshot.png", stream.toString());
        activity.getContentResolver().openInputStream(stream).close();
    }

    /** Opens the gate, types the answer that the question's a + b gives plus offset, and presses Ok. */
    private void answerGate(int offset, boolean empty) {
        // Each call opens a new gate dialog, so getLatestAlertDialog on the next line returns this
        // call's gate.
        AppActivity.openAppUrl("https://example.org/app");
        AlertDialog gate = ShadowAlertDialog.getLatestAlertDialog();
        // The question is parsed from the dialog message as "a + b = ?"; find fails the test if
        // that wording changes.
        Matcher sum = Pattern.compile("(\\d+) \\+ (\\d+) = \\?").matcher(shadowOf(gate).getMessage());
        assertTrue(sum.find());
        // For "3 + 4 = ?", an offset of 1 types 8, a wrong answer, while an offset of 0 types 7.
        int answer = Integer.parseInt(sum.group(1)) + Integer.parseInt(sum.group(2)) + offset;
        ((EditText) shadowOf(gate).getView()).setText(empty ? "" : String.valueOf(answer));
        // The click runs the Ok listener. Idling the main looper then runs anything the listener
        // posted, before the test checks the outcome.
        gate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void parentalGateOpensTheUrlOnlyForTheRightSum() {
        // A wrong number and an empty field must both be refused in the same way.
        for (boolean empty : new boolean[]{false, true}) {
            answerGate(1, empty);
            AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(error.isShowing());
            // The refusal is a second dialog with a fixed Polish message.
            assertEquals("Udzielono nieprawidłowej odpowiedzi", shadowOf(error).getMessage());
            // No intent was started, so the link stays closed after a refusal.
            assertNull(shadow.getNextStartedActivity());
        }

        // With the right sum, the link opens as an ACTION_VIEW intent carrying the exact url.
        answerGate(0, false);
        Intent view = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/app", view.getDataString());
    }

    @Test
    public void deviceFactsComeFromTheManifestAndSettings() {
        // Sets ANDROID_ID in Robolectric's secure settings, so the id derived from it is under the
        // test's control.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "first");
        String id = AppActivity.getCustomDeviceId();
        // The id is 64 lowercase hex digits. It is the same for the same ANDROID_ID and changes
        // when the setting changes, so it is read from the setting on each call rather than kept
        // from the first one.
        assertTrue(id.matches("[0-9a-f]{64}"));
        assertEquals(id, AppActivity.getCustomDeviceId());
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "second");
        assertNotEquals(id, AppActivity.getCustomDeviceId());

        assertEquals("1.0", AppActivity.getAppVersion());
        // The rate link is a market: uri built on the package name.
        assertEquals("market://details?id=org.cocos2dx.game", AppActivity.getRateLink());
        assertEquals("org.cocos2dx.game", AppActivity.getBundleId());
        String temp = AppActivity.getTempPath();
        // The temp folder is .rosmedia and must exist as a directory after launch.
        assertTrue(temp.endsWith("/.rosmedia/") && new File(temp).isDirectory());
    }
}
