package android.support.design.widget

import android.view.View

/**
 * The view that shows this tab in its TabLayout; the field's type TabView is package-private, so
 * only code in this package can read it.
 */
fun TabLayout.Tab.getTabView(): View = view
