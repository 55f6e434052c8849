package org.ralnerel.mangareader.sources.interactor
