// Stand-in for the billing connector's PurchaseInfo: an owned product.
package games.moisoni.google_iab.models;

public class PurchaseInfo {
    private final String product;

    public PurchaseInfo(String product) {
        this.product = product;
    }

    @Override
    public String toString() {
        return "purchase of " + product;
    }
}
