/*
 * Contract with one method, called to refresh premium-related views.
 */
package com.talnotec.app.main.billing;

public interface SubscriptionViewManager {
    void updatePremiumViews();
}
