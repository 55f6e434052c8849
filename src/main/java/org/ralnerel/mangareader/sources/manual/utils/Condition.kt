package org.ralnerel.mangareader.sources.manual.utils
