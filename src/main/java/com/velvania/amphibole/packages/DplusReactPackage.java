/*
 * Registers this app's native modules with React Native. createNativeModules builds a new list
 * holding a ShareModule and an AnalyticsModule, each given the React context, while
 * createViewManagers adds no view managers.
 */
package com.velvania.amphibole.packages;

import androidx.annotation.NonNull;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.velvania.amphibole.module.AnalyticsModule;
import com.velvania.amphibole.module.ShareModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DplusReactPackage implements ReactPackage {
    @NonNull
    @Override
    public List<ViewManager> createViewManagers(@NonNull ReactApplicationContext reactContext) {
        // An empty list means this package adds no custom native views to JavaScript.
        return Collections.emptyList();
    }

    @NonNull
    @Override
    public List<NativeModule> createNativeModules(@NonNull ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();

        modules.add(new ShareModule(reactContext));
        modules.add(new AnalyticsModule(reactContext));

        return modules;
    }
}
