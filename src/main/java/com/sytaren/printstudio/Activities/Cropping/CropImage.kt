/*
 * The crop screen. BaseActivity.startCropImage starts it with the print kept in
 * app.selectedPrintForCrop and these extras: "cropRect" (normalized RectF, may be null),
 * "aspectX"/"aspectY" (the print size), "whitespace-enabled", "rotation-angle"
 * (Print.RotationAngle) and "cropType" (CropType). It shows the print's image turned and padded as
 * BitmapUtil.writeImageToBitmap turns and pads it, with a frame of the print's aspect that the
 * user moves and resizes (CropImageView), a button that turns the image by 90 degrees and a
 * whitespace toggle. Done returns RESULT_OK with "cropRect" normalized against that turned (and
 * padded) image, "rotation-angle" and "whitespace-enabled"; cancel or back return RESULT_CANCELED.
 * Turning the image or toggling whitespace resets the frame to the default crop.
 */
package com.sytaren.printstudio.Activities.Cropping

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.RectF
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import com.sytaren.printstudio.Activities.BaseActivity
import com.sytaren.printstudio.PhotoLibrary.BasePhoto
import com.sytaren.printstudio.R
import com.sytaren.printstudio.ShoppingCart.Print
import com.sytaren.printstudio.Util.BitmapUtil

class CropImage : BaseActivity() {

    /**
     * Outline drawn inside the frame; Rectangular draws none. Ornaments are mapped onto it by
     * their OrnamentShapeType name.
     */
    enum class CropType {
        Rectangular,
        Round,
        Circle,
        Heart,
        Hexagon,
        Star
    }

    private lateinit var cropImageView: CropImageView
    private var print: Print? = null
    private var aspectX = 1
    private var aspectY = 1
    private var rotationAngle = Print.RotationAngle.DEGREES_0
    private var whitespaceEnabled = false

    /**
     * The crop to show once the image is loaded: the one passed in, null (default crop) after a
     * turn or a whitespace change.
     */
    private var pendingCropRect: RectF? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.crop_image)

        cropImageView = findViewById(R.id.cropImageView)
        cropImageView.cropType = intent.getSerializableExtra("cropType") as? CropType ?: CropType.Rectangular
        aspectX = Math.max(intent.getIntExtra("aspectX", 1), 1)
        aspectY = Math.max(intent.getIntExtra("aspectY", 1), 1)
        rotationAngle = intent.getSerializableExtra("rotation-angle") as? Print.RotationAngle ?: Print.RotationAngle.DEGREES_0
        whitespaceEnabled = intent.getBooleanExtra("whitespace-enabled", false)
        pendingCropRect = intent.getParcelableExtra<RectF>("cropRect")

        val whitespaceCheckBox = findViewById<CheckBox>(R.id.cropWhitespaceCheckBox)
        whitespaceCheckBox.isChecked = whitespaceEnabled
        whitespaceCheckBox.setOnCheckedChangeListener { _, isChecked ->
            whitespaceEnabled = isChecked
            pendingCropRect = null
            loadImage()
        }
        findViewById<View>(R.id.cropRotateButton).setOnClickListener {
            val angles = Print.RotationAngle.values()
            rotationAngle = angles[(rotationAngle.ordinal + 1) % angles.size]
            pendingCropRect = null
            loadImage()
        }
        findViewById<View>(R.id.cropCancelButton).setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
        findViewById<View>(R.id.cropDoneButton).setOnClickListener { donePressed() }

        print = app.selectedPrintForCrop
        if (print == null) {
            finish()
            return
        }
        loadImage()
    }

    /**
     * Loads the image as the print will be formatted, uncropped: local photos right away, Instagram
     * photos (a download) off the main thread.
     */
    private fun loadImage() {
        val print = print ?: return
        val rotation = rotationAngle
        val whitespace = whitespaceEnabled
        val load = {
            BitmapUtil.writeImageToBitmap(print, Math.max(displayWidth, 1), Math.max(displayHeight, 1),
                    whitespace, false, rotation, true)
        }
        if (print.photo.photoType == BasePhoto.PhotoType.PHOTO_TYPE_LOCAL) {
            showImage(load())
        } else {
            cropImageView.setImage(null, null, aspectX, aspectY)
            Thread {
                val bitmap = load()
                runOnUiThread {
                    // A later turn or toggle has started its own load.
                    if (rotation == rotationAngle && whitespace == whitespaceEnabled && !isFinishing) showImage(bitmap)
                }
            }.start()
        }
    }

    /**
     * Without a crop, BitmapUtil takes the whole padded image when whitespace is on and the
     * centred crop of the print's aspect otherwise; the frame starts there too.
     */
    private fun showImage(bitmap: Bitmap?) {
        val cropRect = pendingCropRect ?: bitmap?.let {
            if (whitespaceEnabled) RectF(0f, 0f, 1f, 1f)
            else Util.normalizedCropRectForBitmapAndAspectRatio(it, aspectX, aspectY)
        }
        cropImageView.setImage(bitmap, cropRect, aspectX, aspectY)
    }

    private fun donePressed() {
        val data = Intent()
        data.putExtra("cropRect", cropImageView.normalizedCropRect ?: pendingCropRect)
        data.putExtra("rotation-angle", rotationAngle)
        data.putExtra("whitespace-enabled", whitespaceEnabled)
        setResult(Activity.RESULT_OK, data)
        finish()
    }
}
