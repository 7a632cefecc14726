/*
 * Callback that reports which upload entry the user asked to remove, by adapter position.
 */
package com.alvolin.Adapter;

public interface OnPostUploadRemoveClick {
    void OnUploadPostRemoveClick(int position);
}
