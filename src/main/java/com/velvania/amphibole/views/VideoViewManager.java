/*
 * Exposes VideoView to React Native under the name "RCTVideoView". It builds each instance with
 * the current activity and maps the dataSource, paused and isEnd props onto the view. It registers
 * the event names VideoView dispatches with their bubbling JavaScript handler props. The
 * dataSource prop carries the items as a JSON string, which Gson parses into VideoItem objects
 * before setData. Dropping a view releases all videos.
 */
package com.velvania.amphibole.views;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.jmessage.support.google.gson.Gson;
import cn.jmessage.support.google.gson.reflect.TypeToken;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.velvania.amphibole.ui.VideoItem;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import java.util.List;
import java.util.Map;

public class VideoViewManager extends SimpleViewManager<VideoView> {
    private static final String TAG = "RCTVideoView";

    /**
     * A single parser is reused for every dataSource update.
     */
    private Gson mGson = new Gson();

    @NonNull
    @Override
    protected VideoView createViewInstance(@NonNull ThemedReactContext reactContext) {
        Log.i(TAG, "createViewInstance: ");
        return new VideoView(reactContext, reactContext.getCurrentActivity());
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        Log.i(TAG, "onCatalystInstanceDestroy: ");
    }

    @ReactProp(name = "dataSource")
    public void setDataSource(VideoView view, ReadableMap source) {
        // The map must hold a JSON string under "data" and the starting page under "index".
        String data = source.getString("data");
        int currentPosition = source.getInt("index");
        Log.i(TAG, "setDataSource: " + currentPosition);

        // A TypeToken is needed because the element type of a generic List cannot be passed as a
        // plain class.
        List<VideoItem> list = mGson.fromJson(data, new TypeToken<List<VideoItem>>() {}.getType());
        view.setData(list, currentPosition);
    }

    @ReactProp(name = "paused")
    public void setPaused(VideoView view, boolean paused) {
        // Pausing goes through the global manager. Unpausing restarts the view's current page
        // instead of resuming.
        if (paused) {
            GSYVideoManager.onPause();
        } else {
            view.play();
        }
    }

    @ReactProp(name = "isEnd")
    public void setIsEnd(VideoView view, boolean isEnd) {
        view.setEnd(isEnd);
    }

    @Override
    public void onDropViewInstance(@NonNull VideoView view) {
        super.onDropViewInstance(view);
        // Playback runs through GSYVideoManager's static calls, so it is stopped here when the
        // view is dropped.
        GSYVideoManager.releaseAllVideos();
    }

    @Nullable
    @Override
    public Map<String, Object> getExportedCustomBubblingEventTypeConstants() {
        // Each key is an event name passed to receiveEvent, and its "bubbled" value is the
        // JavaScript prop that handles it. For example, "load_more_event" reaches onLoadMore.
        Map<String, Object> map = MapBuilder.newHashMap();
        map.put("click_comment_event", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onPressComment")));
        map.put("refresh_event", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onRefresh")));
        map.put("load_more_event", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onLoadMore")));
        map.put("page_change_event", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onPageChange")));
        map.put("click_user_event", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onClickUser")));
        map.put("click_like_event", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onClickLike")));
        map.put("click_follow_event", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onClickFollow")));
        return map;
    }

    @NonNull
    @Override
    public String getName() {
        return "RCTVideoView";
    }
}
