/*
 * Fetches an image over GET with Volley, decodes it to a Bitmap held within optional maximum width
 * and height, and builds a cache entry from the response headers. Volley calls
 * parseNetworkResponse on a worker thread, which takes a lock shared by all instances and runs
 * doParse. doParse sizes the target with resizedDimension, decodes with a power-of-two sample size
 * and attaches the entry from parseCacheHeaders. The result then reaches deliverResponse, which
 * reads the listener under stateLock, so a cancel that clears it first stops delivery.
 */
package app.volley.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import androidx.annotation.GuardedBy;
import androidx.annotation.Nullable;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageRequest;

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.Map;

@Instrumented
public class BitmapRequest extends Request<Bitmap> {
    /**
     * Static, so decodes from every instance run one at a time.
     */
    public static final Object DECODE_LOCK = new Object();
    /**
     * Per-request lock taken by cancel and deliverResponse around each access to mListener.
     */
    public final Object stateLock = new Object();

    /**
     * Set in the constructor and cleared to null by cancel; while it is null the decoded bitmap is
     * dropped.
     */
    @Nullable
    @GuardedBy("mLock")
    public Response.Listener<Bitmap> mListener;
    /**
     * Pixel format applied only when neither maximum is set; the scaled path leaves the decoder's
     * default.
     */
    public final Bitmap.Config mDecodeConfig;
    /**
     * Zero in both mMaxWidth and mMaxHeight means decode at full size without scaling.
     */
    public final int mMaxWidth;
    public final int mMaxHeight;
    public final ImageView.ScaleType mScaleType;

    public BitmapRequest(String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight,
                         ImageView.ScaleType scaleType, Bitmap.Config decodeConfig,
                         @Nullable Response.ErrorListener errorListener) {
        super(Request.Method.GET, url, errorListener);
        // Uses ImageRequest's default timeout, retry count and backoff multiplier instead of the
        // base Request defaults.
        setRetryPolicy(new DefaultRetryPolicy(ImageRequest.DEFAULT_IMAGE_TIMEOUT_MS, ImageRequest.DEFAULT_IMAGE_MAX_RETRIES, ImageRequest.DEFAULT_IMAGE_BACKOFF_MULT));
        mListener = listener;
        mDecodeConfig = decodeConfig;
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;
        mScaleType = scaleType;
    }

    @Override
    public Priority getPriority() {
        // LOW lets Volley's queue hand higher-priority requests to the network first.
        return Priority.LOW;
    }

