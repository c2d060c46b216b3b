// Stand-in for the billing library: one purchase as the store reports it (see README).
package com.anjlab.android.iab.v3;

public class TransactionDetails {
    public final PurchaseInfo purchaseInfo;

    public TransactionDetails(PurchaseInfo info) {
        this.purchaseInfo = info;
    }
}
