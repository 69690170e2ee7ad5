/*
 * Shared base for screens that show a cart item's prints as a set of image views. Subclasses
 * create each view through newImageView, add it to imageViewArray in print-and-copy order, and
 * supply image sizes through loadPrintDimensions. Tapping one view and then another swaps their
 * images and the matching prints in the cart item. A long press hands the view's print to
 * startCropImage. A crop result arriving with REQUEST_CODE_CROP_IMAGE is applied to the print
 * chosen for cropping and reloaded into every view that shows a copy of it.
 */
package com.sytaren.printstudio.Activities;

import android.content.Intent;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sytaren.printstudio.PhotoLibrary.Dimensions;
import com.sytaren.printstudio.R;
import com.sytaren.printstudio.ShoppingCart.Print;

import java.util.ArrayList;

public abstract class ReviewPhotosBaseActivity extends ImageLoaderBaseActivity {
    private static final int REQUEST_CODE_CROP_IMAGE = 1;
    /**
     * Holds the first of two taps; it is null when no photo is waiting to be swapped.
     */
    private PhotoItem selectedPhoto;
    /**
     * onActivityResult indexes this list by counting every copy of every print in getPrints order,
     * so subclasses must add exactly one view per copy, in that order.
     */
    final ArrayList<ImageView> imageViewArray = new ArrayList<>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected abstract Dimensions loadPrintDimensions();

    /**
     * Selection is matched by position index, not by the view object.
     */
    private boolean alreadySelected(int index) {
        return selectedPhoto != null && selectedPhoto.index == index;
    }

    /**
     * Views built without layout params keep ImageView defaults.
     */
    ImageView newImageView(final int index) {
        return newImageView(index, null);
    }

    ImageView newImageView(final int index, ViewGroup.LayoutParams layoutParams) {
        final ImageView imageView = new ImageView(this);

        if (layoutParams != null) imageView.setLayoutParams(layoutParams);

        //long press listener
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The view's position index is passed straight to getPrintAtIndex. Returning true
                // consumes the long press, so it does not also select the photo.
                Print print = getCurrentCartItem().getPrintAtIndex(index);
                startCropImage(print);

                return true;
            }
        });

        //click listener
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The parent is cast to LinearLayout, so callers must wrap each view in one; the
                // selection border and background are drawn on that container.
                LinearLayout containerLinearLayout = ((LinearLayout) imageView.getParent());

                int colorResource = getBackgroundColor();
                // Tapping the selected photo again deselects it and restores the plain background.
                if (alreadySelected(index)) {
                    containerLinearLayout.setBackgroundColor(ContextCompat.getColor(ReviewPhotosBaseActivity.this, colorResource));
                    selectedPhoto = null;
                } else {
                    containerLinearLayout.setBackgroundResource(R.drawable.border);
                    // If we have already selected a photo thn we should swap images with that one
                    if (selectedPhoto != null) {
                        // swap images
                        Drawable currentImage = imageView.getDrawable();
                        // Only the drawables move; each view keeps its index, and selectedPhoto
                        // still refers to the other view.
                        imageView.setImageDrawable(selectedPhoto.imageView.getDrawable());
                        selectedPhoto.imageView.setImageDrawable(currentImage);

                        LinearLayout selectedContainerLinearLayout = ((LinearLayout) selectedPhoto.imageView.getParent());

                        //reset background
                        containerLinearLayout.setBackgroundColor(ContextCompat.getColor(ReviewPhotosBaseActivity.this, colorResource));
                        // Both containers return to the plain background, and the cart item's
                        // prints are swapped. swapPhotos receives each view index plus one, so
                        // tapping view 0 and then view 3 passes 4 and 1.
                        selectedContainerLinearLayout.setBackgroundColor(ContextCompat.getColor(ReviewPhotosBaseActivity.this, colorResource));
                        //swap prints in cart item
                        getCurrentCartItem().swapPhotos(index + 1, selectedPhoto.index + 1);
                        selectedPhoto = null;
                    } else { // We do not have a previously selected image so store this one
                        // First tap: the view is remembered with its border shown until the second
                        // tap.
                        selectedPhoto = new PhotoItem(imageView, index);
                    }
                }
            }
        });
        return imageView;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed crop results are ignored without touching any print.
        if (resultCode != RESULT_OK) return;

        if (requestCode == REQUEST_CODE_CROP_IMAGE) {
            RectF rect = data.getParcelableExtra("cropRect");
            Print.RotationAngle theta = (Print.RotationAngle) data.getSerializableExtra("rotation-angle");
            boolean whiteSpaceEnabled = data.getBooleanExtra("whitespace-enabled", false);
            // Without a crop rectangle nothing is applied, even if the rotation and whitespace
            // extras were present.
            if (rect == null) return;
            // printIndex advances once per copy, so it matches positions in imageViewArray. With
            // quantities 2 and 1, the first print maps to views 0 and 1 and the second to view 2.
            int printIndex = 0;
            // get all of the prints in the current cart item
            for (Print print : getCurrentCartItem().getPrints()) {
                // iterate through each copy of the print
                for (int copy = 0; copy < print.getQuantity(); copy++) {
                    // The print is matched by identity with the app's selected print. Every copy
                    // of it gets the new settings and has its view reloaded.
                    if (print == getApp().getSelectedPrintForCrop()) {
                        print.setNormalizedCropRect(rect);
                        print.setRotationAngle(theta);
                        print.setWhitespaceEnabled(whiteSpaceEnabled);
                        loadPrintWithCorrectSizeMultiThread(print, imageViewArray.get(printIndex));
                    }
                    printIndex++;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void loadPrintWithCorrectSizeMultiThread(Print print, ImageView imageView) {
        // Both loaders call loadPrintDimensions at load time, so they use whatever size the
        // subclass holds at that moment.
        loadPrintMultiThread(print, imageView, loadPrintDimensions());
    }

    void loadPrintWithCorrectSize(Print print, ImageView imageView) {
        loadPrint(print, imageView, loadPrintDimensions());
    }

    /**
     * Default background is white; subclasses override this, for example to follow a poster's
     * colour.
     */
    int getBackgroundColor() {
        return android.R.color.white;
    }

    /**
     * Pairs a tapped view with its position index for the swap logic.
     */
    private class PhotoItem {
        final ImageView imageView;
        final int index;

        public PhotoItem(ImageView imageView, int index) {
            this.imageView = imageView;
            this.index = index;
        }
    }
}
