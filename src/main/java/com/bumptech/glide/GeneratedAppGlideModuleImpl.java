package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.RequestManagerRetriever;
import com.evvelix.always.color.util.GlideRequestManager;

import java.util.Collections;
import java.util.Set;

/**
 * The app's Glide module. Glide looks this class up by name when it starts (Glide's annotation
 * processor would write it); its factory makes Glide.with hand out the GlideRequestManager that
 * GlideUtils casts to.
 */
public final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {

    public GeneratedAppGlideModuleImpl(Context context) {
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return GlideRequestManager::new;
    }
}
