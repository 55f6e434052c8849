/*
 * Packs unrelated one-argument callbacks into one class. The action number given to the
 * constructor picks a branch in invoke, and that branch casts the untyped argument to the type it
 * needs. Branches 0 and 8 repeat the singleton registrations of appModule and dbModules on a given
 * Koin Module. Branches 9 and 10 register view models, and the rest map a value or run a side
 * effect. If the argument does not match the chosen action, the cast throws ClassCastException.
 */
package org.ralnerel.mangareader.di

import android.widget.Toast
import androidx.appcompat.app.AppCompatDelegate
import java.io.File
import java.net.URLEncoder
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.serialization.json.JsonBuilder
import org.ralnerel.mangareader.core.db.AppDatabase
import org.ralnerel.mangareader.core.sources.ConnectionSource
import org.ralnerel.mangareader.feature.about.view.AboutViewModel
import org.ralnerel.mangareader.feature.newchapter.view.NewChapterViewModel
import org.ralnerel.mangareader.preference.model.ThemeMode
import org.ralnerel.mangareader.providers.FavouritesProvider
import org.ralnerel.mangareader.providers.GProviderUtils.NameDto
import org.ralnerel.mangareader.providers.NewChaptersProvider
import org.ralnerel.mangareader.providers.staff.MangaProviderManager
import org.jsoup.nodes.Element
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module

/**
 * Shared one-argument callbacks; [action] selects which one [invoke] runs.
 */
internal class AppModuleLambda(private val action: Int) : (Any?) -> Any? {
    /**
     * Registration and side-effect branches return Unit and branch 11 returns null. Mapping
     * branches return the derived value, and any action outside 0–16 falls through to the jsoup
     * Element branch.
     */
    override fun invoke(p1: Any?): Any? {
        when (action) {
            0 -> {
                val module = p1 as Module
                module.single { MangaProviderManager() }
                module.single { ConnectionSource(androidContext()) }
                return Unit
            }
            // as? yields null when the element is not a dispatcher, for example a Job.
            1 -> return (p1 as CoroutineContext.Element) as? CoroutineDispatcher
            2 -> return (p1 as CoroutineContext.Element) as? ExecutorCoroutineDispatcher
            3 -> {
                // SYSTEM defers to the device's dark-theme setting instead of forcing one.
                val nightMode = when (p1 as ThemeMode) {
                    ThemeMode.LIGHT -> AppCompatDelegate.MODE_NIGHT_NO
                    ThemeMode.DARK -> AppCompatDelegate.MODE_NIGHT_YES
                    ThemeMode.SYSTEM -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                }
                // This setting is process-wide, and AppCompat recreates started activities so they
                // pick up the new mode.
                AppCompatDelegate.setDefaultNightMode(nightMode)
                return Unit
            }
            4 -> {
                val entry = p1 as Map.Entry<*, *>
                // Produces one form-encoded pair. For example, key "a b" with value "x&y" gives
                // "a+b=x%26y". Both key and value must be Strings, or the cast fails.
                return URLEncoder.encode(entry.key as String, "UTF-8") + "=" +
                    URLEncoder.encode(entry.value as String, "UTF-8")
            }
            5 -> {
                (p1 as JsonBuilder).ignoreUnknownKeys = true
                return Unit
            }
            6, 7 -> {
                p1 as Toast
                return Unit
            }
            8 -> {
                val module = p1 as Module
                module.single { AppDatabase.getInstance(androidContext()) }
                module.single { FavouritesProvider.getInstance(androidContext()) }
                module.single { NewChaptersProvider.getInstance(androidContext()) }
                return Unit
            }
            9 -> {
                (p1 as Module).viewModel { AboutViewModel(androidContext()) }
                return Unit
            }
            10 -> {
                (p1 as Module).viewModel { NewChapterViewModel() }
                return Unit
            }
            11 -> {
                (p1 as AppDatabase).searchHistoryDao().deleteTable()
                return null
            }
            12, 13 -> {
                val file = p1 as File
                // Returns true when the path already exists, even as a plain file, or when mkdirs
                // creates it. Returns false if creation fails.
                return file.exists() || file.mkdirs()
            }
            14, 15 -> return (p1 as NameDto).name
            // Returns the whole matched text, not any capture group.
            16 -> return (p1 as MatchResult).value
            else -> return (p1 as Element).text()
        }
    }
}
