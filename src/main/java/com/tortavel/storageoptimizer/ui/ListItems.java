/*
 * Holds one public path string, which stays null after the no-argument constructor.
 */
package com.tortavel.storageoptimizer.ui;

public class ListItems {
    public String path;
    public ListItems() {

    }
}
