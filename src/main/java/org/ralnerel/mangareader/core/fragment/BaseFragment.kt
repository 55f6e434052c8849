/*
 * Base for fragments: a subclass names its layout, and view creation always inflates that layout
 * without attaching it, since the fragment manager attaches it itself.
 */
package org.ralnerel.mangareader.core.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment(), BaseView {
    @LayoutRes
    abstract fun getLayout(): Int
    /**
     * Final, so every subclass gets its view only from getLayout.
     */
    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(getLayout(), container, false)

    /** The toolbar's back arrow: goes back as the system back button does. */
    open fun onBackPressed() {
        activity?.onBackPressedDispatcher?.onBackPressed()
    }
}
