/*
 * Drives the app end to end under Robolectric the way its JS side would. MainActivity starts,
 * JsHost builds the registered modules, and each file named in the "files" property is sent by its
 * extension to the feed view, the picker and compression, or upload. Each step prints its outcome
 * instead of asserting it. Every picker call must be followed by pick, because the module starts
 * an activity for a result and only settles once that result arrives. JsPromise.get runs the
 * looper until a promise settles.
 */
package com.velvania.amphibole;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.velvania.amphibole.module.ImageChooseModule;
import com.velvania.amphibole.module.MediaProcessModule;
import com.velvania.amphibole.module.OSSModule;
import com.velvania.amphibole.ui.VideoFlowActivity;
import com.velvania.amphibole.views.VideoView;
import com.velvania.amphibole.views.VideoViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ossserver.OssServer;

/**
 * The app as the JS side uses it, on the files named on the command line (not part of the tests):
 * mvn -q test -Dtest=Example -Dfiles=photo.jpg,clip.mp4,feed.json
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    private MainActivity activity;
    private JsHost js;

    @Test
    public void run() throws Exception {
        // setup() takes the activity through create, start and resume, so JsHost gets a live,
        // resumed activity.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        js = new JsHost(activity);
        System.out.println("registered: " + js.names());
        List<String> images = new ArrayList<>();
        List<String> videos = new ArrayList<>();
        // With no property set, the list stays empty and the run prints only the registered names,
        // the clean() counts and the events.
        String files = System.getProperty("files", "");
        for (String name : files.isEmpty() ? new String[0] : files.split(",")) {
            String path = new File(name).getAbsolutePath();
            // .json files feed the video view, the listed video extensions go to videos, and
            // anything else counts as an image; for example "photo.jpg,clip.mp4,feed.json" gives
            // one of each.
            if (path.endsWith(".json")) {
                feed(new String(Files.readAllBytes(new File(path).toPath())));
            } else {
                (path.matches(".*\\.(mp4|mov|mkv|webm)$") ? videos : images).add(path);
            }
        }
        // Both modules are looked up by their JS names, the strings their getName methods return.
        MediaProcessModule media = js.get("MediaProcessModule");
        ImageChooseModule chooser = js.get("ImageChooseModule");
        if (!images.isEmpty()) {
            JsHost.JsPromise picked = new JsHost.JsPromise();
            // Asks for as many images as were given, so the single pick that follows can return
            // all of them.
            chooser.openPicker(images.size(), picked);
            pick(images);
            System.out.println("openPicker(" + images.size() + ") -> " + picked.get());
            JsHost.JsPromise cancelled = new JsHost.JsPromise();
            chooser.openPicker(1, cancelled);
            // A cancelled pick replies with RESULT_CANCELED and an empty intent, so this line
            // prints how the module settles a cancelled promise.
            pick(null);
            System.out.println("openPicker(1), cancelled -> " + cancelled.get());
            JsHost.JsPromise compressed = new JsHost.JsPromise();
            JavaOnlyArray paths = JavaOnlyArray.from(new ArrayList<>(images));
            // A remote URL is mixed in with the local paths, so the output shows how compressImage
            // handles an entry that is not a local file.
            paths.pushString("https://example.com/kept.jpg");
            media.compressImage(paths, compressed);
            System.out.println("compressImage(" + paths + ") -> " + compressed.get());
            // Lets queued main-thread work, such as a toast, run before the latest toast is read.
            JsHost.idle(100);
            if (ShadowToast.getLatestToast() != null) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
        }
        for (String video : videos) {
            JsHost.JsPromise chosen = new JsHost.JsPromise();
            chooser.chooseVideo(chosen);
            // Each video is picked on its own, as a one-item list.
            pick(List.of(video));
            System.out.println("chooseVideo() -> " + chosen.get());
            JsHost.JsPromise compressed = new JsHost.JsPromise();
            media.compressVideo(video, compressed);
            System.out.println("compressVideo(" + video + ") -> " + compressed.get());
        }
        // Counted before clean() so the print can show the folder's size before and after.
        String[] uploads = new File(Config.APP_UPLOAD_DISK_DIR).list();
        media.clean();
        System.out.println("clean(): upload folder " + (uploads == null ? 0 : uploads.length) + " files -> "
                + new File(Config.APP_UPLOAD_DISK_DIR).list().length);
        // Videos are appended after the images, so the upload takes the first image if there is
        // one, otherwise the first video.
        images.addAll(videos);
        if (!images.isEmpty()) {
            upload(images.get(0));
        }
        System.out.println("events: " + js.events);
    }

    /** The user picks these files in the picker that the module opened, or cancels (null). */
    private void pick(List<String> paths) {
        // The request the module just started; its intent is passed back unchanged further down.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        System.out.println("picker: " + request.intent.getType() + ", several: "
                + request.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        Intent result = new Intent();
        if (paths != null) {
            // The first file creates the ClipData and the rest are added as further items, the
            // shape a multi-select picker returns.
            result.setClipData(ClipData.newRawUri("picked", Uri.fromFile(new File(paths.get(0)))));
            for (String path : paths.subList(1, paths.size())) {
                result.getClipData().addItem(new ClipData.Item(Uri.fromFile(new File(path))));
            }
        }
        // Robolectric finds the request code from this intent, so the reply goes through
        // MainActivity.onActivityResult to the module.
        shadowOf(activity).receiveResult(request.intent, paths == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
    }

    private void upload(String path) throws Exception {
        // The local server accepts only this key and holds only this bucket; try-with-resources
        // stops it afterwards.
        try (OssServer server = new OssServer(Set.of("example-key"), "example-bucket")) {
            OSSModule oss = js.get("OSSModule");
            oss.initWithSecurityToken(server.getEndpoint(), "example-key", "example-secret", "example-token");
            // The second bucket does not exist on the server, so its line shows the failure path.
            for (String bucket : new String[] {"example-bucket", "missing-bucket"}) {
                JsHost.JsPromise done = new JsHost.JsPromise();
                // uploadFile reports through a callback, and its arguments are wrapped into the
                // promise so get() can wait on them like the other calls.
                oss.uploadFile(bucket, path, args -> done.resolve(List.of(args)));
                System.out.println("uploadFile(" + bucket + ", " + path + ") -> " + done.get());
            }
        }
    }

    private void feed(String json) {
        VideoViewManager manager = js.get("RCTVideoView");
        // Created through the manager as React Native would, then added to the activity so it gets
        // laid out.
        VideoView view = manager.createView(1, js.themedContext, null, null, null);
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // dataSource carries the raw JSON string and the page to start on.
        manager.updateProperties(view, props("dataSource", JavaOnlyMap.of("data", json, "index", 0)));
        // A second of looper time lets the list lay out and the first page's player start.
        JsHost.idle(1000);
        System.out.println("RCTVideoView dataSource index 0: " + playing());
        View list = view.findViewById(R.id.rv_video_flow);
        // Moving the finger up 400 pixels scrolls to the next page.
        JsHost.swipe(list, -400);
        manager.updateProperties(view, props("paused", false));
        System.out.println("RCTVideoView swiped up, then paused=false: " + playing());
        manager.updateProperties(view, props("paused", true));
        System.out.println("RCTVideoView paused=true: " + playing());
        // Lets the manager tear the view down before the view is removed, as React Native does on
        // unmount.
        manager.onDropViewInstance(view);
        ((ViewGroup) view.getParent()).removeView(view);

        // The same feed opened in VideoFlowActivity through intent extras, this time starting on
        // page 1.
        Intent intent = new Intent(activity, VideoFlowActivity.class).putExtra("data", json).putExtra("index", 1);
        VideoFlowActivity flow = Robolectric.buildActivity(VideoFlowActivity.class, intent).setup().get();
        JsHost.idle(100);
        System.out.println("VideoFlowActivity index 1: " + playing());
        JsHost.swipe(flow.findViewById(R.id.rv_video_flow), -400);
        System.out.println("VideoFlowActivity swiped up: " + playing());
    }

    private static ReactStylesDiffMap props(String name, Object value) {
        // Wraps a single prop the way React Native hands prop updates to a view manager.
        return new ReactStylesDiffMap(JavaOnlyMap.of(name, value));
    }

    private static String playing() {
        // GSYVideoManager is a singleton, so this reports the current player no matter which
        // screen started it.
        GSYVideoManager manager = GSYVideoManager.instance();
        return manager.getPlayer() == null ? "nothing"
                : manager.getPlayer().getUrl() + (manager.isPlaying() ? " playing" : " paused");
    }
}
