/*
 * Callback interface taking a list position, a view and a data object.
 */
package com.dalvanix.framework.common.simpleadapter;

import android.view.View;

public interface Injector {
    public void onInjector(int position, View view, Object data);
}
