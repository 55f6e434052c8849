package org.ralnerel.mangareader.utils.glide;

import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.engine.DiskCacheStrategy$2;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy$None;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

/**
 * Request options whose fluent methods return {@link GlideOptions}.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {

  public GlideOptions() {}

  /**
   * The argument is ignored. setRequestOptions uses this constructor to wrap plain RequestOptions.
   */
  public GlideOptions(int ignored) {}

  @Override
  public final BaseRequestOptions apply(BaseRequestOptions options) {
    // Every override casts the superclass result. This holds because the base methods return this
    // instance or a clone, which keeps the GlideOptions runtime type.
    return (GlideOptions) super.apply(options);
  }

  @Override
  public final BaseRequestOptions autoClone() {
    return (GlideOptions) super.autoClone();
  }

  @Override
  public final BaseRequestOptions clone() {
    return (GlideOptions) super.clone();
  }

  @Override
  public final BaseRequestOptions decode(Class resourceClass) {
    return (GlideOptions) super.decode(resourceClass);
  }

  @Override
  public final BaseRequestOptions diskCacheStrategy(DiskCacheStrategy$2 strategy) {
    return (GlideOptions) super.diskCacheStrategy(strategy);
  }

  @Override
  public final BaseRequestOptions downsample(DownsampleStrategy$None strategy) {
    // Routes through this class's set override, so the result is still a GlideOptions.
    return (GlideOptions) set(DownsampleStrategy$None.OPTION, strategy);
  }

  @Override
  public final BaseRequestOptions lock() {
    // Sets only the flag, bypassing the superclass, and returns this same instance rather than a
    // copy.
    isLocked = true;
    return this;
  }

  @Override
  public final BaseRequestOptions optionalCenterCrop() {
    return (GlideOptions) super.optionalCenterCrop();
  }

  @Override
  public final BaseRequestOptions optionalCenterInside() {
    return (GlideOptions) super.optionalCenterInside();
  }

  @Override
  public final BaseRequestOptions optionalFitCenter() {
    return (GlideOptions) super.optionalFitCenter();
  }

  @Override
  public final BaseRequestOptions override(int width, int height) {
    return (GlideOptions) super.override(width, height);
  }

  @Override
  public final BaseRequestOptions placeholder() {
    return (GlideOptions) super.placeholder();
  }

  @Override
  public final BaseRequestOptions priority() {
    return (GlideOptions) super.priority();
  }

  @Override
  public final BaseRequestOptions set(Option option, Object value) {
    return (GlideOptions) super.set(option, value);
  }

  @Override
  public final BaseRequestOptions signature(ObjectKey key) {
    return (GlideOptions) super.signature(key);
  }

  @Override
  public final BaseRequestOptions skipMemoryCache(boolean skip) {
    return (GlideOptions) super.skipMemoryCache(skip);
  }

  @Override
  public final BaseRequestOptions useAnimationPool() {
    return (GlideOptions) super.useAnimationPool();
  }

  /**
   * This overload gives callers a GlideOptions-typed result without a cast.
   */
  public final GlideOptions apply(RequestOptions options) {
    return (GlideOptions) super.apply(options);
  }
}
