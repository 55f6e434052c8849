/*
 * Reads one chapter at a time of a manga in WebtoonReader2 and records the reading progress.
 * onCreate takes the bundle from the extras or ActivityBridge, clamps the chapter index and builds
 * the reader and menu. It then starts ChapterLoadTask, which finds the provider once and fetches
 * the page list in the background. After the ad gate for non-subscribers, the task hands the pages
 * to the reader at the wanted page. Menu, button and over-scroll chapter changes all go through
 * openChapter. History is written when a chapter is shown and on pause.
 */
package org.ralnerel.mangareader.feature.read

import android.content.Intent
import android.content.IntentFilter
import android.graphics.Rect
import android.os.Bundle
import android.text.format.DateFormat
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import java.io.File
import java.util.Date
import java.util.Timer
import kotlin.concurrent.timerTask
import org.ralnerel.mangareader.ActivityBridge
import org.ralnerel.mangareader.R
import org.ralnerel.mangareader.core.activities.BaseAppActivity
import org.ralnerel.mangareader.feature.preview.dialog.FavouritesCategoryDialog
import org.ralnerel.mangareader.feature.read.custom.ReaderMenu
import org.ralnerel.mangareader.feature.read.reader.OnOverScrollListener
import org.ralnerel.mangareader.feature.read.reader.TapGridDispatcher
import org.ralnerel.mangareader.feature.read.reader.recyclerpager.RecyclerViewPager
import org.ralnerel.mangareader.feature.read.reader.webtoon.WebtoonReader2
import org.ralnerel.mangareader.helpers.AdHelper
import org.ralnerel.mangareader.items.MangaChapter
import org.ralnerel.mangareader.items.MangaPage
import org.ralnerel.mangareader.items.MangaSummary
import org.ralnerel.mangareader.providers.HistoryProvider
import org.ralnerel.mangareader.providers.LocalMangaProvider
import org.ralnerel.mangareader.providers.MangaProvider
import org.ralnerel.mangareader.providers.staff.MangaProviderManager
import org.ralnerel.mangareader.utils.FileLogger
import org.ralnerel.mangareader.utils.WeakAsyncTask

/**
 * The reader: shows the pages of one chapter of a manga in the webtoon reader. Started with the
 * manga's bundle (MangaSummary with its chapters) plus "chapter" (index) and "page"; with a long
 * chapter list the bundle comes through ActivityBridge instead of the extras.
 */
