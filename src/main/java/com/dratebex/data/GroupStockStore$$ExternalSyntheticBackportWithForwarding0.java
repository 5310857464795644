/*
 * Declares an empty final class with no members or behavior.
 */
package com.dratebex.data;

public final class GroupStockStore$$ExternalSyntheticBackportWithForwarding0 {
}
