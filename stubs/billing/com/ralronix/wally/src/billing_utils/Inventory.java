/*
 * Stand-in for Google Play in-app billing (not rebuilt here): it always answers unpaid.
 */
package com.ralronix.wally.src.billing_utils;

/** Owned items; the stand-in never reports any. */
public class Inventory {
}
