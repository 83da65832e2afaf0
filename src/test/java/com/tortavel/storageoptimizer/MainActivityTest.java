/*
 * Drives MainActivity under Robolectric through its views and reads back label texts, toasts,
 * dialogs and started intents. Each test starts from a temporary folder holding one 1000-byte
 * a.jpg, with both folder statics cleared. launch points external storage at that folder, grants
 * permissions, builds the activity and waits for the scan thread before any assertion.
 * Device.await must follow any action that starts background work or posts to the main looper, or
 * the labels are read before they update.
 */
package com.tortavel.storageoptimizer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** The main screen: permissions, options, quality, start and shop. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * A new empty folder for each test, deleted afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    File root;
    ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        root = folder.getRoot();
        Files.write(new File(root, "a.jpg").toPath(), new byte[1000]);
        // These statics live on from one test to the next, so they are emptied for a clean start.
        MainActivity.SourceFolder = "";
        MainActivity.DestinationFolder = "";
    }

    MainActivity launch() throws Exception {
        // Must come before building the activity, so the scan sees the temporary folder and the
        // permissions are already granted.
        Device.storage(root);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Joins the scan thread, then runs the label updates it posted.
        Device.await();
        return controller.get();
    }

    @Test
    public void asksForStorageThenScansOrCloses() throws Exception {
        Device.storage(root);
        // With read access denied, building the activity has to ask for both storage permissions.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked);

        // Grants both permissions again before the result is delivered, so the scan that follows
        // can run.
        Device.storage(root);
        // Robolectric does not answer the request, so the result is passed in by hand.
        activity.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("Storage Permission Granted", ShadowToast.getTextOfLatestToast());
        Device.await();
        // The 1000-byte a.jpg from setUp, found by the scan after the grant.
        assertEquals("Photos: 1000 bytes", Device.text(activity, R.id.photos));
        assertFalse(activity.isFinishing());

        // A denial after the earlier grant still shows the toast and closes the screen.
        activity.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Please Allow Permission", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void typeAndQualityChangeTheProjection() throws Exception {
        MainActivity activity = launch();
        // No type is checked yet, so the projection is 0 bytes.
        assertEquals("Next Free Space: 0 bytes", Device.text(activity, R.id.tempspace2));
        activity.findViewById(R.id.photoopt).performClick();
        Device.await();
        // With photos checked at the default level, the projection for the 1000-byte photo is 800
        // bytes.
        assertEquals("Next Free Space: 800 bytes", Device.text(activity, R.id.tempspace2));

        // Tapping the quality label opens the bottom sheet tagged "frag"; idle runs its fragment
        // transaction.
        activity.findViewById(R.id.photonumber).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("frag");
        View root = sheet.getView();
        assertEquals("Photos Quality", ((TextView) root.findViewById(R.id.bottomtitle)).getText().toString());
        root.findViewById(R.id.high).performClick();
        Device.await();
        assertEquals("High", Device.text(activity, R.id.photonumber));
        // Picking High changes both the label and the projection, which drops to 722 bytes.
        assertEquals("Next Free Space: 722 bytes", Device.text(activity, R.id.tempspace2));
        // Choosing a level also dismisses the sheet.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("frag"));

        // A rotation while the sheet is open rebuilds it for the new screen.
        activity.findViewById(R.id.videonumber).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate replaces the activity, so the activity variable must be taken again from the
        // controller.
        activity = controller.recreate().get();
        Device.await();
        root = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("frag")).getView();
        assertEquals("Videos Quality", ((TextView) root.findViewById(R.id.bottomtitle)).getText().toString());
        root.findViewById(R.id.medium).performClick();
        assertEquals("Medium", Device.text(activity, R.id.videonumber));
    }

    @Test
    public void keepAndReplaceStayOpposite() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.keeporj).performClick();
        // Keep and replace act as a pair: clicking one flips the other.
        assertTrue(MainActivity.replaceorj.isChecked());
        activity.findViewById(R.id.replaceorj).performClick();
        assertTrue(MainActivity.keeporj.isChecked());
        assertFalse(MainActivity.replaceorj.isChecked());
    }

    @Test
    public void startNeedsFoldersAndATypeThenConfirms() throws Exception {
        MainActivity activity = launch();
        View start = activity.findViewById(R.id.startbtn);
        start.performClick();
        // Runs the posted work so the message view is in the window before the search.
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, "Please Select Source & Destination Folder", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());

        // Slot 0 sets the source folder and slot 1 the destination.
        MainActivity.setSource((byte) 0, root.getPath());
        MainActivity.setSource((byte) 1, root.getPath());
        start.performClick();
        assertEquals("At Least One Compression Must Be Selected", ShadowToast.getTextOfLatestToast());
        // Without a type the toast shows and no confirmation dialog opens.
        assertNull(ShadowDialog.getLatestDialog());

        activity.findViewById(R.id.photoopt).performClick();
        activity.findViewById(R.id.audioopt).performClick();
        // Answers No first, then Yes; the dialog is rebuilt on each start click.
        for (int answer : new int[]{R.id.btn_no, R.id.btn_yes}) {
            start.performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            String summary = "";
            for (int id : new int[]{R.id.keepinfo, R.id.photoinfo, R.id.videoinfo, R.id.audioinfo, R.id.replaceinfo}) {
                summary += ((TextView) dialog.findViewById(id)).getText() + " ";
            }
            // Keep Yes, photo Yes, video No, audio Yes, replace No, in the order of the ids above.
            assertEquals("Yes Yes No Yes No ", summary);
            dialog.findViewById(answer).performClick();
            assertFalse(dialog.isShowing());
        }
        // Only the Yes answer starts ProcessActivity, and the null that follows shows it started
        // just once.
        assertEquals(ProcessActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shopOpensTheProPage() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.shop).performClick();
        // The shop button opens the store page of the pro package.
        assertEquals("market://details?id=com.tortavel.storageoptimizerpro",
                shadowOf(activity).getNextStartedActivity().getData().toString());
    }
}
