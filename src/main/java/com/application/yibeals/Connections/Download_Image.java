/*
 * Downloads the bitmap at urls[0] off the main thread and, back on the main thread, sets it on the
 * ImageView given at construction.
 */
package com.application.yibeals.Connections;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Fetches the image at the given url in the background and shows it in the ImageView.
 */
public class Download_Image extends AsyncTask<String, Void, Bitmap> {
    private ImageView _imageView;

    public Download_Image(ImageView imageView) {
        this._imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        Bitmap image = null;
        try {
            InputStream in = new URL(urls[0]).openStream();
            image = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
            Log.e("YIBEAL_DOWNLOAD_IMAGE", "Cannot download " + urls[0] + ": " + e.toString());
        }
        return image;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // A null result leaves whatever the view already shows.
        if (result != null) {
            _imageView.setImageBitmap(result);
        }
    }
}
