/*
 * Declares an empty class with no fields or methods.
 */
package com.lorleto.provider.utils;

public class Placeholder {
}
