/*
 * Declares an empty class with no fields or methods.
 */
package com.tortavel.storageoptimizer.ui;

public class CustomDialog {
}
