package com.ixmelix.android.affdex.sdk.detector;

import android.content.Context;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * Dagger module of a detector: the application context and the helpers built from it.
 * FirehoseAgent comes from its own injectable constructor.
 */
@Module(injects = Detector.class)
class DetectorModule {
    private final Context context;

    DetectorModule(Context context) {
        this.context = context;
    }

    @Provides
    Context provideContext() {
        return context;
    }

    @Provides
    @Singleton
    Prefs providePrefs() {
        return new Prefs(context);
    }

    @Provides
    @Singleton
    AssetsHelper provideAssetsHelper() {
        return new AssetsHelper(context);
    }
}
