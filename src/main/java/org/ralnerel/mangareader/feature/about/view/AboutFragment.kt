/*
 * Shows the about screen. It loads the about Koin module for this fragment's own lifecycle, then
 * sets the toolbar title. It fills a TextView with the view model's prebuilt spanned text, whose
 * link taps go through InternalLinkMovement.
 */
package org.ralnerel.mangareader.feature.about.view

import android.os.Bundle
import android.view.View
import android.widget.TextView
import org.ralnerel.mangareader.R
import org.ralnerel.mangareader.core.fragment.BaseFragment
import org.ralnerel.mangareader.core.lifecycle.loadKoinModulesLifecycle
import org.ralnerel.mangareader.core.util.initToolbar
import org.ralnerel.mangareader.feature.about.di.aboutModule
import org.ralnerel.mangareader.utils.InternalLinkMovement
import org.koin.androidx.viewmodel.ext.android.viewModel

class AboutFragment : BaseFragment() {

    /**
     * Resolved lazily on first access, so it must not be read before onCreate has loaded
     * aboutModule.
     */
    private val aboutViewModel: AboutViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Modules stay loaded only while this fragment's lifecycle is active
        loadKoinModulesLifecycle(aboutModule)
    }

    override fun getLayout(): Int {
        return R.layout.fragment_about
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initToolbar(view.findViewById(R.id.toolbar), getString(R.string.about))
        // The safe calls skip the text setup if the view or the about TextView is absent.
        val tv = this.view?.findViewById<TextView>(R.id.about)
        tv?.apply {
            text = aboutViewModel.text
            movementMethod  = InternalLinkMovement(null)
        }

    }
}
