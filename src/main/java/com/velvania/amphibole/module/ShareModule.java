/*
 * Registers a native module under the JS name "ShareModule" that has no methods, so JS sees only
 * the name.
 */
package com.velvania.amphibole.module;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public class ShareModule extends ReactContextBaseJavaModule {

    public ShareModule(@NonNull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @NonNull
    @Override
    public String getName() {
        return "ShareModule";
    }
}
