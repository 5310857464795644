package com.dratebex;

/** Separates the stored intention to receive online orders from the effective state while the till is closed. */
public final class OnlineOrdersSwitchPolicy {
    private OnlineOrdersSwitchPolicy() { }

    /**
     * Enabled only when stored on and, with reconciliation on, the till is open; reconciliation
     * on, till closed, stored on gives false.
     */
    public static boolean effectiveEnabled(boolean reconciliationEnabled,
                                               boolean tillOpen, boolean storedEnabled) {
        return (!reconciliationEnabled || tillOpen) && storedEnabled;
    }

    /** With reconciliation on, the switch can only be changed while the till is open. */
    public static boolean operatorCanChange(boolean reconciliationEnabled,
                                              boolean tillOpen, boolean autoOnlineOrders) {
        return !reconciliationEnabled || tillOpen;
    }

    /** Target state of the switch as the till opens or closes. */
    public static boolean automaticTarget(boolean reconciliationEnabled, boolean tillOpen,
                                            boolean autoOnlineOrders, boolean storedEnabled) {
        // Without reconciliation the stored choice stands; with it, auto mode follows the till,
        // otherwise the stored choice applies only while the till is open.
        if (!reconciliationEnabled) return storedEnabled;
        return autoOnlineOrders ? tillOpen : tillOpen && storedEnabled;
    }
}
