/*
 * Shows one manga's details and lets the user read, favourite, share, save or remove it. onCreate
 * builds the views and shows the MangaSummary from the extras through updateContent, then starts
 * LoadTask. LoadTask asks the manga's provider for the full details in the background. On success
 * it replaces mManga and calls updateContent again. On failure it opens the source dialog, hands a
 * Cloudflare check to the resolver, or shows retry text and a snackbar. History and favourite
 * state come from ReadViewModel, which updateContent gives the manga id. Reading goes to
 * ReadActivity2 through openReader.
 */
package org.ralnerel.mangareader.feature.preview

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import org.ralnerel.mangareader.ActivityBridge
import org.ralnerel.mangareader.R
import org.ralnerel.mangareader.core.activities.BaseAppActivity
import org.ralnerel.mangareader.core.network.CloudFlareProtectedException
import org.ralnerel.mangareader.core.network.CloudflareCallBackResponse
import org.ralnerel.mangareader.core.network.ExceptionResolver
import org.ralnerel.mangareader.feature.manga.domain.MangaInfo
import org.ralnerel.mangareader.feature.preview.adapter.ChaptersAdapter
import org.ralnerel.mangareader.feature.preview.dialog.ChaptersSelectDialog
import org.ralnerel.mangareader.feature.preview.dialog.FavouritesCategoryDialog
import org.ralnerel.mangareader.feature.preview.view.ReadingProgressView
import org.ralnerel.mangareader.feature.read.ReadActivity2
import org.ralnerel.mangareader.feature.read.ReadViewModel
import org.ralnerel.mangareader.helpers.ContentShareHelper
import org.ralnerel.mangareader.helpers.MangaSaveHelper
import org.ralnerel.mangareader.items.MangaSummary
import org.ralnerel.mangareader.providers.LocalMangaProvider
import org.ralnerel.mangareader.providers.ProviderNotFound
import org.ralnerel.mangareader.providers.staff.MangaProviderManager
import org.ralnerel.mangareader.sources.SourceDialog
import org.ralnerel.mangareader.sources.model.FromWich
import org.ralnerel.mangareader.utils.ChangesObserver
import org.ralnerel.mangareader.utils.FileLogger
import org.ralnerel.mangareader.utils.IgnoreEcchiUtils
import org.ralnerel.mangareader.utils.ImageUtils
import org.ralnerel.mangareader.utils.WeakAsyncTask

/**
 * The details of a manga: cover, names, genres, description and chapters (loaded from its
 * provider by LoadTask), the reading progress from the history and the favourite state. Started
 * with a MangaInfo/MangaSummary bundle (from the lists, notifications and home-screen shortcuts).
 */
class PreviewActivity2 : BaseAppActivity(), ChangesObserver.OnMangaChangesListener {

    /**
     * Starts as the summary from the extras and is replaced by LoadTask's detailed result. Every
     * view is filled from it in updateContent.
     */
    lateinit var mManga: MangaSummary
    lateinit var mTextViewTitle: TextView
    lateinit var mTextViewDescription: TextView
    lateinit var mTextViewChaptersHolder: TextView
    lateinit var mViewPager: ViewPager
    lateinit var mReadingProgress: ReadingProgressView
    lateinit var mChaptersAdapter: ChaptersAdapter
    private lateinit var mToolbar: MaterialToolbar
    private lateinit var mImageView: ImageView
    private lateinit var mTextViewName: TextView
    private lateinit var mTextViewSubtitle: TextView
    private lateinit var mTextViewGenres: TextView
    private lateinit var mTextViewSource: TextView
    private lateinit var mProgressBar: ProgressBar
    private lateinit var mButtonRead: Button

    val viewModel: ReadViewModel by viewModels()
    lateinit var mangaProviderManager: MangaProviderManager
    lateinit var exceptionResolver: ExceptionResolver

    /** The error snackbar of the last failed load; the next load dismisses it. */
    var snack: Snackbar? = null
    /**
     * Read by invalidateMenuBar for the favourite item's title and icon. It is also passed to the
     * favourites dialog, which adds its remove button when this is true.
     */
    var inFav = false

