// Stand-in for the billing connector's ProductInfo: a product the store stand-in lists, titled by its id.
package games.moisoni.google_iab.models;

public class ProductInfo {
    private final String product;

    public ProductInfo(String product) {
        this.product = product;
    }

    public String getProduct() {
        return product;
    }

    public String getTitle() {
        return product;
    }

    public String getProductDetails() {
        return "product " + product;
    }
}
