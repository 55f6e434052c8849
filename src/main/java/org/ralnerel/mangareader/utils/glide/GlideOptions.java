/*
 * Subclass of RequestOptions whose fluent setters call the parent and cast the result, so option
 * chains keep the GlideOptions type. The casts hold because the parent returns either this object
 * or, once autoClone is on, a clone, and cloning keeps the runtime class. GlideRequests relies on
 * this type when it stores default request options.
 */
package org.ralnerel.mangareader.utils.glide;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request options whose fluent methods return {@link GlideOptions}.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {

  public GlideOptions() {}

  /**
   * The int argument is ignored; GlideRequests uses this form to start an empty set of options
   * before copying others into it.
   */
  public GlideOptions(int ignored) {}

  @Override
  public final GlideOptions apply(BaseRequestOptions options) {
    return (GlideOptions) super.apply(options);
  }

  @Override
  public final GlideOptions autoClone() {
    return (GlideOptions) super.autoClone();
  }

  @Override
  public final GlideOptions clone() {
    // Object.clone keeps the runtime class, so the copy is a GlideOptions and the cast holds.
    return (GlideOptions) super.clone();
  }

  @Override
  public final GlideOptions decode(Class resourceClass) {
    return (GlideOptions) super.decode(resourceClass);
  }

  @Override
  public final GlideOptions diskCacheStrategy(DiskCacheStrategy strategy) {
    return (GlideOptions) super.diskCacheStrategy(strategy);
  }

  @Override
  public final GlideOptions downsample(DownsampleStrategy strategy) {
    // Goes through this class's own set override, which performs the cast, instead of the parent's
    // downsample.
    return (GlideOptions) set(DownsampleStrategy.OPTION, strategy);
  }

  @Override
  public final GlideOptions lock() {
    // Returns this same instance rather than a copy.
    return (GlideOptions) super.lock();
  }

  @Override
  public final GlideOptions optionalCenterCrop() {
    return (GlideOptions) super.optionalCenterCrop();
  }

  @Override
  public final GlideOptions optionalCenterInside() {
    return (GlideOptions) super.optionalCenterInside();
  }

  @Override
  public final GlideOptions optionalFitCenter() {
    return (GlideOptions) super.optionalFitCenter();
  }

  @Override
  public final GlideOptions override(int width, int height) {
    return (GlideOptions) super.override(width, height);
  }

  @Override
  public final GlideOptions placeholder(int resourceId) {
    return (GlideOptions) super.placeholder(resourceId);
  }

  @Override
  public final GlideOptions priority(Priority priority) {
    return (GlideOptions) super.priority(priority);
  }

  @Override
  public final GlideOptions set(Option option, Object value) {
    return (GlideOptions) super.set(option, value);
  }

  @Override
  public final GlideOptions signature(Key key) {
    return (GlideOptions) super.signature(key);
  }

  @Override
  public final GlideOptions skipMemoryCache(boolean skip) {
    return (GlideOptions) super.skipMemoryCache(skip);
  }

  @Override
  public final GlideOptions useAnimationPool(boolean flag) {
    return (GlideOptions) super.useAnimationPool(flag);
  }

  /**
   * An overload, not an override: a RequestOptions argument statically selects this version over
   * apply(BaseRequestOptions), and both merge the given options into this one.
   */
  public final GlideOptions apply(RequestOptions options) {
    return (GlideOptions) super.apply(options);
  }
}
