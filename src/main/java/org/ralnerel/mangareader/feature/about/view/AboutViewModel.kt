/*
 * Builds the about screen's text once, on first read, from string resources and the build version
 * name, and adds two tappable URL spans.
 */
package org.ralnerel.mangareader.feature.about.view

import android.content.Context
import android.text.style.URLSpan
import androidx.core.text.bold
import androidx.core.text.buildSpannedString
import androidx.core.text.inSpans
import androidx.lifecycle.ViewModel
import org.ralnerel.mangareader.BuildConfig
import org.ralnerel.mangareader.R

class AboutViewModel( private val context: Context) : ViewModel() {

    /**
     * Because this is lazy, the Context is first used when the fragment reads text. The result is
     * then cached for the view model's lifetime.
     */
    val text: CharSequence by lazy {
        buildSpannedString {
            bold { append(context.getString(R.string.app_name)) }
            append(" ")
            append(BuildConfig.VERSION_NAME)
            append("\n\n")
            append(context.getString(R.string.description_about_app))
            append("\n\n")
            // This link shows its own address, while the last link shows a resource string
            // instead.
            inSpans(URLSpan("https://repo.example/reader")) { append("https://repo.example/reader") }
            append("\n\n")
            append(context.getString(R.string.telegram))
            append("\n\n")
            inSpans(URLSpan("https://repo.example/reader/issues")) { append(context.getString(R.string.github_issues)) }
        }
    }

}
