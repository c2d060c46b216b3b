// Stand-in for the billing library: purchase JSON and signature; purchaseData is null when the JSON is bad (see README).
package com.anjlab.android.iab.v3;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseInfo {
    public final String responseData;
    public final String signature;
    public final PurchaseData purchaseData;

    public PurchaseInfo(String responseData, String signature) {
        this.responseData = responseData;
        this.signature = signature;
        this.purchaseData = parse(responseData);
    }

    private static PurchaseData parse(String json) {
        try {
            JSONObject o = new JSONObject(json);
            PurchaseData d = new PurchaseData();
            d.orderId = o.optString("orderId", null);
            d.packageName = o.optString("packageName", null);
            d.productId = o.optString("productId", null);
            d.purchaseTime = o.has("purchaseTime") ? new Date(o.getLong("purchaseTime")) : null;
            int state = o.optInt("purchaseState", 0);
            PurchaseState[] states = PurchaseState.values();
            d.purchaseState = state >= 0 && state < states.length ? states[state] : null;
            d.purchaseToken = o.optString("purchaseToken", null);
            return d;
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }
}
