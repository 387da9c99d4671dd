/*
 * Extends Glide's RequestBuilder so that every option setter and request-level call returns
 * GlideRequest, and a chain can mix GlideOptions settings with load, listener and thumbnail calls
 * without casts. All option setters share one two-branch pattern that writes a GlideOptions back
 * into the inherited requestOptions field and returns this builder. Request-level methods delegate
 * to the superclass and cast its result back to GlideRequest. getDownloadOnlyRequest and the copy
 * constructor let a builder with a different transcode type keep this class.
 */
package com.belravex.store.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

/**
 * A {@link RequestBuilder} that exposes the {@link GlideOptions} setters directly and keeps
 * returning {@link GlideRequest} from every chained call.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType>
  implements Cloneable {
  /**
   * Copy constructor, used by getDownloadOnlyRequest to derive a builder for another transcode
   * type from an existing one.
   */
  GlideRequest(Class<TranscodeType> transcodeClass, RequestBuilder<?> other) {
    super(transcodeClass, other);
  }

  /**
   * Main constructor: binds the builder to a Glide instance, a RequestManager and a context for
   * the given transcode class.
   */
  GlideRequest(
          Glide glide,
          RequestManager requestManager,
          Class<TranscodeType> transcodeClass,
          Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  /**
   * Builds a new File-typed GlideRequest from this one with DOWNLOAD_ONLY_OPTIONS applied, so
   * download-only requests also keep this class and its setters.
   */
  @Override
  protected GlideRequest<File> getDownloadOnlyRequest() {
    return new GlideRequest<>(File.class, this).apply(DOWNLOAD_ONLY_OPTIONS);
  }

  /**
   * Every option setter below has this shape. If getMutableOptions() already yields GlideOptions,
   * the change goes straight to it. Otherwise a fresh GlideOptions is made. Either way the result
   * is stored in requestOptions and this builder is returned for chaining. The multiplier is
   * passed through without any range check here.
   */
  public GlideRequest<TranscodeType> sizeMultiplier(float multiplier) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).sizeMultiplier(multiplier);
    } else {
      // apply(requestOptions) brings the settings already held into the new GlideOptions before
      // the change is made, so that moving to GlideOptions does not start from defaults.
      requestOptions = new GlideOptions().apply(requestOptions).sizeMultiplier(multiplier);
    }
    return this;
  }

  /**
   * Uses the same two branches with a boolean that is forwarded unchanged to whichever
   * GlideOptions instance the branch picks.
   */
  public GlideRequest<TranscodeType> useUnlimitedSourceGeneratorsPool(boolean flag) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).useUnlimitedSourceGeneratorsPool(flag);
    } else {
      requestOptions = new GlideOptions().apply(requestOptions).useUnlimitedSourceGeneratorsPool(flag);
    }
    return this;
  }

  /**
   * Also a plain boolean forward. Nothing here ties it to useUnlimitedSourceGeneratorsPool, so
   * each flag is set on its own.
   */
  public GlideRequest<TranscodeType> useAnimationPool(boolean flag) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).useAnimationPool(flag);
    } else {
      requestOptions = new GlideOptions().apply(requestOptions).useAnimationPool(flag);
    }
    return this;
  }

  /**
   * Only stores the flag in the options. This method does not itself read any cache.
   */
  public GlideRequest<TranscodeType> onlyRetrieveFromCache(boolean flag) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).onlyRetrieveFromCache(flag);
    } else {
      requestOptions = new GlideOptions().apply(requestOptions).onlyRetrieveFromCache(flag);
    }
    return this;
  }

  /**
   * The strategy object is forwarded as given. A null argument is not checked here.
   */
  public GlideRequest<TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).diskCacheStrategy(strategy);
    } else {
      requestOptions = new GlideOptions().apply(requestOptions).diskCacheStrategy(strategy);
    }
    return this;
  }

  /**
   * When priority is called twice, both values are passed in call order, so the last call decides
   * what GlideOptions received last.
   */
  public GlideRequest<TranscodeType> priority(Priority priority) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).priority(priority);
    } else {
      requestOptions = new GlideOptions().apply(requestOptions).priority(priority);
    }
    return this;
  }

  /**
   * Java picks between this overload and the int one from the argument's type. A bare null
   * argument lands here, since an int parameter cannot take null.
   */
  public GlideRequest<TranscodeType> placeholder(Drawable drawable) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).placeholder(drawable);
    } else {
      requestOptions = new GlideOptions().apply(requestOptions).placeholder(drawable);
    }
    return this;
  }

  /**
   * The int is forwarded as is. No check is made here that it names an existing resource.
   */
  public GlideRequest<TranscodeType> placeholder(int resourceId) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).placeholder(resourceId);
    } else {
      requestOptions = new GlideOptions().apply(requestOptions).placeholder(resourceId);
    }
    return this;
  }

  /**
   * The fallback pair mirrors placeholder; only the GlideOptions method that receives the call
   * differs.
   */
  public GlideRequest<TranscodeType> fallback(Drawable drawable) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).fallback(drawable);
    } else {
      requestOptions = new GlideOptions().apply(requestOptions).fallback(drawable);
    }
    return this;
  }

  public GlideRequest<TranscodeType> fallback(int resourceId) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).fallback(resourceId);
    } else {
      requestOptions = new GlideOptions().apply(requestOptions).fallback(resourceId);
    }
    return this;
  }

  /**
   * error(Drawable) and error(int) change options through the two branches. error(RequestBuilder)
   * further down goes through the superclass instead.
   */
  public GlideRequest<TranscodeType> error(Drawable drawable) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).error(drawable);
    } else {
      requestOptions = new GlideOptions().apply(requestOptions).error(drawable);
    }
    return this;
  }

  public GlideRequest<TranscodeType> error(int resourceId) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).error(resourceId);
    } else {
      requestOptions = new GlideOptions().apply(requestOptions).error(resourceId);
    }
    return this;
  }

  /**
   * The theme is stored through the same path and is not read back anywhere in this class.
   */
  public GlideRequest<TranscodeType> theme(Resources.Theme theme) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).theme(theme);
    } else {
      requestOptions = new GlideOptions().apply(requestOptions).theme(theme);
    }
    return this;
  }

  public GlideRequest<TranscodeType> skipMemoryCache(boolean skip) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).skipMemoryCache(skip);
    } else {
      requestOptions = new GlideOptions().apply(requestOptions).skipMemoryCache(skip);
    }
    return this;
  }

  /**
   * Width and height are forwarded as two separate ints. The one-argument override below is a
   * different overload.
   */
  public GlideRequest<TranscodeType> override(int width, int height) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).override(width, height);
    } else {
      requestOptions = new GlideOptions().apply(requestOptions).override(width, height);
    }
    return this;
  }

  /**
   * The single size is forwarded to GlideOptions.override(int). This class does not split it into
   * width and height itself.
   */
  public GlideRequest<TranscodeType> override(int size) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).override(size);
    } else {
      requestOptions = new GlideOptions().apply(requestOptions).override(size);
    }
    return this;
  }

  public GlideRequest<TranscodeType> signature(Key key) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).signature(key);
    } else {
      requestOptions = new GlideOptions().apply(requestOptions).signature(key);
    }
    return this;
  }

  /**
   * The shared type parameter T fixes the value's type from the Option's type, so a value that
   * does not match fails to compile instead of failing at run time.
   */
  public <T> GlideRequest<TranscodeType> set(Option<T> option, T value) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).set(option, value);
    } else {
      requestOptions = new GlideOptions().apply(requestOptions).set(option, value);
    }
    return this;
  }

  /**
   * Class<?> accepts any resource class. The choice is forwarded without being checked against
   * TranscodeType.
   */
  public GlideRequest<TranscodeType> decode(Class<?> resourceClass) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).decode(resourceClass);
    } else {
      requestOptions = new GlideOptions().apply(requestOptions).decode(resourceClass);
    }
    return this;
  }

  public GlideRequest<TranscodeType> encodeFormat(Bitmap.CompressFormat format) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).encodeFormat(format);
    } else {
      requestOptions = new GlideOptions().apply(requestOptions).encodeFormat(format);
    }
    return this;
  }

  /**
   * The quality int is forwarded without clamping, so any range rule belongs to GlideOptions.
   */
  public GlideRequest<TranscodeType> encodeQuality(int quality) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).encodeQuality(quality);
    } else {
      requestOptions = new GlideOptions().apply(requestOptions).encodeQuality(quality);
    }
    return this;
  }

  /**
   * The frame time is a long in microseconds. An int would top out at 2,147,483,647 µs, about 35.8
   * minutes into a video.
   */
  public GlideRequest<TranscodeType> frame(long frameTimeMicros) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).frame(frameTimeMicros);
    } else {
      requestOptions = new GlideOptions().apply(requestOptions).frame(frameTimeMicros);
    }
    return this;
  }

  public GlideRequest<TranscodeType> format(DecodeFormat format) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).format(format);
    } else {
      requestOptions = new GlideOptions().apply(requestOptions).format(format);
    }
    return this;
  }

  /**
   * Setters with no arguments still need both branches, so they work whether or not requestOptions
   * was already GlideOptions.
   */
  public GlideRequest<TranscodeType> disallowHardwareConfig() {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).disallowHardwareConfig();
    } else {
      requestOptions = new GlideOptions().apply(requestOptions).disallowHardwareConfig();
    }
    return this;
  }

  public GlideRequest<TranscodeType> downsample(DownsampleStrategy strategy) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).downsample(strategy);
    } else {
      requestOptions = new GlideOptions().apply(requestOptions).downsample(strategy);
    }
    return this;
  }

  /**
   * The timeout is taken as int milliseconds and is passed on without a range check.
   */
  public GlideRequest<TranscodeType> timeout(int timeoutMs) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).timeout(timeoutMs);
    } else {
      requestOptions = new GlideOptions().apply(requestOptions).timeout(timeoutMs);
    }
    return this;
  }

  /**
   * Each crop or fit method comes in an optional and a plain form. Both forms are routed the same
   * way here and differ only in which GlideOptions method receives the call.
   */
  public GlideRequest<TranscodeType> optionalCenterCrop() {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).optionalCenterCrop();
    } else {
      requestOptions = new GlideOptions().apply(requestOptions).optionalCenterCrop();
    }
    return this;
  }

  public GlideRequest<TranscodeType> centerCrop() {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).centerCrop();
    } else {
      requestOptions = new GlideOptions().apply(requestOptions).centerCrop();
    }
    return this;
  }

  public GlideRequest<TranscodeType> optionalFitCenter() {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).optionalFitCenter();
    } else {
      requestOptions = new GlideOptions().apply(requestOptions).optionalFitCenter();
    }
    return this;
  }

  public GlideRequest<TranscodeType> fitCenter() {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).fitCenter();
    } else {
      requestOptions = new GlideOptions().apply(requestOptions).fitCenter();
    }
    return this;
  }

  public GlideRequest<TranscodeType> optionalCenterInside() {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).optionalCenterInside();
    } else {
      requestOptions = new GlideOptions().apply(requestOptions).optionalCenterInside();
    }
    return this;
  }

  public GlideRequest<TranscodeType> centerInside() {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).centerInside();
    } else {
      requestOptions = new GlideOptions().apply(requestOptions).centerInside();
    }
    return this;
  }

  public GlideRequest<TranscodeType> optionalCircleCrop() {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).optionalCircleCrop();
    } else {
      requestOptions = new GlideOptions().apply(requestOptions).optionalCircleCrop();
    }
    return this;
  }

  /**
   * Like the other shape transforms, this only records the choice in the options. Calling several
   * of them in a row passes each one in order.
   */
  public GlideRequest<TranscodeType> circleCrop() {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).circleCrop();
    } else {
      requestOptions = new GlideOptions().apply(requestOptions).circleCrop();
    }
    return this;
  }

  public GlideRequest<TranscodeType> transform(Transformation<Bitmap> transformation) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).transform(transformation);
    } else {
      requestOptions = new GlideOptions().apply(requestOptions).transform(transformation);
    }
    return this;
  }

  public GlideRequest<TranscodeType> transforms(Transformation<Bitmap>... transformations) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).transforms(transformations);
    } else {
      requestOptions = new GlideOptions().apply(requestOptions).transforms(transformations);
    }
    return this;
  }

  public GlideRequest<TranscodeType> optionalTransform(Transformation<Bitmap> transformation) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).optionalTransform(transformation);
    } else {
      requestOptions = new GlideOptions().apply(requestOptions).optionalTransform(transformation);
    }
    return this;
  }

  /**
   * Class<T> and Transformation<T> share T, so the transformation must match the resource class at
   * compile time.
   */
  public <T> GlideRequest<TranscodeType> optionalTransform(Class<T> resourceClass,
                                                           Transformation<T> transformation) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).optionalTransform(resourceClass, transformation);
    } else {
      requestOptions = new GlideOptions().apply(requestOptions).optionalTransform(resourceClass, transformation);
    }
    return this;
  }

  public <T> GlideRequest<TranscodeType> transform(Class<T> resourceClass,
                                                   Transformation<T> transformation) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).transform(resourceClass, transformation);
    } else {
      requestOptions = new GlideOptions().apply(requestOptions).transform(resourceClass, transformation);
    }
    return this;
  }

  /**
   * dontTransform goes through the same two branches as the transform setters above it.
   */
  public GlideRequest<TranscodeType> dontTransform() {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).dontTransform();
    } else {
      requestOptions = new GlideOptions().apply(requestOptions).dontTransform();
    }
    return this;
  }

  public GlideRequest<TranscodeType> dontAnimate() {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).dontAnimate();
    } else {
      requestOptions = new GlideOptions().apply(requestOptions).dontAnimate();
    }
    return this;
  }

  /**
   * The unchecked cast holds only while super.apply returns this same builder. Overriding it keeps
   * apply usable in the middle of a GlideRequest chain.
   */
  @Override
  public GlideRequest<TranscodeType> apply(RequestOptions options) {
    return (GlideRequest<TranscodeType>) super.apply(options);
  }

  @Override
  public GlideRequest<TranscodeType> transition(
          TransitionOptions<?, ? super TranscodeType> options) {
    // The cast here follows the same rule as apply: the superclass must return this instance.
    return (GlideRequest<TranscodeType>) super.transition(options);
  }

  @Override
  public GlideRequest<TranscodeType> listener(
          RequestListener<TranscodeType> listener) {
    // The listener is cast through unchanged. Both listener and addListener keep the GlideRequest
    // return type for chaining.
    return (GlideRequest<TranscodeType>) super.listener(listener);
  }

  @Override
  public GlideRequest<TranscodeType> addListener(
          RequestListener<TranscodeType> listener) {
    return (GlideRequest<TranscodeType>) super.addListener(listener);
  }

  @Override
  public GlideRequest<TranscodeType> error(
          RequestBuilder<TranscodeType> builder) {
    // The error builder must share TranscodeType, and the result is cast back like the other
    // delegating overrides.
    return (GlideRequest<TranscodeType>) super.error(builder);
  }

  @Override
  public GlideRequest<TranscodeType> thumbnail(
          RequestBuilder<TranscodeType> builder) {
    return (GlideRequest<TranscodeType>) super.thumbnail(builder);
  }

  @SafeVarargs
  @Override
  public final GlideRequest<TranscodeType> thumbnail(
          RequestBuilder<TranscodeType>... builders) {
    return (GlideRequest<TranscodeType>) super.thumbnail(builders);
  }

  @Override
  public GlideRequest<TranscodeType> thumbnail(float sizeMultiplier) {
    return (GlideRequest<TranscodeType>) super.thumbnail(sizeMultiplier);
  }

  /**
   * load(Object) takes any model. The typed load overloads below are chosen by the argument's
   * static type, and each casts the superclass result back.
   */
  @Override
  public GlideRequest<TranscodeType> load(Object model) {
    return (GlideRequest<TranscodeType>) super.load(model);
  }

  @Override
  public GlideRequest<TranscodeType> load(Bitmap bitmap) {
    return (GlideRequest<TranscodeType>) super.load(bitmap);
  }

  @Override
  public GlideRequest<TranscodeType> load(Drawable drawable) {
    return (GlideRequest<TranscodeType>) super.load(drawable);
  }

  @Override
  public GlideRequest<TranscodeType> load(String string) {
    return (GlideRequest<TranscodeType>) super.load(string);
  }

  @Override
  public GlideRequest<TranscodeType> load(Uri uri) {
    return (GlideRequest<TranscodeType>) super.load(uri);
  }

  @Override
  public GlideRequest<TranscodeType> load(File file) {
    return (GlideRequest<TranscodeType>) super.load(file);
  }

  @Override
  public GlideRequest<TranscodeType> load(Integer resourceId) {
    return (GlideRequest<TranscodeType>) super.load(resourceId);
  }

  @Deprecated
  @Override
  public GlideRequest<TranscodeType> load(URL url) {
    return (GlideRequest<TranscodeType>) super.load(url);
  }

  /**
   * A byte array model takes this overload rather than load(Object), because Java picks the most
   * specific match.
   */
  @Override
  public GlideRequest<TranscodeType> load(byte[] model) {
    return (GlideRequest<TranscodeType>) super.load(model);
  }

  /**
   * The cast holds as long as super.clone() returns an object of this runtime class, which
   * Object.clone guarantees when the call chain reaches it.
   */
  @Override
  public GlideRequest<TranscodeType> clone() {
    return (GlideRequest<TranscodeType>) super.clone();
  }
}
