// Stand-in for the billing connector's PurchasedResult: the answer to "is this product owned?".
package games.moisoni.google_iab.enums;

public enum PurchasedResult {
    YES,
    NO,
    CLIENT_NOT_READY,
    PURCHASED_PRODUCTS_NOT_FETCHED_YET
}
