/*
 * Builds Android intents for three jobs: sharing a manga's link, adding a launcher shortcut that
 * opens PreviewActivity2 for that manga, and exporting a file through the app's FileProvider. Each
 * instance creates one ACTION_SEND intent, which share and exportFile both reuse, so extras set by
 * one call are still on it for the next. createShortcut requests a pinned shortcut when the
 * launcher supports it. It also sends the older INSTALL_SHORTCUT broadcast, and both paths get the
 * manga's preview bitmap through a callback from ImageUtils.getCachedImage. exportFile casts the
 * constructor's Context to Activity, and share starts an activity from it.
 */
package org.ralnerel.mangareader.helpers;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.util.List;
import java.util.Objects;

import org.ralnerel.mangareader.R;
import org.ralnerel.mangareader.feature.manga.domain.MangaInfo;
import org.ralnerel.mangareader.feature.preview.PreviewActivity2;
import org.ralnerel.mangareader.providers.LocalMangaProvider;
import org.ralnerel.mangareader.utils.ImageUtils;

public final class ContentShareHelper {
    /** The authority of the app's FileProvider (declared in the manifest with xml/file_paths). */
    public static final String AUTHORITY = "org.ralnerel.mangareader.fileprovider";
    /**
     * This intent is shared by share and exportFile; its type and extras build up across calls on
     * the same instance.
     */
    public final Intent mIntent;
    public final Context mContext;

    public ContentShareHelper(final Context context){
        this.mContext = context;
        mIntent = new Intent(Intent.ACTION_SEND);
    }

    /**
     * The text sent is the URL, then a newline, then the share_with_ant string, with the manga
     * name as the subject.
     */
    public final void share(MangaInfo manga){
        mIntent.setType("text/plain");
        String source = null;

        // provider holds a class name, so it is compared with LocalMangaProvider's fully qualified
        // name. For local manga, the stored source looked up by id replaces path when it is
        // non-null.
        if(Objects.equals(manga.provider, LocalMangaProvider.class.getName())){
            source = LocalMangaProvider.getInstance(mContext).mStore.mangaDao.getSource(manga.id);
        }
        String url = manga.path;
        if(source != null)
            url = source;
        mIntent.putExtra(Intent.EXTRA_TEXT, url + "\n" +
                mContext.getResources().getString(R.string.share_with_ant));
        mIntent.putExtra(Intent.EXTRA_SUBJECT, manga.name);
        mContext.startActivity(Intent.createChooser(mIntent,
                mContext.getString(R.string.share)));

    }
    /**
     * First decides whether pinning is supported, then may pin; the legacy broadcast further down
     * is built and sent whatever that decision was.
     */
    public final void createShortcut(final MangaInfo manga){
        boolean isRequestPinShortcutSupported = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Check whether the launcher supports pinned shortcuts
            ShortcutManager shortcutManager = mContext.getSystemService(android.content.pm.ShortcutManager.class);
            isRequestPinShortcutSupported = shortcutManager.isRequestPinShortcutSupported();
        } else {
            // Below API 26, support means the app holds INSTALL_SHORTCUT and at least one receiver
            // of the install broadcast needs either no permission or exactly that permission.
            if (ContextCompat.checkSelfPermission(mContext,
                    Manifest.permission.INSTALL_SHORTCUT) == PackageManager.PERMISSION_GRANTED) {
                boolean isInstallShortcutPermissionGranted = false;
                final List<ResolveInfo> receivers = mContext.getPackageManager()
                        .queryBroadcastReceivers(
                                new Intent("com.android.launcher.action.INSTALL_SHORTCUT"), 0);
                for (final ResolveInfo receiver : receivers) {
                    final String permission = receiver.activityInfo.permission;
                    if (TextUtils.isEmpty(permission) || Manifest.permission.INSTALL_SHORTCUT.equals(permission)) {
                        isInstallShortcutPermissionGranted = true;
                        break;
                    }
                }
                isRequestPinShortcutSupported = isInstallShortcutPermissionGranted;
            }
        }

