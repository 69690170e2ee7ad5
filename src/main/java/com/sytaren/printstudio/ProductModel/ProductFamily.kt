/*
 * Describes one family of products in the catalog: its type, category, image, display names and
 * whether quantity limits may be exceeded. The nested type enum can carry hero and feature
 * drawable arrays for a family's screens. The category enum sorts families into batch, set,
 * strips, photobooks and poster groups. Each family owns a mutable list of product items that is
 * filled after construction. An optional summary and banner info are also set later.
 */
package com.sytaren.printstudio.ProductModel

import com.sytaren.printstudio.R

class ProductFamily(val productFamilyType: ProductFamilyType,
                    val productFamilyCategory: ProductFamilyCategory,
                    val imageID: Int,
                    val name: String,
                    val nameShortCaps: String,
                    val nameShortSingle: String,
                    val canExceedQuantity: Boolean,
                    val infoArray: Array<String>? = null) {
    // region Enums
    enum class ProductFamilyType(val heroImages: IntArray? = null, val featureImages: IntArray? = null) {
        /**
         * Only metal prints, wood prints and ornaments supply hero and feature images. Every other
         * constant, such as this one, leaves both arrays null, so readers must handle null.
         */
        PRODUCT_FAMILY_TYPE_PHOTO_PRINTS,
        PRODUCT_FAMILY_TYPE_GREETING_CARDS,
        PRODUCT_FAMILY_TYPE_FRAMES,
        PRODUCT_FAMILY_TYPE_PHOTO_BOOKS,
        PRODUCT_FAMILY_TYPE_MAGNETS,
        /**
         * Array lengths differ between families. Metal prints have five hero and four feature
         * images, while wood prints and ornaments have four and three.
         */
        PRODUCT_FAMILY_TYPE_METAL_PRINTS(
            heroImages = intArrayOf(
                R.drawable.metalprints_hero_1,
                R.drawable.metalprints_hero_2,
                R.drawable.metalprints_hero_3,
                R.drawable.metalprints_hero_4,
                R.drawable.metalprints_hero_5
            ),
            featureImages = intArrayOf(
                R.drawable.metalprints_features_1,
                R.drawable.metalprints_features_2,
                R.drawable.metalprints_features_3,
                R.drawable.metalprints_features_4
            )
        ),
        PRODUCT_FAMILY_TYPE_WOOD_PRINTS(
            heroImages = intArrayOf(
                R.drawable.woodprints_hero_1,
                R.drawable.woodprints_hero_2,
                R.drawable.woodprints_hero_3,
                R.drawable.woodprints_hero_4
            ),
            featureImages = intArrayOf(
                R.drawable.woodprints_features_1,
                R.drawable.woodprints_features_2,
                R.drawable.woodprints_features_3
            )
        ),
        PRODUCT_FAMILY_TYPE_ORNAMENTS(
            heroImages = intArrayOf(
                R.drawable.ornaments_hero_1,
                R.drawable.ornaments_hero_2,
                R.drawable.ornaments_hero_3,
                R.drawable.ornaments_hero_4
            ),
            featureImages = intArrayOf(
                R.drawable.ornaments_features_1,
                R.drawable.ornaments_features_2,
                R.drawable.ornaments_features_3
            )
        ),
        PRODUCT_FAMILY_TYPE_PHOTO_STRIPS,
        PRODUCT_FAMILY_TYPE_POSTERS,
        PRODUCT_FAMILY_TYPE_DISPLAY,
    }

    enum class ProductFamilyCategory {
        PRODUCT_FAMILY_CATEGORY_BATCH,
        PRODUCT_FAMILY_CATEGORY_SET,
        PRODUCT_FAMILY_CATEGORY_STRIPS,
        PRODUCT_FAMILY_CATEGORY_PHOTOBOOKS,
        PRODUCT_FAMILY_CATEGORY_POSTER
    }
    //endregion

    // region Properties
    val products = ArrayList<ProductItemBase>()
    /**
     * This is not a constructor parameter, so it stays null until some caller assigns it.
     */
    var summary: String? = null
    /**
     * Each outer key maps to its own map of string pairs. The whole value is null until banner
     * info is assigned.
     */
    var bannerInfoDict: HashMap<String, HashMap<String, String>>? = null
    //endregion

    override fun toString(): String = name
}
