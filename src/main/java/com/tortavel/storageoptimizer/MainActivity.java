/*
 * Shows how much internal storage is in use, scans the file tree for photo, video and audio files,
 * and estimates how much space compressing them would free. onCreate binds the views, sets up the
 * two progress dials and the click handlers, then either asks for storage permissions or calls
 * CalculateFiles straight away. CalculateFiles starts a background scan that passes every file to
 * sortMediaFile. sortMediaFile adds to the shared static size totals and path lists, then calls
 * NextSpaceStorage to refresh the estimate. The chosen folders, quality labels and path lists are
 * static, so they can be reached without an instance, as MainActivity2 does through setSource.
 */
package com.tortavel.storageoptimizer;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import at.grabner.circleprogress.CircleProgressView;

import com.google.android.material.snackbar.Snackbar;
import com.tortavel.storageoptimizer.manager.FileManager;
import com.tortavel.storageoptimizer.ui.ChooseQuality;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MainActivity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * mCircleView shows the storage in use now, and mCircleView3 shows the storage in use minus
     * the estimated savings. Both are scaled to total internal storage.
     */
    CircleProgressView mCircleView3, mCircleView;
    /**
     * Filled once by the static initializer below, before any instance runs onCreate.
     */
    private static final ArrayList<String> STORAGE_PERMISSIONS = new ArrayList<>(3);

    FileManager mFileMag;
    public static ImageView sourceinfo, destinfo;
    TextView freespace, freespace3, capacity, photos, videos, audios;
    public static CheckBox photopt, videopt, audiopt, replaceorj, keeporj;
    public static TextView photoq, videoq, audioq;
    public static CardView selectDestination, selectSource;
    public static TextView selectSourceText, selectDestinationText;
    /**
     * An empty string means no folder has been chosen yet; the start button checks both with
     * isEmpty.
     */
    public static String SourceFolder = "", DestinationFolder = "";
    /**
     * Byte totals that the scan thread builds up; nextSpaceStorage holds the estimated bytes that
     * compression would free.
     */
    public static long PhotosSize, VideosSize, AudiosSize, nextSpaceStorage;
    /**
     * Synchronized wrappers, because the scan thread adds to these lists while other code may read
     * them; each scan clears them at its start.
     */
    public static List<String> PhotosPaths = Collections.synchronizedList(new ArrayList<String>());
    public static List<String> AudioPaths = Collections.synchronizedList(new ArrayList<String>());
    public static List<String> VideoPaths = Collections.synchronizedList(new ArrayList<String>());

    StartAppAd startAppAd;

    /**
     * Runs the default back handling first, then gives the ad SDK its back-press hook.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        StartAppAd.onBackPressed(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);

        // Sets up the ad SDK and turns on automatic interstitials; the confirm dialog's Yes button
        // later shows an ad through startAppAd.
        StartAppSDK.init(this, "208195905", true);
        StartAppAd.enableAutoInterstitial();
        startAppAd = new StartAppAd(this);

        freespace = findViewById(R.id.freespace); capacity = findViewById(R.id.capacity); freespace3 = findViewById(R.id.tempspace2);
        sourceinfo = findViewById(R.id.sourceinfo); destinfo = findViewById(R.id.destinfo);
        photos = findViewById(R.id.photos); videos = findViewById(R.id.videos); audios = findViewById(R.id.audios);
        photopt = findViewById(R.id.photoopt); videopt = findViewById(R.id.videoopt); audiopt = findViewById(R.id.audioopt);
        selectSource = findViewById(R.id.selectsource); selectDestination = findViewById(R.id.selectdest);
        selectSourceText = findViewById(R.id.selectsourcetext); selectDestinationText = findViewById(R.id.selectdesttext);

        mCircleView = findViewById(R.id.progress);
        mCircleView.setUnit("%");
        mCircleView.setUnitVisible(true);
        mCircleView.setTextSize(50);
        mCircleView.setUnitSize(25);
        mCircleView.setBarColor(Color.parseColor("#1985FF"));
        mCircleView.setRimColor(Color.WHITE);

        mCircleView3 = findViewById(R.id.progress3);
        mCircleView3.setUnit("%");
        mCircleView3.setUnitVisible(true);
        mCircleView3.setTextSize(50);
        mCircleView3.setUnitSize(25);
        // Shows 50 until CalculateFiles sets the real maximum and NextSpaceStorage sets the
        // estimated value.
        mCircleView3.setValue(50);
        mCircleView3.setBarColor(Color.parseColor("#1985FF"));
        mCircleView3.setRimColor(Color.WHITE);

        // The scan in CalculateFiles walks the tree from this manager's current directory; hidden
        // files are included.
        mFileMag = new FileManager();
        mFileMag.setShowHiddenFiles(true);
        mFileMag.setSortType(FileManager.SORT_BY_NAME);

        findViewById(R.id.startbtn).setOnClickListener(this);
        findViewById(R.id.selectsource).setOnClickListener(this);
        findViewById(R.id.selectdest).setOnClickListener(this);
        findViewById(R.id.refreshstorage).setOnClickListener(this);

        keeporj = findViewById(R.id.keeporj);
        keeporj.setOnClickListener(this);
        replaceorj = findViewById(R.id.replaceorj);
        replaceorj.setOnClickListener(this);
        photoq = findViewById(R.id.photonumber);
        photoq.setOnClickListener(this);
        videoq = findViewById(R.id.videonumber);
        videoq.setOnClickListener(this);
        audioq = findViewById(R.id.audionumber);
        audioq.setOnClickListener(this);

        findViewById(R.id.photoopt).setOnClickListener(this);
        findViewById(R.id.videoopt).setOnClickListener(this);
        findViewById(R.id.audioopt).setOnClickListener(this);

        // Opens the store page for the package name with "pro" added to it. If no app handles the
        // market scheme, it falls back to the web store page.
        findViewById(R.id.shop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("market://details?id=" + getPackageName() + "pro");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName() + "pro")));
                }
            }
        });

        // If any one permission is missing, the whole list is requested and the method returns
        // without scanning. The scan then starts from onRequestPermissionsResult, which checks for
        // the same request code 0.
        for(String p: STORAGE_PERMISSIONS){
            if(ContextCompat.checkSelfPermission(MainActivity.this, p) != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(MainActivity.this, STORAGE_PERMISSIONS.toArray(new String[0]), 0);
                return;
            }
        }
        CalculateFiles();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is checked, which is READ_EXTERNAL_STORAGE given the order of the
        // list. A denial or a cancelled request closes the activity.
        if(requestCode == 0){
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Storage Permission Granted", Toast.LENGTH_SHORT).show();
                CalculateFiles();
            } else {
                Toast.makeText(this, "Please Allow Permission", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    static
    {
        STORAGE_PERMISSIONS.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        STORAGE_PERMISSIONS.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Called from onCreate, after permission is granted, and from the refresh button. It returns
     * without doing anything if read permission is missing. Otherwise it updates the capacity
     * labels and the dials, then starts the scan on a new thread.
     */
    public void CalculateFiles()
    {
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) 
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        String totalInternalMemorySize = Util.getTotalInternalMemorySize();
        String availableInternalMemorySize = Util.getAvailableInternalMemorySize();

        capacity.setText("Capacity: " + totalInternalMemorySize);
        freespace.setText("Free Space: " + availableInternalMemorySize);

        long totalInternalMemorySizeLong = Util.getTotalInternalMemorySizeLong();
        // Used space is total minus available. For example, 64 GB total with 20 GB free makes the
        // dial show 44 GB out of 64.
        long usedStorage = totalInternalMemorySizeLong - Util.getAvailableInternalMemorySizeLong();

        mCircleView3.setMaxValue(totalInternalMemorySizeLong);
        mCircleView.setMaxValue(totalInternalMemorySizeLong);
        mCircleView.setTextColor(Color.BLACK);
        mCircleView.setValueAnimated(usedStorage);

