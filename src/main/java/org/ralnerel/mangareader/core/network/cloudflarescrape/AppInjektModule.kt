/*
 * Registers app-wide singletons with Injekt. Each factory runs lazily on the first request for its
 * type and then keeps that instance. Factories that call get() look up their constructor
 * argument's type in this same registry only at that moment, so the order of these lines does not
 * decide which dependency they receive.
 */
package org.ralnerel.mangareader.core.network.cloudflarescrape

import kotlinx.serialization.json.Json
import org.ralnerel.mangareader.OpenMangaApplication
import org.ralnerel.mangareader.preference.AndroidPreferenceStore
import org.ralnerel.mangareader.preference.PreferenceStore
import org.ralnerel.mangareader.preference.SourcePreferences
import org.ralnerel.mangareader.preference.UiPreferences
import org.ralnerel.mangareader.sources.AndroidSourceManager
import org.ralnerel.mangareader.sources.interactor.CreateExtensionRepo
import uy.kohesive.injekt.api.InjektModule
import uy.kohesive.injekt.api.InjektRegistrar
import uy.kohesive.injekt.api.addSingletonFactory
import uy.kohesive.injekt.api.get

/**
 * The Injekt module the application imports first thing in onCreate.
 */
class AppInjektModule(private val app: OpenMangaApplication) : InjektModule {
    override fun InjektRegistrar.registerInjectables() {
        // ignoreUnknownKeys lets decoding skip JSON fields the target class does not declare,
        // instead of throwing.
        addSingletonFactory { Json { ignoreUnknownKeys = true } }
        addSingletonFactory { NetworkHelper(app) }
        // Registered under the interface type, so lookups of PreferenceStore resolve to this
        // instance.
        addSingletonFactory<PreferenceStore> { AndroidPreferenceStore(app) }
        addSingletonFactory { SourcePreferences(get()) }
        addSingletonFactory { UiPreferences(get()) }
        addSingletonFactory { CreateExtensionRepo(get()) }
        addSingletonFactory { AndroidSourceManager(app) }
    }
}
