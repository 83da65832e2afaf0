/*
 * Tests the storage figures on the main screen, the media scan that sorts files by extension, and
 * Util.formatSize. file writes zero-filled files of exact sizes under the temporary folder, so the
 * scan totals can be checked byte for byte.
 */
package com.tortavel.storageoptimizer;

import static org.junit.Assert.*;

import android.os.Environment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Storage overview, the media scan and its refresh. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    File file(String path, int size) throws Exception {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    static Set<Object> paths(File... files) {
        Set<Object> set = new HashSet<>();
        for (File f : files) set.add(f.getAbsolutePath());
        return set;
    }

    @Test
    public void showsCapacityAndFreeSpaceOfTheDataPartition() throws Exception {
        Device.storage(folder.getRoot());
        // Replaces Device's figures; with Robolectric's 4096-byte blocks, 1000 blocks is 4,096,000
        // bytes, shown as 3.9 MB.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 500, 250);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.await();
        assertEquals("Capacity: 3.9 MB", Device.text(activity, R.id.capacity));
        // Free space follows the 250 available blocks, not the 500 free ones: 1,024,000 bytes is
        // 1000.0 KB.
        assertEquals("Free Space: 1000.0 KB", Device.text(activity, R.id.freespace));
    }

    @Test
    public void sortsEveryFileByExtensionOnceAfterARefresh() throws Exception {
        // Photos total 100 + 200 + 50 = 350: subfolders and hidden files count.
        File jpg = file("DCIM/a.jpg", 100), png = file("DCIM/deep/b.png", 200), hidden = file(".c.jpg", 50);
        File mp4 = file("Movies/d.mp4", 1000), mp3 = file("Music/e.mp3", 300), aac = file("Music/f.AAC", 400);
        // The upper-case .JPG, the file under com.x and the .txt are not counted, while f.AAC
        // still counts as audio.
        file("DCIM/g.JPG", 10);
        file("com.x/h.jpg", 10);
        file("notes.txt", 10);
        Device.storage(folder.getRoot());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The second pass follows a refresh; equal counts show the rescan does not add paths
        // twice.
        for (int scan = 0; scan < 2; scan++) {
            Device.await();
            assertEquals("Photos: 350 bytes", Device.text(activity, R.id.photos));
            assertEquals("Videos: 1000 bytes", Device.text(activity, R.id.videos));
            assertEquals("Audios: 700 bytes", Device.text(activity, R.id.audios));
            assertEquals(Arrays.asList(3, 1, 2), Arrays.asList(MainActivity.PhotosPaths.size(), MainActivity.VideoPaths.size(), MainActivity.AudioPaths.size()));
            assertEquals(paths(jpg, png, hidden), new HashSet<>(MainActivity.PhotosPaths));
            assertEquals(paths(mp4), new HashSet<>(MainActivity.VideoPaths));
            assertEquals(paths(mp3, aac), new HashSet<>(MainActivity.AudioPaths));
            activity.findViewById(R.id.refreshstorage).performClick();
        }
    }

    @Test
    public void formatSizePicksTheLargestUnitUpToGB() {
        assertEquals("1023 bytes", Util.formatSize(1023));
        assertEquals("1.0 KB", Util.formatSize(1024));
        assertEquals("1.5 MB", Util.formatSize(1536 * 1024));
        // GB is the largest unit, so 2 TB prints as 2048.0 GB.
        assertEquals("2048.0 GB", Util.formatSize(2048L * 1024 * 1024 * 1024));
    }
}
