/*
 * Configures Glide for the app. applyOptions sets the memory cache and bitmap pool budgets and
 * picks a disk cache folder, preferring app-specific external storage and falling back to internal
 * paths. registerComponents builds an OkHttp client with cookies, timeouts, interceptors and a
 * volume-scaled HTTP cache. It then registers a loader that turns a CustomImageModel into an
 * InputStream using that client and the MangaProviderManager singleton.
 */
package org.ralnerel.mangareader.utils.glide;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;
import android.util.AndroidRuntimeException;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.AppGlideModule;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CookieJar;
import okhttp3.OkHttpClient;

import org.ralnerel.mangareader.core.network.CacheLimitInterceptor;
import org.ralnerel.mangareader.core.network.GZipInterceptor;
import org.ralnerel.mangareader.core.network.UserAgentInterceptor;
import org.ralnerel.mangareader.core.network.AndroidCookieJar;
import org.ralnerel.mangareader.core.network.PreferencesCookieJar;
import org.ralnerel.mangareader.providers.staff.MangaProviderManager;

public class CustomGlideModule extends AppGlideModule {

    @Override
    public final void applyOptions(Context context, GlideBuilder builder) {

// 20 MiB
        final long cacheSize = 20971520;
        // Resources held in memory are evicted least-recently-used once they pass this budget; the
        // same value sizes the bitmap pool at the end of the method.
        builder.setMemoryCache(new LruResourceCache(cacheSize));

        // Stays null unless the external directory proves usable, so the null checks below fall
        // back to internal storage.
        File cacheLocation = null;

        String sdState = "";
        try {
            sdState = Environment.getExternalStorageState();
        } catch (NullPointerException | IncompatibleClassChangeError e) {
            // Treated as if no external storage were mounted.
        }
        if (Environment.MEDIA_MOUNTED.equals(sdState)
                && context.checkCallingOrSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            // If external memory card exists and app has required permission try to use directory
            // on it as cache folder.
            File extFilesDir =
                    new File(
                            new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data"),
                            context.getPackageName());
            // Resolves to <external storage>/Android/data/<package name>/cache.
            File extCacheDir = new File(extFilesDir, "cache");

            boolean wellConfiguredCacheDir = true;
            // An existing directory is accepted without a writability check and without adding
            // .nomedia; only a freshly created one gets that marker.
            if (!extCacheDir.exists()) {
                if (!extCacheDir.mkdirs()) {
                    Log.w("Storage", "Unable to create external cache directory");
                    wellConfiguredCacheDir = false;
                }
                if (wellConfiguredCacheDir) {
                    File nomediaFile = new File(extCacheDir, ".nomedia");
                    try {
                        // A .nomedia file asks the media scanner to skip this folder, so cached
                        // images stay out of galleries; a failure here only logs, and the
                        // directory is still used.
                        nomediaFile.createNewFile();
                    } catch (IOException e) {
                        Log.w(
                                "Storage",
                                "Can't create \".nomedia\" file in application external cache directory");
                    }
                }
            }
            cacheLocation = (wellConfiguredCacheDir ? extCacheDir : null);
        }

        if (cacheLocation == null) {
            cacheLocation = context.getCacheDir();
        }
        // Reached only if getCacheDir also returned null.
        if (cacheLocation == null) {
            String cacheDirPath = "/data/data/" + context.getPackageName() + "/cache/";
            Log.w("storage", "Can't define system cache directory! '" + cacheDirPath + "' will be used.");
            cacheLocation = new File(cacheDirPath);
        }

        final String cacheLoc = cacheLocation.getAbsolutePath();
        builder.setDiskCache(new DiskLruCacheFactory(cacheLoc, DiskCache.Factory.DEFAULT_DISK_CACHE_SIZE));

        // The memory cache and the bitmap pool each get 20 MiB, so together they can hold up to 40
        // MiB.
        builder.setBitmapPool(new LruBitmapPool(cacheSize));
    }

    @Override
    public final void registerComponents(
            final Context context, final Glide glide, final Registry registry) {

        CookieJar cookieJar;
        try {
            // Throws when the system cookie store is unavailable
            cookieJar = new AndroidCookieJar();
        } catch (AndroidRuntimeException e) {
            // Use own if not available
            cookieJar = new PreferencesCookieJar(context);
        }

        // This HTTP cache sits in an "http" subfolder, apart from Glide's disk cache. It goes
        // under the external cache directory when the context reports one, else under the internal
        // one.
        File cacheDir = new File(context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir(), "http");
        if (!cacheDir.exists()) cacheDir.mkdirs();
        long cacheSize = 10 * 1024 * 1024; // 10 MiB
        try {
            // 2% of the volume, between 10 MiB and 250 MiB
            StatFs stat = new StatFs(cacheDir.getAbsolutePath());
            // Example: a 64 GiB volume yields about 1.28 GiB, clamped down to 262144000 bytes (250
            // MiB); a 256 MiB volume yields about 5.1 MiB, raised to the 10 MiB floor. The floor
            // also stays if StatFs throws.
            cacheSize = Math.max(cacheSize, Math.min((long) (stat.getBlockCountLong() * 0.02 * stat.getBlockSizeLong()), 262144000L));
        } catch (Exception ignored) {
        }
        Cache cache = new Cache(cacheDir, cacheSize);
        // The GZip and user-agent interceptors run once per call, in the order added. The
        // cache-limit network interceptor runs only for requests that reach the network, not for
        // cache hits.
        OkHttpClient.Builder client = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .cookieJar(cookieJar)
                .addInterceptor(new GZipInterceptor())
                .addInterceptor(new UserAgentInterceptor())
                .addNetworkInterceptor(new CacheLimitInterceptor())
                .cache(cache);
        MangaProviderManager mangaProviderManager = MangaProviderManager.getInstance(context);
        // append puts this loader after any already registered for these types, so
        // load(CustomImageModel) requests go through this client and provider manager.
        registry.append(
              CustomImageModel.class, InputStream.class, new CustomOkHttpLoaderFactory(context,client.build(),mangaProviderManager)
        );
    }

}
