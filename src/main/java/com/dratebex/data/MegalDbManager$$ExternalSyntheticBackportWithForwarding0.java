/*
 * Declares an empty public final class in this package with no members.
 */
package com.dratebex.data;

public   final  class MegalDbManager$$ExternalSyntheticBackportWithForwarding0 {
}
