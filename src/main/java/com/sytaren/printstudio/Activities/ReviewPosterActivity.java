/*
 * Poster review screen that lays out every copy of the current PosterCartItem's prints on a
 * GridLayout of 6×9 or 9×6 square cells sized to fit the area measured at first layout. A colour
 * toggle switches between black and white backgrounds, and an orientation toggle switches between
 * landscape and portrait and redraws the grid. Confirm either commits the edited item and saves
 * the cart, or adds the new item to the cart, and then opens ShoppingCartActivity. Swapping,
 * cropping and image loading come from ReviewPhotosBaseActivity, which loads images as imageSize
 * squares.
 */
package com.sytaren.printstudio.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.sytaren.printstudio.PhotoLibrary.Dimensions;
import com.sytaren.printstudio.R;
import com.sytaren.printstudio.ShoppingCart.PosterCartItem;
import com.sytaren.printstudio.ShoppingCart.Print;
import com.sytaren.printstudio.Util.CartSaverLoader;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class ReviewPosterActivity extends ReviewPhotosBaseActivity {
    /* Misc */
    private GridLayout gridLayout;
    /**
     * Set once from the grid's first layout and zero before it; drawPoster fits the poster inside
     * these bounds.
     */
    private int maxPosterHeight;
    private int maxPosterWidth;
    private PosterCartItem cartItem;
    /**
     * The cell side computed by drawPoster; loadPrintDimensions reads it, so loads after a redraw
     * use the new size.
     */
    private int imageSize;

    ///region Private Helpers
    @Override
    protected Dimensions loadPrintDimensions() {
        return new Dimensions(imageSize, imageSize);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_review_poster);
        Toolbar toolbar = (Toolbar) findViewById(R.id.reviewPosterToolbar);
        setSupportActionBar(toolbar);

        // The cast requires the current cart item to be a poster.
        cartItem = (PosterCartItem) getCurrentCartItem();
        int colorResourceID = getBackgroundColor();
        int backgroundColor = ContextCompat.getColor(this, colorResourceID);

        gridLayout = (GridLayout) findViewById(R.id.gridLayout);
        gridLayout.setBackgroundColor(backgroundColor);

        // The drawable area is only known after layout, so the first drawing waits for this
        // callback.
        gridLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Remove this listener otherwise it will be called multiple times
                gridLayout.removeOnLayoutChangeListener(this);
                // The first measured bounds are kept as the maximum poster area; margins set later
                // by drawPoster do not update them.
                maxPosterHeight = bottom - top;
                maxPosterWidth = right - left;
                // Drawn once this layout pass is over: cells added during it would never be laid out.
                gridLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                        displayInstructions();
                    }
                });
            }
        });

        ToggleButton whiteBlackToggleButton = (ToggleButton) findViewById(R.id.whiteBlackToggleButton);

        // Both toggles are set from the cart item before their listeners are attached, so these
        // setChecked calls do not change the cart.
        final boolean isCartItemBlack = (cartItem.getColor() == PosterCartItem.Color.BLACK);
        whiteBlackToggleButton.setChecked(isCartItemBlack);
        whiteBlackToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cartItem.setColor(PosterCartItem.Color.BLACK);
                } else {
                    cartItem.setColor(PosterCartItem.Color.WHITE);
                }
                // getBackgroundColor reads the colour just set. The grid and every cell container
                // are repainted without reloading any images.
                int colorResourceID = getBackgroundColor();
                int backgroundColor = ContextCompat.getColor(ReviewPosterActivity.this, colorResourceID);
                gridLayout.setBackgroundColor(backgroundColor);
                for (ImageView imageView : imageViewArray) {
                    LinearLayout containerLinearLayout = ((LinearLayout) imageView.getParent());
                    containerLinearLayout.setBackgroundColor(backgroundColor);
                }
            }
        });

        ToggleButton landscapePortraitButton = (ToggleButton) findViewById(R.id.portraitLandscapeButton);

        final boolean isCartLandscape = (cartItem.getOrientation() == PosterCartItem.Orientation.LANDSCAPE);
        landscapePortraitButton.setChecked(isCartLandscape);
        landscapePortraitButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cartItem.setOrientation(PosterCartItem.Orientation.LANDSCAPE);
                } else {
                    cartItem.setOrientation(PosterCartItem.Orientation.PORTRAIT);
                }
                // Orientation swaps the row and column counts, so the whole grid is rebuilt.
                refresh();
            }
        });

    }

    //region User Interaction
    private void displayInstructions() {
        Toast instructions = Toast.makeText(getApplicationContext(), "Press and hold any photo to adjust the crop. Tap two photos consecutively to swap their positions.", Toast.LENGTH_LONG);
        instructions.setGravity(Gravity.CENTER, 0, 0);
        instructions.show();
    }
    //endregion

    //region Menu

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        MenuItem helpItem = menu.findItem(R.id.action_help);
        // The shared menu's help item is hidden on this screen.
        helpItem.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        if (item.getItemId() == R.id.action_confirm) {
            // In edit mode the changes are committed to the shopping cart and the cart is saved.
            // Otherwise the new item is added through the app. In both cases the current item is
            // then cleared and history wiped before the cart opens.
            if (getInEditMode()) {
                getShoppingCart().confirmEditableCartItemChanges();
                CartSaverLoader.INSTANCE.save(this, getShoppingCart());
            } else {
                getApp().addCartItem(cartItem);
            }
            getApp().setCurrentCartItem(null);
            clearHistory();
            startActivity(new Intent(this, ShoppingCartActivity.class));
            overridePendingTransition(R.animator.slide_from_bottom, R.animator.slide_to_top);
        }
        // The superclass still handles every item, including confirm.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps the poster colour to a colour resource; any colour other than black or white throws.
     */
    int getBackgroundColor() {
        switch (cartItem.getColor()) {
            case BLACK:
                return R.color.black_color;
            case WHITE:
                return R.color.white_color;
            default:
                throw new IllegalStateException();
        }
    }

    private void refresh() {
        drawPoster(cartItem.getOrientation());
    }
    //endregion

    private void drawPoster(PosterCartItem.Orientation orientation) {
        // Pending tasks are cancelled, and all views and the shared imageViewArray are cleared
        // before rebuilding, so view indices restart at zero.
        cancelAllTasks();
        gridLayout.removeAllViews();
        imageViewArray.clear();

        ArrayList<Print> prints = getPrints();
        //TODO: don't hard-code these
        int rowCount = 6;
        // Landscape keeps 6 rows by 9 columns and portrait uses 9 by 6, so both give 54 cells.
        int colCount = 9;

        switch (orientation) {
            case PORTRAIT:
                rowCount = 9;
                colCount = 6;
                break;
            case LANDSCAPE:
                break;
            default:
                throw new IllegalArgumentException();
        }

        gridLayout.setColumnCount(colCount);
        gridLayout.setRowCount(rowCount);

        // Determine Grid Extents:
        final int gridHorizontalPadding = gridLayout.getPaddingLeft() + gridLayout.getPaddingRight();
        final int gridVerticalPadding = gridLayout.getPaddingTop() + gridLayout.getPaddingBottom();

        final int margin = 3;
        // Each cell reserves a margin of 3 on every side. For example, in landscape with bounds of
        // 1080 × 1500 and no padding, the height is 1500 − 36 = 1464 and the width is 1080 − 54 =
        // 1026. That gives cells of 244 high and 114 wide, so imageSize is 114.
        int scaledPosterHeight = maxPosterHeight - (rowCount * (margin * 2));
        int scaledPosterWidth = maxPosterWidth - (colCount * (margin * 2));

        int imageHeight = (scaledPosterHeight - gridVerticalPadding) / rowCount;
        int imageWidth = (scaledPosterWidth - gridHorizontalPadding) / colCount;

        // The smaller of the two sides keeps cells square and the grid within both bounds.
        imageSize = Math.min(imageWidth, imageHeight);

        int position = 0;
        for (Print print : prints) {
            for (int i = 0; i < print.getQuantity(); i++) {
                final ImageView imageView = newImageView(position);
                loadPrintWithCorrectSize(print, imageView);

                LinearLayout containerLinearLayout = new LinearLayout(this);
                containerLinearLayout.setGravity(Gravity.CENTER);

                // Each container is the image plus both margins; 114 becomes 120.
                int containerImageSize = imageSize + (margin * 2);
                containerLinearLayout.setMinimumHeight(containerImageSize);
                containerLinearLayout.setMinimumWidth(containerImageSize);
                containerLinearLayout.addView(imageView);
                gridLayout.addView(containerLinearLayout);
                imageViewArray.add(imageView);
                position++;
            }
        }

        // The cast requires the grid's parent to be a FrameLayout.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) gridLayout.getLayoutParams();

        // Continuing the example, the grid measures 120 × 9 = 1080 wide and 120 × 6 = 720 high.
        // That gives an x margin of 0 and a y margin of (1500 − 720) / 2 = 390, which centres the
        // grid.
        int actualPosterHeight = (imageSize + (margin * 2)) * rowCount + gridVerticalPadding;
        int actualPosterWidth = (imageSize + (margin * 2)) * colCount + gridHorizontalPadding;

        int xPadding = (maxPosterWidth - actualPosterWidth) / 2;
        int yPadding = (maxPosterHeight - actualPosterHeight) / 2;

        layoutParams.setMargins(xPadding, yPadding, xPadding, yPadding);

        gridLayout.setLayoutParams(layoutParams);
        gridLayout.invalidate();
    }

    ///endregion
}
