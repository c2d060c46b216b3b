// Stand-in for the billing library: purchase states, in the order of the store's JSON codes 0-3 (see README).
package com.anjlab.android.iab.v3;

public enum PurchaseState {
    PurchasedSuccessfully, Canceled, Refunded, SubscriptionExpired
}
