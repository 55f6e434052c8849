package org.ralnerel.mangareader.core.lifecycle

import androidx.fragment.app.Fragment
import org.koin.core.module.Module

/**
 * The modules stay loaded only while the fragment is created: from its ON_CREATE to its
 * ON_DESTROY.
 */
fun Fragment.loadKoinModulesLifecycle(vararg modules: Module) {
    lifecycle.addObserver(ModulesLifecycleObserver(modules.toList()))
}
