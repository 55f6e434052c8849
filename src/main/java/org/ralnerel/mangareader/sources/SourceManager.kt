/*
 * Marker interface with no members, implemented by AndroidSourceManager.
 */
package org.ralnerel.mangareader.sources

interface SourceManager
