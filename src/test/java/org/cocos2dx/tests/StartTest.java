/*
 * Checks what launching AppActivity does: the banner is attached but hidden, a rewarded video is
 * ready, known temp files are cleared, and a dialog is shown when the Google Play services package
 * is missing but not when it is installed.
 */
package org.cocos2dx.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.view.View;

import com.google.android.gms.ads.AdView;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

public class StartTest extends AppTestBase {

    @Test
    public void launchLoadsAdsAndCleansTheTempFolder() throws Exception {
        // getTempPath is static and the folder must already exist here, or createNewFile would
        // fail. The files are created before launch so the launch's clean-up finds them.
        String temp = AppActivity.getTempPath();
        for (String name : Arrays.asList("image1.png", "photo.jpg", "screenshot.png", "photo.txt", "notes.jpg")) {
            assertTrue(new File(temp, name).createNewFile());
        }

        launch();

        AdView banner = field("adView");
        assertTrue(banner.isAttachedToWindow());
        assertEquals(View.INVISIBLE, banner.getVisibility());
        assertTrue(AppActivity.isRewardedVideoReady());
        // image1.png, photo.jpg and screenshot.png are removed, while photo.txt and notes.jpg
        // stay. So neither the photo stem nor the .jpg extension alone decides which files go.
        assertEquals(Arrays.asList("notes.jpg", "photo.txt"), Arrays.asList(new File(temp).list()).stream().sorted().toList());

        // The Robolectric device has no Play services package by default, so the launch shows a
        // dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void noPlayServicesDialogWhenTheyAreInstalled() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        // Registering a package named com.google.android.gms is enough for the activity to skip
        // the dialog.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);

        launch();

        assertNull(ShadowDialog.getLatestDialog());
    }
}
