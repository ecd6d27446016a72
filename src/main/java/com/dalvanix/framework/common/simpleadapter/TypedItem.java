/*
 * Empty class declaring no fields, methods or supertype beyond Object.
 */
package com.dalvanix.framework.common.simpleadapter;

public class TypedItem {
}
