/*
 * Wraps any exception as an IOException, keeping it as the cause.
 */
package org.ralnerel.mangareader.core.network

import java.io.IOException

class WrapperIOException(override val cause: Exception): IOException(cause)
