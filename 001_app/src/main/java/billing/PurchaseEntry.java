package billing;

import org.json.JSONObject;

/**
 * One purchase, as the billing service returned it.
 */
public final class PurchaseEntry {
    public final JSONObject json;

    public PurchaseEntry(JSONObject json) {
        this.json = json;
    }
}
