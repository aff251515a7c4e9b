/*
 * Subclass whose static intent builder names DataSyncService_ itself as the component, so intents
 * built through it start this subclass rather than the base service.
 */
package com.talrivia.upapp.service;

import android.content.Context;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class DataSyncService_ extends DataSyncService {

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static class IntentBuilder_
        extends ServiceIntentBuilder<IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, DataSyncService_.class);
        }

    }

}
