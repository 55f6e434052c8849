/*
 * Loads the given Koin modules at the owner's ON_CREATE and unloads the same list at ON_DESTROY,
 * tying their definitions to that lifecycle.
 */
package org.ralnerel.mangareader.core.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import org.koin.core.context.loadKoinModules
import org.koin.core.context.unloadKoinModules
import org.koin.core.module.Module

class ModulesLifecycleObserver(private val modules: List<Module>) : LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(){
        loadKoinModules(modules)
    }
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(){
        // Unloads the same list that was loaded, so nothing stays registered.
        unloadKoinModules(modules)
    }
}
