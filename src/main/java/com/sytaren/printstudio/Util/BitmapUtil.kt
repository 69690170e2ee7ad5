/*
 * Turns photos into bitmaps and JPEG bytes sized, rotated, padded and cropped for a Print. jpeg
 * calls writeImageToStream, which calls writeImageToBitmap. That method decodes a local file with
 * a power-of-two sample size, or downloads a remote image in full. It then rotates the image, adds
 * white borders, crops with roundedCropRectForBitmapSizeAndPrint, adds photobook padding and
 * scales down. The Print is shared state: writeImageToBitmap sets its printStatus and can store
 * its normalizedCropRect. decodeSampledBitmapFromResource is a separate resource path that uses
 * computeImageSampleSize.
 */
package com.sytaren.printstudio.Util

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.media.ExifInterface
import android.util.Log

import com.nostra13.universalimageloader.core.assist.ViewScaleType
import com.sytaren.printstudio.Activities.Cropping.Util
import com.sytaren.printstudio.PhotoLibrary.BasePhoto
import com.sytaren.printstudio.PhotoLibrary.ExifUtil
import com.sytaren.printstudio.ShoppingCart.Print

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL

object BitmapUtil {
    /**
     * Decodes twice: the first pass only fills outWidth and outHeight, and the second pass decodes
     * the pixels at the computed sample size. RGB_565 takes 2 bytes per pixel instead of
     * ARGB_8888's 4 and has no alpha.
     */
    fun decodeSampledBitmapFromResource(res: Resources, resId: Int, reqWidth: Int, reqHeight: Int): Bitmap {

        // First decode with inJustDecodeBounds=true to check dimensions
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeResource(res, resId, options)

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)

