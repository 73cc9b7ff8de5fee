/*
 * An empty class: no fields, no methods, no declared supertype.
 */
package com.belredex.entry;

public class Description {
}
