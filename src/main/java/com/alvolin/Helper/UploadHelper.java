package com.alvolin.Helper;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UploadHelper {

    /**
     * Reads all the bytes behind a content or file Uri (a picked video or image). A read error is
     * logged and gives the bytes read so far.
     */
    public static byte[] getFileDataFromUri(Context context, Uri uri) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, read);
            }
        } catch (IOException e) {
            Log.w("UploadHelper", "" + e.getMessage());
        }
        return byteArrayOutputStream.toByteArray();
    }
}
