/*
 * Declares store operations keyed by product id, plus a product load that answers through its own
 * callback. Purchases, restores and consumes report back only through the listener given at init,
 * as GoogleIAPTest shows.
 */
package br.com.draderex.tpnlibrary;

import java.util.ArrayList;
import java.util.Map;

import plugin.tpnlibrarybase.Callback;

/**
 * The store as the engine calls it. Results reach the listener given at init.
 */
public interface DraderexIAP {
    void consumePurchase(String productId);

    void finishTransaction(Map transaction);

    void loadProducts(ArrayList<String> productList, Callback callback);

    void purchase(String productId);

    void purchaseSubscription(String productId);

    void restore();
}
