/*
 * Builds the whole product catalogue in memory when a ProductModel is created, and tracks which
 * family and which item the user has picked. The init block first creates each ProductFamily and
 * appends the families to productFamilies in display order. It then fills each family's products
 * list with ProductItemBase items, and only after that writes the summary and banner text, which
 * counts those lists. getProductItems flattens the families in list order, and the two finders
 * scan that flat list for the first match. selectedProductItem and selectedProductFamily are
 * shared state kept in step: picking an item also picks its family, and picking a different family
 * drops the item.
 */
package com.sytaren.printstudio.ProductModel

import com.sytaren.printstudio.R
import com.sytaren.printstudio.Util.Money

/**
 * Takes no constructor parameters. Each instance runs the full init block, so two instances hold
 * separate family and item objects with the same content. A selection made on one instance is not
 * seen by the other.
 */
class ProductModel{
    /**
     * The currently chosen item, or null. Its custom setter also rewrites selectedProductFamily.
     * Assigning an item therefore makes that item's productFamily the selected family, and
     * assigning null clears the family as well.
     */
    var selectedProductItem: ProductItemBase? = null
        set(value){
            // The backing field is written before the family, so both reflect the same item once
            // the setter returns.
            field = value
            // The safe call turns a null item into a null family, so clearing the item always
            // clears the family too. setSelectedProductFamily relies on this and sets the family
            // again right after clearing.
            selectedProductFamily = value?.productFamily
        }
    /**
     * The order of this list drives getProductItems and both finders, so a family's position
     * decides which item a finder returns when keys repeat across families. The list is a public
     * mutable ArrayList filled once in init. Adding or removing entries from outside changes every
     * later lookup.
     */
    val productFamilies: ArrayList<ProductFamily> //array need to be ordered
    /**
     * Written only by the selectedProductItem setter and by setSelectedProductFamily, and read
     * through getSelectedProductFamily. It starts as null, so a caller that reads it before any
     * selection gets null.
     */
    private var selectedProductFamily: ProductFamily? = null

