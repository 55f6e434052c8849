/*
 * Mutable holder for a cover id plus title, description and link text.
 */
package org.ralnerel.mangareader.feature.settings.main.model;

public class AnotherApp {
    public int cover = 0;
    public String title = "";
    public String des = "";
    public String link = "";

}
