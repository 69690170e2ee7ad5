/*
 * The application: holds the app-wide state the screens share (cart, current item, customer
 * details, product model, discounts, account, photo library, promotion) and the services behind
 * them (image loader, fonts, analytics tracker, cart reminder, order processing).
 */
package com.sytaren.printstudio;

import android.Manifest;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sytaren.printstudio.Activities.ProcessingActivity;
import com.sytaren.printstudio.Classes.CartReminderComponent;
import com.sytaren.printstudio.Classes.CustomerAccount;
import com.sytaren.printstudio.Classes.DiscountManager;
import com.sytaren.printstudio.PhotoLibrary.PhotoLibrary;
import com.sytaren.printstudio.ProductModel.ProductItemBase;
import com.sytaren.printstudio.ProductModel.ProductModel;
import com.sytaren.printstudio.Services.ProcessOrderService;
import com.sytaren.printstudio.ShoppingCart.CartItemBase;
import com.sytaren.printstudio.ShoppingCart.CustomerDetails;
import com.sytaren.printstudio.ShoppingCart.Print;
import com.sytaren.printstudio.ShoppingCart.PrintsCartItem;
import com.sytaren.printstudio.ShoppingCart.ShoppingCart;
import com.sytaren.printstudio.Util.CartSaverLoader;

import java.util.HashSet;
import java.util.Set;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import unnamed.Configr;

/**
 * The fields live as long as the process, and screens share them through this object; the account
 * is kept in the default preferences, and the cart is saved through CartSaverLoader after each add
 * and remove.
 */
public class PrintStudioApp extends Application {

    /**
     * Not final because loadPhotoLibrary can swap in the saved cart, so a reference taken from
     * getShoppingCart before that swap still points at the dropped empty cart.
     */
    private ShoppingCart shoppingCart = new ShoppingCart();
    private final ProductModel productModel = new ProductModel();
    private final DiscountManager discountManager = new DiscountManager();
    /**
     * Null until onCreate has run, and it must exist before loadPhotoLibrary, which reads its
     * instagramUserTokens.
     */
    private CustomerDetails customerDetails;
    /**
     * Null while logged out; setAndSaveAccount and logout keep the default preferences in step
     * with it.
     */
    private CustomerAccount account;
    private Tracker defaultTracker;
    private CartReminderComponent cartReminderComponent;
    /**
     * Volatile because loadPhotoLibrary may run on a worker thread while screens read it; null
     * until that call has built the library and loaded the saved cart.
     */
    private volatile PhotoLibrary photoLibrary;
    /**
     * The item being built from a product; getCurrentCartItem returns it only when the cart holds
     * no editable item.
     */
    private PrintsCartItem currentCartItem;
    private Print selectedPrintForCrop;
    /**
     * Volatile because the thread started in onCreate writes it while the main thread may read or
     * set it; null until one of them stores a value.
     */
    private volatile String promotionUrl;
    /**
     * Kept only in memory here; getClosedPromotionUrls hands out this set itself rather than a
     * copy, so callers add to it directly.
     */
    private final Set<String> closedPromotionUrls = new HashSet<>();
    /**
     * Owned by the application, so the order it keeps between starts outlives any single
     * processing screen.
     */
    private final ProcessOrderService processOrderService = new ProcessOrderService(this);

