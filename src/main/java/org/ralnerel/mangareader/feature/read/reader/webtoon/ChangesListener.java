/*
 * Declares an empty listener interface with no methods.
 */
package org.ralnerel.mangareader.feature.read.reader.webtoon;

public interface ChangesListener {
}
