/*
 * Empty class: no constructor parameters, members or behavior.
 */
package org.ralnerel.mangareader.core.extention

class CoroutineExtentionKt
