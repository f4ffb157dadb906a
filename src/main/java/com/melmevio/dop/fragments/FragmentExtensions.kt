package com.melmevio.dop.fragments

import android.support.v4.app.Fragment
import android.view.View

/**
 * The root view made in onCreateView, for code that runs only while the view exists. Support
 * Fragment 28 has no requireView, so the fragments of this package get it here.
 *
 * @throws IllegalStateException when there is no view yet, or onCreateView returned none.
 */
fun Fragment.requireView(): View = view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView() or this was called before onCreateView().")
