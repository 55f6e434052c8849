/*
 * Hosts the main list and switches between its sources. The drawer, the start intent and the
 * sources screen all end in openProvider or selectLocal, which set mProvider, reset sort and
 * genre, and call updateContent. updateContent fits the tabs, import button, genre bar and menu to
 * that provider and asks MangaListLoader to reload. The loader then calls onContentNeeded for each
 * page and onLoadingStarts and onContentLoaded around it. mProvider is lateinit and read by all of
 * these, so a provider has to be opened before they run.
 */
package org.ralnerel.mangareader.feature.main

import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.ActionMode
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.view.GravityCompat
import androidx.core.view.isVisible
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import java.io.File
import java.util.Locale
import org.ralnerel.mangareader.R
import org.ralnerel.mangareader.core.activities.BaseAppActivity
import org.ralnerel.mangareader.core.db.entity.HistoryInfo
import org.ralnerel.mangareader.core.network.NetworkUtils
import org.ralnerel.mangareader.feature.main.adapter.GenresAdapter
import org.ralnerel.mangareader.feature.main.domain.MangaListLoader
import org.ralnerel.mangareader.feature.manga.domain.MangaInfo
import org.ralnerel.mangareader.feature.newchapter.view.NewChaptersFragment
import org.ralnerel.mangareader.feature.preview.dialog.FavouritesCategoryDialog
import org.ralnerel.mangareader.feature.settings.main.SettingsActivity2
import org.ralnerel.mangareader.helpers.MangaSaveHelper
import org.ralnerel.mangareader.lists.MangaList
import org.ralnerel.mangareader.providers.FavouritesProvider
import org.ralnerel.mangareader.providers.HistoryProvider
import org.ralnerel.mangareader.providers.LocalMangaProvider
import org.ralnerel.mangareader.providers.MangaProvider
import org.ralnerel.mangareader.providers.staff.MangaProviderManager
import org.ralnerel.mangareader.sources.SourceDialog
import org.ralnerel.mangareader.sources.SourcesActivity
import org.ralnerel.mangareader.sources.interactor.SourceExceptionCallback
import org.ralnerel.mangareader.sources.model.FromWich
import org.ralnerel.mangareader.utils.FileLogger
import org.ralnerel.mangareader.utils.ProgressAsyncTask
import org.ralnerel.mangareader.utils.QuickReadTask
import org.ralnerel.mangareader.utils.ScopeStorageUtils
import org.ralnerel.mangareader.utils.choicecontrol.ModalChoiceCallback

/**
 * The main screen: a drawer of the lists (favourites, history, saved manga, new chapters and every
 * active provider), the chosen list with its next pages on scroll, genres and sort where the
 * provider has them, and category tabs for the favourites.
 */
