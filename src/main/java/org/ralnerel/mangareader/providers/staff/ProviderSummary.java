package org.ralnerel.mangareader.providers.staff;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import org.ralnerel.mangareader.providers.MangaProvider;

/**
 * One entry of the provider registry: the provider object and how the lists show it.
 */
public class ProviderSummary {
    /** The position in the registry, as AndroidSourceManager numbers it. */
    public int id;
    public String name;
    @DrawableRes
    public int icon;
    public MangaProvider provider;
    /** The source id (repository id or manual source id). */
    public String idStr;
    /** The base URL of the site. */
    public String domain;
    public boolean isDeprecated;
    public boolean isManual;
    @Nullable
    public String msg;

    public ProviderSummary(int id, String name, @DrawableRes int icon, MangaProvider provider, String idStr,
                           String domain, boolean isDeprecated, boolean isManual, @Nullable String msg) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.provider = provider;
        this.idStr = idStr;
        this.domain = domain;
        this.isDeprecated = isDeprecated;
        this.isManual = isManual;
        this.msg = msg;
    }

    public ProviderSummary(int id, String name, @DrawableRes int icon, MangaProvider provider, String idStr,
                           String domain, boolean isDeprecated, boolean isManual) {
        this(id, name, icon, provider, idStr, domain, isDeprecated, isManual, null);
    }

    public MangaProvider getProvider() {
        return provider;
    }
}
