// Stand-in for the Play billing connector: a store that answers unpaid; only tests can mark a product paid.
package games.moisoni.google_iab;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import games.moisoni.google_iab.enums.ProductType;
import games.moisoni.google_iab.enums.PurchasedResult;
import games.moisoni.google_iab.models.BillingResponse;
import games.moisoni.google_iab.models.ProductInfo;
import games.moisoni.google_iab.models.PurchaseInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * No store is contacted and the key and logging are ignored; connect posts the product list, then
 * the owned ones in a later post, and purchase opens no flow and succeeds only for ids in
 * paidProducts.
 */
public class BillingConnector {
    /** Product ids the store treats as paid for; nothing in the app adds to it, only tests in this package. */
    final List<String> paidProducts = new ArrayList<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private List<String> nonConsumableIds = new ArrayList<>();
    private boolean autoAcknowledge;
    private boolean ready;
    private boolean purchasesFetched;
    private BillingEventListener listener;

    public BillingConnector(Context context, String base64Key) {
    }

    public BillingConnector setNonConsumableIds(List<String> ids) {
        nonConsumableIds = new ArrayList<>(ids);
        return this;
    }

    public BillingConnector autoAcknowledge() {
        autoAcknowledge = true;
        return this;
    }

    public BillingConnector enableLogging() {
        return this;
    }

    public BillingConnector connect() {
        // Reported later, so a listener set after connect() still hears it.
        mainHandler.post(() -> {
            ready = true;
            List<ProductInfo> products = new ArrayList<>();
            for (String id : nonConsumableIds) {
                products.add(new ProductInfo(id));
            }
            if (listener != null) {
                listener.onProductsFetched(products);
            }
            mainHandler.post(() -> {
                purchasesFetched = true;
                if (listener != null) {
                    listener.onPurchasedProductsFetched(ProductType.INAPP, purchasesOf(paidProducts));
                }
            });
        });
        return this;
    }

    public void setBillingEventListener(BillingEventListener listener) {
        this.listener = listener;
    }

    public void purchase(Activity activity, String productId) {
        mainHandler.post(() -> {
            if (listener == null) {
                return;
            }
            if (!ready || !paidProducts.contains(productId)) {
                listener.onBillingError(this, new BillingResponse("Purchase of " + productId + " was not paid"));
                return;
            }
            List<PurchaseInfo> purchases = purchasesOf(Collections.singletonList(productId));
            listener.onProductsPurchased(purchases);
            if (autoAcknowledge) {
                listener.onPurchaseAcknowledged(purchases.get(0));
            }
        });
    }

    /**
     * Answers from paidProducts alone, which a successful purchase() does not add to.
     */
    public PurchasedResult isPurchased(ProductInfo productInfo) {
        if (!ready) {
            return PurchasedResult.CLIENT_NOT_READY;
        }
        if (!purchasesFetched) {
            return PurchasedResult.PURCHASED_PRODUCTS_NOT_FETCHED_YET;
        }
        return paidProducts.contains(productInfo.getProduct()) ? PurchasedResult.YES : PurchasedResult.NO;
    }

    private static List<PurchaseInfo> purchasesOf(List<String> productIds) {
        List<PurchaseInfo> purchases = new ArrayList<>();
        for (String id : productIds) {
            purchases.add(new PurchaseInfo(id));
        }
        return purchases;
    }
}
