/*
 * Bridges Google Play billing, through the anjlab BillingProcessor, to a Lua-side listener by
 * turning store results into plain maps. The constructor registers the instance for activity
 * callbacks. init must run before any store call, because it creates the processor and stores the
 * listener that every event goes to. Product queries, purchases, consumption and restore run on
 * AsyncTask's background executor. Purchase results come back through onActivityResult into the
 * processor, which reports them through the IBillingHandler callbacks as "storeTransaction"
 * events. onDestroy releases the processor and clears both fields.
 */
package plugin.tpngoogleiap;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import br.com.draderex.tpnlibrary.DraderexIAP;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseData;
import com.anjlab.android.iab.v3.PurchaseState;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import plugin.tpnlibrarybase.Callback;
import plugin.tpnlibrarybase.TPNActivityListener;
import plugin.tpnlibrarybase.TPNEnvironmentBase;

public class GoogleIAP implements TPNActivityListener, BillingProcessor.IBillingHandler, DraderexIAP {
    private static final String TAG = "GoogleIAP";
    /**
     * Null until init and again after onDestroy; only onActivityResult and buildListingDetails
     * check for null, so the other store calls need init to have run first.
     */
    private BillingProcessor billingProcessor;
    /**
     * Receives every "storeTransaction" event; set by init and cleared by onDestroy.
     */
    private Callback moduleListener;

    public GoogleIAP() {
        // Registering in the constructor rather than in init means activity results reach
        // onActivityResult as soon as the object exists; the returned request-code offset is not
        // kept.
        TPNEnvironmentBase.registerActivityListeners(this);
    }

    /**
     * Queries both in-app and subscription listings for every id, so the result holds whichever
     * kind each id turns out to be. A failed query is logged and skipped rather than ending the
     * lookup, and an empty input list gives an empty result.
     */
    private List<SkuDetails> buildListingDetails(ArrayList<String> listings) {
        List<SkuDetails> details = new ArrayList<SkuDetails>();
        ArrayList<String> subList = new ArrayList<>();
        int requestedCount = 0;

        // Listings are requested in batches of at most 20 products.
        while (requestedCount < listings.size()) {
            // subList is reused across batches, so it is cleared before the next slice is copied
            // in.
            subList.clear();
            int batchSize = 20;

            // Example: 45 ids give batches of 20, 20 and 5, with requestedCount going 0, 20, 40,
            // 45, which ends the loop.
            if (listings.size() - requestedCount <= 20) {
                batchSize = listings.size() - requestedCount;
            }

            subList.addAll(listings.subList(requestedCount, requestedCount + batchSize));
            requestedCount += batchSize;

            // Re-checked before each store call because onDestroy can null the processor from
            // another thread while this runs in a background task; whatever was gathered so far is
            // returned.
            if (billingProcessor == null)
                return details;

            try {
                details.addAll(billingProcessor.getPurchaseListingDetailsOrThrow(subList));
            } catch (Exception ex) {
                Log.i(TAG, "Unable to getPurchaseListingDetails: " + ex);
            }

            if (billingProcessor == null)
                return details;

            try {
                details.addAll(billingProcessor.getSubscriptionListingDetailsOrThrow(subList));
            } catch (Exception ex) {
                Log.i(TAG, "Unable to getSubscriptionListingDetails: " + ex);
            }
        }

        return details;
    }

    /**
     * Any state other than these three maps to "unknown".
     */
    private String purchaseStateToString(PurchaseState state) {
        String stateString = "unknown";

        switch (state) {
            case PurchasedSuccessfully:
                stateString = "purchased";
                break;

            case Canceled:
                stateString = "cancelled";
                break;

            case Refunded:
                stateString = "refunded";
                break;
        }

        return stateString;
    }

