// Stand-in for the billing library: the fields of the store's purchase JSON (see README).
package com.anjlab.android.iab.v3;

import java.util.Date;

public class PurchaseData {
    public String orderId;
    public String packageName;
    public String productId;
    public Date purchaseTime;
    public PurchaseState purchaseState;
    public String purchaseToken;
}
