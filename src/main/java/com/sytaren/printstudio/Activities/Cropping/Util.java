/*
 * Converts crop rectangles between absolute pixel coordinates and 0–1 fractions of the image size,
 * computes a centered crop of a given aspect ratio, and rotates bitmaps. The Bitmap overloads read
 * only the bitmap's width and height and delegate to the size-based versions. A normalized
 * rectangle can therefore be applied to a copy of the image at a different resolution.
 */
package com.sytaren.printstudio.Activities.Cropping;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.Log;

public class Util {
    private static final String TAG = "db." + Util.class.getSimpleName();

    private Util() {}

    /**
     * The result has the size of the rotated image's bounding box, so 90 degrees swaps width and
     * height; passing true for filter smooths the resampled pixels.
     */
    public static Bitmap rotateImage(Bitmap bitmap, float rotateDegrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotateDegrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static RectF cropRectForNormalizedCropRectAndBitmap(RectF normalizedCropRect,
                                                         Bitmap bitmap) {

        return cropRectForNormalizedCropRectAndImageSize(normalizedCropRect, bitmap.getWidth(), bitmap.getHeight());
    }

    public static RectF cropRectForNormalizedCropRectAndImageSize(RectF normalized,
                                                        int width, int height) {
        // Scales each edge by the image size, e.g. (0.1, 0.2, 0.9, 0.8) on a 1000x500 image gives
        // (100, 100, 900, 400).
        return new RectF(normalized.left * width, normalized.top * height, normalized.right * width, normalized.bottom * height);
    }

    public static RectF normalizedCropRectFromAbsoluteCropRectAndBitmap(RectF cropRect,
                                                                        Bitmap bitmap) {
        return normalizedCropRectFromAbsoluteCropRectAndImageSize(cropRect, bitmap.getWidth(), bitmap.getHeight());
    }

    private static RectF normalizedCropRectFromAbsoluteCropRectAndImageSize(RectF cropRect,
                                                                            int width, int height) {
        // Inverse of the scaling above; float division by a zero width or height gives infinite or
        // NaN edges instead of throwing.
        return new RectF(cropRect.left / width, cropRect.top / height, cropRect.right / width, cropRect.bottom / height);
    }

    public static RectF normalizedCropRectForBitmapAndAspectRatio(Bitmap bitmap, int horizontalRatio, int verticalRatio) {
        return normalizedCropRectForBitmapAndAspectRatio(bitmap.getWidth(), bitmap.getHeight(), horizontalRatio, verticalRatio);
    }

    public static RectF normalizedCropRectForBitmapAndAspectRatio(float width, float height, int cropAspectRatioHorizontal, int cropAspectRatioVertical) {
        // Starts from the largest square that fits, which is kept when both ratio numbers are
        // equal. Otherwise the ratio stretches the crop along the longer image side, and square
        // images take the width branch. E.g. 1000x600 at 4:3 gives width 4/3*600 = 800, left 100,
        // top 0, normalized (0.1, 0, 0.9, 1).
        float cropWidth = Math.min(width, height);
        float cropHeight = Math.min(width, height);

        if (cropAspectRatioHorizontal != cropAspectRatioVertical) {
            if (height > width) {
                // Vertical
                // Set crop height according to desired aspect ratio and width.
                cropHeight = (float)cropAspectRatioVertical / (float)cropAspectRatioHorizontal * cropWidth;
            } else {
                // Horizontal
                // Set crop width according to desired aspect ratio and height.
                cropWidth = (float)cropAspectRatioHorizontal / (float)cropAspectRatioVertical * cropHeight;
            }
        }

        // If the stretched crop overflows the image, it shrinks to fit the limiting side, with
        // height checked first. E.g. 1000x600 at 2:1 first gets width 1200 > 1000, so the width
        // becomes 1000 and the height 500, centered with top 50.
        if (cropHeight > height) {
            // Aspect ratio invalid - correct crop height and width
            cropHeight = height;
            cropWidth = ((float)cropAspectRatioHorizontal / (float)cropAspectRatioVertical) * height;
        } else if (cropWidth > width) {
            cropWidth = width;
            cropHeight = ((float)cropAspectRatioVertical / (float)cropAspectRatioHorizontal) * width;
        }

        float left = ((width - cropWidth) / 2);
        float top = ((height - cropHeight) / 2);
        RectF cropRect = new RectF(left, top, left + cropWidth, top + cropHeight);
        Log.d(TAG, "CropRect (absolute): \t" + cropRect);

        RectF normalized = new RectF(cropRect.left / width,
                cropRect.top / height,
                cropRect.right / width,
                cropRect.bottom / height);

        Log.d(TAG, "CropRect (normalized): \t" + normalized);

        return normalized;
    }
}
