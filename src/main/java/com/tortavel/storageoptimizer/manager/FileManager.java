package com.tortavel.storageoptimizer.manager;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Walks folders from the external storage directory and lists the names of their entries.
 */
public class FileManager
{
    /** Orders entries by name, ignoring case. */
    public static final int SORT_BY_NAME = 3;

    private File currentDir = Environment.getExternalStorageDirectory();
    private boolean showHiddenFiles;
    private int sortType;

    public void setShowHiddenFiles(boolean show)
    {
        showHiddenFiles = show;
    }

    public void setSortType(int type)
    {
        sortType = type;
    }

    public String getCurrentDir()
    {
        return currentDir.getAbsolutePath();
    }

    /**
     * Moves into path (a full path when isFullPath, else a name inside the current folder) and
     * returns its entries' names.
     */
    public List<String> getNextDir(String path, boolean isFullPath)
    {
        currentDir = isFullPath ? new File(path) : new File(currentDir, path);
        return list();
    }

    /** Moves to the parent folder, or stays at the file system's root, and lists it. */
    public List<String> getPreviousDir()
    {
        if (currentDir.getParentFile() != null) {
            currentDir = currentDir.getParentFile();
        }
        return list();
    }

    public boolean isDirectory(String name)
    {
        return new File(currentDir, name).isDirectory();
    }

    private List<String> list()
    {
        List<String> names = new ArrayList<>();
        String[] entries = currentDir.list();
        if (entries != null) {
            for (String name : entries) {
                if (showHiddenFiles || !name.startsWith(".")) {
                    names.add(name);
                }
            }
        }
        if (sortType == SORT_BY_NAME) {
            names.sort(String.CASE_INSENSITIVE_ORDER);
        }
        return names;
    }
}
