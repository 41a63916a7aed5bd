package app.volley.image;

import b.a.b.w;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

public class ImageResponseListener implements ImageLoader.ImageListener {

    public final boolean mAnimateOnSuccess;

    public final NetworkImageView imageView;

    public ImageResponseListener(NetworkImageView imageView, boolean animateOnSuccess) {
        this.imageView = imageView;
        this.mAnimateOnSuccess = animateOnSuccess;
    }

    @Override
    public void onErrorResponse(w error) {
        // The value goes to setImageResource; zero leaves the view unchanged.
        if (NetworkImageView.a(imageView) != 0) {
            imageView.setImageResource(NetworkImageView.a(imageView));
        }
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        // An immediate response with animation on is deferred to the view's queue. The rerun
        // passes false, so it cannot loop.
        if (isImmediate && mAnimateOnSuccess) {
            imageView.post(new DeliverRunnable(this, response));
            return;
        }
        // Without a bitmap, a nonzero fallback resource is shown, otherwise the view keeps its
        // current image.
        if (response.a_5 != null) {
            imageView.setImageBitmap(response.a_5);
        } else if (NetworkImageView.b(imageView) != 0) {
            imageView.setImageResource(NetworkImageView.b(imageView));
        }
    }

}
