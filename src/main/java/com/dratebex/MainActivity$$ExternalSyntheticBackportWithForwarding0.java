/*
 * Declares an empty public final class with no members.
 */
package com.dratebex;

public final class MainActivity$$ExternalSyntheticBackportWithForwarding0 {
}
