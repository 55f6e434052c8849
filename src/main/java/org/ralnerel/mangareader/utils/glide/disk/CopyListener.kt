/*
 * Declares an empty marker interface with no members.
 */
package org.ralnerel.mangareader.utils.glide.disk

interface CopyListener
