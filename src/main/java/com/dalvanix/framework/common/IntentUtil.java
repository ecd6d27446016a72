/*
 * Holds a single private Intent that is created when each instance is built.
 */
package com.dalvanix.framework.common;

import android.content.Intent;

public class IntentUtil {

    private Intent intent = new Intent();
}