    /** Set when the loaded manga is blocked: reading it only shows a notice. */
    private var isBlocked = false
    /**
     * True only once onCreate got past the early finish and registered with ChangesObserver.
     * onDestroy unregisters only in that case.
     */
    private var isReady = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extras = intent.extras
        // Without an id the screen closes before setContentView, so the lateinit views stay unset
        // and isReady stays false.
        if (extras == null || !extras.containsKey("id")) {
            finish()
            return
        }
        setContentView(R.layout.activity_preview)
        mManga = MangaSummary(extras)

        mToolbar = findViewById(R.id.toolbar)
        mTextViewTitle = findViewById(R.id.textView_title)
        mTextViewDescription = findViewById(R.id.textView_description)
        mTextViewChaptersHolder = findViewById(R.id.textView_chapters_holder)
        mViewPager = findViewById(R.id.viewPager)
        mReadingProgress = findViewById(R.id.readingProgress)
        mImageView = findViewById(R.id.imageView_cover)
        mTextViewName = findViewById(R.id.textView_name)
        mTextViewSubtitle = findViewById(R.id.textView_subtitle)
        mTextViewGenres = findViewById(R.id.textView_genres)
        mTextViewSource = findViewById(R.id.textView_source)
        mProgressBar = findViewById(R.id.progressBar)
        mButtonRead = findViewById(R.id.button_read)

        mToolbar.inflateMenu(R.menu.preview)
        mToolbar.setOnMenuItemClickListener(PreviewActivity2MenuItemClickListener(this))
        mToolbar.setNavigationOnClickListener { finish() }
        findViewById<AppBarLayout>(R.id.appbar).addOnOffsetChangedListener(PreviewActivity2OffsetListener(this))

        // PagesAdapter serves the ViewPager's own layout children as pages, so it must be set
        // after setContentView.
        mViewPager.adapter = PagesAdapter()
        findViewById<TabLayout>(R.id.tabs).setupWithViewPager(mViewPager)

        mChaptersAdapter = ChaptersAdapter { position -> onChapterClick(position) }
        findViewById<RecyclerView>(R.id.recyclerView_chapters).apply {
            layoutManager = LinearLayoutManager(this@PreviewActivity2)
            adapter = mChaptersAdapter
        }

        mangaProviderManager = MangaProviderManager.getInstance(this)
        exceptionResolver = ExceptionResolver(this)

        mTextViewTitle.setOnClickListener(PreviewActivity2LoadTaskClickListener(this, 2))
        mTextViewName.setOnClickListener(PreviewActivity2LoadTaskClickListener(this, 3))
        mButtonRead.setOnClickListener { onReadClick() }

        ChangesObserver.instance.addListener(this)
        supportFragmentManager.setFragmentResultListener(
            "source_dialog_request_code", this, PreviewActivity2SourceResultListener(this)
        )
        viewModel.historyEntity.observe(this, PreviewActivity2Observer(this, 0))
        viewModel.favoritesEntity.observe(this, PreviewActivity2Observer(this, 1))
        isReady = true

