// Stand-in for the billing connector's ProductType: the kind of products a fetch reports.
package games.moisoni.google_iab.enums;

public enum ProductType {
    INAPP
}
