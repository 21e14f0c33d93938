/*
 * Makes Glide hand out GlideRequestBuilder and GlideRequestOptions instead of the base types. as
 * creates the typed builder, and the base manager's asBitmap, asGif, asDrawable, asFile, load and
 * download all create their builders through as, which is why the casts in those overrides hold.
 * setRequestOptions converts any options stored on the manager to GlideRequestOptions. GlideUtils
 * casts Glide.with results to this class, which only works when Glide is set up to build this
 * manager.
 */
package com.evvelix.always.color.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

public class GlideRequestManager extends RequestManager {
    public GlideRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        // RequestManager registers with the lifecycle to pause, resume and clear this manager's
        // requests.
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * Plain RequestOptions are applied onto a new GlideRequestOptions, so options held by this
     * manager always have the subclass type and keep it when chained.
     */
    @Override
    protected void setRequestOptions(RequestOptions requestOptions) {
        if (requestOptions instanceof GlideRequestOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            super.setRequestOptions(new GlideRequestOptions().apply(requestOptions));
        }
    }

    /**
     * @see RequestManager#addDefaultRequestListener(RequestListener)
     */
    @Override
    public GlideRequestManager addDefaultRequestListener(
            RequestListener<Object> requestListener) {
        // The listener is notified for every request this manager starts, in addition to any
        // per-request listeners.
        return (GlideRequestManager) super.addDefaultRequestListener(requestListener);
    }

    /**
     * @see RequestManager#setDefaultRequestOptions(RequestOptions)
     */
    @Override
    public synchronized GlideRequestManager setDefaultRequestOptions(
            RequestOptions requestOptions) {
        // Replaces the manager's defaults; Glide routes this through setRequestOptions above, so
        // the stored copy becomes a GlideRequestOptions.
        return (GlideRequestManager) super.setDefaultRequestOptions(requestOptions);
    }

    /**
     * @see RequestManager#applyDefaultRequestOptions(RequestOptions)
     */
    @Override
    public synchronized GlideRequestManager applyDefaultRequestOptions(
            RequestOptions requestOptions) {
        // Merges the given options into the existing defaults rather than replacing them.
        return (GlideRequestManager) super.applyDefaultRequestOptions(requestOptions);
    }

    /**
     * @see RequestManager#as(Class)
     */
    @Override
    public <ResourceType> GlideRequestBuilder<ResourceType> as(
            Class<ResourceType> resourceClass) {
        // The one place builders are created; returning the subclass here is what lets the other
        // overrides cast. It uses the glide and context fields inherited from RequestManager.
        return new GlideRequestBuilder<>(glide, this, resourceClass, context);
    }

    /**
     * @see RequestManager#asBitmap()
     */
    @Override
    public GlideRequestBuilder<Bitmap> asBitmap() {
        // Builder decoding to Bitmap; the superclass gets it from as and adds the bitmap decode
        // type.
        return (GlideRequestBuilder<Bitmap>) super.asBitmap();
    }


    /**
     * @see RequestManager#asGif()
     */
    @Override
    public GlideRequestBuilder<GifDrawable> asGif() {
        // Builder that decodes only GIFs.
        return (GlideRequestBuilder<GifDrawable>) super.asGif();
    }

    /**
     * @see RequestManager#asDrawable()
     */
    @Override
    public GlideRequestBuilder<Drawable> asDrawable() {
        // Drawable builder; every load overload below starts from it.
        return (GlideRequestBuilder<Drawable>) super.asDrawable();
    }

    /**
     * @see RequestManager#load(Bitmap)
     */
    @Override
    public GlideRequestBuilder<Drawable> load(Bitmap bitmap) {
        // Equivalent to asDrawable().load(bitmap); the same holds for each load overload that
        // follows.
        return (GlideRequestBuilder<Drawable>) super.load(bitmap);
    }

    /**
     * @see RequestManager#load(Drawable)
     */
    @Override
    public GlideRequestBuilder<Drawable> load(Drawable drawable) {
        return (GlideRequestBuilder<Drawable>) super.load(drawable);
    }

    /**
     * @see RequestManager#load(Uri)
     */
    @Override
    public GlideRequestBuilder<Drawable> load(Uri uri) {
        return (GlideRequestBuilder<Drawable>) super.load(uri);
    }

    /**
     * @see RequestManager#load(File)
     */
    @Override
    public GlideRequestBuilder<Drawable> load(File file) {
        return (GlideRequestBuilder<Drawable>) super.load(file);
    }

    /**
     * @see RequestManager#load(Integer)
     */
    @Override
    public GlideRequestBuilder<Drawable> load(Integer resourceId) {
        return (GlideRequestBuilder<Drawable>) super.load(resourceId);
    }

    /**
     * @see RequestManager#load(URL)
     */
    @Override
    @Deprecated
    public GlideRequestBuilder<Drawable> load(URL url) {
        return (GlideRequestBuilder<Drawable>) super.load(url);
    }

    /**
     * @see RequestManager#load(byte[])
     */
    @Override
    public GlideRequestBuilder<Drawable> load(byte[] model) {
        return (GlideRequestBuilder<Drawable>) super.load(model);
    }

    /**
     * @see RequestManager#load(String)
     */
    @Override
    public GlideRequestBuilder<Drawable> load(String string) {
        return (GlideRequestBuilder<Drawable>) super.load(string);
    }

    /**
     * @see RequestManager#load(Object)
     */
    @Override
    public GlideRequestBuilder<Drawable> load(Object model) {
        // Accepts any model with a registered loader.
        return (GlideRequestBuilder<Drawable>) super.load(model);
    }

    /**
     * @see RequestManager#asFile()
     */
    @Override
    public GlideRequestBuilder<File> asFile() {
        // Builder whose result is the cached File rather than a decoded image.
        return (GlideRequestBuilder<File>) super.asFile();
    }

    /**
     * @see RequestManager#download(Object)
     */
    @Override
    public GlideRequestBuilder<File> download(Object model) {
        // Same as downloadOnly().load(model).
        return (GlideRequestBuilder<File>) super.download(model);
    }

    /**
     * @see RequestManager#downloadOnly()
     */
    @Override
    public GlideRequestBuilder<File> downloadOnly() {
        // File builder with Glide's download-only options applied.
        return (GlideRequestBuilder<File>) super.downloadOnly();
    }
}
