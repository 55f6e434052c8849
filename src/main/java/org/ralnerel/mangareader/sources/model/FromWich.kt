/*
 * Three constants, MAIN, PREVIEW and CHAPTER, with no behaviour of their own.
 */
package org.ralnerel.mangareader.sources.model

enum class FromWich { MAIN, PREVIEW, CHAPTER }
