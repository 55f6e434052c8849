/*
 * An internal IOException subtype that carries only a message string.
 */
package org.ralnerel.mangareader.core.util

import java.io.IOException

internal class NoDataReceivedException(message: String) : IOException(message)
