package org.ralnerel.mangareader.utils.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.engine.DiskCacheStrategy$2;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy$None;
import com.bumptech.glide.load.resource.gif.GifOptions;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestFutureTarget;
import com.bumptech.glide.signature.ObjectKey;

/**
 * A {@link com.bumptech.glide.RequestBuilder} whose fluent methods return {@link GlideRequest}.
 *
 * @param <TranscodeType> The type of resource that will be delivered to the {@link
 *     com.bumptech.glide.request.target.Target} for this request.
 */
@SuppressWarnings("unused")
public final class GlideRequest<TranscodeType> extends RequestBuilder {
  public GlideRequest(Glide glide, RequestManager requestManager,
      Class transcodeClass, Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  @Override
  public final RequestBuilder addListener(RequestFutureTarget target) {
    return (GlideRequest) super.addListener(target);
  }

  @Override
  public final RequestBuilder apply(BaseRequestOptions options) {
    // As in GlideOptions, each cast relies on the superclass returning this builder or a clone of
    // it.
    return (GlideRequest) super.apply(options);
  }

  @Override
  public final RequestBuilder clone() {
    return (GlideRequest) super.clone();
  }

  @Override
  public final BaseRequestOptions decode(Class resourceClass) {
    return (GlideRequest) super.decode(resourceClass);
  }

  @Override
  public final BaseRequestOptions diskCacheStrategy(DiskCacheStrategy$2 strategy) {
    return (GlideRequest) super.diskCacheStrategy(strategy);
  }

  public GlideRequest<TranscodeType> dontAnimate() {
    // Sets only the GIF animation option. Other animation settings on the request are left as they
    // were.
    return (GlideRequest) super.set(GifOptions.DISABLE_ANIMATION, true);
  }

  @Override
  public final BaseRequestOptions downsample(DownsampleStrategy$None strategy) {
    return (GlideRequest) set(DownsampleStrategy$None.OPTION, strategy);
  }

  @Override
  public final RequestBuilder load(Object model) {
    // A CustomImageModel passed here is fetched through the loader factory registered in
    // CustomGlideModule.
    return (GlideRequest) loadGeneric(model);
  }

  @Override
  public final BaseRequestOptions lock() {
    // Marks this builder locked without delegating, and returns the same instance.
    isLocked = true;
    return this;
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
  public final BaseRequestOptions priority() {
    return (GlideRequest) super.priority();
  }

  @Override
  public final BaseRequestOptions set(Option option, Object value) {
    return (GlideRequest) super.set(option, value);
  }

  @Override
  public final BaseRequestOptions signature(ObjectKey key) {
    return (GlideRequest) super.signature(key);
  }

  @Override
  public final BaseRequestOptions skipMemoryCache(boolean skip) {
    return (GlideRequest) super.skipMemoryCache(skip);
  }

  @Override
  public final BaseRequestOptions useAnimationPool() {
    return (GlideRequest) super.useAnimationPool();
  }

  public final GlideRequest override(int width, int height) {
    return (GlideRequest) super.override(width, height);
  }

  @Override
  public final GlideRequest placeholder() {
    return (GlideRequest) super.placeholder();
  }
}
