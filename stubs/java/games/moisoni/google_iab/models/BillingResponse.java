// Stand-in for the billing connector's BillingResponse: a billing error's message.
package games.moisoni.google_iab.models;

public class BillingResponse {
    private final String debugMessage;

    public BillingResponse(String debugMessage) {
        this.debugMessage = debugMessage;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
