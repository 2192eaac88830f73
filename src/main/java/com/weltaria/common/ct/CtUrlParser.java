/*
 * Declares an empty class with no fields or methods.
 */
package com.weltaria.common.ct;

public class CtUrlParser {
}
