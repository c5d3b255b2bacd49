/*
 * Declares an empty abstract base type with no fields or methods.
 */
package com.android.NBZxing;

public abstract class ScanBase {
}
