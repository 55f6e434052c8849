package org.ralnerel.mangareader.utils.glide;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Picks the RequestManager whose lifecycle matches the innermost fragment, or else the activity,
 * hosting an ImageView.
 */
public final class GlideApp {

  private GlideApp() {}

  public static GlideRequests with(ImageView view) {
    // Glide.with(View) walks up to the innermost hosting fragment (or the activity, or the
    // application off the main thread). The cast holds because the app's generated module
    // (com.bumptech.glide.GeneratedAppGlideModuleImpl) makes the retriever build GlideRequests.
    return (GlideRequests) Glide.with(view);
  }
}