        // On API 25 with the legacy check passing, the ShortcutInfo is still built, but the API 26
        // check below skips requestPinShortcut.
        if (isRequestPinShortcutSupported && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager =
                    mContext.getSystemService(android.content.pm.ShortcutManager.class);

            ImageUtils.getCachedImage(mContext, manga.preview,
                    bitmap -> {
                        // A missing or recycled bitmap skips pinning; the legacy path below
                        // handles a null bitmap separately.
                        if(bitmap == null || bitmap.isRecycled())
                            return;
                        // Fields are copied one by one so PreviewActivity2 can rebuild the manga
                        // from the extras. The manga name is also the shortcut id, so two manga
                        // with the same name share one id.
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", manga.id);
                        bundle.putString("name", manga.name);
                        bundle.putString("genres", manga.genres);
                        bundle.putString("path", manga.path);
                        bundle.putString("preview", manga.preview);
                        bundle.putString("subtitle", manga.subtitle);
                        bundle.putString("provider", manga.provider);
                        bundle.putInt("status", manga.status);
                        bundle.putString("extra", manga.extra);
                        bundle.putString("preview3", manga.preview3);
                        bundle.putString("icon", manga.icon);
                        bundle.putInt("percent", manga.percent);
                        ShortcutInfo info = new ShortcutInfo.Builder(mContext, manga.name)
                                .setIcon(Icon.createWithBitmap(bitmap))
                                .setShortLabel(manga.name)
                                .setLongLabel(manga.name)
                                .setIntent(new Intent(mContext, PreviewActivity2.class)
                                        .setAction("org.ralnerel.mangareader.action.PREVIEW")
                                        .putExtras(bundle)
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                                .build();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            shortcutManager.requestPinShortcut(info, null);
                        }
                    });
        }

        // Legacy launcher shortcut installed through a broadcast
        final Intent intent = new Intent(mContext, PreviewActivity2.class);
        intent.setAction("org.ralnerel.mangareader.action.PREVIEW");
        // The legacy intent carries manga.toBundle() rather than the bundle built by hand above.
        intent.putExtras(manga.toBundle());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        final Intent installIntent = new Intent();
        installIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        installIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, manga.name);

        ImageUtils.getCachedImage(mContext, manga.preview,
                bitmap -> {

                    // With no cached image, the shortcut falls back to the app's launcher icon
                    // resource.
                    if(bitmap == null) {
                        Intent.ShortcutIconResource icon = Intent.ShortcutIconResource
                                .fromContext(mContext, R.mipmap.app_icon);
                        installIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
                    }
                    else {
                        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
                        // The icon side is the larger of the launcher's large-icon size and
                        // app_icon_size; for example, 192 against 144 gives 192, and 96 against
                        // 144 gives 144. extractThumbnail then centre-crops the bitmap to that
                        // square and recycles the source bitmap.
                        int iconSize = activityManager.getLauncherLargeIconSize();
                        int appIconSize = (int) mContext.getResources().getDimension(android.R.dimen.app_icon_size);
                        if(iconSize <= appIconSize)
                            iconSize = appIconSize;
                        installIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON,
                                ThumbnailUtils.extractThumbnail(bitmap, iconSize, iconSize, ThumbnailUtils.OPTIONS_RECYCLE_INPUT));
                    }
                    installIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                    // Sent through the application context, so it does not depend on the calling
                    // screen.
                    mContext.getApplicationContext().sendBroadcast(installIntent);
                });
    }

    /**
     * getUriForFile throws for a file outside the provider's configured paths; any exception is
     * printed and no chooser opens. The stream is also stored on the shared intent, but
     * ShareCompat builds the chooser intent itself.
     */
    public final void exportFile(File file){
        Uri path;
        try {
            path = FileProvider.getUriForFile(mContext, AUTHORITY, file);
            mIntent.setType("file/*");
            mIntent.putExtra(Intent.EXTRA_STREAM, path);
            ShareCompat.IntentBuilder.from((Activity) mContext)
                    .addStream(path)
                    .setType("file/*")
                    .setChooserTitle(R.string.export_file)
                    .startChooser();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
