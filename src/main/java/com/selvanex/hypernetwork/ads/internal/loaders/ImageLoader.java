package com.selvanex.hypernetwork.ads.internal.loaders;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageLoader {
    private final Context context;

    public ImageLoader(Context context) {
        this.context = context;
    }

    public Bitmap getBitmap(String url) {
        // The name comes from url.hashCode(), so URLs with equal hashes share one file. A cached
        // file is decoded at full size here, while a fresh download is downsampled.
        File file = new File(this.context.getCacheDir(), url.hashCode() + ".png");
        if (file.exists()) {
            return BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        // Local files are decoded in place and never copied into the cache.
        if (url.startsWith("file://")) {
            return loadFileBitmap(url);
        }
        return downloadBitmap(url);
    }

    private Bitmap loadFileBitmap(String url) {
        return BitmapFactory.decodeFile(Uri.parse(url).getPath());
    }

    private Bitmap downloadBitmap(String url) {
        File file = new File(this.context.getCacheDir(), url.hashCode() + ".png");
        try {
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read each time out after 30 seconds, and redirects are followed.
            httpURLConnection.setConnectTimeout(30000);
            httpURLConnection.setReadTimeout(30000);
            httpURLConnection.setInstanceFollowRedirects(true);
            InputStream inputStream = httpURLConnection.getInputStream();
            OutputStream fileOutputStream = new FileOutputStream(file);
            try {
                copyStream(inputStream, fileOutputStream);
            } finally {
                fileOutputStream.close();
                inputStream.close();
                httpURLConnection.disconnect();
            }
            return decodeSampledBitmap(file);
        } catch (Throwable e) {
            // a download that failed part way leaves no file to be served from the cache later
            file.delete();
            e.printStackTrace();
            // Null is the only failure signal callers get.
            return null;
        }
    }

    private Bitmap decodeSampledBitmap(File file) {
        BitmapFactory.Options options;
        Bitmap bitmap;
        try {
            options = new BitmapFactory.Options();
            // The first pass reads only the dimensions, without allocating pixels.
            options.inJustDecodeBounds = true;
            try (InputStream bounds = new FileInputStream(file)) {
                BitmapFactory.decodeStream(bounds, null, options);
            }
            int width = options.outWidth;
            int height = options.outHeight;
            int sampleSize = 1;
            // Halves until a further halving would take either side below 100. For 800x600:
            // 400x300 gives 2, 200x150 gives 4, then 75 < 100 stops it, so sampleSize is 4. If the
            // bounds could not be read, the width is negative, so sampleSize stays 1.
            while (width / 2 >= 100 && height / 2 >= 100) {
                sampleSize *= 2;
                width /= 2;
                height /= 2;
            }
            // Fresh options so inJustDecodeBounds is false and real pixels are decoded.
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            try (InputStream pixels = new FileInputStream(file)) {
                bitmap = BitmapFactory.decodeStream(pixels, null, options);
            }
        } catch (IOException e) {
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Copies until end of stream; a read or write error is passed on to the caller.
     */
    private void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        try {
            byte[] buffer = new byte[1024];
            while (true) {
                // Reads up to 1024 bytes at a time; -1 marks end of stream and ends the copy.
                int read = inputStream.read(buffer, 0, 1024);
                if (read != -1) {
                    outputStream.write(buffer, 0, read);
                } else {
                    return;
                }
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
