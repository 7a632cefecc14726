/*
 * Appends one line of text to log.txt in the app's private files directory, opening the file in
 * append mode on each call; an I/O failure is only logged.
 */
package com.alvolin.Constants;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class Logger {

    private static final String TAG = "Logger";

    public void appendLog(Context context, String text) {
        try (FileWriter writer = new FileWriter(new File(context.getFilesDir(), "log.txt"), true)) {
            writer.append(text).append('\n');
        } catch (IOException e) {
            Log.w(TAG, "appendLog: " + e.getMessage());
        }
    }
}
