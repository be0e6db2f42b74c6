/*
 * Declares an empty public class with no fields or methods.
 */
package com.ixranor.android.placeholder;

public class Placeholder {
}