    /**
     * Runs once per instance, and its steps depend on their order. Each family must exist before
     * it goes into productFamilies and before items name it as their family. The summary and
     * banner text at the end read products.size, so every item has to be added before those lines
     * run.
     */
    init {
        // Only ornaments, wood prints and metal prints pass the trailing string array. The other
        // family calls leave it out, so the ProductFamily constructor accepts it as optional.
        val ornamentsFamily = ProductFamily(
            ProductFamily.ProductFamilyType.PRODUCT_FAMILY_TYPE_ORNAMENTS,
            ProductFamily.ProductFamilyCategory.PRODUCT_FAMILY_CATEGORY_SET,
            R.drawable.productfamilyselector_ornaments, "ORNAMENTS",
            "ORNAMENTS","ORNAMENTS",true,
            arrayOf("Create quality metal ornaments from any of your Android photos!",
                "Choose from four festive shapes, all double-sided and ready to twirl.",
                "The high-gloss finish makes all the colors in your photo pop.",
                "Each ornament comes with a sweet red satin ribbon: ready to hang!"))

        // Photo prints use the BATCH category, which frames, greeting cards and display kits
        // share. Ornaments, wood prints, magnets and metal prints use SET. Photobooks, posters and
        // photostrips each have a category of their own.
        val photoPrintsFamily =  ProductFamily(
            ProductFamily.ProductFamilyType.PRODUCT_FAMILY_TYPE_PHOTO_PRINTS,
            ProductFamily.ProductFamilyCategory.PRODUCT_FAMILY_CATEGORY_BATCH,
            R.drawable.productfamilyselector_photoprints, "PHOTO PRINTS",
            "PRINTS","PRINT",true);

        // The boolean passed here is false, as it is for posters, photostrips and display. The
        // other seven families pass true.
        val photoBooksFamily = ProductFamily(
            ProductFamily.ProductFamilyType.PRODUCT_FAMILY_TYPE_PHOTO_BOOKS,
            ProductFamily.ProductFamilyCategory.PRODUCT_FAMILY_CATEGORY_PHOTOBOOKS,
            R.drawable.productfamilyselector_photobooks, "PHOTOBOOKS",
            "PHOTOBOOKS","PHOTOBOOK",false)

        // woodPrintsFamily's summary and bannerInfoDict are not set in this constructor call. They
        // are assigned near the end of init, once all twenty-one wood items exist, because both
        // texts read the item count.
        val woodPrintsFamily = ProductFamily(
            ProductFamily.ProductFamilyType.PRODUCT_FAMILY_TYPE_WOOD_PRINTS,
            ProductFamily.ProductFamilyCategory.PRODUCT_FAMILY_CATEGORY_SET,
            R.drawable.productfamilyselector_metal_prints, "WOOD PRINTS",
            "WOOD PRINTS","WOOD PRINT",true,
            arrayOf("Print your Android photos onto 100% sustainably-sourced Maple Wood.",
                "Each wood print is one-of-a-kind, with its own unique natural characteristics.",
                "Wood grain visible through the lighter parts of image, creating a hazy vintage quality.",
                "Every print is preinstalled with a modern float hanger, ready for your wall."))

        // postersFamily ends up holding one product, poster20x30, which lands at index 80 of
        // getProductItems as init builds it.
        val postersFamily = ProductFamily(
            ProductFamily.ProductFamilyType.PRODUCT_FAMILY_TYPE_POSTERS,
            ProductFamily.ProductFamilyCategory.PRODUCT_FAMILY_CATEGORY_POSTER,
            R.drawable.productfamilyselector_posters, "POSTERS","POSTERS",
            "POSTER",false)

        // Magnets hold two items, 2x2 and then 3x3. They take indexes 34 and 35 in
        // getProductItems, right after the twenty-one wood prints.
        val magnetsFamily = ProductFamily(
            ProductFamily.ProductFamilyType.PRODUCT_FAMILY_TYPE_MAGNETS,
            ProductFamily.ProductFamilyCategory.PRODUCT_FAMILY_CATEGORY_SET,
            R.drawable.productfamilyselector_magnets, "MAGNETS",
            "MAGNETS","MAGNET",true)

        // Metal prints is the largest family: twenty-two square and rectangle sizes followed by
        // thirteen round ones, thirty-five in all. Its description array has five lines, against
        // four for ornaments and for wood.
        val metalPrintsFamily = ProductFamily(
            ProductFamily.ProductFamilyType.PRODUCT_FAMILY_TYPE_METAL_PRINTS,
            ProductFamily.ProductFamilyCategory.PRODUCT_FAMILY_CATEGORY_SET,
            R.drawable.productfamilyselector_metal_prints, "METAL PRINTS",
            "METAL PRINTS","METAL PRINT",true,
            arrayOf("Printed on specially-coated aluminum with high gloss finish that makes colors pop.",
                "The 4\"x4\" Metal Print is perfectly made for Instagram photos.",
                "Our larger Metal Prints are a beautiful way to show off your best iPhone photos.",
                "Tons of shapes and sizes to choose from.",
                "Every print is installed with a wood float hanger, ready for your wall."))

        // Frames hold three items in add order: the black 12 x 12 frame, then the white one, then
        // the 4 x 4 framed print, which is added much later in init.
        val framesFamily = ProductFamily(
            ProductFamily.ProductFamilyType.PRODUCT_FAMILY_TYPE_FRAMES,
            ProductFamily.ProductFamilyCategory.PRODUCT_FAMILY_CATEGORY_BATCH,
            R.drawable.productfamilyselector_frames, "FRAMED PRINTS",
            "FRAMES","FRAME",true)

        // Greeting cards hold four sizes, added in the order tiny, square, 4x6, 5x7, so they
        // appear at indexes 74 through 77 of getProductItems.
        val greetingCardsFamily = ProductFamily(
            ProductFamily.ProductFamilyType.PRODUCT_FAMILY_TYPE_GREETING_CARDS,
            ProductFamily.ProductFamilyCategory.PRODUCT_FAMILY_CATEGORY_BATCH,
            R.drawable.productfamilyselector_cards,
            "GREETING CARDS","CARDS","CARD",true)

        // Photostrips hold two items, the normal strips and the giant strips, at indexes 78 and 79
        // of getProductItems.
        val photoStripsFamily = ProductFamily(
            ProductFamily.ProductFamilyType.PRODUCT_FAMILY_TYPE_PHOTO_STRIPS,
            ProductFamily.ProductFamilyCategory.PRODUCT_FAMILY_CATEGORY_STRIPS,
            R.drawable.productfamilyselector_photostrips,
            "PHOTOSTRIPS","PHOTOSTRIPS","PHOTOSTRIP",false)

        // The display family holds the three DisplayProductItem entries, the only items in init
        // built with that type. It is added last to productFamilies, so its items close the
        // flattened list at indexes 81 to 83.
        val displayFamily = ProductFamily(
            ProductFamily.ProductFamilyType.PRODUCT_FAMILY_TYPE_DISPLAY,
            ProductFamily.ProductFamilyCategory.PRODUCT_FAMILY_CATEGORY_BATCH,
            R.drawable.productfamilyselector_display,
            "DISPLAY","DISPLAY","DISPLAY",false);


        ///put into an array to keep order
        productFamilies = ArrayList<ProductFamily>()
        // The order of the adds, not the order of declaration, sets the display order. Ornaments
        // come first, then prints, and so on. postersFamily is declared earlier but added after
        // photoStripsFamily.
        productFamilies.add(ornamentsFamily)
        // Family index 1. Its nine items fill indexes 1 to 9 of getProductItems, after the single
        // ornament at index 0.
        productFamilies.add(photoPrintsFamily)
        // Family index 2. The photobook, the photo album and the minibook take item indexes 10 to
        // 12 in that add order.
        productFamilies.add(photoBooksFamily)
        // Family index 3. The twenty-one wood prints take item indexes 13 to 33.
        productFamilies.add(woodPrintsFamily)
        // Family index 4, so the magnets follow the wood prints directly, at item indexes 34 and
        // 35.
        productFamilies.add(magnetsFamily)
        // Family index 5. The thirty-five metal items take item indexes 36 to 70, with the plain
        // sizes first and the round ones after.
        productFamilies.add(metalPrintsFamily)
        // Family index 6, item indexes 71 to 73.
        productFamilies.add(framesFamily)
        // Family index 7, item indexes 74 to 77.
        productFamilies.add(greetingCardsFamily)
        // Family index 8, item indexes 78 and 79.
        productFamilies.add(photoStripsFamily)
        // Family index 9; the single poster is item index 80.
        productFamilies.add(postersFamily)
        // Family index 10 and the last one. Its items sit at indexes 81 to 83, which makes 84
        // items in all as init builds them.
        productFamilies.add(displayFamily)

        // Batches
        // Mini squares
        photoPrintsFamily.products.add(
            ProductItemBase.PrintProductItem(
                "minisquares",
                "minisquares",
                Money.fromDollars(15),
                48,
                null,
                "2⅜ x 2⅜",
                null,
                R.drawable.productselector_minisquares,
                "Mini Squares",
                "MINI SQUARES",
                "MINI SQUARES",
                "MINI SQUARE",
                ProductItemBase.ProductType.PRODUCT_TYPE_MINI_SQUARES,
                photoPrintsFamily,
                null,
                null,
                35,35,35,35,
                false,638,null,null,638))

        // Squares
        photoPrintsFamily.products.add(
            ProductItemBase.PrintProductItem(
            "squares",
            null,
                Money.fromDollars(12),
            24, null,
            "4 x 4",
            null,
            R.drawable.productselector_squares,
            "4x4 Squares",
            "4x4 SQUARES",
            "4x4 SQUARES",
            "4x4 SQUARE",
            ProductItemBase.ProductType.PRODUCT_TYPE_SQUARES,
            photoPrintsFamily,
            null,
            null,
            35,35,35,35,
            false,1110, null,null,1110))

        //5x5 squares
        photoPrintsFamily.products.add(
            ProductItemBase.PrintProductItem(
            "squares-5x5",
            null,
            Money.fromDollars(18),
            24,
            null,
            "5 x 5",
            null,
            R.drawable.productselector_squares_5x5,
            "5x5 Squares",
            "5x5 SQUARES",
            "5x5 SQUARES",
            "LARGE SQUARE",
            ProductItemBase.ProductType.PRODUCT_TYPE_SQUARES_5x5,
            photoPrintsFamily,
            null,
            null,
            35,35,35,35,
            false,1410, null,null,1410))

        //Mini prints
        photoPrintsFamily.products.add(
            ProductItemBase.PrintProductItem(
            "smallprints",
            "miniprints",
            Money.fromDollars(15),
            48,
            null,
            "2⅛ x 3⅜",
            null,
            R.drawable.productselector_miniprints,
            "Mini Prints",
            "MINI PRINTS",
            "MINI PRINTS",
            "MINI PRINT",
            ProductItemBase.ProductType.PRODUCT_TYPE_MINI_PRINTS,
            photoPrintsFamily,
            null,
            null,
            35,35,35,35,
            false,933, null,null,567))

        //Mighty prints
        photoPrintsFamily.products.add(
            ProductItemBase.PrintProductItem(
            "mightyprints",
            "mighty-prints",
            Money.fromDollars(15),
            24,
            null,
            "4 x 6",
            null,
            R.drawable.productselector_mightyprints,
            "Mighty Prints",
            "MIGHTY PRINTS",
            "MIGHTY PRINTS",
            "MIGHTY PRINT",
            ProductItemBase.ProductType.PRODUCT_TYPE_MIGHTY_PRINTS,
            photoPrintsFamily,
            null,
            null,
            35,35,35,35,
            false,1740, null,null,1140))

        // Greeting cards
        // Tiny cards
        greetingCardsFamily.products.add(
            ProductItemBase.PrintProductItem(
            "greeting-cards-tiny",
            null,
            Money.fromDollars(20),
            24,
            null,
            "2.5 x 2.5",
            null,
            R.drawable.productselector_cards_tiny,
            "Tiny Cards",
            "TINY CARDS",
            "TINY",
            "TINY CARD",
            ProductItemBase.ProductType.PRODUCT_TYPE_GREETING_CARD_TINY,
            greetingCardsFamily,
            null,
            null,
            155,155,155,155,
            false,1110, null,null,1110))

        //Square cards
        greetingCardsFamily.products.add(
            ProductItemBase.PrintProductItem(
            "greeting-cards-small",
            null,
            Money.fromDollars(30),
            36,
            null,
            "4 x 4",
            null,
            R.drawable.productselector_cards_square,
            "Square Cards",
            "SQUARE CARDS",
            "SQUARE",
            "SQUARE CARD",
            ProductItemBase.ProductType.PRODUCT_TYPE_GREETING_CARD_SQUARE,
            greetingCardsFamily,
            null,
            null,
            282,282,282,282,
            false,1110, null,null,1110))

        //4x6 cards
        greetingCardsFamily.products.add(
            ProductItemBase.PrintProductItem(
            "greeting-cards-medium",
            null,
            Money.fromDollars(30),
            24,
            null,
            "4 x 6",
            null,
            R.drawable.productselector_cards_4x6,
            "4x6 Cards",
            "4x6 CARDS",
            "4x6",
            "4x6 CARD",
            ProductItemBase.ProductType.PRODUCT_TYPE_GREETING_CARD_4X6,
            greetingCardsFamily,
            null,
            null,
            977,282,282,447,
            false,1110, null,null,1110))

        //5x7 cards
        greetingCardsFamily.products.add(
            ProductItemBase.PrintProductItem(
            "greeting-cards-large",
            null,
            Money.fromDollars(30),
            24,
            null,
            "5 x 7",
            null,
            R.drawable.productselector_cards_5x7,
            "5x7 Cards",
            "5x7 CARDS",
            "5x7",
            "5x7 CARD",
            ProductItemBase.ProductType.PRODUCT_TYPE_GREETING_CARD_5X7,
            greetingCardsFamily,
            null,
            null,
            856,
            294,
            294,
            428,
            false,1110, null,null,1110))

        //Framed prints
        framesFamily.products.add(
            ProductItemBase.PrintProductItem(
            "frame12x12-black",
            null,
            Money.fromDollars(60),
            1,
            null,
            "12 x 12",
            null,
            R.drawable.productselector_frame_black,
            "Modern 8x8 Black",
            "FRAMED PRINTS",
            "MODERN 8x8 BLACK",
            "FRAMED PRINT",
            ProductItemBase.ProductType.PRODUCT_TYPE_FRAME_BLACK,
            framesFamily,
            null,
            null,
            1450,
            1450,
            1450,
            1450,
            false,2400,800,800,2400))

        // Differs from the black frame above only in its key, drawable, name texts and product
        // type. Price, count and the closing values are identical. Being added second, it sits at
        // item index 72.
        framesFamily.products.add(
            ProductItemBase.PrintProductItem(
            "frame12x12-white",
            null,
            Money.fromDollars(60),
            1,
            null,
            "12 x 12",
            null,
            R.drawable.productselector_frame_white,
            "Modern 8x8 White",
            "FRAMED PRINTS",
            "MODERN 8x8 WHITE",
            "FRAMED PRINT",
            ProductItemBase.ProductType.PRODUCT_TYPE_FRAME_WHITE,
            framesFamily,
            null,
            null,
            1450,
            1450,
            1450,
            1450,
            false,2400,800,800,2400))

        //Magnets
        magnetsFamily.products.add(
            ProductItemBase.PrintProductItem(
                "square-magnets",
                null,
                Money.fromDollars(14),
                10,
                null,
                "2 x 2",
                null,
                R.drawable.productselector_magnets_2x2,
                "2x2 Square Magnets",
                "2x2 SQUARE MAGNETS",
                "2x2 SQUARE MAGNETS",
                "2x2 SQUARE MAGNET",
                ProductItemBase.ProductType.PRODUCT_TYPE_MAGNETS_SQUARE_2X2,
                magnetsFamily,
                "2x2 Magnets",
                null,
                10,
                10,
                10,
                10,
                false,640,null,null,640))

        // Added after the 2x2 magnet, so it is the second of the two. It passes 6 as its fourth
        // argument where the 2x2 passes 10, and it costs one dollar more.
        magnetsFamily.products.add(
            ProductItemBase.PrintProductItem(
            "magnets-3x3",
            null,
            Money.fromDollars(15),
            6,
            null,
            "3 x 3",
            null,
            R.drawable.productselector_magnets_3x3,
            "3x3 Square Magnets",
            "3x3 SQUARE MAGNETS",
            "3x3 SQUARE MAGNETS",
            "3x3 SQUARE MAGNET",
            ProductItemBase.ProductType.PRODUCT_TYPE_MAGNETS_SQUARE_3X3,
            magnetsFamily,
            "3x3 Magnets",
            null,
            10,
            10,
            10,
            10,
            false,640,null,null,640))


        // Metal prints
        metalPrintsFamily.products.add(
            ProductItemBase.PrintProductItem(
            "metal-print-4x4",
            null,
            Money.fromDollars(10),
            1,
            null,
            "4 x 4",
            null,
            R.drawable.productsize_metalprints4x4,
            "4x4 Metal Prints",
            null,
            null,
            null,
            ProductItemBase.ProductType.PRODUCT_TYPE_METAL_PRINTS_4X4,
            metalPrintsFamily,
            null,
            ProductShapeType.Square,
            0,
            0,
            0,
            0,
            false,1110,600,600,1110))

        // Second metal size, item index 37. Every metal and wood item passes 1 as the fourth
        // argument and zero for the four values after the shape. Each also sets a
        // ProductShapeType, which every other print item in init leaves null.
        metalPrintsFamily.products.add(
            ProductItemBase.PrintProductItem(
            "metal-print-4x6",
            null,
            Money.fromDollars(10),
            1,
            null,
            "4 x 6",
            null,
            R.drawable.productsize_metalprints4x6,
            "4x6 Metal Prints",
            null,
            null,
            null,
            ProductItemBase.ProductType.PRODUCT_TYPE_METAL_PRINTS_4X6,
            metalPrintsFamily,
            null,
            ProductShapeType.Rectangle,
            0,
            0,
            0,
            0,
            false,1200,600,600,800))

        // In both metal and wood, sizes with equal sides get ProductShapeType.Square and sizes
        // with unequal sides get Rectangle. The shape is set per item, so a new size must choose
        // its own.
        metalPrintsFamily.products.add(ProductItemBase.PrintProductItem(
            "metal-print-5x5",
            null,
            Money.fromDollars(15),
            1,
            null,
            "5 x 5",
            null,
            R.drawable.productsize_metalprints5x5,
            "5x5 Metal Prints",
            null,
            null,
            null,
            ProductItemBase.ProductType.PRODUCT_TYPE_METAL_PRINTS_5X5,
            metalPrintsFamily,
            null,
            ProductShapeType.Square,
            0,
            0,
            0,
            0,
            false,1000,500,500,1000))

        // Plain 5x7 at index 39 for $16. Its closing values 1050,700,500,750 are repeated by the
        // round 5x7 further down. Each item holds its own literal copy, so editing one leaves the
        // other as it is.
        metalPrintsFamily.products.add(ProductItemBase.PrintProductItem(
            "metal-print-5x7",
            null,
            Money.fromDollars(16),
            1,
            null,
            "5 x 7",
            null,
            R.drawable.productsize_metalprints5x7,
            "5x7 Metal Prints",
            null,
            null,
            null,
            ProductItemBase.ProductType.PRODUCT_TYPE_METAL_PRINTS_5X7,
            metalPrintsFamily,
            null,
            ProductShapeType.Rectangle,
            0,
            0,
            0,
            0,
            false,1050,700,500,750))

        // Plain 8x8 at index 40. The same four closing values 2400,800,800,2400 appear on the wood
        // 8x8, the round 8x8 and both 12 x 12 frames.
        metalPrintsFamily.products.add(ProductItemBase.PrintProductItem(
            "metal-print-8x8",
            null,
            Money.fromDollars(20),
            1,
            null,
            "8 x 8",
            null,
            R.drawable.productsize_metalprints8x8,
            "8x8 Metal Prints",
            null,
            null,
            null,
            ProductItemBase.ProductType.PRODUCT_TYPE_METAL_PRINTS_8X8,
            metalPrintsFamily,
            null,
            ProductShapeType.Square,
            0,
            0,
            0,
            0,
            false,2400,800,800,2400))

        // Plain 8x10 at index 41 for $25. Its closing values match the wood 8x10, the round 8x10
        // and the 8x10 enlargement.
        metalPrintsFamily.products.add(ProductItemBase.PrintProductItem(
            "metal-print-8x10",
            null,
            Money.fromDollars(25),
            1,
            null,
            "8 x 10",
            null,
            R.drawable.productsize_metalprints8x10,
            "8x10 Metal Prints",
            null,
            null,
            null,
            ProductItemBase.ProductType.PRODUCT_TYPE_METAL_PRINTS_8X10,
            metalPrintsFamily,
            null,
            ProductShapeType.Rectangle,
            0,
            0,
            0,
            0,
            false,2000,1000,800,1600))

        // Plain 8x12 at index 42 for $30, the same price as the 10x10 that follows.
        metalPrintsFamily.products.add(ProductItemBase.PrintProductItem(
            "metal-print-8x12",
            null,
            Money.fromDollars(30),
            1,
            null,
            "8 x 12",
            null,
            R.drawable.productsize_metalprints8x12,
            "8x12 Metal Prints",
            null,
            null,
            null,
            ProductItemBase.ProductType.PRODUCT_TYPE_METAL_PRINTS_8X12,
            metalPrintsFamily,
            null,
            ProductShapeType.Rectangle,
            0,
            0,
            0,
            0,
            false,1800,1200,800,1200))

        // 10x10 comes after 8x12 even though both cost $30. Position in the list comes only from
        // add order, not from price or area.
        metalPrintsFamily.products.add(ProductItemBase.PrintProductItem(
            "metal-print-10x10",
            null,
            Money.fromDollars(30),
            1,
            null,
            "10 x 10",
            null,
            R.drawable.productsize_metalprints10x10,
            "10x10 Metal Prints",
            null,
            null,
            null,
            ProductItemBase.ProductType.PRODUCT_TYPE_METAL_PRINTS_10X10,
            metalPrintsFamily,
            null,
            ProductShapeType.Square,
            0,
            0,
            0,
            0,
            false,1500,1000,1000,1500))

        // Plain 10x20 at index 44 for $45. Its closing values 3000,2000,1000,1500 recur only on
        // the wood 10x20.
        metalPrintsFamily.products.add(ProductItemBase.PrintProductItem(
            "metal-print-10x20",
            null,
            Money.fromDollars(45),
            1,
            null,
            "10 x 20",
            null,
            R.drawable.productsize_metalprints10x20,
            "10x20 Metal Prints",
            null,
            null,
            null,
            ProductItemBase.ProductType.PRODUCT_TYPE_METAL_PRINTS_10X20,
            metalPrintsFamily,
            null,
            ProductShapeType.Rectangle,
            0,
            0,
            0,
            0,
            false,3000,2000,1000,1500))

        // 12x18 opens the 12-inch group at index 45. That group runs 12x18, 12x24 and 12x36, so
        // there is no plain metal 12x12, only the round one added later.
        metalPrintsFamily.products.add( ProductItemBase.PrintProductItem(
            "metal-print-12x18",
            null,
            Money.fromDollars(55),
            1,
            null,
            "12 x 18",
            null,
            R.drawable.productsize_metalprints12x18,
            "12x18 Metal Prints",
            null,
            null,
            null,
            ProductItemBase.ProductType.PRODUCT_TYPE_METAL_PRINTS_12X18,
            metalPrintsFamily,
            null,
            ProductShapeType.Rectangle,
            0,
            0,
            0,
            0,
            false,2700,1800,1200,1800))

        // 12x24 exists only in metal, because the wood family has no 12x24 item. The two families
        // therefore do not share one size list, and a size added to one is not added to the other.
        metalPrintsFamily.products.add( ProductItemBase.PrintProductItem(
            "metal-print-12x24",
            null,
            Money.fromDollars(65),
            1,
            null,
            "12 x 24",
            null,
            R.drawable.productsize_metalprints12x24,
            "12x24 Metal Prints",
            null,
            null,
            null,
            ProductItemBase.ProductType.PRODUCT_TYPE_METAL_PRINTS_12X24,
            metalPrintsFamily,
            null,
            ProductShapeType.Rectangle,
            0,
            0,
            0,
            0,
            false,3600,2400,1200,1800))

        // 12x36 at $85 is followed by 16x16 at $50, which shows the family list is not sorted by
        // price.
        metalPrintsFamily.products.add( ProductItemBase.PrintProductItem(
            "metal-print-12x36",
            null,
            Money.fromDollars(85),
            1,
            null,
            "12 x 36",
            null,
            R.drawable.productsize_metalprints12x36,
            "12x36 Metal Prints",
            null,
            null,
            null,
            ProductItemBase.ProductType.PRODUCT_TYPE_METAL_PRINTS_12X36,
            metalPrintsFamily,
            null,
            ProductShapeType.Rectangle,
            0,
            0,
            0,
            0,
            false,5400,3600,1200,1800))

        // Plain 16x16 at index 48, with a Square shape.
        metalPrintsFamily.products.add( ProductItemBase.PrintProductItem(
            "metal-print-16x16",
            null,
            Money.fromDollars(50),
            1,
            null,
            "16 x 16",
            null,
            R.drawable.productsize_metalprints16x16,
            "16x16 Metal Prints",
            null,
            null,
            null,
            ProductItemBase.ProductType.PRODUCT_TYPE_METAL_PRINTS_16X16,
            metalPrintsFamily,
            null,
            ProductShapeType.Square,
            0,
            0,
            0,
            0,
            false,2400,1600,1600,2400))

        // Plain 16x20 at index 49. Its closing values 4000,2000,1600,3200 recur on the wood and
        // round 16x20 items.
        metalPrintsFamily.products.add( ProductItemBase.PrintProductItem(
            "metal-print-16x20",
            null,
            Money.fromDollars(65),
            1,
            null,
            "16 x 20",
            null,
            R.drawable.productsize_metalprints16x20,
            "16x20 Metal Prints",
            null,
            null,
            null,
            ProductItemBase.ProductType.PRODUCT_TYPE_METAL_PRINTS_16X20,
            metalPrintsFamily,
            null,
            ProductShapeType.Rectangle,
            0,
            0,
            0,
            0,
            false,4000,2000,1600,3200))

        // Plain 16x24 at $80, index 50. No round 16x24 exists, which is one reason the round group
        // holds thirteen sizes against twenty-two plain ones.
        metalPrintsFamily.products.add( ProductItemBase.PrintProductItem(
            "metal-print-16x24",
            null,
            Money.fromDollars(80),
            1,
            null,
            "16 x 24",
            null,
            R.drawable.productsize_metalprints8x8,
            "16x24 Metal Prints",
            null,
            null,
            null,
            ProductItemBase.ProductType.PRODUCT_TYPE_METAL_PRINTS_16X24,
            metalPrintsFamily,
            null,
            ProductShapeType.Rectangle,
            0,
            0,
            0,
            0,
            false,3600,2400,1600,2400))

        // 20x20 opens the 20-inch group: 20x20, 20x30 and 20x40 at indexes 51 to 53.
        metalPrintsFamily.products.add( ProductItemBase.PrintProductItem(
            "metal-print-20x20",
            null,
            Money.fromDollars(85),
            1,
            null,
            "20 x 20",
            null,
            R.drawable.productsize_metalprints20x20,
            "20x20 Metal Prints",
            null,
            null,
            null,
            ProductItemBase.ProductType.PRODUCT_TYPE_METAL_PRINTS_20X20,
            metalPrintsFamily,
            null,
            ProductShapeType.Square,
            0,
            0,
            0,
            0,
            false,3000,2000,2000,3000))

        // 20x30 costs $125, the same as the 24x24 below. Its closing values 4500,3000,2000,3000
        // match the wood 20x30 and the 20x30 enlargement.
        metalPrintsFamily.products.add( ProductItemBase.PrintProductItem(
            "metal-print-20x30",
            null,
            Money.fromDollars(125),
            1,
            null,
            "20 x 30",
            null,
            R.drawable.productsize_metalprints20x30,
            "20x30 Metal Prints",
            null,
            null,
            null,
            ProductItemBase.ProductType.PRODUCT_TYPE_METAL_PRINTS_20X30,
            metalPrintsFamily,
            null,
            ProductShapeType.Rectangle,
            0,
            0,
            0,
            0,
            false,4500,3000,2000,3000))

        // 20x40 has no wood or round counterpart anywhere in init.
        metalPrintsFamily.products.add( ProductItemBase.PrintProductItem(
            "metal-print-20x40",
            null,
            Money.fromDollars(150),
            1,
            null,
            "20 x 40",
            null,
            R.drawable.productsize_metalprints20x40,
            "20x40 Metal Prints",
            null,
            null,
            null,
            ProductItemBase.ProductType.PRODUCT_TYPE_METAL_PRINTS_20X40,
            metalPrintsFamily,
            null,
            ProductShapeType.Rectangle,
            0,
            0,
            0,
            0,
            false,6000,4000,2000,3000))

        // Plain 24x24 at index 54, Square. The round 24x24 later carries the same $125 price.
        metalPrintsFamily.products.add( ProductItemBase.PrintProductItem(
            "metal-print-24x24",
            null,
            Money.fromDollars(125),
            1,
            null,
            "24 x 24",
            null,
            R.drawable.productsize_metalprints24x24,
            "24x24 Metal Prints",
            null,
            null,
            null,
            ProductItemBase.ProductType.PRODUCT_TYPE_METAL_PRINTS_24X24,
            metalPrintsFamily,
            null,
            ProductShapeType.Square,
            0,
            0,
            0,
            0,
            false,3600,2400,2400,3600))

        // Plain 24x36 at $185, index 55, Rectangle.
        metalPrintsFamily.products.add( ProductItemBase.PrintProductItem(
            "metal-print-24x36",
            null,
            Money.fromDollars(185),
            1,
            null,
            "24 x 36",
            null,
            R.drawable.productsize_metalprints24x36,
            "24x36 Metal Prints",
            null,
            null,
            null,
            ProductItemBase.ProductType.PRODUCT_TYPE_METAL_PRINTS_24X36,
            metalPrintsFamily,
            null,
            ProductShapeType.Rectangle,
            0,
            0,
            0,
            0,
            false,5400,3600,2400,3600))

        // Plain 30x30 at $200, index 56, Square.
        metalPrintsFamily.products.add( ProductItemBase.PrintProductItem(
            "metal-print-30x30",
            null,
            Money.fromDollars(200),
            1,
            null,
            "30 x 30",
            null,
            R.drawable.productsize_metalprints30x30,
            "30x30 Metal Prints",
            null,
            null,
            null,
            ProductItemBase.ProductType.PRODUCT_TYPE_METAL_PRINTS_30X30,
            metalPrintsFamily,
            null,
            ProductShapeType.Square,
            0,
            0,
            0,
            0,
            false,4500,3000,3000,4500))

        // 30x40 at $250 is the last plain metal size, index 57. The round group starts right after
        // it.
        metalPrintsFamily.products.add( ProductItemBase.PrintProductItem(
            "metal-print-30x40",
            null,
            Money.fromDollars(250),
            1,
            null,
            "30 x 40",
            null,
            R.drawable.productsize_metalprints30x40,
            "30x40 Metal Prints",
            null,
            null,
            null,
            ProductItemBase.ProductType.PRODUCT_TYPE_METAL_PRINTS_30X40,
            metalPrintsFamily,
            null,
            ProductShapeType.Rectangle,
            0,
            0,
            0,
            0,
            false,6000,4000,3000,4500))

        // First round item, at index 58. Round items use ProductShapeType.Round and keys that
        // contain -ce-. Otherwise they follow the plain pattern, with their own drawable, names,
        // product type and price.
        metalPrintsFamily.products.add( ProductItemBase.PrintProductItem(
            "metal-print-ce-5x5",
            null,
            Money.fromDollars(15),
            1,
            null,
            "5 x 5",
            null,
            R.drawable.productsize_metalprints_ce_5x5,
            "5x5 Round Metal Prints",
            null,
            null,
            null,
            ProductItemBase.ProductType.PRODUCT_TYPE_METAL_PRINTS_CE_5X5,
            metalPrintsFamily,
            null,
            ProductShapeType.Round,
            0,
            0,
            0,
            0,
            false,1000,500,500,1000))

        // Round 5x7 costs $18, against $16 for the plain 5x7.
        metalPrintsFamily.products.add( ProductItemBase.PrintProductItem(
            "metal-print-ce-5x7",
            null,
            Money.fromDollars(18),
            1,
            null,
            "5 x 7",
            null,
            R.drawable.productsize_metalprints_ce_5x7,
            "5x7 Round Metal Prints",
            null,
            null,
            null,
            ProductItemBase.ProductType.PRODUCT_TYPE_METAL_PRINTS_CE_5X7,
            metalPrintsFamily,
            null,
            ProductShapeType.Round,
            0,
            0,
            0,
            0,
            false,1050,700,500,750))

        // Round 8x8 costs $25, against $20 for the plain 8x8.
        metalPrintsFamily.products.add( ProductItemBase.PrintProductItem(
            "metal-print-ce-8x8",
            null,
            Money.fromDollars(25),
            1,
            null,
            "8 x 8",
            null,
            R.drawable.productsize_metalprints_ce_8x8,
            "8x8 Round Metal Prints",
            null,
            null,
            null,
            ProductItemBase.ProductType.PRODUCT_TYPE_METAL_PRINTS_CE_8X8,
            metalPrintsFamily,
            null,
            ProductShapeType.Round,
            0,
            0,
            0,
            0,
            false,2400,800,800,2400))

        // Round 8x10 at $27, index 61, two dollars above the plain 8x10.
        metalPrintsFamily.products.add( ProductItemBase.PrintProductItem(
            "metal-print-ce-8x10",
            null,
            Money.fromDollars(27),
            1,
            null,
            "8 x 10",
            null,
            R.drawable.productsize_metalprints_ce_8x10,
            "8x10 Round Metal Prints",
            null,
            null,
            null,
            ProductItemBase.ProductType.PRODUCT_TYPE_METAL_PRINTS_CE_8X10,
            metalPrintsFamily,
            null,
            ProductShapeType.Round,
            0,
            0,
            0,
            0,
            false,2000,1000,800,1600))

        // Round 11x14 has no plain metal counterpart. Its closing values 2100,1400,1100,1650 match
        // the wood 11x14.
        metalPrintsFamily.products.add( ProductItemBase.PrintProductItem(
            "metal-print-ce-11x14",
            null,
            Money.fromDollars(50),
            1,
            null,
            "11 x 14",
            null,
            R.drawable.productsize_metalprints_ce_11x14,
            "11x14 Round Metal Prints",
            null,
            null,
            null,
            ProductItemBase.ProductType.PRODUCT_TYPE_METAL_PRINTS_CE_11X14,
            metalPrintsFamily,
            null,
            ProductShapeType.Round,
            0,
            0,
            0,
            0,
            false,2100,1400,1100,1650))

        // Round 12x12 at $33 likewise exists only as a round item, since the plain group has no
        // 12x12.
        metalPrintsFamily.products.add( ProductItemBase.PrintProductItem(
            "metal-print-ce-12x12",
            null,
            Money.fromDollars(33),
            1,
            null,
            "12 x 12",
            null,
            R.drawable.productsize_metalprints_ce_12x12,
            "12x12 Round Metal Prints",
            null,
            null,
            null,
            ProductItemBase.ProductType.PRODUCT_TYPE_METAL_PRINTS_CE_12X12,
            metalPrintsFamily,
            null,
            ProductShapeType.Round,
            0,
            0,
            0,
            0,
            false,1800,1200,1200,1800))

        // Round 16x16 costs $60, against $50 for the plain 16x16.
        metalPrintsFamily.products.add( ProductItemBase.PrintProductItem(
            "metal-print-ce-16x16",
            null,
            Money.fromDollars(60),
            1,
            null,
            "16 x 16",
            null,
            R.drawable.productsize_metalprints_ce_16x16,
            "16x16 Round Metal Prints",
            null,
            null,
            null,
            ProductItemBase.ProductType.PRODUCT_TYPE_METAL_PRINTS_CE_16X16,
            metalPrintsFamily,
            null,
            ProductShapeType.Round,
            0,
            0,
            0,
            0,
            false,2400,1600,1600,2400))

        // Round 16x20 at $68, index 65, three dollars above the plain 16x20.
        metalPrintsFamily.products.add( ProductItemBase.PrintProductItem(
            "metal-print-ce-16x20",
            null,
            Money.fromDollars(68),
            1,
            null,
            "16 x 20",
            null,
            R.drawable.productsize_metalprints_ce_16x20,
            "16x20 Round Metal Prints",
            null,
            null,
            null,
            ProductItemBase.ProductType.PRODUCT_TYPE_METAL_PRINTS_CE_16X20,
            metalPrintsFamily,
            null,
            ProductShapeType.Round,
            0,
            0,
            0,
            0,
            false,4000,2000,1600,3200))

        // Round 20x20 costs $90, against $85 for the plain 20x20.
        metalPrintsFamily.products.add( ProductItemBase.PrintProductItem(
            "metal-print-ce-20x20",
            null,
            Money.fromDollars(90),
            1,
            null,
            "20 x 20",
            null,
            R.drawable.productsize_metalprints_ce_20x20,
            "20x20 Round Metal Prints",
            null,
            null,
            null,
            ProductItemBase.ProductType.PRODUCT_TYPE_METAL_PRINTS_CE_20X20,
            metalPrintsFamily,
            null,
            ProductShapeType.Round,
            0,
            0,
            0,
            0,
            false,3000,2000,2000,3000))

        // Round 24x24 matches the plain 24x24 at $125, as the round 5x5 matches the plain 5x5 at
        // $15. Every other round size with a plain counterpart costs more.
        metalPrintsFamily.products.add( ProductItemBase.PrintProductItem(
            "metal-print-ce-24x24",
            null,
            Money.fromDollars(125),
            1,
            null,
            "24 x 24",
            null,
            R.drawable.productsize_metalprints_ce_24x24,
            "24x24 Round Metal Prints",
            null,
            null,
            null,
            ProductItemBase.ProductType.PRODUCT_TYPE_METAL_PRINTS_CE_24X24,
            metalPrintsFamily,
            null,
            ProductShapeType.Round,
            0,
            0,
            0,
            0,
            false,3600,2400,2400,3600))

        // Round 24x30 has no plain metal size. Its closing values 4500,3000,2400,3600 appear
        // nowhere else in init.
        metalPrintsFamily.products.add( ProductItemBase.PrintProductItem(
            "metal-print-ce-24x30",
            null,
            Money.fromDollars(160),
            1,
            null,
            "24 x 30",
            null,
            R.drawable.productsize_metalprints_ce_24x30,
            "24x30 Round Metal Prints",
            null,
            null,
            null,
            ProductItemBase.ProductType.PRODUCT_TYPE_METAL_PRINTS_CE_24X30,
            metalPrintsFamily,
            null,
            ProductShapeType.Round,
            0,
            0,
            0,
            0,
            false,4500,3000,2400,3600))

        // Round 30x30 at $210, ten dollars above the plain 30x30.
        metalPrintsFamily.products.add( ProductItemBase.PrintProductItem(
            "metal-print-ce-30x30",
            null,
            Money.fromDollars(210),
            1,
            null,
            "30 x 30",
            null,
            R.drawable.productsize_metalprints_ce_30x30,
            "30x30 Round Metal Prints",
            null,
            null,
            null,
            ProductItemBase.ProductType.PRODUCT_TYPE_METAL_PRINTS_CE_30X30,
            metalPrintsFamily,
            null,
            ProductShapeType.Round,
            0,
            0,
            0,
            0,
            false,4500,3000,3000,4500))

        // Round 30x40 is the thirty-fifth and last metal item, at index 70.
        // metalPrintsFamily.products.size is read after this add, so it gives 35.
        metalPrintsFamily.products.add( ProductItemBase.PrintProductItem(
            "metal-print-ce-30x40",
            null,
            Money.fromDollars(260),
            1,
            null,
            "30 x 40",
            null,
            R.drawable.productsize_metalprints_ce_30x40,
            "30x40 Round Metal Prints",
            null,
            null,
            null,
            ProductItemBase.ProductType.PRODUCT_TYPE_METAL_PRINTS_CE_30X40,
            metalPrintsFamily,
            null,
            ProductShapeType.Round,
            0,
            0,
            0,
            0,
            false,6000,4000,3000,4500))

        // Second wood size, item index 14. Wood items use the same argument layout as metal items,
        // but their prices are set one by one and do not follow the metal prices by a fixed rule.
        woodPrintsFamily.products.add(ProductItemBase.PrintProductItem(
            "wood-print-4x4",
            null,
            Money.fromDollars(14),
            1,
            null,
            "4 x 4",
            null,
            R.drawable.productsize_woodprints4x4,
            "4x4 Wood Prints",
            null,
            null,
            null,
            ProductItemBase.ProductType.PRODUCT_TYPE_WOOD_PRINTS_4X4,
            woodPrintsFamily,
            null,
            ProductShapeType.Square,
            0,
            0,
            0,
            0,
            false,1110,600,600, 1110))

        // The wood 4x6 costs $14, the same as the wood 4x4 before it.
        woodPrintsFamily.products.add(ProductItemBase.PrintProductItem(
            "wood-print-4x6",
            null,
            Money.fromDollars(14),
            1,
            null,
            "4 x 6",
            null,
            R.drawable.productsize_woodprints4x6,
            "4x6 Wood Prints",
            null,
            null,
            null,
            ProductItemBase.ProductType.PRODUCT_TYPE_WOOD_PRINTS_4X6,
            woodPrintsFamily,
            null,
            ProductShapeType.Rectangle,
            0,
            0,
            0,
            0,
            false,1200,600,600,800))

        // Wood 5x5 at $19, item index 15, Square.
        woodPrintsFamily.products.add(ProductItemBase.PrintProductItem(
            "wood-print-5x5",
            null,
            Money.fromDollars(19),
            1,
            null,
            "5 x 5",
            null,
            R.drawable.productsize_woodprints5x5,
            "5x5 Wood Prints",
            null,
            null,
            null,
            ProductItemBase.ProductType.PRODUCT_TYPE_WOOD_PRINTS_5X5,
            woodPrintsFamily,
            null,
            ProductShapeType.Square,
            0,
            0,
            0,
            0,
            false,1000,500,500,1000))

        // Wood 5x7 at $20, item index 16, Rectangle.
        woodPrintsFamily.products.add(ProductItemBase.PrintProductItem(
            "wood-print-5x7",
            null,
            Money.fromDollars(20),
            1,
            null,
            "5 x 7",
            null,
            R.drawable.productsize_woodprints5x7,
            "5x7 Wood Prints",
            null,
            null,
            null,
            ProductItemBase.ProductType.PRODUCT_TYPE_WOOD_PRINTS_5X7,
            woodPrintsFamily,
            null,
            ProductShapeType.Rectangle,
            0,
            0,
            0,
            0,
            false,1050,500,500,750))

        // Wood 8x8 at $24, item index 17. Its closing values match the metal 8x8.
        woodPrintsFamily.products.add(ProductItemBase.PrintProductItem(
            "wood-print-8x8",
            null,
            Money.fromDollars(24),
            1,
            null,
            "8 x 8",
            null,
            R.drawable.productsize_woodprints8x8,
            "8x8 Wood Prints",
            null,
            null,
            null,
            ProductItemBase.ProductType.PRODUCT_TYPE_WOOD_PRINTS_8X8,
            woodPrintsFamily,
            null,
            ProductShapeType.Square,
            0,
            0,
            0,
            0,
            false,2400,800,800,2400))

        // Wood 8x10 at $29, item index 18.
        woodPrintsFamily.products.add(ProductItemBase.PrintProductItem(
            "wood-print-8x10",
            null,
            Money.fromDollars(29),
            1,
            null,
            "8 x 10",
            null,
            R.drawable.productsize_woodprints8x10,
            "8x10 Wood Prints",
            null,
            null,
            null,
            ProductItemBase.ProductType.PRODUCT_TYPE_WOOD_PRINTS_8X10,
            woodPrintsFamily,
            null,
            ProductShapeType.Rectangle,
            0,
            0,
            0,
            0,
            false,2000,1000,800,1600))

        // Wood 8x12 at $34 shares its price with the 10x10 added next.
        woodPrintsFamily.products.add(ProductItemBase.PrintProductItem(
            "wood-print-8x12",
            null,
            Money.fromDollars(34),
            1,
            null,
            "8 x 12",
            null,
            R.drawable.productsize_woodprints8x12,
            "8x12 Wood Prints",
            null,
            null,
            null,
            ProductItemBase.ProductType.PRODUCT_TYPE_WOOD_PRINTS_8X12,
            woodPrintsFamily,
            null,
            ProductShapeType.Rectangle,
            0,
            0,
            0,
            0,
            false,1800,1200,800,1200))

        // Wood 10x10 at item index 20, Square.
        woodPrintsFamily.products.add(ProductItemBase.PrintProductItem(
            "wood-print-10x10",
            null,
            Money.fromDollars(34),
            1,
            null,
            "10 x 10",
            null,
            R.drawable.productsize_woodprints10x10,
            "10x10 Wood Prints",
            null,
            null,
            null,
            ProductItemBase.ProductType.PRODUCT_TYPE_WOOD_PRINTS_10X10,
            woodPrintsFamily,
            null,
            ProductShapeType.Square,
            0,
            0,
            0,
            0,
            false,1500,1000,1000,1500))

        // Wood 10x20 at $49 costs more than the 11x14 at $45 that follows, because the list
        // follows add order rather than price.
        woodPrintsFamily.products.add(ProductItemBase.PrintProductItem(
            "wood-print-10x20",
            null,
            Money.fromDollars(49),
            1,
            null,
            "10 x 20",
            null,
            R.drawable.productsize_woodprints10x20,
            "10x20 Wood Prints",
            null,
            null,
            null,
            ProductItemBase.ProductType.PRODUCT_TYPE_WOOD_PRINTS_10X20,
            woodPrintsFamily,
            null,
            ProductShapeType.Rectangle,
            0,
            0,
            0,
            0,
            false,3000,2000,1000,1500))

        // Among plain square and rectangle sizes, 11x14 exists only in wood. Metal offers 11x14
        // only as a round item.
        woodPrintsFamily.products.add ( ProductItemBase.PrintProductItem(
            "wood-print-11x14",
            null,
            Money.fromDollars(45),
            1,
            null,
            "11 x 14",
            null,
            R.drawable.productsize_woodprints12x18,
            "11x14 Wood Prints",
            null,
            null,
            null,
            ProductItemBase.ProductType.PRODUCT_TYPE_WOOD_PRINTS_11X14,
            woodPrintsFamily,
            null,
            ProductShapeType.Rectangle,
            0,
            0,
            0,
            0,
            false,2100,1400,1100,1650))

        // Wood 12x18 at $59, item index 23.
        woodPrintsFamily.products.add ( ProductItemBase.PrintProductItem(
            "wood-print-12x18",
            null,
            Money.fromDollars(59),
            1,
            null,
            "12 x 18",
            null,
            R.drawable.productsize_woodprints12x18,
            "12x18 Wood Prints",
            null,
            null,
            null,
            ProductItemBase.ProductType.PRODUCT_TYPE_WOOD_PRINTS_12X18,
            woodPrintsFamily,
            null,
            ProductShapeType.Rectangle,
            0,
            0,
            0,
            0,
            false,2700,1800,1200,1800))

        // Wood 12x36 costs $80, five dollars below the metal 12x36. It is one of two wood sizes
        // priced under their metal match; 16x20 is the other.
        woodPrintsFamily.products.add ( ProductItemBase.PrintProductItem(
            "wood-print-12x36",
            null,
            Money.fromDollars(80),
            1,
            null,
            "12 x 36",
            null,
            R.drawable.productsize_woodprints12x36,
            "12x36 Wood Prints",
            null,
            null,
            null,
            ProductItemBase.ProductType.PRODUCT_TYPE_WOOD_PRINTS_12X36,
            woodPrintsFamily,
            null,
            ProductShapeType.Rectangle,
            0,
            0,
            0,
            0,
            false,5400,3600,1200,1800))

        // Wood 16x16 at $54, item index 25, Square.
        woodPrintsFamily.products.add ( ProductItemBase.PrintProductItem(
            "wood-print-16x16",
            null,
            Money.fromDollars(54),
            1,
            null,
            "16 x 16",
            null,
            R.drawable.productsize_woodprints16x16,
            "16x16 Wood Prints",
            null,
            null,
            null,
            ProductItemBase.ProductType.PRODUCT_TYPE_WOOD_PRINTS_16X16,
            woodPrintsFamily,
            null,
            ProductShapeType.Square,
            0,
            0,
            0,
            0,
            false,2400,1600,1600,2400))

        // Wood 16x20 at $64 is one dollar under the metal 16x20 at $65.
        woodPrintsFamily.products.add ( ProductItemBase.PrintProductItem(
            "wood-print-16x20",
            null,
            Money.fromDollars(64),
            1,
            null,
            "16 x 20",
            null,
            R.drawable.productsize_woodprints16x20,
            "16x20 Wood Prints",
            null,
            null,
            null,
            ProductItemBase.ProductType.PRODUCT_TYPE_WOOD_PRINTS_16X20,
            woodPrintsFamily,
            null,
            ProductShapeType.Rectangle,
            0,
            0,
            0,
            0,
            false,4000,2000,1600,3200))

        // Wood 16x24 at $84, item index 27.
        woodPrintsFamily.products.add ( ProductItemBase.PrintProductItem(
            "wood-print-16x24",
            null,
            Money.fromDollars(84),
            1,
            null,
            "16 x 24",
            null,
            R.drawable.productsize_woodprints8x8,
            "16x24 Wood Prints",
            null,
            null,
            null,
            ProductItemBase.ProductType.PRODUCT_TYPE_WOOD_PRINTS_16X24,
            woodPrintsFamily,
            null,
            ProductShapeType.Rectangle,
            0,
            0,
            0,
            0,
            false,3600,2400,1600,2400))

        // Wood 20x20 at $89, item index 28. Wood has no 20x40, so its 20-inch group holds only
        // 20x20 and 20x30.
        woodPrintsFamily.products.add ( ProductItemBase.PrintProductItem(
            "wood-print-20x20",
            null,
            Money.fromDollars(89),
            1,
            null,
            "20 x 20",
            null,
            R.drawable.productsize_woodprints20x20,
            "20x20 Wood Prints",
            null,
            null,
            null,
            ProductItemBase.ProductType.PRODUCT_TYPE_WOOD_PRINTS_20X20,
            woodPrintsFamily,
            null,
            ProductShapeType.Square,
            0,
            0,
            0,
            0,
            false,3000,2000,2000,3000))

        // Wood 20x30 at $130, item index 29. It is the first wood item priced above $100 in add
        // order.
        woodPrintsFamily.products.add ( ProductItemBase.PrintProductItem(
            "wood-print-20x30",
            null,
            Money.fromDollars(130),
            1,
            null,
            "20 x 30",
            null,
            R.drawable.productsize_woodprints20x30,
            "20x30 Wood Prints",
            null,
            null,
            null,
            ProductItemBase.ProductType.PRODUCT_TYPE_WOOD_PRINTS_20X30,
            woodPrintsFamily,
            null,
            ProductShapeType.Rectangle,
            0,
            0,
            0,
            0,
            false,4500,3000,2000,3000))

        // Wood 24x24 at $129, one dollar under the 20x30 before it.
        woodPrintsFamily.products.add ( ProductItemBase.PrintProductItem(
            "wood-print-24x24",
            null,
            Money.fromDollars(129),
            1,
            null,
            "24 x 24",
            null,
            R.drawable.productsize_woodprints24x24,
            "24x24 Wood Prints",
            null,
            null,
            null,
            ProductItemBase.ProductType.PRODUCT_TYPE_WOOD_PRINTS_24X24,
            woodPrintsFamily,
            null,
            ProductShapeType.Square,
            0,
            0,
            0,
            0,
            false,3600,2400,2400,3600))

        // Wood 24x36 at $189, item index 31, Rectangle.
        woodPrintsFamily.products.add ( ProductItemBase.PrintProductItem(
            "wood-print-24x36",
            null,
            Money.fromDollars(189),
            1,
            null,
            "24 x 36",
            null,
            R.drawable.productsize_woodprints24x36,
            "24x36 Wood Prints",
            null,
            null,
            null,
            ProductItemBase.ProductType.PRODUCT_TYPE_WOOD_PRINTS_24X36,
            woodPrintsFamily,
            null,
            ProductShapeType.Rectangle,
            0,
            0,
            0,
            0,
            false,5400,3600,2400,3600))

        // Wood 30x30 at $204, item index 32, Square.
        woodPrintsFamily.products.add ( ProductItemBase.PrintProductItem(
            "wood-print-30x30",
            null,
            Money.fromDollars(204),
            1,
            null,
            "30 x 30",
            null,
            R.drawable.productsize_woodprints30x30,
            "30x30 Wood Prints",
            null,
            null,
            null,
            ProductItemBase.ProductType.PRODUCT_TYPE_WOOD_PRINTS_30X30,
            woodPrintsFamily,
            null,
            ProductShapeType.Square,
            0,
            0,
            0,
            0,
            false,4500,3000,3000,4500))

        // Wood 30x40 at $254 is the twenty-first and last wood item, at index 33. The wood summary
        // and banner read products.size after this add.
        woodPrintsFamily.products.add ( ProductItemBase.PrintProductItem(
            "wood-print-30x40",
            null,
            Money.fromDollars(254),
            1,
            null,
            "30 x 40",
            null,
            R.drawable.productsize_woodprints30x40,
            "30x40 Wood Prints",
            null,
            null,
            null,
            ProductItemBase.ProductType.PRODUCT_TYPE_WOOD_PRINTS_30X40,
            woodPrintsFamily,
            null,
            ProductShapeType.Rectangle,
            0,
            0,
            0,
            0,
            false,6000,4000,3000,4500))

        // Built with PhotobookProductItem, whose arguments come in a different order from
        // PrintProductItem: a StartPage, a review drawable, a float and a double come early, and
        // the family comes last. This item, at index 10, passes StartPage.RIGHT, as the minibook
        // does.
        photoBooksFamily.products.add(ProductItemBase.PhotobookProductItem(
            "photo-books38-fullbleed",
            "photobook",
            ProductItemBase.PhotobookProductItem.StartPage.RIGHT,
            R.drawable.review_photobook,
            0.8693333f,
            0.0,
            null,
            ProductItemBase.ProductType.PRODUCT_TYPE_PHOTO_BOOKS_BOOK,
            R.drawable.productselector_photobook,
            "PHOTOBOOK",
            "PHOTOBOOK",
            "PHOTOBOOK",
            "PHOTOBOOK",
            "Photobook",
            "7 x 8.5" ,
            "38 pages bound",
            Money.fromDollars(25),
            38,2000,2440,1200,1200,
            photoBooksFamily))

        // The photo album repeats the photobook's float, double and five closing numbers. It
        // differs in start page (LEFT), drawables, names, texts and price, $60 against $25, and
        // sits at index 11.
        photoBooksFamily.products.add(ProductItemBase.PhotobookProductItem(
            "photo-books-premium",
            "the-photo-album",
            ProductItemBase.PhotobookProductItem.StartPage.LEFT,
            R.drawable.review_photoalbum,
            0.8693333f,0.0,
            null,
            ProductItemBase.ProductType.PRODUCT_TYPE_PHOTO_BOOKS_ALBUM,
            R.drawable.productselector_photoalbum,
            "THE PHOTO ALBUM",
            "PHOTO ALBUM",
            "PHOTO ALBUM",
            "THE PHOTO ALBUM",
            "The Photo Album",
            "8 x 10",
            "38 ultra-thick layflat pages",
            Money.fromDollars(60),
            38,2000,2440,1200,1200,
            photoBooksFamily))

        // Posters belong to postersFamily. That family sits near the end of productFamilies, so posters
        // come late in getProductItems even though this item is added here.
        postersFamily.products.add(ProductItemBase.PrintProductItem(
            "poster20x30",
            null,
            Money.fromDollars(25),
            54,
            "Poster",
            "20 x 30",
            null,
            R.drawable.productfamilyselector_posters,
            "Posters",
            "POSTERS",
            "POSTERS",
            "POSTER",
            ProductItemBase.ProductType.PRODUCT_TYPE_POSTERS,
            postersFamily,
            "Poster",
            null,
            0,0,0,0,false,638, null,null,638))

        //Enlargement
        photoPrintsFamily.products.add(ProductItemBase.PrintProductItem(
            "enlargement-8x10",
            null,
            Money.fromDollars(30),
            6,
            null,
            "8 x 10",
            null,
            R.drawable.productselector_enlargement8x10,
            "8x10 Prints",
            "8x10 PRINTS",
            "8x10 PRINTS",
            "8x10 PRINT",
            ProductItemBase.ProductType.PRODUCT_TYPE_ENLARGEMENT_8X10,
            photoPrintsFamily,
            null,
            null,
            190,1760,1736,1093,
            true,2000,1000,800,1600))

        // Items are appended to photoPrintsFamily in statement order. The enlargements therefore follow the
        // mini and mighty prints in that family's list.
        photoPrintsFamily.products.add(ProductItemBase.PrintProductItem(
            "enlargement-11x14",
            null,
            Money.fromDollars(30),
            4,
            null,
            "11 x 14",
            null,
            R.drawable.productselector_enlargement11x14,
            "11x14 Prints",
            "11x14 PRINTS",
            "11x14 PRINTS",
            "11x14 PRINT",
            ProductItemBase.ProductType.PRODUCT_TYPE_ENLARGEMENT_11X14,
            photoPrintsFamily,
            null,
            null,
            2048,2048,2160,1544,
            true,2800,1400,1100,2200))

        // 16x20 enlargement at item index 8. All four enlargements cost $30, while their fourth
        // argument falls from 6 to 4 to 2 to 1 as the size grows.
        photoPrintsFamily.products.add(ProductItemBase.PrintProductItem(
            "enlargement-16x20",
            null,
            Money.fromDollars(30),
            2,
            null,
            "16 x 20",
            null,
            R.drawable.productselector_enlargement16x20,
            "16x20 Prints",
            "16x20 PRINTS",
            "16x20 PRINTS",
            "16x20 PRINT",
            ProductItemBase.ProductType.PRODUCT_TYPE_ENLARGEMENT_16X20,
            photoPrintsFamily,
            null,
            null, 400,984,936,880,
            true,3000,2000,1600,2400))

        // The 20x30 enlargement is the ninth and last photo print item, at index 9. Its closing
        // values 4500,3000,2000,3000 match the metal and wood 20x30 items.
        photoPrintsFamily.products.add(ProductItemBase.PrintProductItem(
            "enlargement-20x30",
            null,
            Money.fromDollars(30),
            1,
            null,
            "20 x 30",
            null,
            R.drawable.productselector_enlargement20x30,
            "20x30 Prints",
            "20x30 PRINTS",
            "20x30 PRINTS",
            "20x30 PRINT",
            ProductItemBase.ProductType.PRODUCT_TYPE_ENLARGEMENT_20X30,
            photoPrintsFamily,
            null,
            null,
            176,1228,1292,860,
            false,4500,3000,2000,3000))

        //Minibook
            photoBooksFamily.products.add(ProductItemBase.PhotobookProductItem(
            "minibook",
            "minibook",
            ProductItemBase.PhotobookProductItem.StartPage.RIGHT,
            R.drawable.review_minibook,
            0.84f,
            0.07,
                "Your photos are printed back-to-back on cardstock with a glossy finish and then spiral bound " +
                    "with a hard plastic cover and back. Each minibook is pocket-sized, sturdy, and perfect for flipping through!" +
                    "\n\nEach order contains 2 minibooks with 50 photos each. " +
                    "You can either select 50 photos and have 2 copies of the same book or select 100 photos for 2 different books.",
            ProductItemBase.ProductType.PRODUCT_TYPE_MINIBOOK,
            R.drawable.productselector_minibook,
            "MINIBOOKS",
            "MINIBOOKS",
            "MINIBOOK",
            "MINIBOOK",
                null,
                "3.5 x 2.4",
                "2 MINIBOOKS",
            Money.fromDollars(15),
            100,888,612,222,153,
            photoBooksFamily))

        //Photo strips
        photoStripsFamily.products.add(
            ProductItemBase.PrintProductItem(
            "photo-strips",
            "photostrips",
            Money.fromDollars(10),
            36,
            "Set of 9 strips with 36 photos",
            "1.75 X 7",
            null,
            R.drawable.productselector_photostrips_normal,
            "Photostrips",
            "PHOTOSTRIPS",
            "PHOTOSTRIPS",
            "PHOTOSTRIP",
            ProductItemBase.ProductType.PRODUCT_TYPE_PHOTO_STRIPS_NORMAL,
            photoStripsFamily,
            "Photostrips",
            null,
            0,
            0,
            0,
            0,
            false,640,200,200,640))


        // Giant strips are the second photostrip item, at index 79. They cost $20 and pass 8 as
        // the fourth argument, against $10 and 36 for the normal strips.
        photoStripsFamily.products.add(ProductItemBase.PrintProductItem(
            "giant-photo-strips",
            "giant-photostrips",
            Money.fromDollars(20),
            8,
            "Set of 2 strips with 8 photos",
            "9 x 36",
            null,
            R.drawable.productselector_photostrips_giant,
            "GIANT STRIPS",
            "GIANT STRIPS",
            "GIANT STRIPS",
            "GIANT STRIP",
            ProductItemBase.ProductType.PRODUCT_TYPE_PHOTO_STRIPS_GIANT,
            photoStripsFamily,
            "Giant photostrips",
            null,
            0,
            0,
            0,
            0,
            false,2400,1200,1200,2400))


        //Pin display kit
        displayFamily.products.add(ProductItemBase.DisplayProductItem(
            "pin-display-kit",
            null,
            "The original way to display your prints! The Pin Display kit comes with 20 mini clothespins, 6ft of red and white striped string, and 4 copper nails for hanging up your prints. It's DIY ready and packed in a drawstring cloth bag.",
            ProductItemBase.ProductType.PRODUCT_TYPE_PIN_DISPLAY_KIT,
            "Pin Display Kit",
            "PIN DISPLAY KIT",
            "PIN DISPLAY KIT",
            "PIN DISPLAY KIT",
            null,
            Money.fromDollars(12),
            1,
            displayFamily,
            "PIN DISPLAY KIT",
            "20 pins, 6ft string",
            R.drawable.productselector_pindisplay))

        //Magnet display kit
        displayFamily.products.add(ProductItemBase.DisplayProductItem(
            "magnet-display-kit",
            null,
            "A modern metallic take on our classic pin display! This kit " +
                "contains two 2' long metal wires you can screw into your wall " +
                "with the enclosed hooks and 10 ultra-strong mini-magnets to hang " +
                "your prints with. This is a super clean and minimal way to display " +
                "your prints and works with all our small print sizes and photostrips. " +
                "Everything you need for this slick DIY comes in a drawstring cloth bag.",
            ProductItemBase.ProductType.PRODUCT_TYPE_MAGNET_DISPLAY_KIT,
            "Magnet Display Kit",
            "MAGNET DISPLAY KIT",
            "MAGNET DISPLAY KIT",
            "MAGNET DISPLAY KIT",
            null,
            Money.fromDollars(15),
            1,
            displayFamily,
            "MAGNET DISPLAY KIT",
            "10 magnets, 2 wires",
            R.drawable.productselector_magnetdisplay))

        //Geostands
        displayFamily.products.add(ProductItemBase.DisplayProductItem(
            "geo-stands",
            null,
            "Our premium Geo Stands are a beautiful and classy way to " +
                "display your prints. Forged from 100% brass, these stands are " +
                "heavy and demand attention while sitting on your desk or mantel. " +
                "We send three stands in each order in three classic geometric " +
                "shape, designed in San Francisco by our friends at Yield Design.",
            ProductItemBase.ProductType.PRODUCT_TYPE_GEO_STANDS,
            "Geo Stands",
            "GEO STANDS",
            "GEO STAND",
            "GEO STANDS",
            null,
            Money.fromDollars(60),
            3,
            displayFamily,
            "GEO STANDS",
            "SET OF 3",
            R.drawable.productselector_geostands))

                //Framed prints
                framesFamily.products.add(ProductItemBase.PrintProductItem(
            "framed-print-4x4",
            null,
            Money.fromDollars(35),
            1,
            null,
            "4 x 4",
            "This is a simple way to get a framed print into your house without any horseplay. Your photo will be printed at 4\"x4\" on high quality photo paper, and hand-framed with a 4ply matte in a black wooden frame measuring 9.25\" x 9.25\". Each frame comes with an enclosed sawtooth hanger for wall-hanging.",
                 R.drawable.productselector_framedprint4x4,
            "Modern 4x4 Black",
            "MODERN 4x4",
            "MODERN 4x4 BLACK",
            "FRAME",
                 ProductItemBase.ProductType.PRODUCT_TYPE_FRAMED_PRINT_4X4,
            framesFamily,
                 null,
                 null,
                 1650,
                 1650,
                 1650,
                 1650,
                 false,1110,600,600,1110))

        // The single ornament item is added last. That does not affect order, because ornamentsFamily
        // holds only this product.
        ornamentsFamily.products.add(ProductItemBase.PrintProductItem(
            "ornaments",
            null,
            Money.fromDollars(15),
            1,
            null,
            "4 x 4",
            null,
            R.drawable.productfamilyselector_ornaments,
            "Metal Ornaments",
            null,
            null,
            null,
            ProductItemBase.ProductType.PRODUCT_TYPE_ORNAMENTS,
            ornamentsFamily,
            null,
            null,
            0, 0, 0, 0,
            false, 1300, null, null,  1300))

            // The size count is read from woodPrintsFamily.products at this point, so every wood print
            // must be added before this line. With the twenty-one items above, the text reads "21
            // sizes". Items added after this line would not be counted.
            woodPrintsFamily.summary =
            "Our unique Wood Prints are now available in ${woodPrintsFamily.products.size} sizes! We'll print your iPhone and Instagram photos directly onto 100% sustainably sourced Maple Wood. Each print is a hefty 1/2\" thick and has a natural finish, so you can see the grain and other characteristics of the wood through the lighter parts of your image, creating a hazy vintage look to your photo. Each print comes preinstalled with a float hanger, so you can hang them in your home effortlessly. These make a great contrast to your other wall art."
            // The map holds three entries keyed materialType, numOfSizes and uniqueFeature, each
            // an inner map with info and imageName. hashMapOf builds HashMaps, whose iteration
            // order is not insertion order, so readers must look entries up by key. The numOfSizes
            // info reads "21 SIZES TO\nCHOOSE FROM", with the newline splitting it into two lines.
            woodPrintsFamily.bannerInfoDict = (
                hashMapOf(
                    "materialType" to hashMapOf(
                "info" to "1/2\" THICK\nMAPLE WOOD",
                "imageName" to "icon_material"
            ),
                    "numOfSizes" to hashMapOf(
                "info" to "${woodPrintsFamily.products.size} SIZES TO\nCHOOSE FROM",
                "imageName" to "icon_crop"
            ),
                    "uniqueFeature" to hashMapOf(
                "info" to "FLOATING\nHANGER",
                "imageName" to "icon_hammernail"
            )))

            // Like the wood summary, this counts metalPrintsFamily.products when it runs. The thirteen
            // rectangle and square items plus the thirteen round ones give "26 sizes". Any metal
            // print added later is left out of both this text and the banner.
            metalPrintsFamily.summary =
            "Our best-selling Metal Prints are one of a kind, now available in ${metalPrintsFamily.products.size} sizes! We'll print your photos directly onto specially-coated aluminum with a high gloss finish that really makes the colors pop. Each print is weatherproof, waterproof, scratch-proof, teeth-proof, and installed with a float hanger on the reverse for easy wall-hanging. These look as good in an art gallery as your home."
            // products.size is 35 here, twenty-two plain sizes plus thirteen round ones. The metal
            // summary above therefore says 35 sizes, and this numOfSizes info reads "35 SIZES
            // TO\nCHOOSE FROM". uniqueFeature is identical to the wood banner, while materialType
            // has its own text.
            metalPrintsFamily.bannerInfoDict = (
                hashMapOf(
                    "materialType" to hashMapOf(
                "info" to "GLOSSY\nALUMINUM",
                "imageName" to "icon_material"
            ),
                    "numOfSizes" to hashMapOf(
                "info" to "${metalPrintsFamily.products.size} SIZES TO\nCHOOSE FROM",
                "imageName" to "icon_crop"
            ),
                    "uniqueFeature" to hashMapOf(
                "info" to "FLOATING\nHANGER",
                "imageName" to "icon_hammernail"
            )))

            // The ornament summary is fixed text with no interpolation, so unlike the wood and
            // metal summaries it does not depend on how many items were added before it.
            ornamentsFamily.summary =
            "Holiday ornaments just got classy! We'll print your photo on the same quality aluminum as our bestselling Metal Prints to create a vivid ornament that will last for many festive seasons."
            // The ornament banner counts OrnamentShapeType values instead of products. ornamentsFamily
            // holds a single product, so the shape count is what this text shows.
            ornamentsFamily.bannerInfoDict = (
                hashMapOf(
                    "materialType" to hashMapOf(
                "info" to "GLOSSY\nALUMINUM",
                "imageName" to "icon_material"
            ),
                    "numOfSizes" to hashMapOf(
                "info" to "${OrnamentShapeType.values().size} SHAPES TO\nCHOOSE FROM",
                "imageName" to "ornaments_shape_star"
            ),
                    "uniqueFeature" to hashMapOf(
                "info" to "COMES WITH\nRED RIBBON",
                "imageName" to "icon_hammernail"
            )))
    }

