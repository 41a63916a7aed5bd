/*
 * Volley ImageLoader listener that puts the loaded bitmap, the default image or the error image
 * into a MoreNetworkImageView. When animation is requested, an immediate result is reposted
 * through DeliverRunnable and handled on the next pass.
 */
package app.volley.image;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.belsanex.shared.MoreNetworkImageView;

public class ImageResponseListener implements ImageLoader.ImageListener {

    public final boolean mAnimateOnSuccess;

    public final MoreNetworkImageView imageView;

    public ImageResponseListener(MoreNetworkImageView imageView, boolean animateOnSuccess) {
        this.imageView = imageView;
        this.mAnimateOnSuccess = animateOnSuccess;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Zero means no error image is set, so the view keeps what it shows.
        if (imageView.mErrorImageId != 0) {
            imageView.setImageResource(imageView.mErrorImageId);
        }
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        if (isImmediate && mAnimateOnSuccess) {
            imageView.post(new DeliverRunnable(this, response));
            return;
        }
        // A null bitmap falls back to the default image, if one is set.
        if (response.getBitmap() != null) {
            imageView.setImageBitmap(response.getBitmap());
        } else if (imageView.mDefaultImageId != 0) {
            imageView.setImageResource(imageView.mDefaultImageId);
        }
    }

}
