package org.ralnerel.mangareader.providers.ext
