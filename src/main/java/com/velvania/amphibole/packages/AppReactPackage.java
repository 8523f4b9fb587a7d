/*
 * Gives React Native the app's own native pieces: one view manager for video views and three
 * modules, each module built on the React context passed in. React Native calls both methods when
 * it sets up the package, and JsHost in the tests calls them directly to look the pieces up by
 * name.
 */
package com.velvania.amphibole.packages;

import androidx.annotation.NonNull;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.velvania.amphibole.module.ImageChooseModule;
import com.velvania.amphibole.module.MediaProcessModule;
import com.velvania.amphibole.module.OSSModule;
import com.velvania.amphibole.views.VideoViewManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers the app's upload, media and picker modules and the RCTVideoView manager.
 */
public class AppReactPackage implements ReactPackage {
    @NonNull
    @Override
    public List<ViewManager> createViewManagers(@NonNull ReactApplicationContext reactContext) {
        List<ViewManager> managers = new ArrayList<>();
        managers.add(new VideoViewManager());
        return managers;
    }

    @NonNull
    @Override
    public List<NativeModule> createNativeModules(@NonNull ReactApplicationContext reactContext) {
        // Each call builds a new list and new module objects, so each React context gets its own
        // instances.
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new OSSModule(reactContext));
        modules.add(new MediaProcessModule(reactContext));
        modules.add(new ImageChooseModule(reactContext));
        return modules;
    }
}
