package com.talnotec.app.main.billing;

/**
 * A screen whose premium views change with the user's subscription. Its host calls
 * updatePremiumViews after a subscription change.
 */
public interface SubscriptionViewManager {
    void updatePremiumViews();
}
