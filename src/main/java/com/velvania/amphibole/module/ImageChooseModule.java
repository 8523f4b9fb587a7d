/*
 * A React Native module that opens a gallery picker for several images or one video and settles a
 * JavaScript promise with the chosen files. openPicker and chooseVideo store the promise and a
 * video flag in static fields, then launch the picker from the current activity with
 * REQUEST_CODE_CHOOSE. Nothing in this class registers for activity results, so the picker's
 * result only arrives when the static onActivityResult is called from outside. That method turns
 * each returned URI into a file path and resolves the stored promise with one map per file. For
 * videos, each map also carries the frame width and height.
 */
package com.velvania.amphibole.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.velvania.amphibole.R;
import com.velvania.amphibole.utils.FileUtils;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ImageChooseModule extends ReactContextBaseJavaModule {

    /**
     * Request code passed to forResult so the picker's result can be told apart when it comes back
     * to the activity.
     */
    public static final int REQUEST_CODE_CHOOSE = 10086;
    /**
     * Promise from the most recent openPicker or chooseVideo call; a new call replaces any earlier
     * one that was not yet settled. It is static so the static onActivityResult can reach it.
     */
    private static Promise sPromise;
    /**
     * Set by each launch and read in onActivityResult to decide whether video width and height are
     * added to each result map.
     */
    private static boolean isVideo;
    /**
     * Application context captured at construction, so the static callback can pass a context to
     * FileUtils.getPath.
     */
    private static Context sAppContext;
    private static final String TAG = "ImageChooseModule";
    public ImageChooseModule(@NonNull ReactApplicationContext reactContext) {
        super(reactContext);
        sAppContext = reactContext.getApplicationContext();
    }

    @ReactMethod
    public void openPicker(int imageCount, Promise promise) {
        // The promise is stored rather than settled here; it is resolved or rejected only when
        // onActivityResult runs.
        sPromise = promise;
        isVideo = false;
        // imageCount caps how many images the user may tick; the numbered badges show selection
        // order.
        Matisse.from(getCurrentActivity())
                .choose(MimeType.ofImage())
                .showSingleMediaType(true)                                    // 选择场景
                .countable(true)                                               // 序号
                .maxSelectable(imageCount)                                    // 显示数量
                .theme(R.style.Matisse_Dracula)                            // 主题
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)// 横竖屏幕
                .thumbnailScale(0.85f)                                         // 缩略图比例
                .imageEngine(new GlideEngine())// 使用的图片加载引擎
                .showPreview(false)
                .forResult(REQUEST_CODE_CHOOSE);                                // 返回图片

    }

    @ReactMethod
    public void chooseVideo(Promise promise) {
        // Same picker setup as openPicker but limited to videos and to one item, so the resolved
        // array holds at most one entry.
        sPromise = promise;
        isVideo = true;
        Matisse.from(getCurrentActivity())
                .choose(MimeType.ofVideo())
                .showSingleMediaType(true)                                    // 选择场景
                .countable(true)                                               // 序号
                .maxSelectable(1)                                    // 显示数量
                .theme(R.style.Matisse_Dracula)                            // 主题
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)// 横竖屏幕
                .thumbnailScale(0.85f)                                         // 缩略图比例
                .imageEngine(new GlideEngine())// 使用的图片加载引擎
                .showPreview(false)
                .forResult(REQUEST_CODE_CHOOSE);                                // 返回图片
    }

    /**
     * Expects the picker's result intent in data; returns without doing anything when no promise
     * is pending.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (sPromise != null) {
            if (resultCode == Activity.RESULT_OK) {

                List<Uri> uriList = Matisse.obtainResult(data);
                WritableArray mediaArray = Arguments.createArray();
                for (Uri uri : uriList) {
                    // Converts the content URI to a filesystem path, which File and
                    // MediaMetadataRetriever below both need.
                    String path = FileUtils.getPath(sAppContext, uri);

                    File file = new File(path);
                    WritableMap media = Arguments.createMap();
                    media.putString("path", path);
                    // Size in bytes, stored as a double because the map has no long setter;
                    // File.length gives 0 for a file that does not exist.
                    media.putDouble("size", file.length());
                    media.putString("filename", file.getName());

                    if (isVideo) {
                        // Width and height are taken as stored in the file, with no swap for
                        // rotation metadata.
                        MediaMetadataRetriever retr = new MediaMetadataRetriever();
                        retr.setDataSource(path);
                        int width = Integer.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));//宽度
                        int height = Integer.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));//高度
                        try {
                            // release declares IOException, so it is caught and only logged.
                            retr.release();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        media.putInt("width", width);
                        media.putInt("height", height);
                    }
                    mediaArray.pushMap(media);
                }
                // Resolves with maps holding path, size and filename, plus width and height for
                // videos, in the order the picker returned them.
                sPromise.resolve(mediaArray);
            } else {
                // Any result other than RESULT_OK, including the user cancelling, rejects with
                // code "-1".
                sPromise.reject("-1", "选择图片失败");
            }
        }
    }

    @NonNull
    @Override
    public String getName() {
        // Name JavaScript uses to look up this module.
        return "ImageChooseModule";
    }
}
