// Stand-in for the AppLovin SDK: answers at once, on the caller's thread (see README).
package com.applovin.mediation;

public interface MaxAd {
    String getAdUnitId();

    MaxAdFormat getFormat();

    String getNetworkName();

    double getRevenue();
}
