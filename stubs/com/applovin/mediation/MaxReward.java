// Stand-in for the AppLovin SDK: answers at once, on the caller's thread (see README).
package com.applovin.mediation;

public interface MaxReward {
}