        // Decode bitmap with inSampleSize set
        options.inPreferredConfig = Bitmap.Config.RGB_565
        options.inJustDecodeBounds = false
        return BitmapFactory.decodeResource(res, resId, options)
    }

    /**
     * Opens an HTTP connection and decodes the whole response stream at full size. Only an
     * IOException is caught; it is logged and gives null.
     */
    fun getBitmapFromURL(path: String): Bitmap? {
        try {
            val url = URL(path)
            val connection = url.openConnection() as HttpURLConnection
            connection.setDoInput(true)
            connection.connect()
            val input = connection.inputStream
            val bitmap: Bitmap = BitmapFactory.decodeStream(input)
            return bitmap
        } catch (e: IOException) {
            Log.d("BITMAP", "failed to download instagram Image: " + e.message)
            return null
        }

    }

    private fun addWhitespaceAndPaddingForPhotobook(sourceBitmap: Bitmap, print: Print): Bitmap {
        // Padding applies only when the print is a photobook album print that needs it; every
        // other print falls through to the plain whitespace rule.
        if (print.isPhotobookPhotoAlbumPrint() && print.requiresPaddingForPhotobook()) {
            val fillColor = Color.WHITE
            val croppedDimensions = print.croppedDimensions
            // The ratio of the source's actual width to the print's cropped width. For example, a
            // 400-pixel-wide source cropped from a 200-wide region gives 2.0 and a 1600 x 2000
            // canvas.
            val preReductionFactor = sourceBitmap.width.toDouble() / croppedDimensions.width.toDouble()
            // Canvas of 800 x 1000 scaled by the same factor as the cropped image
            val preAdjustedActualSpreadWidth = 800 * preReductionFactor
            val preAdjustedActualSpreadHeight = 1000 * preReductionFactor

            // Offsets centre the bitmap on the scaled canvas. They clamp at zero when the bitmap is
            // larger.
            val offsetX = Math.max(0, (preAdjustedActualSpreadWidth.toInt() - sourceBitmap.width) / 2)
            val offsetY = Math.max(0, (preAdjustedActualSpreadHeight.toInt() - sourceBitmap.height) / 2)
            // Continuing the example, a 400 x 500 source is drawn at offset (600, 750), with white
            // on every side.
            val newBitmap = Bitmap.createBitmap(preAdjustedActualSpreadWidth.toInt(), preAdjustedActualSpreadHeight.toInt(), Bitmap.Config.ARGB_8888)
            val canvas = Canvas(newBitmap)
            canvas.drawColor(fillColor)
            val paint = Paint()
            paint.isFilterBitmap = true
            canvas.drawBitmap(sourceBitmap, null, Rect(offsetX, offsetY, sourceBitmap.width + offsetX, sourceBitmap.height + offsetY), paint)
            return newBitmap
        } else {
            // Without the photobook case, the source is padded only when the print has whitespace
            // enabled; otherwise it is returned unchanged.
            return if (print.whitespaceEnabled) addWhitespace(sourceBitmap, print) else sourceBitmap
        }
    }

    /**
     * Pads the image with white so its aspect ratio matches the print size, keeping the whole
     * image and centring it. For example, a 1000 x 500 source for a 4 x 6 print (ratio 0.667)
     * becomes 1000 x 1500, with the source drawn 500 pixels from the top.
     */
    fun addWhitespace(sourceBitmap: Bitmap, print: Print): Bitmap {
        val aspectRatio = sourceBitmap.width.toFloat() / sourceBitmap.height
        val requestedAspectRatio = print.size.width.toFloat() / print.size.height
        var newImageWidth: Int
        var newImageHeight: Int
        var offsetLeft: Int
        var offsetTop: Int
        // When the two ratios are equal, this branch is taken and the padding is at most a
        // rounding pixel.
        if (aspectRatio >= requestedAspectRatio) {
            // image is too wide
            val cropWidth = sourceBitmap.width
            val cropHeight = (cropWidth / requestedAspectRatio).toInt()

            newImageWidth = cropWidth
            newImageHeight = cropHeight
            offsetLeft = 0
            // Integer division puts any odd leftover pixel at the bottom; the same happens on the
            // right in the other branch.
            offsetTop = (cropHeight - sourceBitmap.height) / 2
        } else {
            // image is too tall
            val cropHeight = sourceBitmap.height
            val cropWidth = (cropHeight * requestedAspectRatio).toInt()

            newImageWidth = cropWidth
            newImageHeight = cropHeight
            offsetLeft = (cropWidth - sourceBitmap.width) / 2
            offsetTop = 0
        }

        val newBitmap = Bitmap.createBitmap(newImageWidth, newImageHeight, Bitmap.Config.ARGB_8888)

        val fillColor = Color.WHITE
        val canvas = Canvas(newBitmap)
        canvas.drawColor(fillColor)

        val paint = Paint()
        paint.isFilterBitmap = true
        canvas.drawBitmap(sourceBitmap, null, Rect(offsetLeft, offsetTop, sourceBitmap.width + offsetLeft, sourceBitmap.height + offsetTop), paint)
        return newBitmap
    }

    /**
     * Sizes the sample from the part of the image that will survive the crop, not the full frame,
     * so a tight crop still decodes enough pixels. With save set to false, the print's crop rect
     * is not changed.
     */
    private fun initialSampleSizeWithCrop(bitmapWidth: Int, bitmapHeight: Int, targetWidth: Int, targetHeight: Int, print: Print, rotationAngle: Print.RotationAngle): Int {
        var croppedRect: Rect
        if (rotationAngle === Print.RotationAngle.DEGREES_90 || rotationAngle === Print.RotationAngle.DEGREES_270) {
            croppedRect = roundedCropRectForBitmapSizeAndPrint(bitmapHeight, bitmapWidth, print, false) // here, flipping the width/height to get proper crop rect for rotation
        } else {
            croppedRect = roundedCropRectForBitmapSizeAndPrint(bitmapWidth, bitmapHeight, print, false)
        }

        val croppedWidth = croppedRect.width()
        val croppedHeight = croppedRect.height()
        Log.d("BITMAP", "inSampleSize: croppedWidth, croppedHeigh; targetWidth, targetHeight: " + croppedWidth + ", " + croppedHeight + "; " + targetWidth + ", " + targetHeight)

        return initialSampleSize(croppedWidth, croppedHeight, targetWidth, targetHeight)
    }

    /**
     * Doubles while both halved sides still reach the target. For a 4000 x 3000 source and a 1000
     * x 1000 target: halves 2000 x 1500 give 2, then 1000 x 750 stops because 750 < 1000, so the
     * result is 2.
     */
    private fun initialSampleSize(sourceWidth: Int, sourceHeight: Int, targetWidth: Int, targetHeight: Int): Int {
        var inSampleSize = 1

        var halfWidth = sourceWidth / 2
        var halfHeight = sourceHeight / 2
        while (halfWidth >= targetWidth && halfHeight >= targetHeight) {
            inSampleSize *= 2
            halfWidth /= 2
            halfHeight /= 2
        }

        return inSampleSize
    }

    private fun calculateInSampleSize(options: BitmapFactory.Options,
                                      reqWidth: Int,
                                      reqHeight: Int): Int {
        return computeImageSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight)
    }

    /**
     * The fit-inside loop keeps halving while either side is still at least double the target. For
     * 4000 x 3000 to 1000 x 1000: 2000 x 1500 gives 2, 1000 x 750 gives 4, then both halves are
     * below 1000, so the result is 4.
     */
    private fun computeImageSampleSize(srcWidth: Int, srcHeight: Int, targetWidth: Int, targetHeight: Int): Int {
        var srcWidth = srcWidth
        var srcHeight = srcHeight
        val viewScaleType = ViewScaleType.FIT_INSIDE
        var scale = 1
        when (viewScaleType) {
            ViewScaleType.FIT_INSIDE -> while (srcWidth / 2 >= targetWidth || srcHeight / 2 >= targetHeight) {
                srcWidth /= 2
                srcHeight /= 2
                scale *= 2
            }
            ViewScaleType.CROP -> while (srcWidth / 2 >= targetWidth && srcHeight / 2 >= targetHeight) {
                srcWidth /= 2
                srcHeight /= 2
                scale *= 2
            }
        }
        return if (scale < 1) 1 else scale
    }

    /**
     * Turns the print's normalized (0 to 1) crop rect into pixel coordinates for the given bitmap
     * size. When the print has none, it falls back to the full frame or to an aspect-ratio
     * default.
     */
    private fun roundedCropRectForBitmapSizeAndPrint(bitmapWidth: Int, bitmapHeight: Int, print: Print, save: Boolean): Rect {
        // Use the print's normalizedCropRect if it exists, otherwise a default crop

        var normalizedCropRect = print.normalizedCropRect
        if (normalizedCropRect == null) {
            if (print.whitespaceEnabled) {
                normalizedCropRect = RectF(0f, 0f, 1f, 1f) // this assumes that the whitespace will have made the image be the right aspect ratio
                // todo: do the math whether the image will be expanded (e.g. right width, extra white height) or condensed (right height, extra wide width), and set the normalizedCropRect based on that.
            } else {
                normalizedCropRect = Util.normalizedCropRectForBitmapAndAspectRatio(bitmapWidth.toFloat(), bitmapHeight.toFloat(), print.size.width, print.size.height) // default normalizedCropRect based on aspect ratio
            }
        }

        if (save) {
            // Only writeImageToBitmap's crop step saves, so the default is fixed from the final
            // rotated and padded bitmap and reused on later calls.
            print.normalizedCropRect = normalizedCropRect
        }

        val cropRect = Util.cropRectForNormalizedCropRectAndImageSize(normalizedCropRect, bitmapWidth, bitmapHeight)
        val croppedRounded = Rect()
        // Rounds the float rect to whole pixels so Bitmap.createBitmap can take it.
        cropRect.round(croppedRounded)
        return croppedRounded
    }

    /**
     * Order matters. EXIF rotation comes first so pixels are upright, then the requested rotation.
     * Whitespace is added before the crop so the crop rect is computed on the padded image.
     * Photobook padding is added after the crop, and scaling comes last. On success the print's
     * status is set to normal; any exception sets it to a formatting failure and gives null.
     */
    fun writeImageToBitmap(print: Print, reqWidth: Int, reqHeight: Int, whitespaceEnabled: Boolean, cropEnabled: Boolean, rotationAngle: Print.RotationAngle, scaleDown: Boolean): Bitmap? {
        val imagePath = print.photo.path
        try {
            var mBitmap: Bitmap?
            val isPhotoalbumPrint = print.isPhotobookPhotoAlbumPrint()

            if (print.photo.photoType == BasePhoto.PhotoType.PHOTO_TYPE_LOCAL) {
                val options = BitmapFactory.Options()

                // When cropping, the sample size is computed from the cropped region of the image

                options.inJustDecodeBounds = true

                options.inScaled = false

                // This pass allocates no pixels; it only fills outWidth and outHeight for the
                // sample-size step.
                BitmapFactory.decodeFile(imagePath, options)

                if (cropEnabled) {
                    // Passing the rotation lets the crop-based sample size use the image's
                    // dimensions as they will be after rotating.
                    options.inSampleSize = initialSampleSizeWithCrop(options.outWidth, options.outHeight, reqWidth, reqHeight, print, rotationAngle)
                } else {
                    options.inSampleSize = initialSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight)
                }

                options.inJustDecodeBounds = false
                mBitmap = BitmapFactory.decodeFile(imagePath, options)

                // Applies the photo's stored EXIF orientation before any user rotation, so the
                // rotation angle acts on an upright image.
                mBitmap = ExifUtil.rotateBitmap(print.photo.exifOrientation, mBitmap)
            } else {
                // *** TODO: COME BACK TO: this downloads full size image rather than sampled...

                mBitmap = getBitmapFromURL(imagePath)
                        ?: return null.also { print.printStatus = Print.PrintStatus.PRINT_STATUS_FAILED_DOWNLOADING_IMAGE }
            }

            if (rotationAngle !== Print.RotationAngle.DEGREES_0) {
                mBitmap = Util.rotateImage(mBitmap, Print.rotationAngleInDegrees(rotationAngle).toFloat())
            }

            // Photobook album prints skip this step because they are padded after the crop
            // instead.
            if (!isPhotoalbumPrint && whitespaceEnabled && mBitmap != null) {
                mBitmap = addWhitespace(mBitmap, print)
            }

            // Crop before scale down
            if (cropEnabled) {
                // If decoding gave null, this throws; the catch below turns that into a
                // formatting-failure status.
                val croppedRounded = roundedCropRectForBitmapSizeAndPrint(mBitmap!!.width, mBitmap.height, print, true)
                mBitmap = Bitmap.createBitmap(mBitmap, croppedRounded.left, croppedRounded.top, croppedRounded.width(), croppedRounded.height())
            }

            // Photobook padding is applied after the crop
            if (isPhotoalbumPrint && cropEnabled && mBitmap != null) { // do regardless of whitespace enabled
                mBitmap = addWhitespaceAndPaddingForPhotobook(mBitmap, print)
            }

            // Scale down to requested size
            if (scaleDown) {
                val bitmapHeight = mBitmap!!.height
                val bitmapWidth = mBitmap.width
                // Only shrinks: a bitmap already within both requested sides keeps its size.
                if (bitmapHeight > reqHeight || bitmapWidth > reqWidth) {
                    val heightToWidthRatio = bitmapHeight.toDouble() / bitmapWidth.toDouble()

                    // The side further over its requested size is set to that size. The other side
                    // follows from the height-to-width ratio.
                    mBitmap = if (bitmapHeight.toDouble() / reqHeight.toDouble() > bitmapWidth.toDouble() / reqWidth.toDouble()) {
                        Bitmap.createScaledBitmap(mBitmap, (reqHeight.toDouble() / heightToWidthRatio).toInt(), reqHeight, true)
                    } else {
                        Bitmap.createScaledBitmap(mBitmap, reqWidth, (reqWidth.toDouble() * heightToWidthRatio).toInt(), true)
                    }
                }
            }

            print.printStatus = Print.PrintStatus.PRINT_STATUS_NORMAL
            return mBitmap

        } catch (e: Exception) {
            print.printStatus = Print.PrintStatus.PRINT_STATUS_FAILED_FORMATTING

            return null
        }

    }

    private fun writeImageToStream(print: Print, os: OutputStream) {
        // Uses the print's own size as the target, with crop and scale-down always on.
        val mBitmap = writeImageToBitmap(print, print.size.width, print.size.height,
                print.whitespaceEnabled, true, print.rotationAngle, true)
        if (mBitmap != null) {
            // Quality 100 is the highest JPEG quality. If the bitmap is null, nothing is written
            // and the stream stays empty.
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os)
        }
    }

    fun jpeg(print: Print): ByteArrayOutputStream {
        // The caller gets an empty stream when writeImageToBitmap fails, and can tell why from the
        // print's status.
        val oStream = ByteArrayOutputStream()
        writeImageToStream(print, oStream)
        return oStream
    }

    fun rotateIfNeeded(source: Bitmap, orientation: Int): Bitmap {
        var source = source
        // Only the three pure EXIF rotations are handled; mirrored and any other orientation
        // values return the source unchanged.
        when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> source = rotateImage(source, 90f)

            ExifInterface.ORIENTATION_ROTATE_180 -> source = rotateImage(source, 180f)

            ExifInterface.ORIENTATION_ROTATE_270 -> source = rotateImage(source, 270f)
        }

        return source
    }

    private fun rotateImage(source: Bitmap, angle: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(angle)
        // Filtering smooths the rotated pixels. For 90 and 270 degrees, the new bitmap's width and
        // height are swapped.
        return Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
    }
}
