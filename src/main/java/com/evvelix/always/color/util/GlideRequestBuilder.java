/*
 * Narrows every chainable RequestBuilder call so it returns GlideRequestBuilder, so a chain such
 * as GlideUtils.withContext(context).load(path).placeholder(d).into(view) keeps this type end to
 * end. Each override delegates to the superclass and casts the result. The cast holds because
 * Glide's builder methods return this builder or a clone of it, and a clone keeps the runtime
 * class. Instances come from GlideRequestManager.as, which every asX and load call on the manager
 * goes through, and from getDownloadOnlyRequest, which copies an existing builder.
 */
package com.evvelix.always.color.util;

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
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;
import java.net.URL;

public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    GlideRequestBuilder(
            Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        // Used by GlideRequestManager.as, which passes its own glide and context and itself, so
        // the request is tracked by that manager.
        super(glide, requestManager, transcodeClass, context);
    }

    GlideRequestBuilder(
            Class<TranscodeType> transcodeClass, RequestBuilder<?> other) {
        // Copies the settings of other into a builder with a new transcode class;
        // getDownloadOnlyRequest uses this to turn any builder into a File builder.
        super(transcodeClass, other);
    }

    /**
     * @see RequestBuilder#sizeMultiplier(float)
     */
    @Override
    public GlideRequestBuilder<TranscodeType> sizeMultiplier(float value) {
        // Glide rejects values outside 0 to 1; for example, 0.5 on a 200 by 100 target decodes at
        // about 100 by 50.
        return (GlideRequestBuilder<TranscodeType>) super.sizeMultiplier(value);
    }

    /**
     * @see RequestBuilder#useUnlimitedSourceGeneratorsPool(boolean)
     */
    @Override
    public GlideRequestBuilder<TranscodeType> useUnlimitedSourceGeneratorsPool(boolean flag) {
        // Lets source loads run on an unbounded thread pool instead of the default bounded one.
        return (GlideRequestBuilder<TranscodeType>) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    /**
     * @see RequestBuilder#useAnimationPool(boolean)
     */
    @Override
    public GlideRequestBuilder<TranscodeType> useAnimationPool(boolean flag) {
        // Runs the load on Glide's executor reserved for decoding frames of animated resources.
        return (GlideRequestBuilder<TranscodeType>) super.useAnimationPool(flag);
    }

    /**
     * @see RequestBuilder#onlyRetrieveFromCache(boolean)
     */
    @Override
    public GlideRequestBuilder<TranscodeType> onlyRetrieveFromCache(boolean flag) {
        // When true, the load fails instead of fetching from the source if the resource is not
        // already cached.
        return (GlideRequestBuilder<TranscodeType>) super.onlyRetrieveFromCache(flag);
    }

    /**
     * @see RequestBuilder#diskCacheStrategy(DiskCacheStrategy)
     */
    @Override
    public GlideRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy) {
        // Controls what the disk cache stores and reads for this load; for example,
        // DiskCacheStrategy.NONE disables it.
        return (GlideRequestBuilder<TranscodeType>) super.diskCacheStrategy(strategy);
    }

    /**
     * @see RequestBuilder#priority(Priority)
     */
    @Override
    public GlideRequestBuilder<TranscodeType> priority(Priority priority) {
        // Orders this request relative to other requests still waiting to run.
        return (GlideRequestBuilder<TranscodeType>) super.priority(priority);
    }

    /**
     * @see RequestBuilder#placeholder(Drawable)
     */
    @Override
    public GlideRequestBuilder<TranscodeType> placeholder(Drawable drawable) {
        // The drawable is shown in the target while the load is in progress; BannerImageLoader
        // passes one here.
        return (GlideRequestBuilder<TranscodeType>) super.placeholder(drawable);
    }

    /**
     * @see RequestBuilder#placeholder(int)
     */
    @Override
    public GlideRequestBuilder<TranscodeType> placeholder(int resourceId) {
        // Resource-id form of placeholder(Drawable); a later call of either form overrides the
        // earlier one.
        return (GlideRequestBuilder<TranscodeType>) super.placeholder(resourceId);
    }

    /**
     * @see RequestBuilder#fallback(Drawable)
     */
    @Override
    public GlideRequestBuilder<TranscodeType> fallback(Drawable drawable) {
        // Shown when the model given to load is null; without a fallback, a null model falls back
        // to the error drawable.
        return (GlideRequestBuilder<TranscodeType>) super.fallback(drawable);
    }

    /**
     * @see RequestBuilder#fallback(int)
     */
    @Override
    public GlideRequestBuilder<TranscodeType> fallback(int resourceId) {
        // Resource-id form of fallback(Drawable).
        return (GlideRequestBuilder<TranscodeType>) super.fallback(resourceId);
    }

    /**
     * @see RequestBuilder#error(Drawable)
     */
    @Override
    public GlideRequestBuilder<TranscodeType> error(Drawable drawable) {
        // Shown in the target when the load fails.
        return (GlideRequestBuilder<TranscodeType>) super.error(drawable);
    }

    /**
     * @see RequestBuilder#error(RequestBuilder)
     */
    @Override
    public GlideRequestBuilder<TranscodeType> error(RequestBuilder<TranscodeType> builder) {
        // Starts the given request only when this one fails, so a second source can replace a
        // failed primary; its result goes to the same target.
        return (GlideRequestBuilder<TranscodeType>) super.error(builder);
    }

    /**
     * @see RequestBuilder#error(int)
     */
    @Override
    public GlideRequestBuilder<TranscodeType> error(int resourceId) {
        // Resource-id form of error(Drawable).
        return (GlideRequestBuilder<TranscodeType>) super.error(resourceId);
    }

    /**
     * @see RequestBuilder#theme(Resources.Theme)
     */
    @Override
    public GlideRequestBuilder<TranscodeType> theme(Resources.Theme theme) {
        // Theme used when resolving the resource ids given for the placeholder, error and fallback
        // drawables.
        return (GlideRequestBuilder<TranscodeType>) super.theme(theme);
    }

    /**
     * @see RequestBuilder#skipMemoryCache(boolean)
     */
    @Override
    public GlideRequestBuilder<TranscodeType> skipMemoryCache(boolean skip) {
        // True bypasses only the in-memory cache for this load; disk caching is still governed by
        // diskCacheStrategy.
        return (GlideRequestBuilder<TranscodeType>) super.skipMemoryCache(skip);
    }

    /**
     * @see RequestBuilder#override(int, int)
     */
    @Override
    public GlideRequestBuilder<TranscodeType> override(int width, int height) {
        // Fixes the decoded size in pixels instead of taking it from the target view.
        return (GlideRequestBuilder<TranscodeType>) super.override(width, height);
    }

    /**
     * @see RequestBuilder#override(int)
     */
    @Override
    public GlideRequestBuilder<TranscodeType> override(int size) {
        // Same as override(size, size); for example, override(64) requests a 64 by 64 resource.
        return (GlideRequestBuilder<TranscodeType>) super.override(size);
    }

    /**
     * @see RequestBuilder#signature(Key)
     */
    @Override
    public GlideRequestBuilder<TranscodeType> signature(Key key) {
        // The key is mixed into the cache key, so changing it makes earlier cached results miss.
        return (GlideRequestBuilder<TranscodeType>) super.signature(key);
    }

    /**
     * @see RequestBuilder#downsample(DownsampleStrategy)
     */
    @Override
    public GlideRequestBuilder<TranscodeType> downsample(DownsampleStrategy strategy) {
        // Chooses how the source is scaled down toward the requested size while decoding.
        return (GlideRequestBuilder<TranscodeType>) super.downsample(strategy);
    }

    /**
     * @see RequestBuilder#timeout(int)
     */
    @Override
    public GlideRequestBuilder<TranscodeType> timeout(int timeout) {
        // Timeout in milliseconds for fetching the model over HTTP.
        return (GlideRequestBuilder<TranscodeType>) super.timeout(timeout);
    }

    /**
     * @see RequestBuilder#optionalCenterCrop()
     */
    @Override
    public GlideRequestBuilder<TranscodeType> optionalCenterCrop() {
        // Applies center crop only where a bitmap transformation exists for the decoded type and
        // skips it otherwise. centerCrop below instead fails for types that have none.
        return (GlideRequestBuilder<TranscodeType>) super.optionalCenterCrop();
    }

    /**
     * @see RequestBuilder#centerCrop()
     */
    @Override
    public GlideRequestBuilder<TranscodeType> centerCrop() {
        // Scales the image so it fills the target and crops the overflow, keeping the aspect
        // ratio.
        return (GlideRequestBuilder<TranscodeType>) super.centerCrop();
    }

    /**
     * @see RequestBuilder#optionalFitCenter()
     */
    @Override
    public GlideRequestBuilder<TranscodeType> optionalFitCenter() {
        // Optional counterpart of fitCenter; it is skipped for types without a bitmap
        // transformation.
        return (GlideRequestBuilder<TranscodeType>) super.optionalFitCenter();
    }

    /**
     * @see RequestBuilder#fitCenter()
     */
    @Override
    public GlideRequestBuilder<TranscodeType> fitCenter() {
        // Scales the whole image to fit inside the target, keeping the aspect ratio.
        return (GlideRequestBuilder<TranscodeType>) super.fitCenter();
    }

    /**
     * @see RequestBuilder#optionalCenterInside()
     */
    @Override
    public GlideRequestBuilder<TranscodeType> optionalCenterInside() {
        // Optional counterpart of centerInside.
        return (GlideRequestBuilder<TranscodeType>) super.optionalCenterInside();
    }

    /**
     * @see RequestBuilder#centerInside()
     */
    @Override
    public GlideRequestBuilder<TranscodeType> centerInside() {
        // Like fitCenter, but never scales an image up; an image smaller than the target keeps its
        // size.
        return (GlideRequestBuilder<TranscodeType>) super.centerInside();
    }

    /**
     * @see RequestBuilder#optionalCircleCrop()
     */
    @Override
    public GlideRequestBuilder<TranscodeType> optionalCircleCrop() {
        // Optional counterpart of circleCrop.
        return (GlideRequestBuilder<TranscodeType>) super.optionalCircleCrop();
    }

    /**
     * @see RequestBuilder#circleCrop()
     */
    @Override
    public GlideRequestBuilder<TranscodeType> circleCrop() {
        // Center crops the image, then masks the result to a circle.
        return (GlideRequestBuilder<TranscodeType>) super.circleCrop();
    }

    /**
     * @see RequestBuilder#transform(Transformation)
     */
    @Override
    public GlideRequestBuilder<TranscodeType> transform(Transformation<Bitmap> transformation) {
        // A later transform call replaces this one; use transform(Transformation...) to chain
        // several.
        return (GlideRequestBuilder<TranscodeType>) super.transform(transformation);
    }

    /**
     * @see RequestBuilder#optionalTransform(Transformation)
     */
    @Override
    public GlideRequestBuilder<TranscodeType> optionalTransform(Transformation<Bitmap> transformation) {
        // Like transform, but skipped instead of failing for resource types it cannot handle.
        return (GlideRequestBuilder<TranscodeType>) super.optionalTransform(transformation);
    }

    /**
     * @see RequestBuilder#transform(Class, Transformation)
     */
    @Override
    public <Y> GlideRequestBuilder<TranscodeType> transform(Class<Y> resourceClass,
                                                                                Transformation<Y> transformation) {
        // Registers a transformation for one decoded resource class only, such as GifDrawable.
        return (GlideRequestBuilder<TranscodeType>) super.transform(resourceClass, transformation);
    }

    /**
     * @see RequestBuilder#optionalTransform(Class, Transformation)
     */
    @Override
    public <Y> GlideRequestBuilder<TranscodeType> optionalTransform(Class<Y> resourceClass,
                                                                                        Transformation<Y> transformation) {
        // Optional form of transform(Class, Transformation).
        return (GlideRequestBuilder<TranscodeType>) super.optionalTransform(resourceClass, transformation);
    }

    /**
     * @see RequestBuilder#transform(Transformation[])
     */
    @Override
    public GlideRequestBuilder<TranscodeType> transform(Transformation<Bitmap>... transformations) {
        // Applies the transformations in the given order as one combined transformation, for
        // example a center crop followed by rounded corners.
        return (GlideRequestBuilder<TranscodeType>) super.transform(transformations);
    }

    /**
     * @see RequestBuilder#transforms(Transformation[])
     */
    @Override
    @Deprecated
    public GlideRequestBuilder<TranscodeType> transforms(Transformation<Bitmap>... transformations) {
        // Deprecated alias of transform(Transformation...).
        return (GlideRequestBuilder<TranscodeType>) super.transforms(transformations);
    }

    /**
     * @see RequestBuilder#dontTransform()
     */
    @Override
    public GlideRequestBuilder<TranscodeType> dontTransform() {
        // Clears transformations, including the defaults Glide would otherwise pick from an
        // ImageView's scale type.
        return (GlideRequestBuilder<TranscodeType>) super.dontTransform();
    }

    /**
     * @see RequestBuilder#dontAnimate()
     */
    @Override
    public GlideRequestBuilder<TranscodeType> dontAnimate() {
        // Disables the transition, so the result replaces the placeholder at once.
        return (GlideRequestBuilder<TranscodeType>) super.dontAnimate();
    }

    /**
     * @see RequestBuilder#set(Option, Object)
     */
    @Override
    public <Y> GlideRequestBuilder<TranscodeType> set(Option<Y> option, Y y) {
        // Sets one typed option; y must match the option's type parameter.
        return (GlideRequestBuilder<TranscodeType>) super.set(option, y);
    }

    /**
     * @see RequestBuilder#decode(Class)
     */
    @Override
    public GlideRequestBuilder<TranscodeType> decode(Class<?> resourceClass) {
        // Restricts decoding to the given resource class.
        return (GlideRequestBuilder<TranscodeType>) super.decode(resourceClass);
    }

    /**
     * @see RequestBuilder#disallowHardwareConfig()
     */
    @Override
    public GlideRequestBuilder<TranscodeType> disallowHardwareConfig() {
        // Keeps Glide from decoding into hardware bitmaps, whose pixels cannot be read or drawn in
        // software.
        return (GlideRequestBuilder<TranscodeType>) super.disallowHardwareConfig();
    }

    /**
     * @see RequestBuilder#format(DecodeFormat)
     */
    @Override
    public GlideRequestBuilder<TranscodeType> format(DecodeFormat format) {
        // Preferred bitmap config for decoding; for example, DecodeFormat.PREFER_RGB_565 uses 2
        // bytes per pixel instead of 4.
        return (GlideRequestBuilder<TranscodeType>) super.format(format);
    }

    /**
     * @see RequestBuilder#frame(long)
     */
    @Override
    public GlideRequestBuilder<TranscodeType> frame(long value) {
        // Frame time in microseconds, used when the model is a video.
        return (GlideRequestBuilder<TranscodeType>) super.frame(value);
    }

    /**
     * @see RequestBuilder#encodeFormat(Bitmap.CompressFormat)
     */
    @Override
    public GlideRequestBuilder<TranscodeType> encodeFormat(Bitmap.CompressFormat format) {
        // Format used when Glide writes transformed bitmaps to the disk cache.
        return (GlideRequestBuilder<TranscodeType>) super.encodeFormat(format);
    }

    /**
     * @see RequestBuilder#encodeQuality(int)
     */
    @Override
    public GlideRequestBuilder<TranscodeType> encodeQuality(int quality) {
        // Compression quality from 0 to 100, used with the format from encodeFormat.
        return (GlideRequestBuilder<TranscodeType>) super.encodeQuality(quality);
    }

    /**
     * @see RequestBuilder#addListener(RequestListener)
     */
    @Override
    public GlideRequestBuilder<TranscodeType> addListener(
            RequestListener<TranscodeType> requestListener) {
        // Adds a listener alongside any already set, whereas listener below replaces them all.
        return (GlideRequestBuilder<TranscodeType>) super.addListener(requestListener);
    }

    /**
     * @see RequestBuilder#transition(TransitionOptions)
     */
    @Override
    public GlideRequestBuilder<TranscodeType> transition(TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        // Sets the animation used to move from the placeholder to the loaded result.
        return (GlideRequestBuilder<TranscodeType>) super.transition(transitionOptions);
    }

    /**
     * @see RequestBuilder#listener(RequestListener)
     */
    @Override
    public GlideRequestBuilder<TranscodeType> listener(
            RequestListener<TranscodeType> requestListener) {
        // Replaces every listener on this builder with the given one; passing null clears them.
        return (GlideRequestBuilder<TranscodeType>) super.listener(requestListener);
    }

    /**
     * @see RequestBuilder#thumbnail(float)
     */
    @Override
    public GlideRequestBuilder<TranscodeType> thumbnail(float sizeMultiplier) {
        // First shows a copy scaled by the multiplier until the full result arrives; for example,
        // 0.1 on a 1000-pixel target first shows a 100-pixel version.
        return (GlideRequestBuilder<TranscodeType>) super.thumbnail(sizeMultiplier);
    }

    /**
     * @see RequestBuilder#thumbnail(RequestBuilder)
     */
    @Override
    public GlideRequestBuilder<TranscodeType> thumbnail(
            RequestBuilder<TranscodeType> thumbnailRequest) {
        // Runs the given request alongside this one as a thumbnail; the main result replaces it
        // once it completes.
        return (GlideRequestBuilder<TranscodeType>) super.thumbnail(thumbnailRequest);
    }

    /**
     * @see RequestBuilder#thumbnail(RequestBuilder[])
     */
    @Override
    @SafeVarargs
    public final GlideRequestBuilder<TranscodeType> thumbnail(
            RequestBuilder<TranscodeType>... thumbnailRequests) {
        // Accepts several thumbnail requests in one call for the same target.
        return (GlideRequestBuilder<TranscodeType>) super.thumbnail(thumbnailRequests);
    }

    /**
     * @see RequestBuilder#apply(BaseRequestOptions)
     */
    @Override
    public GlideRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> requestOptions) {
        // Merges the given options into this builder; any option explicitly set in requestOptions
        // wins over the one already set here.
        return (GlideRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }

    /**
     * @see RequestBuilder#load(Bitmap)
     */
    @Override
    public GlideRequestBuilder<TranscodeType> load(Bitmap bitmap) {
        // A Bitmap model skips the disk cache, since its pixels are already in memory.
        return (GlideRequestBuilder<TranscodeType>) super.load(bitmap);
    }

    /**
     * @see RequestBuilder#load(Drawable)
     */
    @Override
    public GlideRequestBuilder<TranscodeType> load(Drawable drawable) {
        // A Drawable model likewise skips disk caching.
        return (GlideRequestBuilder<TranscodeType>) super.load(drawable);
    }

    /**
     * @see RequestBuilder#load(String)
     */
    @Override
    public GlideRequestBuilder<TranscodeType> load(String string) {
        // The string is read as a URL, a file path or a content URI.
        return (GlideRequestBuilder<TranscodeType>) super.load(string);
    }

    /**
     * @see RequestBuilder#load(Uri)
     */
    @Override
    public GlideRequestBuilder<TranscodeType> load(Uri uri) {
        return (GlideRequestBuilder<TranscodeType>) super.load(uri);
    }

    /**
     * @see RequestBuilder#load(File)
     */
    @Override
    public GlideRequestBuilder<TranscodeType> load(File file) {
        return (GlideRequestBuilder<TranscodeType>) super.load(file);
    }

    /**
     * @see RequestBuilder#load(Integer)
     */
    @Override
    public GlideRequestBuilder<TranscodeType> load(Integer resourceId) {
        // Glide adds an app-version signature to resource ids, so a new build does not reuse stale
        // cached copies.
        return (GlideRequestBuilder<TranscodeType>) super.load(resourceId);
    }

    /**
     * @see RequestBuilder#load(URL)
     */
    @Override
    @Deprecated
    public GlideRequestBuilder<TranscodeType> load(URL url) {
        // Deprecated; a String or Uri model is preferred over URL.
        return (GlideRequestBuilder<TranscodeType>) super.load(url);
    }

    /**
     * @see RequestBuilder#load(byte[])
     */
    @Override
    public GlideRequestBuilder<TranscodeType> load(byte[] model) {
        // Unless already set, byte-array models skip both the memory and the disk cache, since the
        // bytes have no stable key.
        return (GlideRequestBuilder<TranscodeType>) super.load(model);
    }

    /**
     * @see RequestBuilder#load(Object)
     */
    @Override
    public GlideRequestBuilder<TranscodeType> load(Object model) {
        // Accepts any model type for which a loader is registered in Glide.
        return (GlideRequestBuilder<TranscodeType>) super.load(model);
    }

    /**
     * Copies this builder's settings onto a File-typed builder, then applies the superclass's
     * download-only options, so download requests keep the configured model and options.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected GlideRequestBuilder<File> getDownloadOnlyRequest() {
        return new GlideRequestBuilder<File>(File.class, this).apply(DOWNLOAD_ONLY_OPTIONS);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> clone() {
        // Returns an independent copy, so options set on the copy leave this builder unchanged;
        // Object.clone keeps the runtime class, which makes the cast valid.
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }
}