new Thread(new Runnable() {
    @Override
    public void run() {
        // One scan at a time: a refresh waits for a running scan, then its totals and path lists
        // restart so a rescan does not count a file twice.
        synchronized (MainActivity.class) {
        PhotosSize = 0; VideosSize = 0; AudiosSize = 0;
        PhotosPaths.clear(); VideoPaths.clear(); AudioPaths.clear();
        // The whole tree is listed into memory first; only then is each file sorted.
        List<File> f = getListFiles(new File(mFileMag.getCurrentDir()));
        for (File file : f) {
            try {
                sortMediaFile(file);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
        }
    }
}).start();
    }

    /**
     * key 0 sets the source folder and key 1 sets the destination. key 3 turns on automatic mode,
     * with "/sdcard" for both. Any other key, 2 included, is ignored. It writes to static views,
     * so it needs MainActivity's views already bound and must run on the UI thread.
     */
    public static void setSource(byte key, String value)
    {
        if(key == 0){
            selectSourceText.setText("Source folder:" + value);
            sourceinfo.setVisibility(View.VISIBLE);
            SourceFolder = value;
        }else if(key == 1){
            selectDestinationText.setText("Destination folder: " + value);
            destinfo.setVisibility(View.VISIBLE);
            DestinationFolder = value;
        }else if(key == 3){
            selectSourceText.setText("Automatic Mode: Enabled");
            selectDestinationText.setText("Automatic Mode: Enabled");
            SourceFolder = "/sdcard";
            DestinationFolder = "/sdcard";
        }
    }

    /**
     * Walks the tree depth first. A directory whose name starts with "com." is not entered; it is
     * added to the list as a single entry instead. When listFiles returns null, for a folder that
     * can't be read or isn't a directory, the result is an empty list.
     */
    private List<File> getListFiles(File parentDir)
    {
        ArrayList<File> inFiles = new ArrayList<>();
        File[] files = parentDir.listFiles();
        if (files == null) {
            return inFiles;
        }
        for (File file : files) {
            if (file.isDirectory() && !file.getName().startsWith("com.")) {
                inFiles.addAll(getListFiles(file));
            } else {
                inFiles.add(file);
            }
        }
        return inFiles;
    }

    /**
     * The extension checks are case-sensitive, except for .aac, which is compared in lowercase. A
     * name can match at most one group. Each match posts an update of that label to the UI thread.
     * NextSpaceStorage runs for every file, media or not.
     */
    public void sortMediaFile(File file) throws URISyntaxException {

        if(file.getName().endsWith(".jpg") ||
                file.getName().endsWith(".png") ||
                file.getName().endsWith(".bmp") ||
                file.getName().endsWith(".raw"))
        {
            // These totals are changed from the scan thread. The synchronized block in
            // CalculateFiles keeps a second scan from running at the same time.
            PhotosSize += file.length();
            PhotosPaths.add(file.getAbsolutePath());
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    photos.setText("Photos: " + Util.formatSize(PhotosSize));
                }
            });
        }

        if(file.getName().endsWith(".mp4") ||
                file.getName().endsWith(".m4v") ||
                file.getName().endsWith(".mov") ||
                file.getName().endsWith(".mpg") ||
                file.getName().endsWith(".mpeg"))
        {
            VideosSize += file.length();
            VideoPaths.add(file.getAbsolutePath());
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    videos.setText("Videos: " + Util.formatSize(VideosSize));
                }
            });
        }

        if(file.getName().endsWith(".mp3") ||
                file.getName().endsWith(".m4a") ||
                file.getName().endsWith(".wav") ||
                file.getName().endsWith(".wma") ||
                file.getName().toLowerCase().endsWith(".aac"))
        {
            AudioPaths.add(file.getAbsolutePath());
            AudiosSize += file.length();
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    audios.setText("Audios: " + Util.formatSize(AudiosSize));
                }
            });
        }
        NextSpaceStorage();
    }

    /**
     * Estimates the space freed for each checked media type as size minus size divided by a rate.
     * The rate is chosen by the exact quality text "Medium" or "High"; any other text keeps the
     * default rate. It is called from the scan thread and from checkbox clicks on the UI thread.
     */
    public void NextSpaceStorage()
    {
        nextSpaceStorage = 0;

        if(photopt.isChecked())
        {
            // For photos, the default rate is 5.0, Medium is 4.4 and High is 3.6. For example, 100
            // MB of photos at Medium gives 100 - 100/4.4 ≈ 77.3 MB freed.
            double quality_rate = 5.0;
            String p = photoq.getText().toString();
            switch (p)
            {
                case "Medium":
                    quality_rate = 4.4;
                    break;
                case "High":
                    quality_rate = 3.6;
                    break;
            }
            // The long size is divided as a double. The compound += on the long total then cuts
            // off the fraction through its implicit cast.
            double toplam = (PhotosSize - (PhotosSize / quality_rate));
            nextSpaceStorage += toplam;
        }

        if(audiopt.isChecked())
        {
            // For audio, the default rate is 2.0, Medium is 1.5 and High is 1.2. For example, 10
            // MB at High gives 10 - 10/1.2 ≈ 1.67 MB freed.
            double quality_rate = 2.0;
            String p = audioq.getText().toString();
            switch (p) {
                case "Medium":
                    quality_rate = 1.5;
                    break;
                case "High":
                    quality_rate = 1.2;
                    break;
            }
            double toplam = (AudiosSize - (AudiosSize / quality_rate));
            nextSpaceStorage += toplam;
        }

        if(videopt.isChecked())
        {
            // For video, the default rate is 8.0, Medium is 5.0 and High is 4.5. For example, 1024
            // MB at the default rate gives 1024 - 128 = 896 MB freed.
            double quality_rate = 8.0;
            String v = videoq.getText().toString();
            switch (v) {
                case "Medium":
                    quality_rate = 5.0;
                    break;
                case "High":
                    quality_rate = 4.5;
                    break;
            }
            double toplanan = (VideosSize - (VideosSize / quality_rate));
            nextSpaceStorage += toplanan;
        }

        long totalInternalMemorySizeLong =  Util.getTotalInternalMemorySizeLong();
        long usedStorage = (totalInternalMemorySizeLong - Util.getAvailableInternalMemorySizeLong());
        mCircleView3.setMaxValue(totalInternalMemorySizeLong);
        // The second dial shows the storage that would stay in use once the estimated savings are
        // freed.
        mCircleView3.setValueAnimated(usedStorage - nextSpaceStorage);
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                freespace3.setText("Next Free Space: " + Util.formatSize(nextSpaceStorage));
            }
        });
    }

    /**
     * key 0 sets the photo label, key 1 the video label and key 2 the audio label. This changes
     * only the label; the estimate picks up the new text at the next NextSpaceStorage call, which
     * comes from a scan or a checkbox click.
     */
    public static void setQuality(byte key, String value)
    {
        switch (key)
        {
            case 0:
                photoq.setText(value);
                break;
            case 1:
                videoq.setText(value);
                break;
            case 2:
                audioq.setText(value);
                break;
        }
    }

    @Override
    public void onClick(View v)
    {
        // Gives a short vibration as feedback for every click this listener handles.
        Util.Vibrated(getApplicationContext(), 10);

        switch (v.getId()){
            case R.id.photoopt:
            case R.id.videoopt:
            case R.id.audioopt:
                // Turning a media type on or off recomputes the estimate right away with the
                // current totals.
                NextSpaceStorage();
                break;
            case R.id.photonumber:
                // The byte passed to ChooseQuality uses the same key numbering as setQuality: 0
                // for photos, 1 for videos, 2 for audio.
                new ChooseQuality(MainActivity.this, "Photos Quality", (byte) 0).show(getSupportFragmentManager(), "frag");
                break;
            case R.id.videonumber:
                new ChooseQuality(MainActivity.this, "Videos Quality", (byte) 1).show(getSupportFragmentManager(), "frag");
                break;
            case R.id.audionumber:
                new ChooseQuality(MainActivity.this, "Audio Quality", (byte) 2).show(getSupportFragmentManager(), "frag");
                break;
            // Keep and replace are kept as opposites: clicking one sets the other to the reverse
            // of its new state.
            case R.id.replaceorj:
                keeporj.setChecked(!replaceorj.isChecked());
                break;
            case R.id.keeporj:
                replaceorj.setChecked(!keeporj.isChecked());
                break;
            case R.id.refreshstorage:
                CalculateFiles();
                break;
            // Opens the folder picker with key 1; MainActivity2 passes this key back through
            // setSource when a folder is chosen.
            case R.id.selectdest:
                Intent i = new Intent(getApplicationContext(), MainActivity2.class);
                i.putExtra("key", (byte) 1);
                startActivity(i);
                break;
            case R.id.selectsource:
                Intent i2 = new Intent(getApplicationContext(), MainActivity2.class);
                i2.putExtra("key", (byte) 0);
                startActivity(i2);
                break;
            case R.id.startbtn:
                // The confirm dialog opens only when both folders are set and at least one media
                // type is checked.
                if(!SourceFolder.isEmpty()  && !DestinationFolder.isEmpty())
                {
                    if(!photopt.isChecked() && !videopt.isChecked() && !audiopt.isChecked()){
                        Toast.makeText(MainActivity.this, "At Least One Compression Must Be Selected", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // custom dialog
                    final Dialog dialog = new Dialog(MainActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.custom_warningdialog);

                    TextView keepinfo = dialog.findViewById(R.id.keepinfo);
                    TextView photoinfo = dialog.findViewById(R.id.photoinfo);
                    TextView videoinfo = dialog.findViewById(R.id.videoinfo);
                    TextView audioinfo = dialog.findViewById(R.id.audioinfo);
                    TextView replaceorjinfo = dialog.findViewById(R.id.replaceinfo);

                    // The dialog sums up the current choices as Yes or No for each checkbox.
                    keepinfo.setText(((CheckBox)findViewById(R.id.keeporj)).isChecked() ? "Yes" : "No");
                    photoinfo.setText(((CheckBox)findViewById(R.id.photoopt)).isChecked() ? "Yes" : "No");
                    videoinfo.setText(((CheckBox)findViewById(R.id.videoopt)).isChecked() ? "Yes" : "No");
                    audioinfo.setText(((CheckBox)findViewById(R.id.audioopt)).isChecked() ? "Yes" : "No");
                    replaceorjinfo.setText(((CheckBox)findViewById(R.id.replaceorj)).isChecked() ? "Yes" : "No");

                    Button yes = dialog.findViewById(R.id.btn_yes);
                    yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Yes starts ProcessActivity, shows an ad, then closes the dialog; No
                            // only closes it.
                            Intent iii = new Intent(getApplicationContext(), ProcessActivity.class);
                            startActivity(iii);

                            startAppAd.showAd();

                            dialog.dismiss();
                        }
                    });

                    Button no = dialog.findViewById(R.id.btn_no);
                    no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }else {
                    Snackbar.make(v, "Please Select Source & Destination Folder", Snackbar.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
