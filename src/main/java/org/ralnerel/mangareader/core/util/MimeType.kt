/*
 * Holds a MIME type string, such as image/png, as an inline value class.
 */
package org.ralnerel.mangareader.core.util

import kotlin.jvm.JvmInline
import kotlin.text.RegexOption

@JvmInline
value class MimeType(val value: String)

private val MimeTypeRegex = "^\\w+/([-+.\\w]+|\\*)$".toRegex(RegexOption.IGNORE_CASE)
