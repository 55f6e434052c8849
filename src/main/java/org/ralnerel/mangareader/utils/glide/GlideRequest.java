/*
 * RequestBuilder subclass produced by GlideRequests.as, whose overrides delegate to the parent and
 * cast the returned builder to GlideRequest. RequestBuilder is extended as a raw type, so
 * TranscodeType only labels references to this class. Most overrides are still declared to return
 * RequestBuilder or BaseRequestOptions, so callers that need a GlideRequest back must cast again.
 * Only override and placeholder are declared to return GlideRequest.
 */
package org.ralnerel.mangareader.utils.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.resource.gif.GifOptions;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

/**
 * A {@link com.bumptech.glide.RequestBuilder} whose fluent methods return {@link GlideRequest}.
 *
 * @param <TranscodeType> The type of resource that will be delivered to the {@link
 *     com.bumptech.glide.request.target.Target} for this request.
 */
@SuppressWarnings("unused")
public final class GlideRequest<TranscodeType> extends RequestBuilder {
  /**
   * Passes transcodeClass straight to RequestBuilder, which uses it for the resource type
   * delivered to targets; GlideRequests.as supplies it.
   */
  public GlideRequest(Glide glide, RequestManager requestManager,
      Class transcodeClass, Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  @Override
  public final RequestBuilder addListener(RequestListener listener) {
    return (GlideRequest) super.addListener(listener);
  }

  @Override
  public final RequestBuilder apply(BaseRequestOptions options) {
    return (GlideRequest) super.apply(options);
  }

  @Override
  public final RequestBuilder clone() {
    // Copies the builder together with its options; the cast holds because the copy keeps the
    // runtime class.
    return (GlideRequest) super.clone();
  }

  @Override
  public final BaseRequestOptions decode(Class resourceClass) {
    return (GlideRequest) super.decode(resourceClass);
  }

  @Override
  public final BaseRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
    return (GlideRequest) super.diskCacheStrategy(strategy);
  }

  public GlideRequest<TranscodeType> dontAnimate() {
    // Sets the GIF animation-disable option through this class's set override, so the cast sees a
    // GlideRequest.
    return (GlideRequest) super.set(GifOptions.DISABLE_ANIMATION, true);
  }

  @Override
  public final BaseRequestOptions downsample(DownsampleStrategy strategy) {
    // Routes through the overridden set rather than the parent's downsample.
    return (GlideRequest) set(DownsampleStrategy.OPTION, strategy);
  }

  @Override
  public final RequestBuilder load(Object model) {
    // The model's class selects the registered loader; a CustomImageModel is fetched by the loader
    // that CustomGlideModule appends.
    return (GlideRequest) super.load(model);
  }

  @Override
  public final BaseRequestOptions lock() {
    // Marks this builder locked and returns the same instance.
    return (GlideRequest) super.lock();
  }

  @Override
  public final BaseRequestOptions optionalCenterCrop() {
    return (GlideRequest) super.optionalCenterCrop();
  }

  @Override
  public final BaseRequestOptions optionalCenterInside() {
    return (GlideRequest) super.optionalCenterInside();
  }

  @Override
  public final BaseRequestOptions optionalFitCenter() {
    return (GlideRequest) super.optionalFitCenter();
  }

  @Override
  public final BaseRequestOptions priority(Priority priority) {
    return (GlideRequest) super.priority(priority);
  }

  @Override
  public final BaseRequestOptions set(Option option, Object value) {
    return (GlideRequest) super.set(option, value);
  }

  @Override
  public final BaseRequestOptions signature(Key key) {
    return (GlideRequest) super.signature(key);
  }

  @Override
  public final BaseRequestOptions skipMemoryCache(boolean skip) {
    return (GlideRequest) super.skipMemoryCache(skip);
  }

  @Override
  public final BaseRequestOptions useAnimationPool(boolean flag) {
    return (GlideRequest) super.useAnimationPool(flag);
  }

  /**
   * Declared to return GlideRequest, unlike most overrides here, so chained sizing keeps the
   * subtype.
   */
  public final GlideRequest override(int width, int height) {
    return (GlideRequest) super.override(width, height);
  }

  @Override
  public final GlideRequest placeholder(int resourceId) {
    return (GlideRequest) super.placeholder(resourceId);
  }
}
