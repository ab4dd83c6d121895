/*
 * Downloads one image off the main thread and places it in either an ImageView or an ImageContent,
 * whichever the constructor received. exec runs the task on the shared thread pool with the URL as
 * its first argument. doInBackground fetches the image through ImageLoader into a one-element
 * array, and onPostExecute hands element 0 to the target on the main thread. A failed download is
 * logged and delivers a null bitmap to the target.
 */
package com.selvanex.hypernetwork.ads.internal.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.selvanex.hypernetwork.ads.internal.loaders.ImageLoader;
import com.selvanex.hypernetwork.ads.internal.mediaview_content.ImageContent;

public class MediaViewContentSetter extends AsyncTask<String, Void, Bitmap[]> {
    /**
     * Taken from the target, so ImageLoader can be built without a separate Context argument.
     */
    private final Context context;
    private final ImageContent imageContent;
    private final ImageView imageView;

    public MediaViewContentSetter(ImageView imageView) {
        context = imageView.getContext();
        // Exactly one of imageContent and imageView is non-null, fixed by which constructor ran.
        imageContent = null;
        this.imageView = imageView;
    }

    public MediaViewContentSetter(ImageContent imageContent) {
        context = imageContent.getContext();
        this.imageContent = imageContent;
        imageView = null;
    }

    protected void displayBitmap(Bitmap[] data) {
        if (imageView != null) {
            imageView.setImageBitmap(data[0]);
        }
        if (imageContent != null) {
            imageContent.setBitmap(data[0]);
        }
    }

    protected Bitmap[] downloadBitmap(String... params) {
        Bitmap[] bitmaps = new Bitmap[1];
        String url = params[0];
        Bitmap bitmap;
        try {
            bitmap = new ImageLoader(context).getBitmap(url);
        } catch (Throwable e) {
            HADLog.e("Error downloading image: " + url, e);
            bitmap = null;
        }
        bitmaps[0] = bitmap;
        return bitmaps;
    }

    @Override
    protected Bitmap[] doInBackground(String... params) {
        return downloadBitmap(params);
    }

    public void exec(String... params) {
        // THREAD_POOL_EXECUTOR lets several images load in parallel instead of queuing behind
        // other tasks on the default serial executor.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    @Override
    protected void onPostExecute(Bitmap[] result) {
        displayBitmap(result);
    }
}