    /**
     * The price goes out twice, priceValue under "price" and priceLong under "priceAmountMicros",
     * with priceText as the display string under "localizedPrice".
     */
    private Map<String, Object> skuDetailsToMap(SkuDetails details) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("title", details.title);
        map.put("description", details.description);
        map.put("price", details.priceValue);
        map.put("localizedPrice", details.priceText);
        map.put("productIdentifier", details.productId);
        map.put("priceAmountMicros", details.priceLong);
        map.put("priceCurrencyCode", details.currency);
        return map;
    }

    private Map<String, Object> transactionDetailsToMap(TransactionDetails details) {
        return transactionDetailsToMap(details, null);
    }

    /**
     * A non-null state overrides the one in the purchase data; restore uses this to mark items as
     * "restored". The "date" key holds purchaseTime's getTime() value and is left out when no
     * purchase time is present. The raw response data goes out under both "originalJson" and
     * "receipt".
     */
    private Map<String, Object> transactionDetailsToMap(TransactionDetails details, String state) {
        HashMap<String, Object> map = new HashMap<>();
        PurchaseData purchaseData = details.purchaseInfo.purchaseData;
        map.put("identifier", purchaseData.orderId);
        map.put("packageName", purchaseData.packageName);
        map.put("productIdentifier", purchaseData.productId);

        if (purchaseData.purchaseTime != null)
            map.put("date", purchaseData.purchaseTime.getTime());
        if (state != null)
            map.put("state", state);
        else
            map.put("state", purchaseStateToString(purchaseData.purchaseState));

        map.put("token", purchaseData.purchaseToken);
        map.put("originalJson", details.purchaseInfo.responseData);
        map.put("receipt", details.purchaseInfo.responseData);
        map.put("signature", details.purchaseInfo.signature);
        return map;
    }

    @Override
    public void consumePurchase(final String productId) {
        // Runs on AsyncTask's shared background executor, so the listener is called from that
        // thread rather than the caller's.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // An event with state "consumed" is sent only when the store reports success; a
                // failed consume sends nothing, and the event does not carry the product id.
                if (billingProcessor.consumePurchase(productId)) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("state", "consumed");
                    HashMap<String, Object> event = new HashMap<>();
                    event.put("name", "storeTransaction");
                    event.put("transaction", map);
                    moduleListener.invokeWithDirectly(event);
                }
            }
        });
    }

    @Override
    public void finishTransaction(Map transaction) {
    }

    /**
     * The processor is built for the current activity with this object as its billing handler;
     * purchase, subscribe, consume and restore all rely on it existing.
     */
    public void init(Callback listener, String licenseKey) {
        moduleListener = listener;

        billingProcessor = new BillingProcessor(TPNEnvironmentBase.getActivity().get(), licenseKey, this);
    }

    @Override
    public void loadProducts(final ArrayList<String> productList, final Callback callback) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // The callback gets one map whose "products" list is empty when no id matched or
                // every query failed; it is invoked from the background thread.
                List<SkuDetails> details = buildListingDetails(productList);

                ArrayList<Map<String, Object>> products = new ArrayList<>();

                for (SkuDetails detail : details) {
                    products.add(skuDetailsToMap(detail));
                }

                HashMap<String, Object> params = new HashMap<>();
                params.put("products", products);
                callback.invokeWithDirectly(params);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive before init or after onDestroy are ignored.
        if (billingProcessor != null) {
            billingProcessor.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // Example: errorCode 3 gives errorType 3 and an errorString ending in "Code: 3".
        HashMap<String, Object> transaction = new HashMap<String, Object>();
        transaction.put("state", "failed");
        transaction.put("errorType", errorCode);
        transaction.put("errorString", "An error has occurred during your purchase. Code: " + errorCode);

        HashMap<String, Object> event = new HashMap<String, Object>();
        event.put("name", "storeTransaction");
        event.put("transaction", transaction);
        moduleListener.invokeWithDirectly(event);
    }

    @Override
    public void onBillingInitialized() {

    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {
        // The processor is released before the field is cleared, and afterwards
        // buildListingDetails returns early and onActivityResult ignores results.
        if (billingProcessor != null)
            billingProcessor.release();
        billingProcessor = null;
        moduleListener = null;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        HashMap<String, Object> event = new HashMap<String, Object>();
        event.put("name", "storeTransaction");
        // The state comes from the purchase data via purchaseStateToString, since no override is
        // passed.
        event.put("transaction", transactionDetailsToMap(details));
        moduleListener.invokeWithDirectly(event);
    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void purchase(final String productId) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // The purchase flow starts from the current activity; its outcome returns through
                // onActivityResult and then onProductPurchased or onBillingError.
                billingProcessor.purchase(TPNEnvironmentBase.getActivity().get(), productId);
            }
        });
    }

    @Override
    public void purchaseSubscription(final String productId) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Same path as purchase, but started as a subscription.
                billingProcessor.subscribe(TPNEnvironmentBase.getActivity().get(), productId);
            }
        });
    }

    @Override
    public void restore() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Refreshes the processor's owned lists from the store before they are read below.
                billingProcessor.loadOwnedPurchasesFromGoogle();

                ArrayList<TransactionDetails> restoredTransactions = new ArrayList<>();

                // Restore owned products.
                for (String productId : billingProcessor.listOwnedProducts()) {
                    TransactionDetails details = billingProcessor.getPurchaseTransactionDetails(productId);
                    // Ids with no transaction details are skipped.
                    if (details != null)
                        restoredTransactions.add(details);
                }

                // Restore owned subscriptions.
                for (String productId : billingProcessor.listOwnedSubscriptions()) {
                    TransactionDetails details = billingProcessor.getSubscriptionTransactionDetails(productId);
                    if (details != null)
                        restoredTransactions.add(details);
                }

                // Process each transaction, sending each one to the module listener.
                for (TransactionDetails details : restoredTransactions) {
                    HashMap<String, Object> event = new HashMap<String, Object>();
                    event.put("name", "storeTransaction");
                    // Every restored item, product or subscription, is reported with state
                    // "restored" whatever its recorded purchase state; nothing is sent when
                    // nothing is owned.
                    event.put("transaction", transactionDetailsToMap(details, "restored"));
                    moduleListener.invokeWithDirectly(event);
                }
            }
        });
    }
}