    @Override
    public void onCreate() {
        super.onCreate();
        // The image loader must be set up before any screen asks it for an image;
        // considerExifParams lets it show photos upright by their EXIF orientation, and decoded
        // images stay cached in memory.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                        .cacheInMemory(true).considerExifParams(true).build())
                .build());
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder().setFontAttrId(R.attr.fontPath).build());

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        customerDetails = new CustomerDetails(preferences);
        account = CustomerAccount.Companion.getSavedAccount(preferences);
        cartReminderComponent = new CartReminderComponent(this, getDefaultTracker());

        // The promotion URL is fetched off the main thread; a value set through setPromotionUrl
        // before this thread ends is replaced by the thread's result.
        new Thread(() -> promotionUrl = Configr.INSTANCE.getPromotionUrl(this)).start();
        // The saved cart comes back with the photo library (loadPhotoLibrary), read now when allowed,
        // so that the first screen already counts it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            loadPhotoLibrary();
        }
    }

    public ShoppingCart getShoppingCart() {
        return shoppingCart;
    }

    public CustomerDetails getCustomerDetails() {
        return customerDetails;
    }

    public ProductModel getProductModel() {
        return productModel;
    }

    public DiscountManager getDiscountManager() {
        return discountManager;
    }

    public CustomerAccount getAccount() {
        return account;
    }

    /**
     * The field changes at once while apply writes the preferences in the background; account must
     * not be null because save is called on it, so logout is the way to clear it.
     */
    public void setAndSaveAccount(CustomerAccount account) {
        this.account = account;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        account.save(editor);
        editor.apply();
    }

    public void logout() {
        account = null;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        CustomerAccount.Companion.removeSavedAccount(editor);
        editor.apply();
    }

    /**
     * Synchronized so that two first calls from different threads still create a single tracker,
     * which every later call returns.
     */
    public synchronized Tracker getDefaultTracker() {
        if (defaultTracker == null) {
            defaultTracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-1");
        }
        return defaultTracker;
    }

    /**
     * Sends a non-fatal exception hit described by class and message, for example "IOException:
     * timeout"; a missing message appears as the text null.
     */
    public void reportException(Exception e) {
        getDefaultTracker().send(new HitBuilders.ExceptionBuilder()
                .setDescription(e.getClass().getSimpleName() + ": " + e.getMessage())
                .setFatal(false)
                .build());
    }

    public String versionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public void delayReminder() {
        cartReminderComponent.delayReminder();
    }

    public void cancelCartReminder() {
        cartReminderComponent.cancelReminder();
    }

    public PhotoLibrary getPhotoLibrary() {
        return photoLibrary;
    }

    /**
     * Reads the device albums and the saved Instagram accounts once READ_EXTERNAL_STORAGE is
     * granted; it blocks, so the screens run it off the main thread.
     */
    public void loadPhotoLibrary() {
        // The saved cart is loaded against the new library so its prints can find their photos;
        // the library is published only after that load has returned.
        PhotoLibrary library = new PhotoLibrary(getContentResolver(), customerDetails.instagramUserTokens);
        ShoppingCart savedCart = CartSaverLoader.INSTANCE.load(this, productModel, library);
        photoLibrary = library;
        // The saved cart's photos are found in the library; it returns, on the main thread and
        // before the caller goes on, only in place of a cart that is still empty.
        Runnable restore = () -> {
            // A saved cart never replaces a cart that already holds items, and a null result from
            // load leaves the cart as it is.
            if (savedCart != null && shoppingCart.isEmpty()) {
                shoppingCart = savedCart;
            }
        };
        // On the main thread the restore happens before this method returns; from a worker thread
        // it is posted, so the cart may change only after the caller has moved on.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            restore.run();
        } else {
            new Handler(Looper.getMainLooper()).post(restore);
        }
    }

    /**
     * While a cart item is being edited, the screens work on the cart's editable copy.
     */
    public PrintsCartItem getCurrentCartItem() {
        // The cart's editable item wins whenever one exists, so setCurrentCartItem has no visible
        // effect during an edit.
        PrintsCartItem editable = shoppingCart.getEditableCartItem();
        return editable != null ? editable : currentCartItem;
    }

    public void setCurrentCartItem(PrintsCartItem currentCartItem) {
        this.currentCartItem = currentCartItem;
    }

    public void setCurrentCartItemWithProduct(ProductItemBase.PrintProductItem productItem) {
        currentCartItem = CartItemBase.Companion.withProduct(productItem);
    }

    public Print getSelectedPrintForCrop() {
        return selectedPrintForCrop;
    }

    public void setSelectedPrintForCrop(Print selectedPrintForCrop) {
        this.selectedPrintForCrop = selectedPrintForCrop;
    }

    public void addCartItem(CartItemBase cartItem) {
        // Each add is saved at once and schedules the cart reminder; a removal also saves but
        // leaves the reminder as it was.
        shoppingCart.addCartItem(cartItem);
        CartSaverLoader.INSTANCE.save(this, shoppingCart);
        cartReminderComponent.scheduleReminder();
    }

    public void removeCartItem(CartItemBase cartItem) {
        shoppingCart.removeCartItem(cartItem);
        CartSaverLoader.INSTANCE.save(this, shoppingCart);
    }

    /**
     * Drops the item being built and the print handed to the crop screen.
     */
    public void clearGlobalObjects() {
        currentCartItem = null;
        selectedPrintForCrop = null;
    }

    public String getPromotionUrl() {
        return promotionUrl;
    }

    public void setPromotionUrl(String promotionUrl) {
        this.promotionUrl = promotionUrl;
    }

    public Set<String> getClosedPromotionUrls() {
        return closedPromotionUrls;
    }

    public void startProcessingOrder(ProcessingActivity activity, ProcessOrderService.StartServiceCode code) {
        // The service ignores this call while an earlier run is still going.
        processOrderService.start(activity, code);
    }
}
