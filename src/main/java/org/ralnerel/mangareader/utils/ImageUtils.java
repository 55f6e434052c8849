package org.ralnerel.mangareader.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import org.ralnerel.mangareader.R;
import org.ralnerel.mangareader.items.ThumbSize;
import org.ralnerel.mangareader.utils.glide.CustomImageModel;

/**
 * Covers through Glide: the model carries the provider key, so the loader adds that provider's
 * headers (local paths are read from disk).
 */
public class ImageUtils {

    public interface CachedImageCallback {
        void onImage(@Nullable Bitmap bitmap);
    }

    public static void setThumbnail(@Nullable String provider, @NonNull ImageView imageView,
                                    @Nullable String url, @Nullable ThumbSize size) {
        RequestBuilder<Drawable> request = Glide.with(imageView)
                .load(new CustomImageModel(url, provider))
                .placeholder(R.drawable.placeholder_cover)
                .error(R.drawable.placeholder_cover);
        if (size != null && size.mWidth > 0 && size.mHeight > 0) {
            request = request.override(size.mWidth, size.mHeight);
        }
        request.into(imageView);
    }

    /**
     * Loads the image (from Glide's caches when it is there) and hands a copy of the bitmap,
     * the callback's own to recycle, or null when it can't be had, to the callback on the main
     * thread.
     */
    public static void getCachedImage(Context context, @Nullable String url,
                                      @NonNull CachedImageCallback callback) {
        Glide.with(context.getApplicationContext())
                .asBitmap()
                .load(new CustomImageModel(url, null))
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource,
                                                @Nullable Transition<? super Bitmap> transition) {
                        callback.onImage(resource.copy(resource.getConfig(), false));
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        callback.onImage(null);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }
}