class MainActivity : BaseAppActivity(), MangaListLoader.OnContentLoadListener,
    NavigationView.OnNavigationItemSelectedListener, ModalChoiceCallback, SourceExceptionCallback {

    lateinit var mListLoader: MangaListLoader
    lateinit var mProvider: MangaProvider
    /**
     * Refreshed with update() in onCreate and after the sources screen returns; remoteProviders()
     * reads the first providersCount entries of it.
     */
    var mProviderManager: MangaProviderManager? = null
    var mNavigationView: NavigationView? = null
    /**
     * Drawer id of the list shown: either a provider id or a local nav id. It is re-checked after
     * recreation and when the sources screen returns without a pick.
     */
    var mSelectedItem = 0
    var ready = false
    lateinit var root: View
    var tabLayout: TabLayout? = null
    /**
     * Set by ListTipHelper when its dialog shows, and checked there first, so the tip does not
     * open while this flag is up.
     */
    var isDialogRunning = false
    lateinit var mDrawerLayout: DrawerLayout
    lateinit var mGenresAdapter: GenresAdapter
    lateinit var pickCbzForAndroidScope: ActivityResultLauncher<Array<String>>

    private lateinit var pickBackup: ActivityResultLauncher<Array<String>>
    private lateinit var mToolbar: MaterialToolbar
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mGenresView: RecyclerView
    private lateinit var mRefreshLayout: SwipeRefreshLayout
    private lateinit var mTextViewHolder: TextView
    private lateinit var mFabImport: FloatingActionButton
    private val viewModel: MainViewModel by viewModels()
    /**
     * mSort and mGenre are reset to 0 whenever another list opens. mCategory is the favourites tab
     * position, passed in the genre slot for FavouritesProvider.
     */
    private var mSort = 0
    private var mGenre = 0
    private var mCategory = 0
    /**
     * False until the first whenNewTabIsNotify call. That first call only sets tab visibility;
     * later calls also reload a favourites list that is showing.
     */
    private var mTabsShown = false
    /**
     * Snapshot that onResume compares with the current value.
     */
    private var mTabTimer = FavouritesProvider.timerManyTab

    override fun onCreate(savedInstanceState: Bundle?) {
        // installSplashScreen has to run before super.onCreate; the keep-on-screen condition
        // receives the start time.
        val splashScreen = installSplashScreen()
        super.onCreate(savedInstanceState)
        splashScreen.setKeepOnScreenCondition(SplashKeepOnScreenCondition(this, System.currentTimeMillis()))
        splashScreen.setOnExitAnimationListener(SplashExitAnimationListener(this))
        setContentView(R.layout.activity_main)
        root = findViewById<View>(R.id.root)!!
        root.viewTreeObserver.addOnPreDrawListener(MainActivityPreDrawListener(this))

        mToolbar = findViewById<MaterialToolbar>(R.id.toolbar)!!
        setSupportActionBar(mToolbar)
        mDrawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)!!
        val toggle = MainDrawerToggle(this, this, mDrawerLayout, mToolbar)
        mDrawerLayout.addDrawerListener(toggle)
        // syncState after registering the toggle, so the toolbar icon matches the drawer's current
        // state.
        toggle.syncState()
        mNavigationView = findViewById<NavigationView>(R.id.navigation_view)!!.also {
            it.setNavigationItemSelectedListener(this)
        }

        tabLayout = findViewById<TabLayout>(R.id.tabLayout)!!.also {
            it.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    // Tab 0 lists every category, tab n category n.
                    mCategory = tab.position
                    // On any other list, a tab change only stores the category for later.
                    if (mProvider is FavouritesProvider) updateContent()
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {}
                override fun onTabReselected(tab: TabLayout.Tab) {}
            })
        }
        mRecyclerView = findViewById<RecyclerView>(R.id.recyclerView)!!
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)!!
        mRefreshLayout.setOnRefreshListener { updateContent() }
        mTextViewHolder = findViewById<TextView>(R.id.textView_holder)!!
        mTextViewHolder.setOnClickListener(UpdateContentClickListener(this))
        mFabImport = findViewById<FloatingActionButton>(R.id.fab_import)!!
        mFabImport.setOnClickListener(ImportMenuClickListener(this))

        // A genre tap reloads from the first page with that index. Genre titles are refilled only
        // while mGenre is 0, which is the value each newly opened list starts with.
        mGenresAdapter = GenresAdapter { position ->
            mGenre = position
            updateContent()
        }
        mGenresView = findViewById<RecyclerView>(R.id.recyclerView_genres)!!
        mGenresView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        mGenresView.adapter = mGenresAdapter

        // Gets lifecycleScope, which is cancelled when the activity is destroyed.
        mListLoader = MangaListLoader(mRecyclerView, this, lifecycleScope)
        mListLoader.mAdapter.viewListener = PreviewOpenListener(this)
        mListLoader.mAdapter.mChoiceController.setCallback(this)

        // The launchers are registered in onCreate, before the activity starts, as
        // registerForActivityResult requires. For archives, the name suffix comes from
        // archiveExtension.
        pickCbzForAndroidScope = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
            if (uri != null) viewModel.pickFile(this, archiveExtension(uri), uri, CbzPickCallback(this))
        }
        // For backups, the pick is passed with an empty suffix.
        pickBackup = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
            if (uri != null) viewModel.pickFile(this, "", uri, BackupRestoreCallback(this))
        }
        supportFragmentManager.setFragmentResultListener(
            "source_dialog_request_code", this, SourceResultListener(this)
        )
        // Tab labels follow the category LiveData; onResume also feeds its current value through a
        // fresh observer.
        viewModel.categoryTabsLiveData.observe(this, TabCountObserver(this))

        // Read again on every build: a migration sets hasCommit and recreates the screen.
        mProviderManager = MangaProviderManager.getInstance(this).also { it.update() }
        initDrawerRemoteProviders()
        val sourceId = intent.getIntExtra(KEY_OPEN_SOURCE, -1)
        // Fallback order: the source named in the intent (-1 means none), then the first active
        // remote provider, then favourites. If opening the first provider fails, nothing is opened
        // here.
        if (sourceId == -1 || !openProvider(sourceId)) {
            val first = remoteProviders().firstOrNull()
            if (first != null) openProvider(first.id) else selectLocal(R.id.nav_favourites)
        }

        // A pending migration fetches the sources and recreates the screen, whose start runs the
        // checks: the daily update check would otherwise store the sources first and end it.
        val migrating = viewModel.sourcePreferences.let { it.sourcesRepos().get().isNotEmpty() && it.sourcesStorageJson().get().isEmpty() }
        // Migrating means repositories are configured but no sources JSON is stored yet; for
        // example, one repository and an empty storage string skip init(). migrate runs in both
        // cases.
        if (!migrating) viewModel.init(this)
        viewModel.migrate(this, MainActivityCallBack(this))

        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        // At most one startup prompt per launch: the no-source prompt, else the one-time drawer
        // hint, else the list tip.
        if (remoteProviders().isEmpty()) {
            // Without a source nothing can be browsed: the usage dialog leads to the sources screen.
            root.post(MainActivityRunnable(this, 0))
        } else if (!prefs.getBoolean(KEY_DRAWER_LEARNED, false)) {
            // The flag is stored before the hint is posted, so the hint appears on one launch
            // only, even if that launch ends early.
            prefs.edit().putBoolean(KEY_DRAWER_LEARNED, true).apply()
            root.post(MainActivityRunnable(this, 1))
        } else {
            ListTipHelper(this).showIfNeeded()
        }
    }

    /** A recreated drawer restores the entry that the earlier screen checked: mark the list that shows. */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        mNavigationView?.setCheckedItem(mSelectedItem)
    }

    /** The categories edited in the settings (FavouritesProvider.timerManyTab) relabel the tabs. */
    override fun onResume() {
        super.onResume()
        if (mTabTimer != FavouritesProvider.timerManyTab) {
            mTabTimer = FavouritesProvider.timerManyTab
            // Replays the current category value so the tabs are relabelled without waiting for
            // the LiveData to change.
            viewModel.categoryTabsLiveData.value?.let { TabCountObserver(this).onChanged(it) }
        }
    }

    /**
     * A null manager gives no providers, which onCreate treats as having no source.
     */
    private fun remoteProviders() = mProviderManager?.let { manager ->
        manager.mProviders.take(manager.providersCount)
    } ?: emptyList()

    /**
     * Rebuilds the providers group of the drawer from the active providers.
     */
    fun initDrawerRemoteProviders() {
        val menu = mNavigationView?.menu ?: return
        // The group is removed first, so this can run again after the sources change without
        // duplicating entries.
        menu.removeGroup(R.id.group_remote)
        for (summary in remoteProviders()) {
            // The item id is the provider id, so a tap on it reaches openProvider through
            // onNavigationItemSelected unchanged.
            val item = menu.add(R.id.group_remote, summary.id, ORDER_REMOTE, summary.name)
            if (summary.icon != 0) item.setIcon(summary.icon)
        }
        // Exclusive check: checking one provider unchecks the others in the group.
        menu.setGroupCheckable(R.id.group_remote, true, true)
    }

    /**
     * Opens the provider with this id; false when there is none.
     */
    private fun openProvider(id: Int): Boolean {
        // A null lookup leaves the shown list untouched and returns false; onCreate uses that to
        // fall back.
        val summary = mProviderManager?.providers?.getById(id) ?: return false
        mProvider = summary.provider
        mSelectedItem = id
        mNavigationView?.setCheckedItem(id)
        title = summary.name
        mSort = 0
        mGenre = 0
        updateContent()
        return true
    }

    /**
     * Any id other than history or saved manga means favourites. The title is copied from the
     * drawer item's label.
     */
    private fun selectLocal(itemId: Int) {
        mProvider = when (itemId) {
            R.id.nav_history -> HistoryProvider.getInstance(this)
            R.id.nav_local -> LocalMangaProvider.getInstance(this)
            else -> FavouritesProvider.getInstance(this)
        }
        mSelectedItem = itemId
        mNavigationView?.setCheckedItem(itemId)
        title = mNavigationView?.menu?.findItem(itemId)?.title
        mSort = 0
        mGenre = 0
        updateContent()
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        mDrawerLayout.closeDrawer(GravityCompat.START)
        // A list chosen in the drawer replaces the new-chapters screen if it is showing.
        supportFragmentManager.popBackStack()
        // Returning false for sources, settings and new chapters leaves the checked drawer item on
        // the list actually shown. Any other id is taken as a provider id, and openProvider
        // returns false if it no longer exists, so that item is not checked.
        return when (item.itemId) {
            R.id.nav_sources -> {
                startActivityForResult(Intent(this, SourcesActivity::class.java), REQUEST_SOURCES)
                false
            }

            R.id.nav_settings -> {
                SettingsActivity2.openSettings(this, 0, 0)
                false
            }

            R.id.nav_new_chapters -> {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, NewChaptersFragment())
                    .addToBackStack(null)
                    .commit()
                false
            }

            R.id.nav_favourites, R.id.nav_history, R.id.nav_local -> {
                selectLocal(item.itemId)
                true
            }

            else -> openProvider(item.itemId)
        }
    }

    /**
     * Loads the current list again from its first page.
     */
    fun updateContent() {
        // The selection holds positions in the old list, so it is cleared before reloading.
        mListLoader.mAdapter.mChoiceController.clearSelection()
        val provider = mProvider
        tabLayout?.isVisible = provider is FavouritesProvider
        mFabImport.isVisible = provider is LocalMangaProvider
        // Genre titles are refilled only for a freshly opened list (mGenre 0); a genre tap keeps
        // the current titles. Async tags are cleared and then handled by a posted runnable instead
        // of being read here.
        if (provider.hasGenres()) {
            if (provider.hasAsyncTags()) {
                if (mGenre == 0) {
                    mGenresAdapter.setTitles(null)
                    mGenresView.post(MainActivityRunnable(this, 2))
                }
            } else if (mGenre == 0) {
                mGenresAdapter.setTitles(provider.getGenresTitles(this))
            }
            // For async tags on a fresh list the titles were just cleared, so the bar stays hidden
            // until onGenresLoaded is called with true.
            mGenresView.isVisible = mGenresAdapter.itemCount > 0
        } else {
            mGenresAdapter.setTitles(null)
            mGenresView.isVisible = false
        }
        // Sort and clear-history visibility depend on the provider, so the menu is prepared again.
        invalidateOptionsMenu()
        mListLoader.loadContent()
    }

    fun onGenresLoaded(hasGenres: Boolean) {
        mGenresView.isVisible = hasGenres
    }

    /**
     * The favourites categories changed: the tabs are about to be relabelled, and a shown
     * favourites list is loaded again so it matches the new counts.
     */
    fun whenNewTabIsNotify() {
        tabLayout?.isVisible = mProvider is FavouritesProvider
        if (mTabsShown && mProvider is FavouritesProvider) {
            mListLoader.loadContent()
        }
        mTabsShown = true
    }

    override fun onContentNeeded(page: Int): MangaList? {
        val provider = mProvider
        // On favourites tab 2, a request for page p becomes getList(p, mSort, 2).
        val genre = if (provider is FavouritesProvider) mCategory else mGenre
        return provider.getList(page, mSort, genre)
    }

    override fun onLoadingStarts(hasItems: Boolean) {
        mTextViewHolder.isVisible = false
        // The refresh spinner shows only when the list has no items yet; later pages load under
        // the existing items.
        if (!hasItems) mRefreshLayout.isRefreshing = true
    }

    override fun onContentLoaded(success: Boolean, error: Exception?) {
        mRefreshLayout.isRefreshing = false
        // An empty list reads "no manga" after a success, "no internet" when the load failed with
        // no connection, and "failed to load" otherwise.
        if (mListLoader.mList.isEmpty()) {
            mTextViewHolder.setText(
                when {
                    success -> R.string.no_manga_found
                    !NetworkUtils.checkConnection() -> R.string.no_internet_connection
                    else -> R.string.failed_to_load
                }
            )
            mTextViewHolder.isVisible = true
        } else {
            mTextViewHolder.isVisible = false
        }
    }

    /**
     * Called after the picked archive was copied to cacheDir/temp_cbz: confirms the import.
     */
    fun setupHandleCbzImport(file: File) {
        // The path goes in the same "file" extra that the REQUEST_IMPORT result carries, so both
        // routes share one confirmation.
        showImportConfirm(Intent().putExtra("file", file.path), file.name)
    }

    private fun showImportConfirm(data: Intent, name: String) {
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.import_manga)
            .setMessage(getString(R.string.import_confirm, name))
            .setPositiveButton(R.string.import_manga, ImportConfirmListener(this, data))
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /**
     * MainViewModel.pickFile appends this to the picked name: nothing when the name already ends
     * in .cbz/.zip, else the extension of the picked type.
     */
    private fun archiveExtension(uri: Uri): String {
        // For example, "Vol 1.CBZ" gives "". An unnamed pick of type application/zip gives ".zip",
        // and any other or unknown type gives ".cbz".
        val name = ScopeStorageUtils.getFileNameFromUri(this, uri)?.lowercase(Locale.ROOT) ?: ""
        return when {
            name.endsWith(".cbz") || name.endsWith(".zip") -> ""
            contentResolver.getType(uri) == "application/zip" -> ".zip"
            else -> ".cbz"
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // The result carries a path in the "file" extra; the dialog shows only its last
            // segment.
            REQUEST_IMPORT -> if (resultCode == RESULT_OK && data != null) {
                val path = data.getStringExtra("file")
                if (path != null) showImportConfirm(data, File(path).name)
            }

            REQUEST_SOURCES -> {
                // The sources may have been edited or reordered even without a pick.
                mProviderManager?.update()
                initDrawerRemoteProviders()
                // RESULT_SOURCE equals REQUEST_SOURCES (132). Only that result code with data
                // opens the chosen provider; any other result re-checks the list already shown.
                if (resultCode == RESULT_SOURCE && data != null) {
                    openProvider(data.getIntExtra(KEY_OPEN_SOURCE, -1))
                } else {
                    mNavigationView?.setCheckedItem(mSelectedItem)
                }
            }

            REQUEST_PREVIEW -> if (data?.getBooleanExtra("has_new_provider", false) == true) {
                // A site saved from the preview joins the drawer as an update of the sources does.
                SourceResultListener(this).onFragmentResult("", Bundle().apply { putBoolean("source_on_update_key_request_code", true) })
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Guarded because mProvider is lateinit and may still be unset when the menu is prepared.
        if (::mProvider.isInitialized) {
            menu.findItem(R.id.action_sort)?.isVisible = mProvider.hasSort()
            menu.findItem(R.id.action_clear_history)?.isVisible = mProvider is HistoryProvider
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Runs on the thread pool rather than AsyncTask's serial default, so it does not wait
            // behind other tasks.
            R.id.action_continue -> OpenLastTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            R.id.action_sort -> showSortDialog()
            R.id.action_clear_history -> MaterialAlertDialogBuilder(this)
                .setMessage(R.string.history_will_be_cleared)
                .setPositiveButton(R.string.clear, HistoryClearListener(this))
                .setNegativeButton(R.string.cancel, null)
                .show()

            // Any type is offered; the pick goes to pickFile with an empty suffix.
            R.id.action_restore -> pickBackup.launch(arrayOf("*/*"))
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    private fun showSortDialog() {
        // A provider without sort titles returns null, and no dialog opens. Picking an entry
        // dismisses the dialog and reloads with that index.
        val titles = mProvider.getSortTitles(this) ?: return
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.action_sort)
            .setSingleChoiceItems(titles, mSort) { dialog, which ->
                dialog.dismiss()
                mSort = which
                updateContent()
            }
            .show()
    }

    /**
     * Positions at or beyond the loaded list are dropped, so a selection left from a longer list
     * cannot index past the end. Ids are widened to Long.
     */
    private fun selectedIds(): LongArray {
        val list = mListLoader.mList
        return mListLoader.mAdapter.mChoiceController.getSelectedItemsPositions()
            .filter { it < list.size }
            .map { list[it].id.toLong() }
            .toLongArray()
    }

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        mode.menuInflater.inflate(R.menu.actionmode_main, menu)
        return true
    }

    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
        val provider = mProvider
        // Remove is offered only for the app's own lists, move only for favourites, and save for
        // every list except saved manga.
        val isOwnList = provider is LocalMangaProvider || provider is FavouritesProvider || provider is HistoryProvider
        menu.findItem(R.id.action_remove).isVisible = isOwnList
        menu.findItem(R.id.action_move).isVisible = provider is FavouritesProvider
        menu.findItem(R.id.action_save).isVisible = provider !is LocalMangaProvider
        return true
    }

    override fun onChoiceChanged(mode: ActionMode, position: Int) {}

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        val ids = selectedIds()
        when (item.itemId) {
            R.id.action_remove -> MaterialAlertDialogBuilder(this)
                .setMessage(getString(R.string.remove_selected, ids.size))
                .setPositiveButton(R.string.delete, RemoveMangaListener(this, ids))
                .setNegativeButton(R.string.cancel, null)
                .setOnDismissListener(ClearSelectionOnDismissListener(this))
                .show()

            R.id.action_move -> {
                val categories = FavouritesCategoryDialog.categoryNames(this)
                // A one-element array, so the choice listener can write the pick that the positive
                // button later reads.
                val selected = intArrayOf(0)
                MaterialAlertDialogBuilder(this)
                    .setTitle(R.string.action_move)
                    .setSingleChoiceItems(categories, 0, ChoiceSelectionListener(selected))
                    .setPositiveButton(R.string.move, FavouritesDialogListener(this, ids, selected))
                    .setNegativeButton(R.string.cancel, null)
                    .setOnDismissListener(ClearSelectionOnDismissListener(this))
                    .show()
            }

            R.id.action_save -> {
                val list = mListLoader.mList
                // Collected before clearSelection, which empties the selected positions.
                val mangas = mListLoader.mAdapter.mChoiceController.getSelectedItemsPositions()
                    .filter { it < list.size }
                    .map { list[it] }
                    .toTypedArray<MangaInfo>()
                mListLoader.mAdapter.mChoiceController.clearSelection()
                MangaSaveHelper(this).confirmSave(mangas)
            }

            else -> return false
        }
        return true
    }

    override fun onDestroyActionMode(mode: ActionMode) {}

    override fun sourceNotFound(info: MangaInfo, from: FromWich) {
        SourceDialog.forceSourceDialog(info, from, supportFragmentManager)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Opens the manga read last: offline it falls back to the saved copy, then QuickReadTask
     * loads it and starts the reader.
     */
    class OpenLastTask(private val mainActivity: MainActivity) : ProgressAsyncTask(mainActivity) {
        override fun doInBackground(vararg params: Any?): Any? {
            var info: HistoryInfo? = null
            return try {
                // With no history row, the task returns null, which onPostExecute shows as the
                // no-history toast.
                info = HistoryProvider.getInstance(mainActivity).dao.getLast() ?: return null
                val manga = HistoryInfo.historyToMangaList(arrayListOf(info)).first()
                val localName = LocalMangaProvider::class.java.name
                // Offline, a remote manga is swapped for its saved copy. If the result is still
                // not from LocalMangaProvider, there is no copy, so the task reports it on screen
                // and returns false.
                if (manga.provider != localName && !NetworkUtils.checkConnection()) {
                    val local = LocalMangaProvider.getInstance(mainActivity).getLocalManga(manga)
                    if (local.provider != localName) {
                        runOnMainThread(OpenLastTaskRunnable(this, false, info))
                        return false
                    }
                    local
                } else {
                    manga
                }
            } catch (e: Exception) {
                FileLogger.getInstance(mainActivity).report("OpenLastTask", e)
                // info is still null if the failure came before the history row was read; then
                // nothing is shown on screen.
                info?.let { runOnMainThread(OpenLastTaskRunnable(this, true, it)) }
                false
            }
        }

        override fun onPostExecute(result: Any?) {
            super.onPostExecute(result)
            // null shows a toast and a MangaInfo starts QuickReadTask. false means the outcome was
            // already reported, so nothing more happens.
            when (result) {
                null -> mainActivity.showToast(R.string.no_history, Gravity.BOTTOM, Toast.LENGTH_SHORT)
                is MangaInfo -> QuickReadTask(mainActivity, mainActivity)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, result)
            }
        }
    }

    /**
     * A one-time tip about the suggestions: switch them off or on, open the settings or the
     * recommendations preferences. Dismissed for good with its OK button.
     */
    class ListTipHelper(val activity: MainActivity) {
        fun showIfNeeded() {
            val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
            // Nothing shows if the tip was already dismissed for good or if another dialog holds
            // the flag.
            if (prefs.getBoolean(KEY_LIST_TIP, false) || activity.isDialogRunning) return
            val view = activity.layoutInflater.inflate(R.layout.dialog_list_tip, null)
            view.findViewById<View>(R.id.button_tip_settings)!!.setOnClickListener(ListTipClickListener(this, 0))
            view.findViewById<View>(R.id.button_tip_recommendations)!!.setOnClickListener(ListTipClickListener(this, 1))
            view.findViewById<View>(R.id.button_hide_suggestions)!!.setOnClickListener(MainActivityClickListener(activity, 0))
            view.findViewById<View>(R.id.button_show_suggestions)!!.setOnClickListener(MainActivityClickListener(activity, 1))
            activity.isDialogRunning = true
            // Not cancelable, so the dialog closes only through OK, whose listener stores
            // KEY_LIST_TIP.
            AlertDialog.Builder(activity)
                .setView(view)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, PreferenceConfirmListener(activity, prefs, KEY_LIST_TIP))
                .show()
        }
    }

    companion object {
        const val KEY_OPEN_SOURCE = "key_intent_open_source"
        const val REQUEST_IMPORT = 792
        const val REQUEST_PREVIEW = 770
        const val REQUEST_SOURCES = 132
        const val RESULT_SOURCE = 132
        private const val ORDER_REMOTE = 10
        private const val KEY_DRAWER_LEARNED = "main_drawer_learned"
        private const val KEY_LIST_TIP = "main_list_tip_shown"

        /**
         * Created on the first call from a thread other than the main one.
         */
        private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

        @JvmStatic
        fun runOnMainThread(runnable: Runnable) {
            // On the main thread the runnable runs at once. From a worker thread it is posted and
            // runs later, so the caller cannot rely on it having run.
            if (Looper.myLooper() == Looper.getMainLooper()) runnable.run() else mainHandler.post(runnable)
        }
    }
}
