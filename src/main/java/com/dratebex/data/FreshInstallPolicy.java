package com.dratebex.data;

/**
 * Pure policy functions for first-launch data seeding.
 */
final class FreshInstallPolicy {
    private FreshInstallPolicy() {
    }

    /**
     * A brand-new installation has none of the managed database files present.
     */
    static boolean isBrandNewInstallation(boolean... managedFilesPresent) {
        // An empty or null inventory throws. Otherwise "no files listed" would count as a
        // brand-new installation.
        if (managedFilesPresent == null || managedFilesPresent.length == 0) {
            throw new IllegalArgumentException("Managed database inventory is required");
        }
        for (boolean present : managedFilesPresent) {
            if (present) {
                return false;
            }
        }
        return true;
    }

    /**
     * The initial menu is created only for a brand-new installation whose
     * layout can be seeded.
     */
    static boolean shouldCreateInitialMenu(boolean brandNewInstallation, boolean layoutCanBeSeeded) {
        // Both conditions must hold. A brand-new install whose layout inventory is not empty gets
        // no initial menu.
        return brandNewInstallation && layoutCanBeSeeded;
    }
}
