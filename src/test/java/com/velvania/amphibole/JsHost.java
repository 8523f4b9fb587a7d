package com.velvania.amphibole;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Plays React Native's JS side for the example and the tests: a context whose JS modules record
 * what they receive, the app's own modules and views made from MainApplication's host, promises
 * that keep their outcome, and a finger for swipes.
 */
public class JsHost {

    /** Each event that reached JS, as "name {params}", in order. */
    public final List<String> events = Collections.synchronizedList(new ArrayList<>());
    public final ReactApplicationContext context;
    public final ThemedReactContext themedContext;
    private final List<NativeModule> modules = new ArrayList<>();
    private final List<ViewManager> viewManagers = new ArrayList<>();

    public JsHost(MainActivity activity) {
        // Frames come every 16 ms of app time, not at once: VideoView lays itself out on every frame.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // View animations run as the views draw (see swipe), and end as on a device.
        ShadowView.setUseRealViewAnimations(true);
        MainApplication app = (MainApplication) activity.getApplication();
        context = new ReactApplicationContext(app) {
            @Override
            public <T extends JavaScriptModule> T getJSModule(Class<T> type) {
                return record(type);
            }
        };
        context.onHostResume(activity);
        themedContext = new ThemedReactContext(context, activity) {
            @Override
            public <T extends JavaScriptModule> T getJSModule(Class<T> type) {
                return record(type);
            }
        };
        for (com.facebook.react.ReactPackage reactPackage : app.getReactNativeHost().getReactInstanceManager().getPackages()) {
            if (reactPackage instanceof com.facebook.react.TurboReactPackage) {
                continue; // React Native's own modules, made lazily by its runtime
            }
            modules.addAll(reactPackage.createNativeModules(context));
            viewManagers.addAll(reactPackage.createViewManagers(context));
        }
    }

    /** The app's module or view manager of that name, as React Native registered it. */
    @SuppressWarnings("unchecked")
    public <T> T get(String name) {
        for (NativeModule module : modules) {
            if (module.getName().equals(name)) {
                return (T) module;
            }
        }
        for (ViewManager manager : viewManagers) {
            if (manager.getName().equals(name)) {
                return (T) manager;
            }
        }
        throw new IllegalArgumentException(name + " is not registered");
    }

    public List<String> names() {
        List<String> names = new ArrayList<>();
        modules.forEach(module -> names.add(module.getName()));
        viewManagers.forEach(manager -> names.add(manager.getName()));
        return names;
    }

    @SuppressWarnings("unchecked")
    private <T> T record(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            // RCTEventEmitter.receiveEvent(viewTag, name, params); RCTDeviceEventEmitter.emit(name, params)
            List<Object> list = Arrays.asList(args);
            events.add(list.get(list.size() - 2) + " " + list.get(list.size() - 1));
            return null;
        });
    }

    /** Runs the main looper for that many milliseconds of app time, a frame at a time. */
    public static void idle(long millis) {
        for (long step = 0; step < millis; step += 16) {
            ShadowLooper.idleMainLooper(Math.min(16, millis - step), TimeUnit.MILLISECONDS);
        }
    }

    /**
     * A finger moving down (positive dy) or up the view's centre, then two seconds of settling,
     * the view drawn on every frame as the screen would (view animations advance as they draw).
     */
    public static void swipe(View view, float dy) {
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f - dy / 2;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            idle(10);
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + dy, 0));
        Canvas screen = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 125; frame++) {
            idle(16);
            // The frame's time, which ViewRootImpl gives the views when it draws on a device.
            ReflectionHelpers.setField(ReflectionHelpers.getField(view, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            view.draw(screen);
        }
    }

    /** A promise that keeps its outcome: the resolved value, or "reject <code>: <message>". */
    public static class JsPromise implements Promise {
        private final CompletableFuture<Object> outcome = new CompletableFuture<>();

        /** The outcome, waiting for it while the main looper runs. */
        public Object get() throws Exception {
            long end = System.currentTimeMillis() + Duration.ofMinutes(2).toMillis();
            while (!outcome.isDone() && System.currentTimeMillis() < end) {
                idle(10);
                Thread.sleep(10);
            }
            return outcome.get(0, TimeUnit.SECONDS);
        }

        @Override
        public void resolve(Object value) {
            outcome.complete(value);
        }

        @Override
        public void reject(String code, String message, Throwable throwable, WritableMap userInfo) {
            outcome.complete("reject " + code + ": " + message);
        }

        @Override
        public void reject(String code, String message) {
            reject(code, message, null, null);
        }

        @Override
        public void reject(String code, Throwable throwable) {
            reject(code, throwable.getMessage(), throwable, null);
        }

        @Override
        public void reject(String code, String message, Throwable throwable) {
            reject(code, message, throwable, null);
        }

        @Override
        public void reject(Throwable throwable) {
            reject(null, throwable.getMessage(), throwable, null);
        }

        @Override
        public void reject(Throwable throwable, WritableMap userInfo) {
            reject(null, throwable.getMessage(), throwable, userInfo);
        }

        @Override
        public void reject(String code, WritableMap userInfo) {
            reject(code, null, null, userInfo);
        }

        @Override
        public void reject(String code, Throwable throwable, WritableMap userInfo) {
            reject(code, throwable.getMessage(), throwable, userInfo);
        }

        @Override
        public void reject(String code, String message, WritableMap userInfo) {
            reject(code, message, null, userInfo);
        }

        @Override
        public void reject(String message) {
            reject(null, message, null, null);
        }
    }
}
