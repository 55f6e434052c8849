/*
 * Declares an empty package-private class with no members.
 */
package org.ralnerel.mangareader.feature.read.reader.webtoon;

final class ScrollState {
}
