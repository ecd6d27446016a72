/*
 * Declares a public class with no fields or methods.
 */
package com.dalvanix.framework.common;

public class UpdateUtil {
}
