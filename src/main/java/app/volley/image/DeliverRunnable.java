/*
 * Runnable that ImageResponseListener posts to replay an image result later on the view's thread.
 * It passes isImmediate false, so the listener applies the result instead of posting it again.
 */
package app.volley.image;

import com.android.volley.toolbox.ImageLoader;

public class DeliverRunnable implements Runnable {

    public final ImageResponseListener listener;
    public final ImageLoader.ImageContainer response;

    public DeliverRunnable(ImageResponseListener listener,
                           ImageLoader.ImageContainer response) {
        this.listener = listener;
        this.response = response;
    }

    @Override
    public void run() {
        listener.onResponse(response, false);
    }

}
