// Stand-in for React Native's native parts: the bridge's native side is not there to initialise.
package shadows;

import com.facebook.react.bridge.ReactBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ReactBridge.class)
public class ShadowReactBridge {

    @Implementation
    public static void staticInit() {
    }
}
