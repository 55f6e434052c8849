/*
 * RequestManager subclass whose as factory creates GlideRequest builders, which lets the asBitmap
 * and asFile helpers cast their results. Its setRequestOptions stores only GlideOptions instances.
 */
package org.ralnerel.mangareader.utils.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * A {@link RequestManager} that creates {@link GlideRequest} builders.
 */
public final class GlideRequests extends RequestManager {
  public GlideRequests(
      Glide glide,
      Lifecycle lifecycle,
      RequestManagerTreeNode treeNode,
      Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  @Override
  public final RequestBuilder as(Class resourceClass) {
    // Every typed request of this manager starts here, handing Glide, this manager and its context
    // to the new builder.
    return new GlideRequest<>(glide, this, resourceClass, context);
  }

  public final GlideRequest asBitmap() {
      return (GlideRequest) super.asBitmap();
  }

  @SuppressWarnings("unchecked")
  public final GlideRequest<File> asFile() {
      RequestBuilder builder = as(File.class);
      // Each File request skips the memory cache.
      return (GlideRequest<File>) builder.apply(RequestOptions.skipMemoryCacheOf(true));
  }

  @Override
  public final void setRequestOptions(RequestOptions toSet) {
    if (toSet instanceof GlideOptions) {
      super.setRequestOptions(toSet);
    } else {
      // Options of any other type are copied into a fresh GlideOptions, so the stored defaults
      // keep the subtype that the casts in GlideOptions rely on.
      super.setRequestOptions(new GlideOptions(0).apply(toSet));
    }
  }

}
