// Stand-in for Anko 0.10 (org.jetbrains.anko), not served by any registry: the helpers the app calls.
package org.jetbrains.anko

import android.content.Context
import android.view.View
import android.widget.AbsListView
import android.widget.TextView
import android.widget.Toast
import java.util.concurrent.Executors
import java.util.concurrent.Future

private val backgroundExecutor = Executors.newCachedThreadPool()

private fun noGetter(): Nothing = throw UnsupportedOperationException("Property has no getter")

fun Context.toast(message: CharSequence): Toast = Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }

fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()

/** Runs task on a background thread; the task posts its UI work itself. */
fun <T> T.doAsync(task: () -> Unit): Future<Unit> = backgroundExecutor.submit<Unit> { task() }

var View.backgroundColor: Int
    get() = noGetter()
    set(value) = setBackgroundColor(value)

var View.backgroundResource: Int
    get() = noGetter()
    set(value) = setBackgroundResource(value)

var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)

var AbsListView.selectorResource: Int
    get() = noGetter()
    set(value) = setSelector(value)
