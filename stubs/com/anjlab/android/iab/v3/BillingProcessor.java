// Stand-in for the billing library: a store with no products until a call adds one; answers unpaid (see README).
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingProcessor {
    public static final int PURCHASE_FLOW_REQUEST_CODE = 32459;

    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);
        void onPurchaseHistoryRestored();
        void onBillingError(int errorCode, Throwable error);
        void onBillingInitialized();
    }

    // The store outlives any processor; guarded by the class lock.
    private static final Map<String, SkuDetails> listings = new LinkedHashMap<>();
    private static final Map<String, TransactionDetails> ownedProducts = new LinkedHashMap<>();
    private static final Map<String, TransactionDetails> ownedSubscriptions = new LinkedHashMap<>();

    private volatile IBillingHandler handler;

    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        this.handler = handler;
        // Initialization is reported synchronously, inside the constructor, whereas the library
        // reports it later, once its connection to the store is up.
        if (handler != null) handler.onBillingInitialized();
    }

    public static synchronized void addListing(String skuJson) {
        try {
            SkuDetails sku = new SkuDetails(new JSONObject(skuJson));
            listings.put(sku.productId, sku);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static synchronized void resetStore() {
        listings.clear();
        ownedProducts.clear();
        ownedSubscriptions.clear();
    }

    private static synchronized List<SkuDetails> listed(ArrayList<String> productIds, boolean subs) {
        if (productIds.size() > 20) throw new IllegalArgumentException("At most 20 product ids per request");
        List<SkuDetails> result = new ArrayList<>();
        for (String id : productIds) {
            if (isListed(id, subs)) result.add(listings.get(id));
        }
        return result;
    }

    private static synchronized boolean isListed(String productId, boolean subs) {
        SkuDetails sku = listings.get(productId);
        return sku != null && sku.isSubscription == subs;
    }

    public List<SkuDetails> getPurchaseListingDetailsOrThrow(ArrayList<String> productIds) {
        return listed(productIds, false);
    }

    public List<SkuDetails> getSubscriptionListingDetailsOrThrow(ArrayList<String> productIds) {
        return listed(productIds, true);
    }

    /**
     * Purchase and subscribe never open a purchase flow here; they always report an error to the
     * handler and return false, whereas the library launches the store's purchase screen.
     */
    private boolean refuse(String productId, boolean subs) {
        error(isListed(productId, subs) ? 1 : 4, null);
        return false;
    }

    public boolean purchase(Activity activity, String productId) {
        return refuse(productId, false);
    }

    public boolean subscribe(Activity activity, String productId) {
        return refuse(productId, true);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PURCHASE_FLOW_REQUEST_CODE) return false;
        if (resultCode != Activity.RESULT_OK) {
            error(1, null);
            return true;
        }
        String json = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data == null ? null : data.getStringExtra("INAPP_DATA_SIGNATURE");
        // The license key is ignored, so the signature only has to be present; it is never
        // verified, as the library does when given a key.
        PurchaseInfo info = json == null || signature == null ? null : new PurchaseInfo(json, signature);
        if (info == null || info.purchaseData == null || info.purchaseData.productId == null) {
            error(110, null);
            return true;
        }
        String productId = info.purchaseData.productId;
        TransactionDetails details = new TransactionDetails(info);
        synchronized (BillingProcessor.class) {
            SkuDetails sku = listings.get(productId);
            (sku != null && sku.isSubscription ? ownedSubscriptions : ownedProducts).put(productId, details);
        }
        IBillingHandler h = handler;
        if (h != null) h.onProductPurchased(productId, details);
        return true;
    }

    private void error(int code, Throwable t) {
        IBillingHandler h = handler;
        if (h != null) h.onBillingError(code, t);
    }

    public boolean loadOwnedPurchasesFromGoogle() {
        // No store is queried here; owned items come only from results passed to
        // handleActivityResult.
        return true;
    }

    public List<String> listOwnedProducts() {
        synchronized (BillingProcessor.class) {
            return new ArrayList<>(ownedProducts.keySet());
        }
    }

    public List<String> listOwnedSubscriptions() {
        synchronized (BillingProcessor.class) {
            return new ArrayList<>(ownedSubscriptions.keySet());
        }
    }

    public TransactionDetails getPurchaseTransactionDetails(String productId) {
        synchronized (BillingProcessor.class) {
            return ownedProducts.get(productId);
        }
    }

    public TransactionDetails getSubscriptionTransactionDetails(String productId) {
        synchronized (BillingProcessor.class) {
            return ownedSubscriptions.get(productId);
        }
    }

    public boolean consumePurchase(String productId) {
        synchronized (BillingProcessor.class) {
            return ownedProducts.remove(productId) != null;
        }
    }

    public void release() {
        handler = null;
    }
}
