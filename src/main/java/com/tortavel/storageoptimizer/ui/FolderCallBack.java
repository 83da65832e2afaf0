package com.tortavel.storageoptimizer.ui;

/**
 * Receives the label text of the tapped ListAdapter row as the folder name.
 */
public  interface FolderCallBack {
    void onSelectFolder(String folderName);
}
