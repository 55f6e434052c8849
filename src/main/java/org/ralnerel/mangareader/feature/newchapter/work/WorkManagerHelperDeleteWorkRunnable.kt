package org.ralnerel.mangareader.feature.newchapter.work
