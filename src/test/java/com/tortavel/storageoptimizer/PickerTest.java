/*
 * Tests the folder picker MainActivity2 and the FileManager that lists folders for it, over a tree
 * of folders b/b1 and A/A1 plus the files .hidden and c.txt. labels and tap read and click the
 * rows a RecyclerView has laid out. The picker test follows navigation through back and home, then
 * checks that the chosen folder reaches MainActivity's views and static field.
 */
package com.tortavel.storageoptimizer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tortavel.storageoptimizer.manager.FileManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The folder picker and the file manager's rules under it. */
@RunWith(RobolectricTestRunner.class)
public class PickerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    File root;

    @Before
    public void setUp() throws Exception {
        root = folder.getRoot();
        new File(root, "b/b1").mkdirs();
        new File(root, "A/A1").mkdirs();
        new File(root, ".hidden").createNewFile();
        new File(root, "c.txt").createNewFile();
        // Makes the temporary folder the external storage root, which the picker and FileManager
        // start from.
        Device.storage(root);
    }

    static List<String> labels(MainActivity2 picker, int id) {
        // Runs pending layout so the rows reflect the latest navigation.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = picker.findViewById(id);
        List<String> labels = new ArrayList<>();
        // Reads only the attached children, which is enough for the few rows here.
        for (int i = 0; i < list.getChildCount(); i++) {
            labels.add(((TextView) list.getChildAt(i).findViewById(R.id.label)).getText().toString());
        }
        return labels;
    }

    static void tap(MainActivity2 picker, String name) {
        RecyclerView list = picker.findViewById(R.id.recy);
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            // Clicks every row whose label matches, not just the first one.
            if (((TextView) card.findViewById(R.id.label)).getText().toString().equals(name)) card.performClick();
        }
    }

    @Test
    public void browsesFoldersAndHandsTheChosenOneToTheMainScreen() throws Exception {
        // The main screen is built first, so the picker's choice can update its views.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.await();
        Intent intent = new Intent().putExtra("key", (byte) 1);
        MainActivity2 picker = Robolectric.buildActivity(MainActivity2.class, intent).setup().get();
        assertEquals("Select Destination Folder", Device.text(picker, R.id.title));
        assertEquals(Arrays.asList("Photos", "Videos", "Audios"), labels(picker, R.id.recy2));
        // Only folders appear, in name order ignoring case; .hidden and c.txt are left out.
        assertEquals(Arrays.asList("A", "b"), labels(picker, R.id.recy));

        tap(picker, "b");
        assertEquals(Arrays.asList("b1"), labels(picker, R.id.recy));
        picker.findViewById(R.id.back).performClick();
        assertEquals(Arrays.asList("A", "b"), labels(picker, R.id.recy));
        tap(picker, "A");
        tap(picker, "A1");
        // Home returns to the storage root from two levels down.
        picker.findViewById(R.id.home).performClick();
        assertEquals(Arrays.asList("A", "b"), labels(picker, R.id.recy));

        tap(picker, "A");
        // Lets the navigation into A finish before the folder is selected.
        shadowOf(Looper.getMainLooper()).idle();
        picker.findViewById(R.id.selectfolder).performClick();
        String chosen = new File(root, "A").getAbsolutePath();
        assertEquals(chosen, ShadowToast.getTextOfLatestToast());
        assertTrue(picker.isFinishing());
        // The picker writes the choice into the open main screen's label and makes its info row
        // visible.
        assertEquals("Destination folder: " + chosen, Device.text(main, R.id.selectdesttext));
        assertEquals(View.VISIBLE, main.findViewById(R.id.destinfo).getVisibility());
        assertEquals(chosen, MainActivity.DestinationFolder);
    }

    @Test
    public void fileManagerListsHiddenEntriesOnRequestInNameOrder() {
        FileManager manager = new FileManager();
        manager.setSortType(FileManager.SORT_BY_NAME);
        // Hidden entries are off by default; files appear here, unlike in the picker.
        assertEquals(Arrays.asList("A", "b", "c.txt"), manager.getNextDir(root.getPath(), true));
        manager.setShowHiddenFiles(true);
        // A plain name is taken relative to the current folder.
        assertEquals(Arrays.asList("b1"), manager.getNextDir("b", false));
        // Back at the root, hidden entries now show, and ".hidden" sorts first because '.' comes
        // before letters.
        assertEquals(Arrays.asList(".hidden", "A", "b", "c.txt"), manager.getPreviousDir());
        assertTrue(manager.isDirectory("A"));
        assertFalse(manager.isDirectory("c.txt"));
    }
}