        updateContent()
        // The task takes the resolver and the current snackbar before it is registered with the
        // base activity and started.
        LoadTask(this).apply {
            this.exceptionResolver = this@PreviewActivity2.exceptionResolver
            this.snack = this@PreviewActivity2.snack
            registerLoaderTask(this)
            start()
        }
    }

    override fun onDestroy() {
        if (isReady) {
            ChangesObserver.instance.removeListener(this)
        }
        super.onDestroy()
    }

    /** Two columns (description beside chapters) on large screens, pages otherwise. */
    fun isLargeMode(): Boolean = resources.configuration.smallestScreenWidthDp >= 600

    /**
     * A manga counts as saved locally when its provider string equals the LocalMangaProvider class
     * name. This choice drives the source label, the provider LoadTask uses and the remove/save
     * menu items.
     */
    private val isLocal: Boolean
        get() = mManga.provider == LocalMangaProvider::class.java.name

    /**
     * Shows mManga: names, cover, genres, source, description and chapters; follows its history
     * and favourite rows.
     */
    fun updateContent() {
        mTextViewTitle.text = mManga.name
        mTextViewName.text = mManga.name
        mTextViewSubtitle.text = mManga.subtitle
        mTextViewSubtitle.visibility = if (mManga.subtitle.isNullOrEmpty()) View.GONE else View.VISIBLE
        mTextViewGenres.text = mManga.genres
        mTextViewSource.text = getString(R.string.preview_source, sourceName())
        mTextViewSource.setOnClickListener(PreviewActivity2LoadTaskSourceClickListener(this, mManga))
        // Only headline pairs with a non-empty description are kept, each as "title: desc" plus a
        // newline, and the description follows. For example, with only pair 2 set this gives "T2:
        // D2\n" followed by the description; a null description adds nothing.
        mTextViewDescription.text = listOf(
            mManga.headlineTitle1 to mManga.headlineDesc1,
            mManga.headlineTitle2 to mManga.headlineDesc2,
            mManga.headlineTitle3 to mManga.headlineDesc3
        ).filter { it.second.isNotEmpty() }
            .joinToString("") { "${it.first}: ${it.second}\n" } + (mManga.description ?: "")
        ImageUtils.setThumbnail(mManga.provider, mImageView, mManga.preview, null)
        mChaptersAdapter.setData(mManga.chapters)
        // Setting a LiveData value notifies its observers even when the value is equal. This check
        // skips that when LoadTask redisplays the same manga.
        if (mManga.id.toLong() != viewModel.mangaIdLiveData.value) {
            viewModel.mangaIdLiveData.value = mManga.id.toLong()
        }
        invalidateMenuBar()
    }

    private fun sourceName(): String {
        if (isLocal) return getString(R.string.drawer_saved)
        // Looks up the source by provider name in the source manager's map. An unknown name shows
        // the raw provider string, and a null provider shows empty text.
        return mangaProviderManager.providers.sourceManager.sourcesMap[mManga.provider]?.name
            ?: mManga.provider ?: ""
    }

    /** Sets the favourite item and the items only a saved manga has. */
    fun invalidateMenuBar() {
        val menu = mToolbar.menu
        menu.findItem(R.id.action_favourite)?.apply {
            setTitle(if (inFav) R.string.action_favourite_edit else R.string.action_favourite)
            setIcon(if (inFav) R.drawable.ic_favourite_on else R.drawable.ic_favourite_off)
        }
        // A local manga can be removed but not saved again; any other manga can be saved but not
        // removed.
        menu.findItem(R.id.action_remove)?.isVisible = isLocal
        menu.findItem(R.id.action_save)?.isVisible = !isLocal
    }

    /**
     * Handled items return true; anything else goes to the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_favourite ->
                FavouritesCategoryDialog.show(this, inFav, PreviewActivity2DialogClickListener(this))
            R.id.action_share -> ContentShareHelper(this).share(mManga)
            R.id.action_shortcut -> ContentShareHelper(this).createShortcut(mManga)
            R.id.action_save -> MangaSaveHelper(this).confirmSave(arrayOf<MangaInfo>(mManga))
            R.id.action_remove ->
                ChaptersSelectDialog(this, mManga.chapters, PreviewActivity2ChaptersRemoveListener(this)).show()
            R.id.action_source -> SourceDialog.forceSourceDialog(mManga, FromWich.PREVIEW, supportFragmentManager)
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /** A category picked in the favourites dialog: the manga is stored in it. */
    override fun onFavouritesChanged(manga: MangaInfo, category: Int) {
        // Changes for any other manga are ignored, as are negative categories.
        if (category >= 0 && manga.id == mManga.id) {
            viewModel.addToFavorites(manga, category)
        }
    }

    /** Removal of the saved copy; this screen finishes itself after its own removal. */
    override fun onLocalChanged(mangaId: Int) {
    }

    private fun onReadClick() {
        // A blocked manga is never opened; the tap is handed to
        // PreviewActivity2LoadTaskClickListener instead.
        if (isBlocked) {
            PreviewActivity2LoadTaskClickListener(this, 0).onClick(mButtonRead)
            return
        }
        // With no chapters, the pager moves to its second page, the chapter list, where the holder
        // text explains why.
        if (mManga.chapters.isEmpty()) {
            mViewPager.setCurrentItem(1, true)
            return
        }
        val history = viewModel.historyEntity.value
        // The history's chapter is mapped to a list position through indexByNumber. With no
        // history, or no match, the result is -1 and reading starts at chapter 0, page 0.
        // Otherwise the saved page is reused; for example, a match at index 5 with saved page 3
        // opens index 5, page 3.
        val chapter = history?.chapter?.let { mManga.chapters.indexByNumber(it) } ?: -1
        if (chapter == -1) {
            openReader(0, 0)
        } else {
            openReader(chapter, history?.page ?: 0)
        }
    }

    private fun onChapterClick(position: Int) {
        if (isBlocked) {
            PreviewActivity2LoadTaskClickListener(this, 1).onClick(mButtonRead)
            return
        }
        openReader(position, 0)
    }

    /**
     * Starts the reader on that chapter and page. Long chapter lists go through ActivityBridge,
     * as QuickReadTask does.
     */
    private fun openReader(chapter: Int, page: Int) {
        val bundle = mManga.toBundle()
        bundle.putInt("chapter", chapter)
        bundle.putInt("page", page)
        // At 700 or more chapters the bundle goes through ActivityBridge, and the intent carries
        // no extras. ReadActivity2 then falls back to the bridge because its extras lack
        // "chapters". Below 700 the bundle rides on the intent.
        if (mManga.chapters.size >= 700) {
            ActivityBridge.getInstance(this).putData(bundle)
            startActivity(Intent(this, ReadActivity2::class.java))
        } else {
            startActivity(Intent(this, ReadActivity2::class.java).putExtras(bundle))
        }
    }

    /** The two pages of the ViewPager are its children in the layout. */
    private inner class PagesAdapter : PagerAdapter() {
        /**
         * At most two pages, one per layout child; fewer children give fewer pages.
         */
        override fun getCount() = mViewPager.childCount.coerceAtMost(2)

        /**
         * Pages are existing children, so nothing is inflated here, and destroyItem leaves them in
         * place.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any = container.getChildAt(position)

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        }

        override fun isViewFromObject(view: View, `object`: Any) = view === `object`

        override fun getPageTitle(position: Int): CharSequence =
            getString(if (position == 0) R.string.preview_description else R.string.chapters_list)

        /**
         * Half-width pages on screens of 600dp smallest width or more let both pages show at once.
         */
        override fun getPageWidth(position: Int) = if (isLargeMode()) 0.5f else 1f
    }

    /**
     * Loads the details and chapters of mManga from its provider. A missing provider opens the
     * source dialog; a Cloudflare check is handed to the exception resolver and reloads once
     * passed; any failure shows a retry snackbar.
     */
    class LoadTask(activity: PreviewActivity2) :
        WeakAsyncTask<PreviewActivity2, Void, Void, MangaSummary?>(activity), CloudflareCallBackResponse {

        /**
         * Set by the activity before start; onPostExecute uses it only to resolve a Cloudflare
         * check.
         */
        var exceptionResolver: ExceptionResolver? = null
        /**
         * The snackbar to dismiss when this load begins.
         */
        var snack: Snackbar? = null
        private var mError: Exception? = null
        /**
         * Set in the background step and read in onPostExecute. A missing provider there opens the
         * source dialog instead of only showing the error.
         */
        private var mProviderMissing = false
        /**
         * Copied to the activity's isBlocked only on a successful load.
         */
        private var mBlocked = false

        override fun onPreExecute(activity: PreviewActivity2) {
            // Dismisses and forgets the old snackbar. The holder shows the loading text, and its
            // retry click is removed until this load ends.
            snack?.dismiss()
            activity.snack = null
            activity.mProgressBar.visibility = View.VISIBLE
            activity.mTextViewChaptersHolder.setText(R.string.loading)
            activity.mTextViewChaptersHolder.visibility = View.VISIBLE
            activity.mTextViewChaptersHolder.setOnClickListener(null)
        }

        override fun doInBackground(vararg params: Void?): MangaSummary? {
            val activity = mObjectRef.get() ?: return null
            val manga = activity.mManga
            return try {
                // A local manga always uses LocalMangaProvider; others are looked up by provider
                // name and path. Both a null lookup and ProviderNotFound mark the provider
                // missing.
                val provider = if (manga.provider == LocalMangaProvider::class.java.name) {
                    LocalMangaProvider.getInstance(activity)
                } else {
                    activity.mangaProviderManager.providers.get(manga.provider, manga.path)
                }
                if (provider == null) {
                    mProviderMissing = true
                    null
                } else {
                    // A null from getDetailedInfo is returned as is. With no error and no missing
                    // provider, onPostExecute then shows the generic failed-to-load text.
                    provider.getDetailedInfo(manga)?.also {
                        // A failing ecchi check counts as not blocked, so it never turns a good
                        // load into an error.
                        mBlocked = try {
                            IgnoreEcchiUtils.isEcchi(it)
                        } catch (e: Exception) {
                            false
                        }
                    }
                }
            } catch (e: ProviderNotFound) {
                mProviderMissing = true
                null
            } catch (e: Exception) {
                mError = e
                FileLogger.getInstance(activity).report("PreviewActivity2", e)
                null
            }
        }

        override fun onPostExecute(activity: PreviewActivity2, result: MangaSummary?) {
            // A finishing or destroyed activity gets no view updates.
            if (activity.isFinishing || activity.isDestroyed) return
            activity.mProgressBar.visibility = View.GONE
            if (result != null) {
                // isBlocked is set before updateContent, so the read button and chapter clicks act
                // on the new state.
                activity.isBlocked = mBlocked
                activity.mManga = result
                activity.updateContent()
                // An empty chapter list leaves the holder visible with the no-chapters text;
                // otherwise the holder is hidden.
                if (result.chapters.isEmpty()) {
                    activity.mTextViewChaptersHolder.setText(R.string.no_chapters)
                } else {
                    activity.mTextViewChaptersHolder.visibility = View.GONE
                }
                return
            }
            val error = mError
            // The source dialog and the Cloudflare resolver are extra steps. The failure text and
            // snackbar below are shown in every failure case. The resolver reports back through
            // cfBackResponse on this task.
            if (mProviderMissing) {
                SourceDialog.forceSourceDialog(activity.mManga, FromWich.PREVIEW, activity.supportFragmentManager)
            } else if (error is CloudFlareProtectedException) {
                exceptionResolver?.resolveCFWithoutScope(error, this)
            }
            // The logger turns a kept exception into a message; a failure without one shows the
            // generic text.
            activity.mTextViewChaptersHolder.text = if (error != null) {
                FileLogger.getInstance(activity).getFailMessage(activity, error)
            } else {
                activity.getString(R.string.failed_to_load)
            }
            // A tap on the error text retries, like the snackbar's action.
            activity.mTextViewChaptersHolder.setOnClickListener(PreviewActivity2ClickListener(activity))
            // The snackbar stays until dismissed, and the next load's onPreExecute dismisses it.
            activity.snack = Snackbar.make(activity.mViewPager, R.string.failed_to_load, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.retry, PreviewActivity2ClickListener(activity))
                .also { it.show() }
        }

        override fun cfBackResponse(success: Boolean) {
            val activity = mObjectRef.get() ?: return
            // Only a passed check on a live activity reloads, through the same listener the retry
            // text and snackbar use.
            if (success && !activity.isFinishing) {
                PreviewActivity2ClickListener(activity).onClick(activity.mViewPager)
            }
        }
    }

    companion object {
        /** The preview of that manga (the reading statistics open it this way). */
        @JvmStatic
        fun newIntent(context: Context, manga: MangaInfo): Intent =
            Intent(context, PreviewActivity2::class.java).putExtras(manga.toBundle())
    }
}
