/*
 * Zone-keyed operations whose outcomes the implementing network reports through
 * IncentivizedWrapper's notify methods.
 */
package plugin.tpnads;

/**
 * A network that serves rewarded videos, called by IncentivizedWrapper.
 */
public interface TPNIncentivizedNetwork {
    void cacheIncentivized(String zoneId);

    void showIncentivized(String zoneId);
}
