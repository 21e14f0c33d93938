/*
 * A RequestOptions subclass whose chainable methods return GlideRequestOptions, so options built
 * here or stored by GlideRequestManager keep this type through a chain. Each override delegates
 * and casts. The cast relies on the superclass returning this instance or a clone of it, and a
 * clone keeps the runtime class. GlideRequestManager.setRequestOptions creates instances and
 * copies other options into them with apply.
 */
package com.evvelix.always.color.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class GlideRequestOptions extends RequestOptions implements Cloneable {
    /**
     * @see RequestOptions#sizeMultiplier(float)
     */
    @Override
    public GlideRequestOptions sizeMultiplier(float value) {
        // Only values from 0 to 1 are accepted; 0.25 on a 400-pixel-wide target decodes about 100
        // pixels wide.
        return (GlideRequestOptions) super.sizeMultiplier(value);
    }

    /**
     * @see RequestOptions#useUnlimitedSourceGeneratorsPool(boolean)
     */
    @Override
    public GlideRequestOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
        // Runs source fetches on an unbounded executor.
        return (GlideRequestOptions) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    /**
     * @see RequestOptions#useAnimationPool(boolean)
     */
    @Override
    public GlideRequestOptions useAnimationPool(boolean flag) {
        // Uses the executor reserved for animated frames.
        return (GlideRequestOptions) super.useAnimationPool(flag);
    }

    /**
     * @see RequestOptions#onlyRetrieveFromCache(boolean)
     */
    @Override
    public GlideRequestOptions onlyRetrieveFromCache(boolean flag) {
        // True makes a cache miss fail instead of fetching from the source.
        return (GlideRequestOptions) super.onlyRetrieveFromCache(flag);
    }

    /**
     * @see RequestOptions#diskCacheStrategy(DiskCacheStrategy)
     */
    @Override
    public GlideRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        // Which data the disk cache stores and reads.
        return (GlideRequestOptions) super.diskCacheStrategy(strategy);
    }

    /**
     * @see RequestOptions#priority(Priority)
     */
    @Override
    public GlideRequestOptions priority(Priority priority) {
        // Order of this load relative to other waiting loads.
        return (GlideRequestOptions) super.priority(priority);
    }

    /**
     * @see RequestOptions#placeholder(Drawable)
     */
    @Override
    public GlideRequestOptions placeholder(Drawable drawable) {
        // Drawable shown while the load runs.
        return (GlideRequestOptions) super.placeholder(drawable);
    }

    /**
     * @see RequestOptions#placeholder(int)
     */
    @Override
    public GlideRequestOptions placeholder(int resourceId) {
        // Setting this clears an earlier placeholder(Drawable), and the reverse.
        return (GlideRequestOptions) super.placeholder(resourceId);
    }

    /**
     * @see RequestOptions#fallback(Drawable)
     */
    @Override
    public GlideRequestOptions fallback(Drawable drawable) {
        // Used when the model is null.
        return (GlideRequestOptions) super.fallback(drawable);
    }

    /**
     * @see RequestOptions#fallback(int)
     */
    @Override
    public GlideRequestOptions fallback(int resourceId) {
        return (GlideRequestOptions) super.fallback(resourceId);
    }

    /**
     * @see RequestOptions#error(Drawable)
     */
    @Override
    public GlideRequestOptions error(Drawable drawable) {
        // Shown if the load fails.
        return (GlideRequestOptions) super.error(drawable);
    }

    /**
     * @see RequestOptions#error(int)
     */
    @Override
    public GlideRequestOptions error(int resourceId) {
        return (GlideRequestOptions) super.error(resourceId);
    }

    /**
     * @see RequestOptions#theme(Resources.Theme)
     */
    @Override
    public GlideRequestOptions theme(Resources.Theme theme) {
        // Resolves the placeholder, error and fallback resource ids.
        return (GlideRequestOptions) super.theme(theme);
    }

    /**
     * @see RequestOptions#skipMemoryCache(boolean)
     */
    @Override
    public GlideRequestOptions skipMemoryCache(boolean skip) {
        // Skips only the memory cache, not the disk cache.
        return (GlideRequestOptions) super.skipMemoryCache(skip);
    }

    /**
     * @see RequestOptions#override(int, int)
     */
    @Override
    public GlideRequestOptions override(int width, int height) {
        // Target size in pixels, ignoring the view's own size.
        return (GlideRequestOptions) super.override(width, height);
    }

    /**
     * @see RequestOptions#override(int)
     */
    @Override
    public GlideRequestOptions override(int size) {
        // Square size; override(48) equals override(48, 48).
        return (GlideRequestOptions) super.override(size);
    }

    /**
     * @see RequestOptions#signature(Key)
     */
    @Override
    public GlideRequestOptions signature(Key key) {
        // Part of the cache key; a new key forces a fresh load.
        return (GlideRequestOptions) super.signature(key);
    }

    /**
     * @see RequestOptions#downsample(DownsampleStrategy)
     */
    @Override
    public GlideRequestOptions downsample(DownsampleStrategy strategy) {
        // Downsampling rule applied while decoding.
        return (GlideRequestOptions) super.downsample(strategy);
    }

    /**
     * @see RequestOptions#timeout(int)
     */
    @Override
    public GlideRequestOptions timeout(int timeout) {
        // HTTP timeout in milliseconds.
        return (GlideRequestOptions) super.timeout(timeout);
    }

    /**
     * @see RequestOptions#optionalCenterCrop()
     */
    @Override
    public GlideRequestOptions optionalCenterCrop() {
        // Skipped rather than failing for resource types without a bitmap transformation.
        return (GlideRequestOptions) super.optionalCenterCrop();
    }

    /**
     * @see RequestOptions#centerCrop()
     */
    @Override
    public GlideRequestOptions centerCrop() {
        // Fills the target and crops the overflow, keeping the aspect ratio.
        return (GlideRequestOptions) super.centerCrop();
    }

    /**
     * @see RequestOptions#optionalFitCenter()
     */
    @Override
    public GlideRequestOptions optionalFitCenter() {
        // Optional form of fitCenter.
        return (GlideRequestOptions) super.optionalFitCenter();
    }

    /**
     * @see RequestOptions#fitCenter()
     */
    @Override
    public GlideRequestOptions fitCenter() {
        // Fits the whole image inside the target.
        return (GlideRequestOptions) super.fitCenter();
    }

    /**
     * @see RequestOptions#optionalCenterInside()
     */
    @Override
    public GlideRequestOptions optionalCenterInside() {
        // Optional form of centerInside.
        return (GlideRequestOptions) super.optionalCenterInside();
    }

    /**
     * @see RequestOptions#centerInside()
     */
    @Override
    public GlideRequestOptions centerInside() {
        // Only scales down, never up.
        return (GlideRequestOptions) super.centerInside();
    }

    /**
     * @see RequestOptions#optionalCircleCrop()
     */
    @Override
    public GlideRequestOptions optionalCircleCrop() {
        // Optional form of circleCrop.
        return (GlideRequestOptions) super.optionalCircleCrop();
    }

    /**
     * @see RequestOptions#circleCrop()
     */
    @Override
    public GlideRequestOptions circleCrop() {
        // Center crop masked to a circle.
        return (GlideRequestOptions) super.circleCrop();
    }

    /**
     * @see RequestOptions#transform(Transformation)
     */
    @Override
    public GlideRequestOptions transform(Transformation<Bitmap> transformation) {
        // Single transformation; a later call replaces it.
        return (GlideRequestOptions) super.transform(transformation);
    }

    /**
     * @see RequestOptions#optionalTransform(Transformation)
     */
    @Override
    public GlideRequestOptions optionalTransform(Transformation<Bitmap> transformation) {
        // Skipped for resource types it cannot handle.
        return (GlideRequestOptions) super.optionalTransform(transformation);
    }

    /**
     * @see RequestOptions#transform(Class, Transformation)
     */
    @Override
    public <Y> GlideRequestOptions transform(Class<Y> resourceClass,
                                                                 Transformation<Y> transformation) {
        // Applies only to decoded resources of resourceClass.
        return (GlideRequestOptions) super.transform(resourceClass, transformation);
    }

    /**
     * @see RequestOptions#optionalTransform(Class, Transformation)
     */
    @Override
    public <Y> GlideRequestOptions optionalTransform(Class<Y> resourceClass,
                                                                         Transformation<Y> transformation) {
        return (GlideRequestOptions) super.optionalTransform(resourceClass, transformation);
    }

    /**
     * @see RequestOptions#dontTransform()
     */
    @Override
    public GlideRequestOptions dontTransform() {
        // Turns off all transformations, including defaults.
        return (GlideRequestOptions) super.dontTransform();
    }

    /**
     * @see RequestOptions#dontAnimate()
     */
    @Override
    public GlideRequestOptions dontAnimate() {
        // No transition from the placeholder.
        return (GlideRequestOptions) super.dontAnimate();
    }

    /**
     * @see RequestOptions#set(Option, Object)
     */
    @Override
    public <Y> GlideRequestOptions set(Option<Y> option, Y y) {
        // Typed option value; y must match the option's type.
        return (GlideRequestOptions) super.set(option, y);
    }

    /**
     * @see RequestOptions#decode(Class)
     */
    @Override
    public GlideRequestOptions decode(Class<?> resourceClass) {
        // Restricts decoding to this resource class.
        return (GlideRequestOptions) super.decode(resourceClass);
    }

    /**
     * @see RequestOptions#disallowHardwareConfig()
     */
    @Override
    public GlideRequestOptions disallowHardwareConfig() {
        // Prevents hardware bitmaps.
        return (GlideRequestOptions) super.disallowHardwareConfig();
    }

    /**
     * @see RequestOptions#format(DecodeFormat)
     */
    @Override
    public GlideRequestOptions format(DecodeFormat format) {
        // PREFER_RGB_565, for example, uses 2 bytes per pixel instead of 4.
        return (GlideRequestOptions) super.format(format);
    }

    /**
     * @see RequestOptions#frame(long)
     */
    @Override
    public GlideRequestOptions frame(long value) {
        // Video frame time in microseconds.
        return (GlideRequestOptions) super.frame(value);
    }

    /**
     * @see RequestOptions#encodeFormat(Bitmap.CompressFormat)
     */
    @Override
    public GlideRequestOptions encodeFormat(Bitmap.CompressFormat format) {
        // Format for writing transformed bitmaps to disk.
        return (GlideRequestOptions) super.encodeFormat(format);
    }

    /**
     * @see RequestOptions#encodeQuality(int)
     */
    @Override
    public GlideRequestOptions encodeQuality(int quality) {
        // Quality from 0 to 100 for that format.
        return (GlideRequestOptions) super.encodeQuality(quality);
    }

    /**
     * @see RequestOptions#transforms(Transformation[])
     */
    @Override
    @Deprecated
    @SafeVarargs
    public final GlideRequestOptions transforms(Transformation<Bitmap>... transformations) {
        // Deprecated alias of transform(Transformation...).
        return (GlideRequestOptions) super.transforms(transformations);
    }

    /**
     * @see RequestOptions#transform(Transformation[])
     */
    @Override
    @SafeVarargs
    public final GlideRequestOptions transform(Transformation<Bitmap>... transformations) {
        // Combines the transformations and applies them in the given order.
        return (GlideRequestOptions) super.transform(transformations);
    }

    /**
     * @see RequestOptions#lock()
     */
    @Override
    public GlideRequestOptions lock() {
        // After lock, changing these options throws unless autoClone was set, which protects
        // shared defaults from edits.
        return (GlideRequestOptions) super.lock();
    }

    /**
     * @see RequestOptions#autoClone()
     */
    @Override
    public GlideRequestOptions autoClone() {
        // Locks the options and makes every later change apply to a new copy, leaving this
        // instance unchanged.
        return (GlideRequestOptions) super.autoClone();
    }

    /**
     * @see RequestOptions#apply(BaseRequestOptions)
     */
    @Override
    public GlideRequestOptions apply(BaseRequestOptions<?> other) {
        // Copies every option explicitly set in other onto this one; GlideRequestManager relies on
        // this to convert plain options.
        return (GlideRequestOptions) super.apply(other);
    }

    /**
     * @see RequestOptions#clone()
     */
    @Override
    public GlideRequestOptions clone() {
        // The copy is unlocked and keeps the runtime class, so the cast holds.
        return (GlideRequestOptions) super.clone();
    }
}
