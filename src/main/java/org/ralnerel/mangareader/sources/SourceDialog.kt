package org.ralnerel.mangareader.sources
