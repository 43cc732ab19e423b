package com.belreria.user.views;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Allows us to set the rotation of a View in a
 * backwards-compatible manner.
 *
 */
public class ImageViewRotationHelper {

    private final ImageView mImageView;

    // Pivot values are only relevant for API Level < 11
    private Matrix mMatrix;
    private float mRotationPivotX;
    private float mRotationPivotY;

    public ImageViewRotationHelper(ImageView imageView) {
        mImageView = imageView;
    }

    /**
     * On API 11 and above the whole view rotates. Below that, only the drawable rotates, through
     * the image matrix.
     */
    public void setRotation(float rotation) {
        if (APIUtils.hasHoneycomb()) {
            mImageView.setRotation(rotation);
        } else {
            // The pivot is computed once, on the first call. If there is no drawable then, the
            // pivot stays at 0,0 for every later rotation. For example, a 48x48 drawable gives a
            // pivot of 24,24, and a width of 25 gives 12.5, which rounds to 13.
            if (mMatrix == null) {
                // Pre-emptively create Matrix object
                mMatrix = new Matrix();

                // Calculate pivot point, using middle of drawable
                final Drawable imageViewDrawable = mImageView.getDrawable();
                if (imageViewDrawable != null) {
                    mRotationPivotX = Math.round(imageViewDrawable.getIntrinsicWidth() / 2f);
                    mRotationPivotY = Math.round(imageViewDrawable.getIntrinsicHeight() / 2f);
                }
            }
            mMatrix.setRotate(rotation, mRotationPivotX, mRotationPivotY);
            mImageView.setImageMatrix(mMatrix);
        }
    }

}
