package org.ralnerel.mangareader.di

import org.koin.core.KoinComponent
import org.koin.core.context.GlobalContext

class KoinJavaComponent private constructor() : KoinComponent {
    companion object {
        @JvmStatic
        fun get(clazz: Class<*>): Any? {
            val koin = GlobalContext.get().koin
            // Resolves by runtime class from the root scope only. Callers cast the untyped result.
            return koin.rootScope.get<Any>(clazz.kotlin)
        }
    }
}
