/*
 * A folder picker that MainActivity opens with a byte extra named "key". It lists the
 * subdirectories of the FileManager's current directory in a vertical RecyclerView. Tapping a
 * folder, or pressing the back or home button, clears and refills the shared folderNames list. The
 * select button passes the current directory and the key to MainActivity.setSource, then closes
 * the screen. A second, horizontal list shows the entries Photos, Videos and Audios through
 * AutoAdapter.
 */
package com.tortavel.storageoptimizer;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortavel.storageoptimizer.manager.FileManager;
import com.tortavel.storageoptimizer.ui.AutoAdapter;
import com.tortavel.storageoptimizer.ui.FolderCallBack;
import com.tortavel.storageoptimizer.ui.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MainActivity2 extends AppCompatActivity
{
    /**
     * The home button replaces this with a new instance, which resets navigation to the starting
     * directory.
     */
    private FileManager mFileMag;
    RecyclerView recyclerView, recyclerView2;
    /**
     * The backing list that ListAdapter shares; it is cleared and refilled in place instead of
     * being replaced.
     */
    List<String> folderNames;
    ListAdapter listAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        recyclerView = findViewById(R.id.recy);
        folderNames = new ArrayList<>();
        mFileMag = new FileManager();
        mFileMag.setShowHiddenFiles(true);
        mFileMag.setSortType(FileManager.SORT_BY_NAME);
        final byte type;

        // Without extras, the select button never gets a listener, so no folder can be sent back.
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            // Key 1 sets the destination title; any other value keeps the layout's default title.
            // getByte returns 0 when the key is absent, which setSource treats as the source.
            type = extras.getByte("key");
            if (type == 1) {
                TextView title = findViewById(R.id.title);
                title.setText("Select Destination Folder");
            }
            findViewById(R.id.selectfolder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Util.Vibrated(getApplicationContext(), 10);
                    Toast.makeText(MainActivity2.this, mFileMag.getCurrentDir(), Toast.LENGTH_SHORT).show();
                    MainActivity.setSource(type, mFileMag.getCurrentDir());
                    MainActivity2.this.finish();
                }
            });
        }
        String currentDir = mFileMag.getCurrentDir();

        // Only entries that isDirectory accepts make it into the list; plain files are left out.
        List<String> entryNames = mFileMag.getNextDir(currentDir, true);
        for(String s : entryNames){
            if (mFileMag.isDirectory(s)) {
                folderNames.add(s);
            }
        }

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL);
        Drawable mDividerDrawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.divider);
        dividerItemDecoration.setDrawable(mDividerDrawable);

        // Keeps up to 50 row views cached off screen, so they are not rebound as the list scrolls.
        recyclerView.setItemViewCacheSize(50);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setHasFixedSize(true);

        // A tap builds the path as the current directory plus "/" plus the folder name, then
        // refills folderNames with that folder's subdirectories.
        listAdapter = new ListAdapter(folderNames, new FolderCallBack() {
            @Override
            public void onSelectFolder(String folderName) {
                folderNames.clear();
                List<String> nextdir = mFileMag.getNextDir(mFileMag.getCurrentDir() + "/" + folderName, true);
                for(String s : nextdir){
                    if (mFileMag.isDirectory(s)) {
                        folderNames.add(s);
                    }
                }
            }
        });
        recyclerView.setAdapter(listAdapter);

        // Refills the list from getPreviousDir, keeping directories only, then redraws the list.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.Vibrated(getApplicationContext(), 10);
                folderNames.clear();
                List<String> previousDir = mFileMag.getPreviousDir();
                for(String s : previousDir){
                    if (mFileMag.isDirectory(s)) {
                        folderNames.add(s);
                    }
                }
                listAdapter.notifyDataSetChanged();
            }
        });

        findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.Vibrated(getApplicationContext(), 10);

                // A new FileManager with the same settings as in onCreate, so the list goes back
                // to the starting directory.
                mFileMag = new FileManager();
                mFileMag.setShowHiddenFiles(true);
                mFileMag.setSortType(FileManager.SORT_BY_NAME);

                folderNames.clear();
                List<String> nextdir = mFileMag.getNextDir(mFileMag.getCurrentDir(), true);
                for(String s : nextdir){
                    if (mFileMag.isDirectory(s)) {
                        folderNames.add(s);
                    }
                }
                listAdapter.notifyDataSetChanged();
            }
        });

        // create an array with some type items
        List<String> chooseTypeList = new ArrayList<>();
        // These three fixed labels fill the horizontal list; their order is the order shown.
        chooseTypeList.add("Photos");
        chooseTypeList.add("Videos");
        chooseTypeList.add("Audios");
        recyclerView2 = findViewById(R.id.recy2);
        recyclerView2.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView2.setAdapter(new AutoAdapter(chooseTypeList));
    }

    /**
     * Adds nothing beyond the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
