/*
 * Defines the product catalogue model: an abstract base item carrying names, price batch, family,
 * image ids and an optional shape, plus three nested concrete kinds that differ in how they phrase
 * their pricing and call-to-action text. Shared behaviour reads through to the item's
 * ProductFamily, so category, type and quantity rules come from the family rather than the item.
 * ProductType attaches drawable resources to each product variant, for confirmation, gallery and
 * review screens. PhotobookProductItem builds on PrintProductItem, which builds on the base.
 * Saving writes only the base product name key.
 */
package com.sytaren.printstudio.ProductModel

import android.support.annotation.DrawableRes
import android.support.annotation.IntegerRes

import com.sytaren.printstudio.Classes.BaseSaveData
import com.sytaren.printstudio.Classes.Savable
import com.sytaren.printstudio.Classes.SaveData
import com.sytaren.printstudio.R
import com.sytaren.printstudio.Util.Money

/**
 * The constructor is private, so only classes declared inside this body (the nested item kinds
 * below) can extend it; every constructor property is a read-only val fixed at creation.
 * descriptionText, webLink, helpText, readableName and shapeType may be null, while the name
 * strings are never null here because subclasses either require them or coerce null to an empty
 * string before passing them up.
 */
abstract class ProductItemBase private constructor(
    val baseProductNameKey: String,
    val descriptionText: String? = null,
    val dimensionsText: String,
    val webLink: String? = null,
    val helpText: String? = null,
    val productType: ProductType,
    val name: String,
    val nameCaps: String,
    val nameSingleCaps: String,
    val nameSelectorTitle: String,
    val readableName: String? = null,
    val batchPrice: Money,
    val batchQuantity: Int,
    val productFamily: ProductFamily,
    val imageID: Int,
    val shapeType: ProductShapeType? = null
) : Savable {

    /**
     * The only mutable state on an item. It starts null, no constructor here sets it, and
     * toSaveData does not write it, so a value assigned after construction exists only in memory.
     */
    var ornamentShapeType: OrnamentShapeType? = null

    /**
     * Builds the default price line from the family's short names. One item picks the singular
     * form, anything else the plural caps form. For example, batchQuantity 24 gives "24
     * <nameShortCaps> for <batchPrice>", with the price shown through Money's string form. The
     * block is a lambda invoked on every get, so it reflects the current family values each time.
     */
    open val pricingText: String
        get() = {
            val name = if (batchQuantity == 1) productFamily.nameShortSingle else productFamily.nameShortCaps
            "$batchQuantity $name for $batchPrice"
        }.invoke()

    /**
     * Unlike the getters below, this is read once during construction and stored, so it keeps the
     * value the family had when the item was built.
     */
    val canExceedQuanitity: Boolean = productFamily.canExceedQuantity

    /**
     * Each concrete kind supplies its own button or prompt text; see the overrides in the nested
     * classes.
     */
    abstract val makeText: String

    /**
     * True when the family caps quantity, and also for greeting-card families even if they allow
     * going over. For example, a greeting-card family with canExceedQuantity true still yields
     * true, while any other family that can exceed yields false.
     */
    val shouldShowExpectedQuantity: Boolean
        get() = !productFamily.canExceedQuantity ||
                productFamilyType == ProductFamily.ProductFamilyType.PRODUCT_FAMILY_TYPE_GREETING_CARDS

    /**
     * Read through to the family on every access, so category-based decisions such as
     * PrintProductItem.pricingText follow the family, not the item.
     */
    val productFamilyCategory: ProductFamily.ProductFamilyCategory
        get() = productFamily.productFamilyCategory

    /**
     * Also delegated to the family on each access; shouldShowExpectedQuantity compares this
     * against the greeting-cards type.
     */
    val productFamilyType: ProductFamily.ProductFamilyType
        get() = productFamily.productFamilyType

    /**
     * Maps each product variant to its drawable ids. confirmImage is always given; images (a
     * gallery) and reviewBackgroundImage default to null, so callers must handle both being
     * absent. Exactly seven entries set reviewBackgroundImage: the four enlargements, the two
     * frames and the 4x4 framed print.
     */
    enum class ProductType(
        @IntegerRes val confirmImage: Int,
        val images: IntArray? = null,
        @DrawableRes val reviewBackgroundImage: Int? = null
    ) {
        /**
         * Here the confirmation image is the same drawable as the first gallery image; some other
         * entries instead use a separate confirm drawable or a later gallery image.
         */
        PRODUCT_TYPE_MINIBOOK(
            confirmImage = R.drawable.productdetails_minibook_1,
            images = intArrayOf(
                R.drawable.productdetails_minibook_1, R.drawable.productdetails_minibook_2,
                R.drawable.productdetails_minibook_3, R.drawable.productdetails_minibook_4
            )
        ),
        /**
         * Enlargements are among the few types that also carry a review background, and they list
         * three or four gallery images in order.
         */
        PRODUCT_TYPE_ENLARGEMENT_20X30(
            confirmImage = R.drawable.productdetails_enlargement20x30_1,
            images = intArrayOf(
                R.drawable.productdetails_enlargement20x30_1, R.drawable.productdetails_enlargement20x30_2,
                R.drawable.productdetails_enlargement20x30_3, R.drawable.productdetails_enlargement20x30_4
            ),
            reviewBackgroundImage = R.drawable.review_enlargement20x30
        ),
        PRODUCT_TYPE_ENLARGEMENT_16X20(
            confirmImage = R.drawable.productdetails_enlargement16x20_1,
            images = intArrayOf(
                R.drawable.productdetails_enlargement16x20_1, R.drawable.productdetails_enlargement16x20_2,
                R.drawable.productdetails_enlargement16x20_3
            ),
            reviewBackgroundImage = R.drawable.review_enlargement16x20
        ),
        PRODUCT_TYPE_ENLARGEMENT_11X14(
            confirmImage = R.drawable.productdetails_enlargement11x14_1,
            images = intArrayOf(
                R.drawable.productdetails_enlargement11x14_1, R.drawable.productdetails_enlargement11x14_2,
                R.drawable.productdetails_enlargement11x14_3
            ),
            reviewBackgroundImage = R.drawable.review_enlargement11x14
        ),
        PRODUCT_TYPE_ENLARGEMENT_8X10(
            confirmImage = R.drawable.productdetails_enlargement8x10_1,
            images = intArrayOf(
                R.drawable.productdetails_enlargement8x10_1, R.drawable.productdetails_enlargement8x10_2,
                R.drawable.productdetails_enlargement8x10_3
            ),
            reviewBackgroundImage = R.drawable.review_enlargement_8x10
        ),
        /**
         * The square and print entries below use dedicated confirm drawables that are not part of
         * their two-image galleries.
         */
        PRODUCT_TYPE_MINI_SQUARES(
            confirmImage = R.drawable.confirm_minisquares,
            images = intArrayOf(R.drawable.productdetails_minisquares_2, R.drawable.productdetails_minisquares_1)
        ),
        PRODUCT_TYPE_SQUARES(
            confirmImage = R.drawable.confirm_squares,
            images = intArrayOf(R.drawable.productdetails_squares_1, R.drawable.productdetails_squares_2)
        ),
        PRODUCT_TYPE_SQUARES_5x5(
            confirmImage = R.drawable.productdetails_squares_5x5_1,
            images = intArrayOf(
                R.drawable.productdetails_squares_5x5_1, R.drawable.productdetails_squares_5x5_2,
                R.drawable.productdetails_squares_5x5_3, R.drawable.productdetails_squares_5x5_4,
                R.drawable.productdetails_squares_5x5_5
            )
        ),
        PRODUCT_TYPE_MINI_PRINTS(
            confirmImage = R.drawable.confirm_miniprints,
            images = intArrayOf(R.drawable.productdetails_miniprints_1, R.drawable.productdetails_miniprints_2)
        ),
        PRODUCT_TYPE_MIGHTY_PRINTS(
            confirmImage = R.drawable.confirm_mightyprints,
            images = intArrayOf(R.drawable.productdetails_mightyprints_1, R.drawable.productdetails_mightyprints_2)
        ),
        /**
         * For each greeting-card size the confirmation image is the second of its two gallery
         * images.
         */
        PRODUCT_TYPE_GREETING_CARD_TINY(
            confirmImage = R.drawable.productdetails_cards_tiny_2,
            images = intArrayOf(R.drawable.productdetails_cards_tiny_1, R.drawable.productdetails_cards_tiny_2)
        ),
        PRODUCT_TYPE_GREETING_CARD_SQUARE(
            confirmImage = R.drawable.productdetails_cards_square_2,
            images = intArrayOf(R.drawable.productdetails_cards_square_1, R.drawable.productdetails_cards_square_2)
        ),
        PRODUCT_TYPE_GREETING_CARD_4X6(
            confirmImage = R.drawable.productdetails_cards_4x6_2,
            images = intArrayOf(R.drawable.productdetails_cards_4x6_1, R.drawable.productdetails_cards_4x6_2)
        ),
        PRODUCT_TYPE_GREETING_CARD_5X7(
            confirmImage = R.drawable.productdetails_cards_5x7_2,
            images = intArrayOf(R.drawable.productdetails_cards_5x7_1, R.drawable.productdetails_cards_5x7_2)
        ),
        /**
         * Frames set confirmImage from the product-selector drawables and also provide a review
         * background.
         */
        PRODUCT_TYPE_FRAME_BLACK(
            confirmImage = R.drawable.productselector_frame_black,
            images = intArrayOf(R.drawable.productdetails_frame_black_1, R.drawable.productdetails_frame_black_2),
            reviewBackgroundImage = R.drawable.review_frame_black
        ),
        PRODUCT_TYPE_FRAME_WHITE(
            confirmImage = R.drawable.productselector_frame_white,
            images = intArrayOf(R.drawable.productdetails_frame_white_1, R.drawable.productdetails_frame_white_2),
            reviewBackgroundImage = R.drawable.review_frame_black
        ),
        /**
         * Photo book and album each carry a five-image gallery; their confirm image comes from the
         * selector drawables.
         */
        PRODUCT_TYPE_PHOTO_BOOKS_BOOK(
            confirmImage = R.drawable.productselector_photobook,
            images = intArrayOf(
                R.drawable.productdetails_photobook_1, R.drawable.productdetails_photobook_2,
                R.drawable.productdetails_photobook_3, R.drawable.productdetails_photobook_4,
                R.drawable.productdetails_photobook_5
            )
        ),
        PRODUCT_TYPE_PHOTO_BOOKS_ALBUM(
            confirmImage = R.drawable.productselector_photoalbum,
            images = intArrayOf(
                R.drawable.productdetails_photoalbum_1, R.drawable.productdetails_photoalbum_2,
                R.drawable.productdetails_photoalbum_3, R.drawable.productdetails_photoalbum_4,
                R.drawable.productdetails_photoalbum_5
            )
        ),
        /**
         * The magnet entries take their confirm image from the selector drawables; the 3x3 has
         * five gallery images and the 2x2 has four.
         */
        PRODUCT_TYPE_MAGNETS_SQUARE_3X3(
            confirmImage = R.drawable.productselector_magnets_3x3,
            images = intArrayOf(
                R.drawable.productdetails_magnets_3x3_1, R.drawable.productdetails_magnets_3x3_2,
                R.drawable.productdetails_magnets_3x3_3, R.drawable.productdetails_magnets_3x3_4,
                R.drawable.productdetails_magnets_3x3_5
            )
        ),
        PRODUCT_TYPE_MAGNETS_SQUARE_2X2(
            confirmImage = R.drawable.productselector_magnets_2x2,
            images = intArrayOf(
                R.drawable.productdetails_magnets_2x2_1, R.drawable.productdetails_magnets_2x2_2,
                R.drawable.productdetails_magnets_2x2_3, R.drawable.productdetails_magnets_2x2_4
            )
        ),
        /**
         * From here through the wood prints, and for ornaments, entries pass only confirmImage, so
         * images and reviewBackgroundImage are null for all of them.
         */
        PRODUCT_TYPE_METAL_PRINTS_4X4(confirmImage = R.drawable.productsize_metalprints4x4),
        PRODUCT_TYPE_METAL_PRINTS_4X6(confirmImage = R.drawable.productsize_metalprints4x6),
        PRODUCT_TYPE_METAL_PRINTS_5X5(confirmImage = R.drawable.productsize_metalprints5x5),
        PRODUCT_TYPE_METAL_PRINTS_5X7(confirmImage = R.drawable.productsize_metalprints5x7),
        PRODUCT_TYPE_METAL_PRINTS_8X8(confirmImage = R.drawable.productsize_metalprints8x8),
        PRODUCT_TYPE_METAL_PRINTS_8X10(confirmImage = R.drawable.productsize_metalprints8x10),
        PRODUCT_TYPE_METAL_PRINTS_8X12(confirmImage = R.drawable.productsize_metalprints8x12),
        PRODUCT_TYPE_METAL_PRINTS_10X10(confirmImage = R.drawable.productsize_metalprints10x10),
        PRODUCT_TYPE_METAL_PRINTS_10X20(confirmImage = R.drawable.productsize_metalprints10x20),
        PRODUCT_TYPE_METAL_PRINTS_12X18(confirmImage = R.drawable.productsize_metalprints12x18),
        PRODUCT_TYPE_METAL_PRINTS_12X24(confirmImage = R.drawable.productsize_metalprints12x24),
        PRODUCT_TYPE_METAL_PRINTS_12X36(confirmImage = R.drawable.productsize_metalprints12x36),
        PRODUCT_TYPE_METAL_PRINTS_16X16(confirmImage = R.drawable.productsize_metalprints16x16),
        PRODUCT_TYPE_METAL_PRINTS_16X20(confirmImage = R.drawable.productsize_metalprints16x20),
        PRODUCT_TYPE_METAL_PRINTS_16X24(confirmImage = R.drawable.productsize_metalprints16x20),
        PRODUCT_TYPE_METAL_PRINTS_20X20(confirmImage = R.drawable.productsize_metalprints20x20),
        PRODUCT_TYPE_METAL_PRINTS_20X30(confirmImage = R.drawable.productsize_metalprints20x30),
        PRODUCT_TYPE_METAL_PRINTS_20X40(confirmImage = R.drawable.productsize_metalprints20x40),
        PRODUCT_TYPE_METAL_PRINTS_24X24(confirmImage = R.drawable.productsize_metalprints24x24),
        PRODUCT_TYPE_METAL_PRINTS_24X36(confirmImage = R.drawable.productsize_metalprints24x36),
        PRODUCT_TYPE_METAL_PRINTS_30X30(confirmImage = R.drawable.productsize_metalprints30x30),
        PRODUCT_TYPE_METAL_PRINTS_30X40(confirmImage = R.drawable.productsize_metalprints30x40),
        /**
         * The CE metal-print sizes are separate enum constants with their own size drawables,
         * distinct from the plain metal-print sizes above.
         */
        PRODUCT_TYPE_METAL_PRINTS_CE_5X5(confirmImage = R.drawable.productsize_metalprints_ce_5x5),
        PRODUCT_TYPE_METAL_PRINTS_CE_5X7(confirmImage = R.drawable.productsize_metalprints_ce_5x7),
        PRODUCT_TYPE_METAL_PRINTS_CE_8X8(confirmImage = R.drawable.productsize_metalprints_ce_8x8),
        PRODUCT_TYPE_METAL_PRINTS_CE_8X10(confirmImage = R.drawable.productsize_metalprints_ce_8x10),
        PRODUCT_TYPE_METAL_PRINTS_CE_11X14(confirmImage = R.drawable.productsize_metalprints_ce_11x14),
        PRODUCT_TYPE_METAL_PRINTS_CE_12X12(confirmImage = R.drawable.productsize_metalprints_ce_12x12),
        PRODUCT_TYPE_METAL_PRINTS_CE_16X16(confirmImage = R.drawable.productsize_metalprints_ce_16x16),
        PRODUCT_TYPE_METAL_PRINTS_CE_16X20(confirmImage = R.drawable.productsize_metalprints_ce_16x20),
        PRODUCT_TYPE_METAL_PRINTS_CE_20X20(confirmImage = R.drawable.productsize_metalprints_ce_20x20),
        PRODUCT_TYPE_METAL_PRINTS_CE_24X24(confirmImage = R.drawable.productsize_metalprints_ce_24x24),
        PRODUCT_TYPE_METAL_PRINTS_CE_24X30(confirmImage = R.drawable.productsize_metalprints_ce_24x30),
        PRODUCT_TYPE_METAL_PRINTS_CE_30X30(confirmImage = R.drawable.productsize_metalprints_ce_30x30),
        PRODUCT_TYPE_METAL_PRINTS_CE_30X40(confirmImage = R.drawable.productsize_metalprints_ce_30x40),
        /**
         * Wood-print sizes follow the same pattern as metal prints: a single size drawable and no
         * gallery.
         */
        PRODUCT_TYPE_WOOD_PRINTS_4X4(confirmImage = R.drawable.productsize_woodprints4x4),
        PRODUCT_TYPE_WOOD_PRINTS_4X6(confirmImage = R.drawable.productsize_woodprints4x6),
        PRODUCT_TYPE_WOOD_PRINTS_5X5(confirmImage = R.drawable.productsize_woodprints5x5),
        PRODUCT_TYPE_WOOD_PRINTS_5X7(confirmImage = R.drawable.productsize_woodprints5x7),
        PRODUCT_TYPE_WOOD_PRINTS_8X8(confirmImage = R.drawable.productsize_woodprints8x8),
        PRODUCT_TYPE_WOOD_PRINTS_8X10(confirmImage = R.drawable.productsize_woodprints8x10),
        PRODUCT_TYPE_WOOD_PRINTS_8X12(confirmImage = R.drawable.productsize_woodprints8x12),
        PRODUCT_TYPE_WOOD_PRINTS_10X10(confirmImage = R.drawable.productsize_woodprints10x10),
        PRODUCT_TYPE_WOOD_PRINTS_10X20(confirmImage = R.drawable.productsize_woodprints10x20),
        PRODUCT_TYPE_WOOD_PRINTS_11X14(confirmImage = R.drawable.productsize_woodprints12x18),
        PRODUCT_TYPE_WOOD_PRINTS_12X18(confirmImage = R.drawable.productsize_woodprints12x18),
        PRODUCT_TYPE_WOOD_PRINTS_12X36(confirmImage = R.drawable.productsize_woodprints12x36),
        PRODUCT_TYPE_WOOD_PRINTS_16X16(confirmImage = R.drawable.productsize_woodprints16x16),
        PRODUCT_TYPE_WOOD_PRINTS_16X20(confirmImage = R.drawable.productsize_woodprints16x20),
        PRODUCT_TYPE_WOOD_PRINTS_16X24(confirmImage = R.drawable.productsize_woodprints16x20),
        PRODUCT_TYPE_WOOD_PRINTS_20X20(confirmImage = R.drawable.productsize_woodprints20x20),
        PRODUCT_TYPE_WOOD_PRINTS_20X30(confirmImage = R.drawable.productsize_woodprints20x30),
        PRODUCT_TYPE_WOOD_PRINTS_24X24(confirmImage = R.drawable.productsize_woodprints24x24),
        PRODUCT_TYPE_WOOD_PRINTS_24X36(confirmImage = R.drawable.productsize_woodprints24x36),
        PRODUCT_TYPE_WOOD_PRINTS_30X30(confirmImage = R.drawable.productsize_woodprints30x30),
        PRODUCT_TYPE_WOOD_PRINTS_30X40(confirmImage = R.drawable.productsize_woodprints30x40),
        PRODUCT_TYPE_ORNAMENTS(confirmImage = R.drawable.productsize_woodprints30x40),
        /**
         * Both photo-strip variants return to the full form, with a selector confirm image and a
         * four-image gallery.
         */
        PRODUCT_TYPE_PHOTO_STRIPS_NORMAL(
            confirmImage = R.drawable.productselector_photostrips_normal,
            images = intArrayOf(
                R.drawable.productdetails_photostrips_normal_1, R.drawable.productdetails_photostrips_normal_2,
                R.drawable.productdetails_photostrips_normal_3, R.drawable.productdetails_photostrips_normal_4
            )
        ),
        PRODUCT_TYPE_PHOTO_STRIPS_GIANT(
            confirmImage = R.drawable.productselector_photostrips_giant,
            images = intArrayOf(
                R.drawable.productdetails_photostrips_giant_1, R.drawable.productdetails_photostrips_giant_2,
                R.drawable.productdetails_photostrips_giant_3, R.drawable.productdetails_photostrips_giant_4
            )
        ),
        /**
         * Posters show the second of their seven gallery images as the confirmation image.
         */
        PRODUCT_TYPE_POSTERS(
            confirmImage = R.drawable.productdetails_posters20x30_2,
            images = intArrayOf(
                R.drawable.productdetails_posters20x30_1, R.drawable.productdetails_posters20x30_2,
                R.drawable.productdetails_posters20x30_3, R.drawable.productdetails_posters20x30_4,
                R.drawable.productdetails_posters20x30_5, R.drawable.productdetails_posters20x30_6,
                R.drawable.productdetails_posters20x30_7
            )
        ),
        PRODUCT_TYPE_PIN_DISPLAY_KIT(
            confirmImage = R.drawable.productdetails_pindisplay_1,
            images = intArrayOf(
                R.drawable.productdetails_pindisplay_1, R.drawable.productdetails_pindisplay_2,
                R.drawable.productdetails_pindisplay_3
            )
        ),
        /**
         * Geo stands and the display kits use their first gallery image as the confirmation image
         * and set no review background.
         */
        PRODUCT_TYPE_GEO_STANDS(
            confirmImage = R.drawable.productdetails_geostands_1,
            images = intArrayOf(
                R.drawable.productdetails_geostands_1, R.drawable.productdetails_geostands_2,
                R.drawable.productdetails_geostands_3, R.drawable.productdetails_geostands_4
            )
        ),
        /**
         * The framed print is the only non-frame, non-enlargement type that also sets a review
         * background image.
         */
        PRODUCT_TYPE_FRAMED_PRINT_4X4(
            confirmImage = R.drawable.productdetails_framedprint4x4_1,
            images = intArrayOf(
                R.drawable.productdetails_framedprint4x4_1, R.drawable.productdetails_framedprint4x4_2,
                R.drawable.productdetails_framedprint4x4_3
            ),
            reviewBackgroundImage = R.drawable.review_framedprint4x4
        ),
        PRODUCT_TYPE_MAGNET_DISPLAY_KIT(
            confirmImage = R.drawable.productdetails_magnetdisplay_1,
            images = intArrayOf(
                R.drawable.productdetails_magnetdisplay_1, R.drawable.productdetails_magnetdisplay_2,
                R.drawable.productdetails_magnetdisplay_3
            )
        );
    }

    // -------------------------
    // PrintProductItem (nested in ProductItemBase)
    // -------------------------
    open class PrintProductItem(
        baseProductNameKey: String,
        webLink: String? = null,
        batchPrice: Money,
        batchQuantity: Int,
        descriptiontext: String? = null,
        dimensionsText: String,
        helpText: String? = null,
        imageID: Int,
        name: String? = "",
        nameCaps: String? = "",
        nameSelectorTitle: String? = "",
        nameSingleCaps: String? = "",
        productType: ProductType,
        productFamily: ProductFamily,
        readableName: String? = null,
        shapeType: ProductShapeType? = null,
        val borderWidthBottom: Int = 0,
        val borderWidthLeft: Int = 0,
        val borderWidthRight: Int = 0,
        val borderWidthTop: Int = 0,
        val canAddExtraPrints: Boolean = false,
        val height: Int,
        val minimumHeight: Int? = null,
        val minimumWidth: Int? = null,
        val width: Int
    ) : ProductItemBase(
        baseProductNameKey = baseProductNameKey,
        descriptionText = descriptiontext,
        dimensionsText = dimensionsText,
        webLink = webLink,
        helpText = helpText,
        productType = productType,
        name = name ?: "",
        nameCaps = nameCaps ?: "",
        nameSingleCaps = nameSingleCaps ?: "",
        nameSelectorTitle = nameSelectorTitle ?: "",
        readableName = readableName,
        batchPrice = batchPrice,
        batchQuantity = batchQuantity,
        productFamily = productFamily,
        imageID = imageID,
        shapeType = shapeType
    ) {
        // Uses readableName when present, otherwise name. Because PrintProductItem turns a null or
        // omitted name into an empty string, an item with neither gives "Make !".
        override val makeText: String
            get() = "Make ${readableName ?: name}!"

        // Chooses the price line from the family category, which is read from productFamily on
        // each get. Categories not listed fall back to the base form built from the family's short
        // names.
        override val pricingText: String
            get() = when (productFamilyCategory) {
                // Poster pricing is per poster, not per batch. For example, batchQuantity 4 gives
                // "4 Photos per POSTER: <batchPrice>".
                ProductFamily.ProductFamilyCategory.PRODUCT_FAMILY_CATEGORY_POSTER ->
                    "$batchQuantity Photos per POSTER: $batchPrice"
                // Photo books and strips show the description instead of a count. They rely on
                // descriptionText being set, because a Kotlin string template prints a null value
                // as the word null.
                ProductFamily.ProductFamilyCategory.PRODUCT_FAMILY_CATEGORY_PHOTOBOOKS,
                ProductFamily.ProductFamilyCategory.PRODUCT_FAMILY_CATEGORY_STRIPS ->
                    "$descriptionText for $batchPrice"
                else -> super.pricingText
            }
    }

    // DisplayProductItem (nested in ProductItemBase)
    class DisplayProductItem(
        baseProductNameKey: String,
        webLink: String? = null,
        helpText: String? = null,
        productType: ProductType,
        name: String,
        nameCaps: String,
        nameSingleCaps: String,
        nameSelectorTitle: String,
        readableName: String? = null,
        batchPrice: Money,
        batchQuantity: Int,
        productFamily: ProductFamily,
        descriptiontext: String?,
        dimensionsText: String,
        imageID: Int
    ) : ProductItemBase(
        baseProductNameKey,
        descriptiontext,
        dimensionsText,
        webLink,
        helpText,
        productType,
        name,
        nameCaps,
        nameSingleCaps,
        nameSelectorTitle,
        readableName,
        batchPrice,
        batchQuantity,
        productFamily,
        imageID
    ) {
        /**
         * Unlike the base version, this uses the item's own nameSingleCaps or nameCaps rather than
         * the family's short names. For example, batchQuantity 1 gives "1 <nameSingleCaps> for
         * <batchPrice>" and batchQuantity 3 gives "3 <nameCaps> for <batchPrice>". The arguments
         * to the base constructor above are positional, so their order must match the base
         * parameter list; shapeType is not passed and stays null.
         */
        override val pricingText: String
            get() {
                // Exactly one item uses the singular caps name; zero or any larger count uses the
                // plural caps form.
                val name = if (batchQuantity == 1) nameSingleCaps else nameCaps
                return "$batchQuantity $name for $batchPrice"
            }

        /**
         * Display items always show the same fixed cart label whatever their name or family.
         */
        override val makeText: String
            get() = "Add to Cart"
    }

    /**
     * A print item with photobook page layout data: the starting page side, a background drawable,
     * a screen-to-page ratio and a centre offset, all stored as given. Unlike PrintProductItem,
     * webLink is required here and imageID defaults to 0. It passes zero for all four borders,
     * omits shapeType (null) and canAddExtraPrints (false). It inherits PrintProductItem's
     * makeText and category-based pricingText, so a photobook-category family prices it from
     * descriptionText.
     */
    class PhotobookProductItem(
        baseProductNameKey: String,
        webLink: String,
        val startPage: StartPage,
        @DrawableRes val backgroundImage: Int,
        val ratioScreenPage: Float,
        val offsetCenter: Double,
        helpText: String? = null,
        productType: ProductType,
        imageID: Int = 0,
        name: String,
        nameCaps: String,
        nameSingleCaps: String,
        nameSelectorTitle: String,
        readableName: String? = null,
        dimensionsText: String,
        descriptiontext: String? = null,
        batchPrice: Money,
        batchQuantity: Int,
        width: Int,
        height: Int,
        minimumWidth: Int? = null,
        minimumHeight: Int? = null,
        productFamily: ProductFamily
    ) : PrintProductItem(
        baseProductNameKey,
        webLink,
        batchPrice,
        batchQuantity,
        descriptiontext,
        dimensionsText,
        helpText,
        imageID,
        name = name,
        nameCaps = nameCaps,
        nameSelectorTitle = nameSelectorTitle,
        nameSingleCaps = nameSingleCaps,
        productType = productType,
        productFamily = productFamily,
        readableName = readableName,
        borderWidthBottom = 0,
        borderWidthLeft = 0,
        borderWidthRight = 0,
        borderWidthTop = 0,
        height = height,
        minimumHeight = minimumHeight,
        minimumWidth = minimumWidth,
        width = width
    ), Savable {

        // StartPage enum declared inside PhotobookProductItem
        enum class StartPage { LEFT, RIGHT }
    }

    /**
     * Returns nameCaps, which for print items built without one is the empty string.
     */
    override fun toString(): String = nameCaps

    /**
     * Persists only the product name key under the "ProductItemBase" tag. Prices, names, family,
     * dimensions and ornamentShapeType are not written, so anything that rebuilds an item from
     * this data has only that key to work from. Every nested kind inherits this without overriding
     * it.
     */
    override fun toSaveData(): SaveData =
        BaseSaveData("ProductItemBase").put("baseProductNameKey", baseProductNameKey)
}