    /**
     * Selects a family and drops the item when it does not belong to that family. The order of the
     * two statements matters. Clearing the item runs its setter, which sets selectedProductFamily
     * to null, and the next line then sets the family. Swapping them would leave the family null
     * whenever the item gets cleared.
     */
    fun setSelectedProductFamily(family : ProductFamily){
        // With no item selected, the test is null != family, which is true because family is
        // non-null. The item is then assigned null anyway, which also nulls the family until the
        // next line. The comparison uses ProductFamily's equals.
        if(selectedProductItem?.productFamily != family) selectedProductItem = null
        // Runs on both paths, so after the call getSelectedProductFamily returns the family that
        // was passed in.
        selectedProductFamily = family
    }

    /**
     * Public read access to the private field. It returns null until an item or family is
     * selected, and null again after selectedProductItem is set to null.
     */
    fun getSelectedProductFamily() : ProductFamily? {
        return selectedProductFamily
    }

    /**
     * Builds a new list on each call by joining each family's products in productFamilies order.
     * Items added to a family after the call do not appear in a list already returned. As init
     * builds it, the list has 84 items, with the ornament first and the geo stands last.
     */
    fun getProductItems() : List<ProductItemBase>{
        return  productFamilies.flatMap{ it.products }
    }

    /**
     * A linear scan over a freshly built list, walking up to 84 items per call. It returns the
     * first item whose baseProductNameKey equals name, so when two items share a key the one in
     * the earlier family wins. It returns null when nothing matches.
     */
    fun findProductByProductNameKey(name : String) : ProductItemBase? {
        return getProductItems().find{ it.baseProductNameKey == name}
    }

    /**
     * Matches on webLink with the same first-match rule, returning null when nothing matches. If
     * productFamilies were emptied, both finders would return null for any argument.
     */
    fun findProductById(webLink : String) : ProductItemBase?{
        return getProductItems().find{ it.webLink == webLink }
    }

}
