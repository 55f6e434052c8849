/*
 * Resolves the ConnectionSource binding from the Koin scope it is called on.
 */
package org.ralnerel.mangareader.feature.newchapter

import org.ralnerel.mangareader.core.sources.ConnectionSource
import org.koin.core.scope.Scope

internal fun Scope.connectionSourceLookup() = get<ConnectionSource>()
