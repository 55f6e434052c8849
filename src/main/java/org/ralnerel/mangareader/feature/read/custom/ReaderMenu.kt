package org.ralnerel.mangareader.feature.read.custom

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.slider.Slider
import org.ralnerel.mangareader.R

/**
 * The reader's menu: a toolbar at the top (title, chapter and the reader actions) and a bar at the
 * bottom (page slider, previous and next chapter). Between the bars touches go to the pages.
 */
class ReaderMenu @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    var mVisible = false
        private set

    /** Run when the menu shows and when it hides. */
    var onShown: (() -> Unit)? = null
    var onHidden: (() -> Unit)? = null

    val toolbar: MaterialToolbar
    private val bottomBar: View
    private val slider: Slider
    private val textViewPage: TextView
    private var mCallback: Callback? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.reader_menu, this, true)
        toolbar = findViewById(R.id.reader_toolbar)
        bottomBar = findViewById(R.id.reader_bottom)
        slider = findViewById(R.id.reader_slider)
        textViewPage = findViewById(R.id.reader_page_text)
        visibility = GONE
    }

    fun setCallback(callback: Callback) {
        mCallback = callback
        toolbar.menu.clear()
        toolbar.inflateMenu(R.menu.reader)
        toolbar.setOnMenuItemClickListener(callback)
        ReaderSlider(slider, callback)
        findViewById<View>(R.id.button_prev_chapter).setOnClickListener(callback)
        findViewById<View>(R.id.button_next_chapter).setOnClickListener(callback)
        updateMenu()
    }

    fun setTitle(title: CharSequence?, subtitle: CharSequence?) {
        toolbar.title = title
        toolbar.subtitle = subtitle
    }

    /**
     * Shows the page (0-based) of count pages on the slider and as "n/count".
     */
    fun setPage(position: Int, count: Int) {
        textViewPage.text = if (count > 0) "${position + 1}/$count" else ""
        if (count > 1) {
            slider.valueFrom = 0f
            slider.valueTo = (count - 1).toFloat()
            slider.value = position.coerceIn(0, count - 1).toFloat()
            slider.isEnabled = true
        } else {
            slider.isEnabled = false
        }
    }

    fun show() {
        if (mVisible) return
        mVisible = true
        visibility = VISIBLE
        updateMenu()
        onShown?.invoke()
    }

    fun hide() {
        if (!mVisible) return
        mVisible = false
        visibility = GONE
        onHidden?.invoke()
    }

    /**
     * Lets the callback set the state of the toolbar items (favourite, webtoon mode...).
     */
    fun updateMenu() {
        mCallback?.onPrepareMenu(toolbar.menu)
    }

    /**
     * True when the screen point is on one of the shown bars.
     */
    fun isOnBars(rawX: Float, rawY: Float): Boolean {
        if (!mVisible) return false
        val rect = Rect()
        return (toolbar.getGlobalVisibleRect(rect) && rect.contains(rawX.toInt(), rawY.toInt())) ||
            (bottomBar.getGlobalVisibleRect(rect) && rect.contains(rawX.toInt(), rawY.toInt()))
    }

    interface Callback : Toolbar.OnMenuItemClickListener, View.OnClickListener {
        fun onPageChanged(page: Int)
        fun onPrepareMenu(menu: Menu)
    }
}
