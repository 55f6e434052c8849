/*
 * Checked state only switches visibility; INVISIBLE rather than GONE keeps the image's space, so a
 * row's layout doesn't shift as the mark appears.
 */
package org.ralnerel.mangareader.preference

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image that is shown only while checked (the mark of the chosen row).
 */
class CheckableImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AppCompatImageView(context, attrs, defStyleAttr), Checkable {

    private var checked = false

    init {
        visibility = View.INVISIBLE
    }

    override fun isChecked() = checked

    override fun setChecked(checked: Boolean) {
        // A repeat of the current state returns early without touching visibility.
        if (this.checked == checked) return
        this.checked = checked
        visibility = if (checked) View.VISIBLE else View.INVISIBLE
    }

    override fun toggle() {
        // Goes through setChecked, so visibility follows the toggle.
        isChecked = !checked
    }
}