    /**
     * Returns a size for the first dimension, treating the first pair as bounds and the second
     * pair as reference proportions; doParse calls it once per axis with both pairs swapped. If
     * both first values are zero it returns requestedWidth, and FIT_XY returns originalWidth
     * unless that is zero.
     */
    public static int resizedDimension(int originalWidth, int originalHeight, int requestedWidth,
                                       int requestedHeight, ImageView.ScaleType
                                               scaleType) {
        if ((originalWidth == 0) && (originalHeight == 0)) {
            return requestedWidth;
        }
        if (scaleType == ImageView.ScaleType.FIT_XY) {
            if (originalWidth == 0) {
                return requestedWidth;
            }
            return originalWidth;
        }
        // Only the second bound is set, so requestedWidth is scaled by originalHeight /
        // requestedHeight: for example 0, 100, 400, 300 gives 133.
        if (originalWidth == 0) {
            double ratio = (double) originalHeight / requestedHeight;
            return (int) (requestedWidth * ratio);
        }
        // Only the first bound is set, and it is returned unchanged.
        if (originalHeight == 0) {
            return originalWidth;
        }
        // ratio is reference height per unit of width; for example 200, 200, 400, 300 gives ratio
        // 0.75, and 200 * 0.75 = 150.
        double ratio = (double) requestedHeight / requestedWidth;
        int resized = originalWidth;
        // CENTER_CROP grows the result until the other axis covers originalHeight: the example
        // becomes 200 / 0.75 = 266.
        if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            if ((resized * ratio) < originalHeight) {
                resized = (int) (originalHeight / ratio);
            }
            return resized;
        }
        // Other scale types shrink the result so the other axis fits inside originalHeight. The
        // example keeps 200, while 200, 200, 300, 400 gives ratio 1.33 and shrinks to 150.
        if ((resized * ratio) > originalHeight) {
            resized = (int) (originalHeight / ratio);
        }
        return resized;
    }

    @Override
    protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
        // An OutOfMemoryError becomes a ParseError, so the request fails through Volley's error
        // path and does not kill the worker thread.
        synchronized (DECODE_LOCK) {
            try {
                return doParse(response);
            } catch (OutOfMemoryError e) {
                VolleyLog.e("Caught OOM for %d byte image, url=%s", response.data.length, getUrl());
                return Response.error(new ParseError(e));
            }
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        // Cleared under stateLock so a later deliverResponse(Bitmap) reads null and delivers nothing.
        synchronized (stateLock) {
            mListener = null;
        }
    }

    @Override
    protected void deliverResponse(Bitmap response) {
        // The field is copied under the lock and the callback runs outside it, so onResponse never
        // runs while stateLock is held.
        Response.Listener<Bitmap> listener;
        synchronized (stateLock) {
            listener = mListener;
        }
        if (listener != null) {
            // the listener is the image loader's own; it hands the bitmap to the loader
            listener.onResponse(response);
        }
    }

    /**
     * Runs only under DECODE_LOCK, called from parseNetworkResponse. With no maximums the bytes
     * are decoded once. Otherwise a bounds-only pass reads the real size, the target is computed,
     * and a second pass decodes with subsampling.
     */
    public final Response<Bitmap> doParse(NetworkResponse response) {
        byte[] data = response.data;
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        Bitmap bitmap = null;
        if ((mMaxWidth == 0) && (mMaxHeight == 0)) {
            decodeOptions.inPreferredConfig = mDecodeConfig;
            bitmap = BitmapFactoryInstrumentation.decodeByteArray(data, 0, data.length, decodeOptions);
        } else {
            // inJustDecodeBounds makes this pass fill outWidth and outHeight without allocating
            // pixels, so its return value is ignored.
            decodeOptions.inJustDecodeBounds = true;
            BitmapFactoryInstrumentation.decodeByteArray(data, 0, data.length, decodeOptions);
            int actualWidth = decodeOptions.outWidth;
            int actualHeight = decodeOptions.outHeight;

            // Example: maximums of 200x200, a 400x300 image and FIT_CENTER give desiredWidth 200
            // and desiredHeight 150.
            int desiredWidth = resizedDimension(mMaxWidth, mMaxHeight,
                    actualWidth, actualHeight, mScaleType);
            int desiredHeight = resizedDimension(mMaxHeight, mMaxWidth,
                    actualHeight, actualWidth, mScaleType);

            decodeOptions.inJustDecodeBounds = false;
            decodeOptions.inSampleSize =
                    1;

            // Doubles inSampleSize while twice its value is still within the smaller of the two
            // shrink factors. In the example both factors are 2, so it stops at 2 and the decoder
            // returns 200x150.
            while (true) {
                if (!((decodeOptions.inSampleSize * 2) <=
                        Math.min((double) actualWidth / desiredWidth,
                                (double) actualHeight / desiredHeight))) {
                    break;
                }
                decodeOptions.inSampleSize *= 2;
            }
            bitmap = BitmapFactoryInstrumentation.decodeByteArray(data, 0, data.length, decodeOptions);

            // Subsampling only reaches powers of two, so a bitmap still larger than the target is
            // scaled down with filtering and the larger one is recycled.
            if ((bitmap != null) && ((bitmap.getWidth() > desiredWidth) ||
                    (bitmap.getHeight() > desiredHeight))) {
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, desiredWidth, desiredHeight,
                        true);
                bitmap.recycle();
                bitmap = scaled;
            }
        }

        // A null bitmap means the bytes could not be decoded.
        if (bitmap == null) {
            return Response.error(new ParseError(response));
        } else {
            return Response.success(bitmap, parseCacheHeaders(response));
        }
    }

    /**
     * Builds the Volley cache entry. A no-cache or no-store directive returns null, so nothing is
     * cached, and Cache-Control takes precedence over Expires.
     */
    private static Cache.Entry parseCacheHeaders(NetworkResponse response) {
        long now = System.currentTimeMillis();
        Map<String, String> headers = response.headers;
        long serverDate = 0;
        long lastModified = 0;
        long serverExpires = 0;
        long softExpire = 0;
        long ttl = 0;
        long maxAge = 0;
        long staleWhileRevalidate = 0;
        boolean hasCacheControl = false;
        boolean mustRevalidate = false;
        String serverEtag = null;
        String headerValue;
        headerValue = headers.get("Date");
        if (headerValue != null) {
            serverDate = HttpHeaderParser.parseDateAsEpoch(headerValue);
        }
        headerValue = headers.get("Cache-Control");
        if (headerValue != null) {
            hasCacheControl = true;
            // Each comma-separated directive is trimmed. The max-age and stale-while-revalidate
            // values are in seconds.
            String[] tokens = headerValue.split(",", 0);
            for (String token : tokens) {
                String key = token.trim();
                if (key.equals("no-cache") || key.equals("no-store")) {
                    return null;
                } else if (key.startsWith("max-age=")) {
                    try {
                        maxAge = Long.parseLong(key.substring(8));
                    } catch (Exception e) {
                        // a malformed value is ignored
                    }
                } else if (key.startsWith("stale-while-revalidate=")) {
                    try {
                        staleWhileRevalidate = Long.parseLong(key.substring(23));
                    } catch (Exception e) {
                        // a malformed value is ignored
                    }
                } else if (key.equals("must-revalidate") || key.equals("proxy-revalidate")) {
                    mustRevalidate = true;
                }
            }
        }
        headerValue = headers.get("Expires");
        if (headerValue != null) {
            serverExpires = HttpHeaderParser.parseDateAsEpoch(headerValue);
        }
        headerValue = headers.get("Last-Modified");
        if (headerValue != null) {
            lastModified = HttpHeaderParser.parseDateAsEpoch(headerValue);
        }
        serverEtag = headers.get("ETag");
        // Example: max-age=60, stale-while-revalidate=30 gives softTtl of now + 60000 ms and ttl
        // of now + 90000 ms; with must-revalidate, ttl equals softTtl.
        if (hasCacheControl) {
            softExpire = now + maxAge * 1000;
            if (mustRevalidate) {
                ttl = softExpire;
            } else {
                ttl = softExpire + staleWhileRevalidate * 1000;
            }
        } else if (serverDate > 0 && serverExpires >= serverDate) {
            // Without Cache-Control, the server's Expires minus Date is added to the local clock:
            // a one-hour gap gives now + 3600000 ms for both values. If neither header applies,
            // both stay 0.
            softExpire = now + (serverExpires - serverDate);
            ttl = softExpire;
        }

        Cache.Entry entry = new Cache.Entry();
        // The raw encoded bytes are stored, so a cache hit is decoded again through
        // parseNetworkResponse.
        entry.data = response.data;
        entry.etag = serverEtag;
        entry.softTtl = softExpire;
        entry.ttl = ttl;
        entry.serverDate = serverDate;
        entry.lastModified = lastModified;
        entry.responseHeaders = headers;
        entry.allResponseHeaders = response.allHeaders;
        return entry;
    }
}
