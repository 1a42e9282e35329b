/*
 * Prepares bitmaps and stores them as PNG files. prepareBitmap reorders each pixel's colour
 * channels in place, and saveBitmap writes a bitmap to a new file under external storage. The two
 * share no state, so any channel reordering must be done before saving.
 */
package com.calculator.ui;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes screenshots to external storage.
 */
class ImageSaver {

    /**
     * Swaps red and blue in place. glReadPixels gives RGBA bytes, which read as little-endian ints
     * are ABGR, while a Bitmap wants ARGB.
     */
    static void prepareBitmap(Bitmap bitmap, int width, int height) {
        // width and height must not exceed the bitmap's own size; the whole region is copied out,
        // changed and written back in one pass.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // Alpha and green stay, and bits 0–7 trade places with bits 16–23, so 0xFF0000FF
            // becomes 0xFFFF0000.
            pixels[i] = (p & 0xFF00FF00) | ((p & 0xFF) << 16) | ((p >> 16) & 0xFF);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * Writes the bitmap as a PNG to a new file in folder (under external storage), named name_
     * followed by a unique number. Returns the file's absolute path, or null on failure.
     */
    static String saveBitmap(Bitmap bitmap, String folder, String name) {
        // Plain string joining, so folder must bring its own leading separator.
        File dir = new File(Environment.getExternalStorageDirectory() + folder);
        dir.mkdirs();
        try {
            // createTempFile only picks and creates a file name not yet in use; the file is kept.
            File file = File.createTempFile(name + "_", ".png", dir);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Returning here still closes the stream through try-with-resources.
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out))
                    return null;
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }
}
