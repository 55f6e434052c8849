package org.ralnerel.mangareader;

public final class BuildConfig {
  public static final String VERSION_NAME = "2.0.3.11.8";
}