class ReadActivity2 : BaseAppActivity(), ReaderMenu.Callback, OnOverScrollListener,
    RecyclerViewPager.OnPageChangedListener {

    lateinit var mTextViewBattery: TextView
    private lateinit var mTextViewTime: TextView
    private lateinit var mTextViewPage: TextView
    private lateinit var mTextViewOverScroll: TextView
    private lateinit var mLoadingView: View
    lateinit var mMenuPanel: ReaderMenu
    lateinit var mReader: WebtoonReader2
    lateinit var mManga: MangaSummary
    lateinit var sourceManga: MangaSummary
    /**
     * An index into mManga.chapters, not a chapter number. The clamp in onCreate and the check in
     * openChapter keep it in range.
     */
    var mChapter = 0

    /** The provider of the manga, found by the first chapter load. */
    @Volatile
    var mProvider: MangaProvider? = null
    /**
     * Passed to applyConfig and shown as the checked state of the webtoon menu item.
     */
    var isWeb = false

    /**
     * False while the current touch started on the menu bars or the menu button, so it does not
     * toggle the menu.
     */
    var menuTouchEnable = true
    lateinit var scrollFactory: ScrollFactory

    /** Subscribers read without the ad before the pages. */
    var isPrime = false

    private val viewModel: ReadViewModel by viewModels()
    private lateinit var mTapGrid: TapGridDispatcher
    private val mBatteryReceiver = BatteryReceiver(this)
    private var mTimer: Timer? = null
    /**
     * True only after onCreate passed its early finish. The lifecycle and touch methods skip their
     * work while it is false.
     */
    private var isReady = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The extras count only when they hold "chapters". Otherwise the bundle is taken from
        // ActivityBridge, as PreviewActivity2 sends it for 700 or more chapters.
        val extras = intent.extras?.takeIf { it.containsKey("chapters") }
            ?: ActivityBridge.getInstance(this).getData()
        val manga = extras?.let { MangaSummary(it) }
        // Without a bundle or chapters the screen toasts and closes before setContentView, so
        // isReady stays false.
        if (extras == null || manga == null || manga.chapters.isEmpty()) {
            Toast.makeText(this, R.string.failed_to_load, Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        setContentView(R.layout.activity_read)
        mManga = manga
        sourceManga = manga
        // Clamps the index: chapter 9 of 5 chapters becomes 4, and -1 becomes 0. The page is
        // clamped later in showContent, once the page count is known.
        mChapter = extras.getInt("chapter", 0).coerceIn(0, manga.chapters.size - 1)
        val page = extras.getInt("page", 0)

        mTextViewBattery = findViewById(R.id.read_battery)
        mTextViewTime = findViewById(R.id.read_time)
        mTextViewPage = findViewById(R.id.read_page)
        mTextViewOverScroll = findViewById(R.id.textView_overscroll)
        mLoadingView = findViewById(R.id.layout_loading)
        mMenuPanel = findViewById(R.id.reader_menu)

        val prefs = getSharedPreferences("MyPref", MODE_PRIVATE)
        isPrime = prefs.getBoolean("subscribe", false)
        retryAttempt = prefs.getInt("retry_Key", 0)
        if (!isPrime) {
            // The interstitial is loaded here for non-subscribers; ChapterLoadTask shows it after
            // each successful chapter load.
            AdHelper.getInstance().loadAd(this, AD_UNIT)
        }

        mReader = WebtoonReader2(this)
        findViewById<ViewGroup>(R.id.reader_container).addView(
            mReader,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        mReader.initAdapter(this, this)
        mReader.setOnOverScrollListener(this)
        mReader.addOnPageChangedListener(this)
        scrollFactory = ScrollFactory(mReader)

        mMenuPanel.onShown = ScrollResumeCallback(this, false)
        mMenuPanel.onHidden = ScrollResumeCallback(this, true)
        mMenuPanel.setCallback(this)
        mMenuPanel.setTitle(mManga.name, mManga.chapters[mChapter].name)
        findViewById<View>(R.id.button_menu).setOnClickListener(MenuClickListener(this))
        mTapGrid = TapGridDispatcher(this, this)

        isWeb = ReadViewModel.checkIsWeb(this, mManga)
        updateConfig()
        viewModel.mangaIdLiveData.value = mManga.id.toLong()
        if (isWeb) viewModel.updateIsWeb(mManga.id.toLong(), true)
        viewModel.historyEntity.observe(this, HistoryInfoObserver(this))
        viewModel.favoritesEntity.observe(this, FavouriteInfoObserver(this))

        // Not exported. onDestroy unregisters it, and only when isReady.
        ContextCompat.registerReceiver(
            this, mBatteryReceiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        isReady = true

        // The first load opens at the page from the extras; openChapter loads other chapters from
        // page 0.
        val task = ChapterLoadTask(this, page)
        registerLoaderTask(task)
        task.start(mManga.chapters[mChapter])
    }

    override fun onResume() {
        super.onResume()
        if (!isReady) return
        // Marks the start of the timed stretch that the pause save measures.
        viewModel.duration = System.currentTimeMillis()
        mTimer = Timer().also {
            // Ticks every 30 seconds starting now, running the clock update on the UI thread.
            // onPause cancels it, so each resume gets a new timer.
            it.scheduleAtFixedRate(timerTask { runOnUiThread(TimeTickRunnable(this@ReadActivity2)) }, 0L, 30_000L)
        }
        // Scrolling resumes only while the menu panel is not showing.
        scrollFactory.isResumed = !mMenuPanel.mVisible
    }

    override fun onPause() {
        if (isReady) {
            mTimer?.cancel()
            mTimer = null
            scrollFactory.isResumed = false
            // Reading time is kept while the statistics switch (StatsFragment) is on.
            saveHistory(addChapterIndex = false, saveDuration = PreferenceManager
                .getDefaultSharedPreferences(this).getBoolean("key_enable_statistics", true))
        }
        super.onPause()
    }

    override fun onDestroy() {
        if (isReady) {
            unregisterReceiver(mBatteryReceiver)
            scrollFactory.isEnabled = false
            mReader.finish()
        }
        super.onDestroy()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (isReady) {
            // Decided once per gesture on ACTION_DOWN. A touch starting on the menu bars or the
            // menu button keeps menuTouchEnable false for the whole gesture. Every event still
            // goes to the tap grid and then to the views.
            if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
                val button = Rect().also { findViewById<View>(R.id.button_menu).getGlobalVisibleRect(it) }
                menuTouchEnable = !mMenuPanel.isOnBars(ev.rawX, ev.rawY) && !button.contains(ev.rawX.toInt(), ev.rawY.toInt())
            }
            mTapGrid.dispatchTouchEvent(ev)
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Applies the reading mode to the reader (webtoon strip when isWeb) and refreshes the menu.
     */
    fun updateConfig() {
        mReader.applyConfig(true, false, false, isWeb)
        mMenuPanel.updateMenu()
    }

    fun updateTimeText() {
        mTextViewTime.text = DateFormat.getTimeFormat(this).format(Date())
    }

    fun findProvider(): MangaProvider? =
        if (mManga.provider == LocalMangaProvider::class.java.name) {
            LocalMangaProvider.getInstance(this)
        } else {
            MangaProviderManager.getInstance(this).providers.get(mManga.provider, mManga.path)
        }

    private fun setLoading(loading: Boolean) {
        mLoadingView.visibility = if (loading) View.VISIBLE else View.GONE
    }

    private fun updatePage(position: Int, count: Int) {
        // Shows a 1-based page out of the count: position 0 of 12 gives "1/12". An empty chapter
        // shows nothing.
        mTextViewPage.text = if (count > 0) "${position + 1}/$count" else ""
        mMenuPanel.setPage(position, count)
    }

    /**
     * Opens the chapter at that index of the list from its first page.
     */
    fun openChapter(index: Int) {
        // An out-of-range index, such as next from the last chapter, only shows a toast; nothing
        // loads.
        if (index < 0 || index >= mManga.chapters.size) {
            Toast.makeText(this, R.string.no_more_chapters, Toast.LENGTH_SHORT).show()
            return
        }
        mMenuPanel.hide()
        mChapter = index
        // The current pages stay on screen until the new task's showContent replaces them.
        val task = ChapterLoadTask(this, 0)
        registerLoaderTask(task)
        task.start(mManga.chapters[index])
    }

    private fun onChapterShown(page: Int) {
        mMenuPanel.setTitle(mManga.name, mManga.chapters[mChapter].name)
        updatePage(page, mReader.itemCount)
        // Showing a chapter saves history with the chapter index added but without the reading
        // time.
        saveHistory(addChapterIndex = true, saveDuration = false, page = page)
    }

    private fun saveHistory(addChapterIndex: Boolean, saveDuration: Boolean, page: Int = mReader.currentPosition) {
        val count = mReader.itemCount
        // No pages means no chapter has been shown yet, so nothing is saved. The page is clamped:
        // page 15 of 10 pages saves 9.
        if (count == 0) return
        viewModel.addToHistory(
            HistoryProvider.getInstance(this), mChapter, count, page.coerceIn(0, count - 1),
            mManga, addChapterIndex, saveDuration
        )
        // Restarting the stretch stops the next save from counting the same time twice.
        if (saveDuration) viewModel.duration = System.currentTimeMillis()
    }

    /**
     * A snackbar of its own layout: icon, text, an action and a dismiss button.
     */
    fun showCustomSnackbar(
        @StringRes textRes: Int,
        @DrawableRes iconRes: Int,
        @StringRes actionRes: Int,
        @StringRes dismissRes: Int,
        onAction: () -> Unit,
        onDismiss: () -> Unit
    ) {
        // The text stays empty because the snackbar's own children are hidden below and the custom
        // layout is added after them.
        val snackbar = Snackbar.make(findViewById<View>(R.id.reader_root), "", SNACKBAR_DURATION)
        val layout = snackbar.view as ViewGroup
        val content = layoutInflater.inflate(R.layout.snackbar_custom, layout, false)
        content.findViewById<ImageView>(R.id.snack_icon).setImageResource(iconRes)
        content.findViewById<TextView>(R.id.snack_text).setText(textRes)
        content.findViewById<Button>(R.id.snack_action).apply {
            setText(actionRes)
            setOnClickListener {
                snackbar.dismiss()
                onAction()
            }
        }
        content.findViewById<Button>(R.id.snack_dismiss).apply {
            setText(dismissRes)
            setOnClickListener {
                snackbar.dismiss()
                onDismiss()
            }
        }
        for (i in 0 until layout.childCount) {
            layout.getChildAt(i).visibility = View.GONE
        }
        layout.addView(content)
        snackbar.show()
    }

    // ReaderMenu.Callback

    override fun onPageChanged(page: Int) {
        // The page picked in the menu is scrolled to, and the counter updates at once.
        mReader.scrollToPosition(page)
        updatePage(page, mReader.itemCount)
    }

    override fun onPrepareMenu(menu: Menu) {
        menu.findItem(R.id.action_favourite)?.setTitle(
            if (viewModel.favoritesEntity.value != null) R.string.action_favourite_remove else R.string.action_favourite
        )
        menu.findItem(R.id.action_webtoon)?.isChecked = isWeb
        // Guards the auto-scroll item in case the menu is prepared before scrollFactory exists.
        if (::scrollFactory.isInitialized) {
            menu.findItem(R.id.action_autoscroll)?.isChecked = scrollFactory.isEnabled
        }
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_chapters -> showChaptersDialog()
            R.id.action_favourite -> toggleFavourite()
            R.id.action_share_page -> sharePage()
            R.id.action_reload_page -> {
                val position = mReader.currentPosition
                // Reloads only when the reader reports a current position.
                if (position != RecyclerView.NO_POSITION) mReader.reload(position)
            }
            // The requested mode is the opposite of isWeb, written through the view model.
            R.id.action_webtoon -> viewModel.updateIsWeb(mManga.id.toLong(), !isWeb)
            R.id.action_autoscroll -> {
                scrollFactory.isEnabled = !scrollFactory.isEnabled
                // Hiding the menu lets the toggled auto-scroll take effect on the page.
                mMenuPanel.hide()
            }
            else -> return false
        }
        return true
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.button_prev_chapter -> openChapter(mChapter - 1)
            R.id.button_next_chapter -> openChapter(mChapter + 1)
        }
    }

    private fun showChaptersDialog() {
        // A chapter with a null name shows as a blank row, and the current index is preselected.
        val names = mManga.chapters.map { it.name ?: "" }.toTypedArray()
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.chapters_list)
            .setSingleChoiceItems(names, mChapter, ChapterSelectListener(this, false))
            .setNegativeButton(R.string.cancel, CancelDialogListener())
            .show()
    }

    private fun toggleFavourite() {
        // An existing favourite row means removal right away. Otherwise the category dialog opens,
        // without a remove button, and the picked position is the category id.
        if (viewModel.favoritesEntity.value != null) {
            viewModel.removeFromFavorites(mManga)
            Toast.makeText(this, R.string.favourite_deleted, Toast.LENGTH_SHORT).show()
        } else {
            FavouritesCategoryDialog.show(this, false) { _, which ->
                viewModel.addToFavorites(mManga, which)
                Toast.makeText(this, R.string.added_to_favourites, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun sharePage() {
        val position = mReader.currentPosition
        // A position outside the list, or a page with no file name yet, cannot be shared.
        val filename = if (position in 0 until mReader.itemCount) mReader.getItem(position).mFilename else null
        if (filename == null) {
            Toast.makeText(this, R.string.page_not_loaded, Toast.LENGTH_SHORT).show()
            return
        }
        ImageShareClickListener(this, File(filename)).onClick(mReader)
    }

    // OnOverScrollListener

    override fun onOverScrollStarted(direction: Int) {
        // Direction 3 targets the next chapter and any other value the previous one. No hint
        // appears past either end of the list.
        val target = if (direction == 3) mChapter + 1 else mChapter - 1
        if (target < 0 || target >= mManga.chapters.size) return
        mTextViewOverScroll.text = getString(
            if (direction == 3) R.string.overscroll_next else R.string.overscroll_prev,
            mManga.chapters[target].name ?: ""
        )
        mTextViewOverScroll.alpha = 0f
        mTextViewOverScroll.visibility = View.VISIBLE
    }

    override fun onOverScrollFlying(factor: Int) {
        // Fades in with the pull: factor 40 gives alpha 0.5, and 80 or more gives full opacity.
        mTextViewOverScroll.alpha = (factor / 80f).coerceAtMost(1f)
    }

    override fun onOverScrollFinished() {
        mTextViewOverScroll.visibility = View.GONE
    }

    override fun onOverScrolled(direction: Int) {
        mTextViewOverScroll.visibility = View.GONE
        // Same direction rule as the hint; openChapter only toasts when the target is out of
        // range.
        openChapter(if (direction == 3) mChapter + 1 else mChapter - 1)
    }

    // RecyclerViewPager.OnPageChangedListener

    override fun OnPageChanged(position: Int, count: Int) {
        // Only the counter follows page changes; history waits for a pause or a new chapter.
        updatePage(position, count)
    }

    /**
     * Loads the page list of a chapter, then (after the ad gate for non-subscribers) shows it at
     * mPageIndex. A failure offers retry and cancel.
     */
    class ChapterLoadTask(activity: ReadActivity2, @JvmField val mPageIndex: Int) :
        WeakAsyncTask<ReadActivity2, MangaChapter, Void, MutableList<MangaPage>?>(activity) {

        /**
         * The chapter being loaded, kept so a failure can offer a retry of the same one.
         */
        private var mChapter: MangaChapter? = null
        private var mError: Exception? = null

        override fun onPreExecute(activity: ReadActivity2) {
            activity.setLoading(true)
        }

        override fun doInBackground(vararg params: MangaChapter): MutableList<MangaPage>? {
            val activity = mObjectRef.get() ?: return null
            val chapter = params[0]
            mChapter = chapter
            return try {
                // The provider is found on the first load and cached in the volatile field for
                // later loads. Finding none is an error like any other failure.
                val provider = activity.mProvider ?: activity.findProvider()?.also { activity.mProvider = it }
                    ?: throw IllegalStateException("No provider for ${activity.mManga.provider}")
                provider.getPages(chapter.readLink)
            } catch (e: Exception) {
                mError = e
                FileLogger.getInstance(activity).report("ReadActivity2", e)
                null
            }
        }

        override fun onPostExecute(activity: ReadActivity2, result: MutableList<MangaPage>?) {
            if (activity.isFinishing || activity.isDestroyed) return
            // An empty page list counts as a failure too.
            if (result.isNullOrEmpty()) {
                activity.setLoading(false)
                // Without a recorded chapter, no failure dialog is shown.
                val chapter = mChapter ?: return
                val message = mError?.let { FileLogger.getInstance(activity).getFailMessage(activity, it) }
                    ?: activity.getString(R.string.chapter_load_error)
                MaterialAlertDialogBuilder(activity)
                    .setTitle(R.string.chapter_load_error)
                    .setMessage(message)
                    .setPositiveButton(R.string.retry, ChapterRetryListener(this, activity, chapter))
                    .setNegativeButton(R.string.cancel, CancelDialogListener())
                    .setOnCancelListener { if (activity.mReader.itemCount == 0) activity.finish() }
                    .show()
                return
            }
            // Subscribers see the pages at once; others get them through SnackAdCallback once the
            // ad step is done.
            if (activity.isPrime) {
                showContent(activity, result)
                return
            }
            val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
            // The stored count goes into a one-element array handed to the callback, along with
            // the prefs. A stored -1 makes the flag passed beside it false.
            val snackAdShow = intArrayOf(prefs.getInt("snack_subscribe_key", 0))
            AdHelper.getInstance().showAd(
                activity, AD_UNIT,
                SnackAdCallback(this, activity, snackAdShow[0] != -1, snackAdShow, prefs, result)
            )
        }

        fun showContent(activity: ReadActivity2, pages: MutableList<MangaPage>) {
            // Checked again because for non-subscribers this runs after the ad step, not straight
            // from onPostExecute.
            if (activity.isFinishing || activity.isDestroyed) return
            activity.setLoading(false)
            activity.mReader.setPages(pages)
            activity.mReader.notifyDataSetChanged()
            // The wanted page is clamped to the loaded count: page 20 of 15 pages opens page 14.
            val page = mPageIndex.coerceIn(0, pages.size - 1)
            activity.mReader.scrollToPosition(page)
            activity.onChapterShown(page)
        }
    }

    companion object {
        /** The ad retry count; the ad helper waits 2^n seconds before loading again. */
        @JvmField
        var retryAttempt = 0

        const val AD_UNIT = "reader_interstitial"
        /**
         * Milliseconds, passed to Snackbar.make as a custom duration.
         */
        private const val SNACKBAR_DURATION = 8000
    }
}
