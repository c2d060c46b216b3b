/*
 * Tests GoogleIAP against BillingProcessor listings added before each test. The init listener
 * records each storeTransaction event as its name and state, then either the errorType or the
 * productIdentifier. It also keeps the last transaction in the Lua global transaction, so its
 * fields can be checked. Purchases complete when the activity receives onActivityResult with
 * purchase data, the way the store's purchase screen returns it. With AsyncTask work inline, every
 * event is logged before the Java call returns.
 */
package plugin.tpngoogleiap;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import br.com.draderex.tpnlibrary.DraderexIAP;

import com.anjlab.android.iab.v3.BillingProcessor;

import engine.GameTestCase;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;


public class GoogleIAPTest extends GameTestCase {
    private DraderexIAP store;

    @Before
    public void openStore() {
        // Lists 21 in-app products coin_0 to coin_20 and one subscription, 22 in all, which
        // productsAndSubscriptionsLoadInBatches expects back in one load.
        for (int i = 0; i < 21; i++) {
            BillingProcessor.addListing("{\"productId\": \"coin_" + i + "\", \"type\": \"inapp\", \"title\": \"Coins\"}");
        }
        BillingProcessor.addListing("{\"productId\": \"vip\", \"type\": \"subs\", \"title\": \"VIP\", \"description\": "
                + "\"Monthly\", \"price\": \"$4.99\", \"price_amount_micros\": 4990000, \"price_currency_code\": \"USD\"}");
        GoogleIAP googleIAP = new GoogleIAP();
        // errorType is present only on failures, so a failed event logs the error type and a
        // successful one the product id; when neither is set, tostring gives "nil".
        googleIAP.init(callback("function(event) transaction = event.transaction\n"
                + "record(event.name, transaction.state, transaction.errorType or transaction.productIdentifier) end"),
                "license-key");
        store = googleIAP;
    }

    private void loadProducts(String... ids) {
        // Logs the number of products loaded and, for vip, the title, description, both price
        // forms, micros and currency.
        store.loadProducts(new ArrayList<>(Arrays.asList(ids)), callback("function(result)\n"
                + "record('products', #result.products)\n"
                + "for _, p in ipairs(result.products) do if p.productIdentifier == 'vip' then\n"
                + "record(p.title, p.description, p.price, p.localizedPrice, p.priceAmountMicros, p.priceCurrencyCode)\n"
                + "end end end"));
    }

    /** A paid purchase as the store's purchase screen returns it to the activity. */
    private void pay(String productId) {
        Intent data = new Intent();
        // These fields reach the Lua transaction under other names: orderId as identifier,
        // purchaseToken as token, purchaseTime as date, and the signature extra as signature, as
        // the check in paidResultIsPurchased reads them.
        data.putExtra("INAPP_PURCHASE_DATA", "{\"orderId\": \"order-" + productId + "\", \"packageName\": \"game\", "
                + "\"productId\": \"" + productId + "\", \"purchaseTime\": 1700000000000, \"purchaseState\": 0, "
                + "\"purchaseToken\": \"token\"}");
        data.putExtra("INAPP_DATA_SIGNATURE", "signature");
        // Only a result under BillingProcessor's purchase request code is taken as a purchase
        // result.
        activity.onActivityResult(BillingProcessor.PURCHASE_FLOW_REQUEST_CODE, Activity.RESULT_OK, data);
    }

    @Test
    public void productsAndSubscriptionsLoadInBatches() {
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 0; i < 21; i++) {
            ids.add("coin_" + i);
        }
        ids.add("vip");
        // The unlisted id is left out, so 23 ids give 22 products.
        ids.add("unknown");
        loadProducts(ids.toArray(new String[0]));
        // The listed price "$4.99" comes back twice: as 4.99 in price and unchanged in
        // localizedPrice.
        assertEquals("products 22; VIP Monthly 4.99 $4.99 4990000 USD", takeLog());
    }

    @Test
    public void unpaidPurchasesFail() {
        // Without a paid result, purchases of listed products fail with errorType 1; the unlisted
        // id, and a subscription purchase of an in-app id, fail with errorType 4.
        store.purchase("coin_1");
        store.purchaseSubscription("vip");
        store.purchase("unknown");
        store.purchaseSubscription("coin_1");
        assertEquals("storeTransaction failed 1; storeTransaction failed 1; storeTransaction failed 4; "
                + "storeTransaction failed 4", takeLog());
    }

    @Test
    public void paidResultIsPurchased() {
        pay("coin_1");
        assertEquals("storeTransaction purchased coin_1", takeLog());
        assertEquals("order-coin_1 game token signature 1700000000000", eval("transaction.identifier .. ' ' .. "
                + "transaction.packageName .. ' ' .. transaction.token .. ' ' .. transaction.signature .. ' ' .. transaction.date"));
        // A cancelled result with no data reports a failure with errorType 1.
        activity.onActivityResult(BillingProcessor.PURCHASE_FLOW_REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertEquals("storeTransaction failed 1", takeLog());
    }

    @Test
    public void restoreSendsEachOwnedPurchase() {
        // Each paid product is reported again as restored, in the order it was paid for,
        // subscriptions included.
        pay("coin_2");
        pay("vip");
        takeLog();
        store.restore();
        assertEquals("storeTransaction restored coin_2; storeTransaction restored vip", takeLog());
    }

    @Test
    public void consumeReportsOnlySuccess() {
        pay("coin_3");
        takeLog();
        // A successful consume logs nil because its transaction carries neither an errorType nor a
        // product id.
        store.consumePurchase("coin_3");
        assertEquals("storeTransaction consumed nil", takeLog());
        // Consuming an already consumed product, or a subscription, logs nothing at all, not even
        // a failure.
        store.consumePurchase("coin_3");
        store.consumePurchase("vip");
        assertEquals("", takeLog());
    }

    @Test
    public void destroyReleasesBilling() {
        // After destroy, a load still calls back, but with zero products.
        controller.pause().stop().destroy();
        loadProducts("coin_1", "vip");
        assertEquals("products 0", takeLog());
    }
}
