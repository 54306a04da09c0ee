// Stand-in for the billing connector's BillingEventListener: what the connector reports.
package games.moisoni.google_iab;

import games.moisoni.google_iab.enums.ProductType;
import games.moisoni.google_iab.models.BillingResponse;
import games.moisoni.google_iab.models.ProductInfo;
import games.moisoni.google_iab.models.PurchaseInfo;

import java.util.List;

/**
 * The stub connector calls every method here except onPurchaseConsumed.
 */
public interface BillingEventListener {

    void onProductsFetched(List<ProductInfo> products);

    void onPurchasedProductsFetched(ProductType productType, List<PurchaseInfo> purchases);

    void onProductsPurchased(List<PurchaseInfo> purchases);

    void onPurchaseAcknowledged(PurchaseInfo purchase);

    void onPurchaseConsumed(PurchaseInfo purchase);

    void onBillingError(BillingConnector billingConnector, BillingResponse response);
}
