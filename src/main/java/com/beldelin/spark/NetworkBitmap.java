/*
 * Downloads an image over HTTP on an AsyncTask and hands the decoded Bitmap to a listener. Each
 * start call launches a new task. doInBackground fetches and decodes off the main thread, and
 * onPostExecute delivers the result back on the main thread. The listener receives null when the
 * status is not 200 or any step fails.
 */
package com.beldelin.spark;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkBitmap {
    // Start with call back in our constructor
    public NetworkBitmap( NetworkBitmapListener listener ) {
        callback = listener;
    }
    // Start doing the work from this method
    public void start(String url) {
        CustomAsyncTask backgroundTask = new CustomAsyncTask();
        backgroundTask.execute(url);
    }

    public interface NetworkBitmapListener {
        void onPostComplete(Bitmap data);
    }

    /**
     * May be null, in which case the downloaded result is dropped.
     */
    private NetworkBitmapListener callback;


    // The actual Async Task class that does the background work
    private class CustomAsyncTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... strings) {
            InputStream is = null;
            HttpURLConnection conn = null;
            try {
                // Open the connection to the correct URL
                URL url = new URL(strings[0]);
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(5000);
                conn.setRequestMethod("GET");
                // Any status other than 200 falls through to the final return null.
                int responseCode = conn.getResponseCode();
                if(responseCode == HttpURLConnection.HTTP_OK) {
                    is = conn.getInputStream();
                    // Decode the bitmap here
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    return bitmap;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs even after the early return, so the stream and connection are released on
                // every path.
                try {
                    if(is != null)
                        is.close();
                    if(conn != null)
                        conn.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (callback != null) {
                callback.onPostComplete(bitmap);
            }
        }
    }
}
