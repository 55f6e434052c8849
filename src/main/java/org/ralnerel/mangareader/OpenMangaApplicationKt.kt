package org.ralnerel.mangareader
