/*
 * Runs the app under Robolectric against a chosen storage folder, prints the text of six result
 * views and saves a picture of the main screen. The folder is handed to Device before the activity
 * is built. Device.await is called after setup and before the views are read. The main looper is
 * idled so the pixel copy has run before the bitmap is written to target/main-screen.png.
 */
package com.tortavel.storageoptimizer;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/** The start: mvn -q test -Dtest=StartApp -Dstorage=/path/to/folder */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        // Without -Dstorage, getProperty gives null and the File constructor throws
        // NullPointerException before any activity is built.
        Device.storage(new File(System.getProperty("storage")));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.await();
        for (int id : new int[]{R.id.capacity, R.id.freespace, R.id.tempspace2, R.id.photos, R.id.videos, R.id.audios}) {
            System.out.println(((TextView) activity.findViewById(id)).getText());
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        PixelCopy.request(activity.getWindow(), bitmap, r -> { }, new Handler(Looper.getMainLooper()));
        shadowOf(Looper.getMainLooper()).idle();
        File png = new File("target/main-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png);
    }
}
