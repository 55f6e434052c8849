package org.ralnerel.mangareader;

public final class BuildConfig {
}
