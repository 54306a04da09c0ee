/*
 * Handles the one non-consumable in-app product, whose id comes from a string resource, through a
 * single shared BillingConnector. The constructor connects and registers this object as the
 * listener. The connector then calls back with product details, which are cached for restore(),
 * and with purchase results, which clear the ads_visibility preference. purchase() starts the buy
 * flow and restore() checks ownership against the cached details, so restore can only succeed
 * after onProductsFetched has run.
 */
package com.cyneno.qrcodereaderscanner.scanner.utility;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.cyneno.qrcodereaderscanner.scanner.R;
import com.cyneno.qrcodereaderscanner.scanner.data.preference.AppPreference;
import com.cyneno.qrcodereaderscanner.scanner.utility.ads.AdManager;

import games.moisoni.google_iab.BillingConnector;
import games.moisoni.google_iab.BillingEventListener;
import games.moisoni.google_iab.enums.ProductType;
import games.moisoni.google_iab.enums.PurchasedResult;
import games.moisoni.google_iab.models.BillingResponse;
import games.moisoni.google_iab.models.ProductInfo;
import games.moisoni.google_iab.models.PurchaseInfo;

import java.util.ArrayList;
import java.util.List;

public class InAppPurchaseV6 implements BillingEventListener {
    private final BillingConnector billingConnector;
    private final Activity activity;
    private final Context context;
    private List<String> adsIdList = new ArrayList<>();
    private List<ProductInfo> fetchedProductInfoList = new ArrayList<>();
    private String adID;

    /**
     * Process-wide instance; it keeps the activity it was first created with.
     */
    private static InAppPurchaseV6 inAppPurchase;

    /**
     * Later calls ignore the activity argument and return the instance built with the first one.
     */
    public static InAppPurchaseV6 getInstance(Activity activity) {
        if (inAppPurchase == null) {
            inAppPurchase = new InAppPurchaseV6(activity);
        }
        return inAppPurchase;
    }

    private InAppPurchaseV6(Activity activity) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.adID = context.getResources().getString(R.string.inapp_product_id);
        this.adsIdList.add(adID);

        // Registers the one id as non-consumable with automatic acknowledgement and starts
        // connecting; the listener is set right after, on the returned connector.
        billingConnector = new BillingConnector(context, null)
                .setNonConsumableIds(adsIdList)
                .autoAcknowledge()
                .enableLogging()
                .connect();
        billingConnector.setBillingEventListener(this);
    }

    @Override
    public void onProductsFetched(List<ProductInfo> products) {
        // Every fetched product is cached, not only the one matching adID; the list is appended on
        // each call, so repeated fetches leave duplicates.
        for (ProductInfo productInfo : products) {
            String product = productInfo.getProduct();
            String title = productInfo.getTitle();

            if (product.equalsIgnoreCase(adID)) {
                Log.d("BillingConnector", "Product fetched:  " + product);
                Log.d("BillingConnector", "Product title:  " + title);
            }
            fetchedProductInfoList.add(productInfo);
        }
    }

    @Override
    public void onPurchasedProductsFetched(ProductType productType, List<PurchaseInfo> purchases) {
        Log.d("ProductInfo", "onPurchasedProductsFetched, " + purchases.toString());
    }

    @Override
    public void onProductsPurchased(List<PurchaseInfo> purchases) {
        // Runs for any completed purchase. It shows a notice, stores ads_visibility as false, then
        // asks the ad manager to show a banner in the activity's adViewMain container.
        Log.d("ProductInfo", "onProductsPurchased, " + purchases.toString());
        Toast.makeText(context, R.string.ads_has_been_removed, Toast.LENGTH_LONG).show();
        AppPreference.getInstance(context).setBoolean("ads_visibility", false);
        AdManager.getInstance(activity).showBannerAd((FrameLayout) activity.findViewById(R.id.adViewMain), activity);
    }

    @Override
    public void onPurchaseAcknowledged(PurchaseInfo purchase) {
        Log.d("ProductInfo", "onPurchaseAcknowledged, " + purchase.toString());
    }

    @Override
    public void onPurchaseConsumed(PurchaseInfo purchase) {
        Log.d("ProductInfo", "onPurchaseConsumed, " + purchase.toString());
    }

    @Override
    public void onBillingError(BillingConnector billingConnector, BillingResponse error) {
        Log.d("ProductInfo", "onBillingError, " + error.getDebugMessage());
    }

    /**
     * Starts the purchase flow on the stored activity; the result arrives through
     * onProductsPurchased or onBillingError.
     */
    public void purchase() {
        billingConnector.purchase(activity, adID);
    }

    public void restore() {
        // An empty cache, as before onProductsFetched has run, only shows a try-again message.
        if (fetchedProductInfoList.isEmpty()) {
            Toast.makeText(context, R.string.please_try_again, Toast.LENGTH_SHORT).show();
        } else {
            for (ProductInfo purchaseInfo : fetchedProductInfoList) {
                String productName = purchaseInfo.getProduct();

                // Exact, case-sensitive match here, unlike the case-insensitive check used when
                // logging fetched products.
                if (productName.equals(adID)) {
                    // Only a YES result clears ads_visibility; NO and the two not-ready results
                    // only show a message, and any other result does nothing.
                    if (billingConnector.isPurchased(purchaseInfo) == PurchasedResult.YES) {
                        Log.d("BillingConnector", "The Product: " + purchaseInfo.getProductDetails() + " is purchased");
                        Toast.makeText(context, R.string.product_has_been_restored, Toast.LENGTH_LONG).show();
                        AppPreference.getInstance(context).setBoolean("ads_visibility", false);
                    } else if (billingConnector.isPurchased(purchaseInfo) == PurchasedResult.NO) {
                        Log.d("BillingConnector", "The Product: " + purchaseInfo.getProductDetails() + " is not purchased");
                        Toast.makeText(context, R.string.product_can_not_be_restored, Toast.LENGTH_SHORT).show();
                    } else if (billingConnector.isPurchased(purchaseInfo) == PurchasedResult.CLIENT_NOT_READY) {
                        Log.d("BillingConnector", "Cannot check:  " + purchaseInfo.getProductDetails() + " because client is not ready");
                        Toast.makeText(context, R.string.please_try_again, Toast.LENGTH_SHORT).show();
                    } else if (billingConnector.isPurchased(purchaseInfo) == PurchasedResult.PURCHASED_PRODUCTS_NOT_FETCHED_YET) {
                        Log.d("BillingConnector", "Cannot check:  " + purchaseInfo.getProductDetails() + " because purchased products are not fetched yet");
                        Toast.makeText(context, R.string.please_try_again, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }
}
