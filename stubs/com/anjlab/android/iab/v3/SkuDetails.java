// Stand-in for the billing library: a store listing parsed from the store's product JSON (see README).
package com.anjlab.android.iab.v3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unlike the real class, reads no subscription period, free trial or introductory price fields.
 */
public class SkuDetails {
    public final String productId;
    public final String title;
    public final String description;
    public final boolean isSubscription;
    public final String currency;
    public final Double priceValue;
    public final String priceText;
    public final long priceLong;

    public SkuDetails(JSONObject source) throws JSONException {
        productId = source.getString("productId");
        title = source.optString("title");
        description = source.optString("description");
        isSubscription = "subs".equals(source.optString("type"));
        currency = source.optString("price_currency_code");
        priceLong = source.optLong("price_amount_micros");
        priceValue = priceLong / 1e6;
        priceText = source.optString("price");
    }
}
