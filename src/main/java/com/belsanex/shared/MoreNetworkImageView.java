/*
 * Volley NetworkImageView that records the default and error image resource ids it is given, in
 * public fields the superclass does not offer. Ids can come from code through the overridden
 * setters or from the defaultImageResId and errorImageResId XML attributes. The attribute-reading
 * constructor routes them through those same setters, so the fields and the superclass always
 * receive the same value.
 */
package com.belsanex.shared;

import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.android.volley.toolbox.NetworkImageView;

public class MoreNetworkImageView extends NetworkImageView {

    /** Copies of the superclass's private resource ids, which it does not expose. */
    public int mDefaultImageId;
    public int mErrorImageId;

    /**
     * Reads no XML attributes, so both ids stay 0 until a setter is called.
     */
    public MoreNetworkImageView(@NonNull Context context) {
        super(context);
    }

    @Override
    public void setImageBitmap(@NonNull final Bitmap bm) {
        super.setImageBitmap(bm);
        // fade in only when no drawable is set
        if (getDrawable() != null) { return; }
        // Create the animator
        ObjectAnimator fadeIn = (ObjectAnimator)AnimatorInflater.loadAnimator(getContext(), R.animator.fade_in);
        fadeIn.setTarget(this);        // Attach view
        fadeIn.start();                // Play
    }

    @Override
    public void setDefaultImageResId(int defaultImage) {
        // Recorded before delegating so the field matches whatever the superclass was last given.
        mDefaultImageId = defaultImage;
        super.setDefaultImageResId(defaultImage);
    }

    @Override
    public void setErrorImageResId(int errorImage) {
        mErrorImageId = errorImage;
        super.setErrorImageResId(errorImage);
    }

    public MoreNetworkImageView(@NonNull final Context context, @NonNull final AttributeSet attrs) {
        // Delegates with defStyle 0 so XML-inflated views still read the custom attributes.
        this(context, attrs, 0);
    }

    public MoreNetworkImageView(@NonNull final Context context, @NonNull final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        final TypedArray a = context.obtainStyledAttributes(attrs,
            R.styleable.MoreNetworkImageView, defStyle, 0);
        try {
            final int defaultResId = a.getResourceId(R.styleable.MoreNetworkImageView_defaultImageResId, 0);
            // getResourceId returns the default 0 when the attribute is absent, so the setter is
            // skipped and the field keeps 0.
            if (defaultResId > 0) {
                setDefaultImageResId(defaultResId);
            }
            final int errorResId = a.getResourceId(R.styleable.MoreNetworkImageView_errorImageResId, 0);
            if (errorResId > 0) {
                setErrorImageResId(errorResId);
            }
        }
        finally {
            // Recycling in finally returns the TypedArray even if a setter throws.
            a.recycle();
        }
    }

}
