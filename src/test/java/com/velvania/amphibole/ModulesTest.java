/*
 * Robolectric tests that drive the app's native modules through a JsHost built on a freshly set-up
 * MainActivity. Real ffmpeg and ffprobe processes, which must be on the PATH, make and inspect
 * media files in a temporary folder. Picker tests call a module, then answerPicker plays the user:
 * it takes the activity's next intent started for a result and feeds a result back. Media tests
 * read the modules' output files with probe, and the upload test points OSSModule at a local
 * OssServer. Each test reads a JsPromise, which gives either the resolved value or a "reject code:
 * message" string.
 */
package com.velvania.amphibole;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.ReadableArray;
import com.velvania.amphibole.JsHost.JsPromise;
import com.velvania.amphibole.module.ImageChooseModule;
import com.velvania.amphibole.module.MediaProcessModule;
import com.velvania.amphibole.module.OSSModule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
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

@RunWith(RobolectricTestRunner.class)
public class ModulesTest {

    /**
     * JUnit makes a new folder for each test and deletes it after the test, so generated media
     * never leaks between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private MainActivity activity;
    private JsHost js;

    @Before
    public void startApp() {
        // setup() takes the activity through create, start and resume, so pickers can be started
        // and toasts shown from it.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        js = new JsHost(activity);
    }

    /** Runs ffmpeg with these arguments, writing the named file in the test's folder. */
    private String ffmpeg(String name, String... args) throws Exception {
        // -v error limits ffmpeg's output to errors, and -y overwrites an existing file instead of
        // stopping at a prompt.
        List<String> command = new ArrayList<>(List.of("ffmpeg", "-v", "error", "-y"));
        command.addAll(List.of(args));
        command.add(new File(folder.getRoot(), name).getPath());
        // A non-zero exit fails the test here, before any module is handed a missing or
        // half-written file.
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
        return command.get(command.size() - 1);
    }

    private String clip(String name, String size) throws Exception {
        // Two lavfi inputs give a 0.1-second test pattern of the given size plus a sine tone, so
        // the clip has one video and one audio stream.
        return ffmpeg(name, "-f", "lavfi", "-i", "testsrc=duration=0.1:size=" + size, "-f", "lavfi", "-i",
                "sine=duration=0.1", "-pix_fmt", "yuv420p");
    }

    /** The user answers the picker that the module opened: picks these files, or cancels (none). */
    private Object answerPicker(JsPromise promise, String type, String... paths) throws Exception {
        // If the module started no activity for a result, request is null and the test fails on
        // the next line.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(type, request.intent.getType());
        // Multiple selection must be allowed exactly when more than one path is answered, so a
        // two-image picker is answered with two paths.
        assertEquals(paths.length > 1, request.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        Intent data = new Intent();
        for (String path : paths) {
            ClipData.Item item = new ClipData.Item(Uri.fromFile(new File(path)));
            // The first path creates the ClipData with the asked type; later ones are appended, so
            // N paths give N items in order.
            if (data.getClipData() == null) {
                data.setClipData(new ClipData("picked", new String[] {type}, item));
            } else {
                data.getClipData().addItem(item);
            }
        }
        // No paths stands for a cancel, RESULT_CANCELED with an empty intent; otherwise RESULT_OK
        // carries the clip data to the activity as if the picker returned.
        shadowOf(activity).receiveResult(request.intent, paths.length > 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        return promise.get();
    }

    private static String probe(String path) throws Exception {
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                "stream=codec_name,width,height,display_aspect_ratio", "-of", "csv=p=0", path).start();
        // csv=p=0 prints one bare line per stream, such as "mjpeg,650,325,2:1"; joining lines with
        // ';' makes a clip with sound read "h264,720,404,180:101;aac".
        return new String(process.getInputStream().readAllBytes()).trim().replace("\n", ";");
    }

    @Test
    public void appHostRegistersEveryModuleAndTheVideoView() {
        // List equality also checks the order of registration, not just which names are present.
        assertEquals(List.of("ShareModule", "AnalyticsModule", "OSSModule", "MediaProcessModule", "ImageChooseModule",
                "RCTVideoView"), js.names());
    }

    @Test
    public void openPickerResolvesThePickedImagesOrRejectsACancel() throws Exception {
        ImageChooseModule chooser = js.get("ImageChooseModule");
        // One 64x48 JPEG frame, picked twice, so both entries of the result must be the same map.
        String a = ffmpeg("a.jpg", "-f", "lavfi", "-i", "testsrc=size=64x48", "-frames:v", "1");
        JsPromise picked = new JsPromise();
        chooser.openPicker(2, picked);
        Object images = answerPicker(picked, "image/*", a, a);
        // The expected size is written with ".0" because the map's toString shows it as a
        // floating-point number.
        String image = "{path=" + a + ", filename=a.jpg, size=" + new File(a).length() + ".0}";
        assertEquals(List.of(image, image).toString(), ((ReadableArray) images).toArrayList().toString());

        JsPromise cancelled = new JsPromise();
        chooser.openPicker(1, cancelled);
        // A cancel must reject with code -1 and the module's failure message instead of resolving
        // an empty list.
        assertEquals("reject -1: 选择图片失败", answerPicker(cancelled, "image/*"));
    }

    @Test
    public void chooseVideoResolvesTheVideoWithItsSize() throws Exception {
        String video = clip("v.mp4", "320x240");
        JsPromise chosen = new JsPromise();
        ((ImageChooseModule) js.get("ImageChooseModule")).chooseVideo(chosen);
        ReadableArray videos = (ReadableArray) answerPicker(chosen, "video/*", video);
        // Width and height must be read from the video itself: 320 and 240, as generated.
        assertEquals("{path=" + video + ", filename=v.mp4, size=" + new File(video).length() + ".0, width=320.0, height=240.0}",
                videos.getMap(0).toString());
    }

    @Test
    public void compressImageShrinksLocalImagesKeepsUrlsAndRejectsTheRest() throws Exception {
        MediaProcessModule media = js.get("MediaProcessModule");
        // 2600x1300 comes back as 650x325, a quarter of each side, which keeps the 2:1 shape.
        String big = ffmpeg("big.png", "-f", "lavfi", "-i", "testsrc=size=2600x1300", "-frames:v", "1");
        JsPromise compressed = new JsPromise();
        // A remote URL goes in the second slot: it must come back unchanged while the local file
        // is compressed.
        media.compressImage(JavaOnlyArray.of(big, "https://cdn/kept.jpg"), compressed);
        ReadableArray images = (ReadableArray) compressed.get();
        String path = images.getMap(0).getString("path");
        // The compressed copy is a new .jpg in the upload folder, not the source file; the path
        // doubles as the failure message.
        assertTrue(path, path.startsWith(Config.APP_UPLOAD_DISK_DIR) && path.endsWith(".jpg"));
        assertEquals("mjpeg,650,325,2:1", probe(path));
        assertEquals(List.of(650, 325), List.of(images.getMap(0).getInt("width"), images.getMap(0).getInt("height")));
        assertEquals("https://cdn/kept.jpg", images.getMap(1).getString("path"));

        String text = folder.newFile("notes.txt").getPath();
        Files.writeString(new File(text).toPath(), "not an image");
        JsPromise failed = new JsPromise();
        media.compressImage(JavaOnlyArray.of(text), failed);
        // A file that isn't an image rejects the whole call with -1, with its path in the message.
        assertEquals("reject -1: not an image: " + text, failed.get());
        JsHost.idle(100);
        // The same message must also reach the user as a toast.
        assertEquals("not an image: " + text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void compressVideoScalesIntoTheUploadFolderAndCleanEmptiesIt() throws Exception {
        MediaProcessModule media = js.get("MediaProcessModule");
        // Copies the stream without re-encoding and tags the video rotate=90, so stored landscape
        // frames are meant to be shown as portrait.
        String turned = ffmpeg("turned.mp4", "-i", clip("plain.mp4", "1920x1080"), "-c", "copy", "-metadata:s:v:0", "rotate=90");
        // Landscape must give 720x404, not 1080*720/1920 = 405, with ratio 720:404 = 180:101. The
        // rotated clip must match a true portrait one, 720x1280. 960x1280 keeps its size.
        String[][] cases = {
                {clip("landscape.mp4", "1920x1080"), "h264,720,404,180:101;aac"},
                {clip("portrait.mp4", "1080x1920"), "h264,720,1280,9:16;aac"},
                {turned, "h264,720,1280,9:16;aac"},
                {clip("three-four.mp4", "960x1280"), "h264,960,1280,3:4;aac"}};
        for (String[] c : cases) {
            JsPromise done = new JsPromise();
            media.compressVideo(c[0], done);
            String output = (String) done.get();
            assertTrue(output, output.startsWith(Config.APP_UPLOAD_DISK_DIR));
            // The input path is the assertion message, so a failing case names itself.
            assertEquals(c[0], c[1], probe(output));
        }
        JsPromise failed = new JsPromise();
        String spaced = clip("with space.mp4", "64x48");
        media.compressVideo(spaced, failed);
        // Only the -1 code is checked for the path with a space, not the message text.
        assertTrue(String.valueOf(failed.get()).startsWith("reject -1: "));

        media.clean();
        // clean() must remove every file that the compressions above wrote into the upload folder.
        assertEquals(0, new File(Config.APP_UPLOAD_DISK_DIR).list().length);
    }

    @Test
    public void uploadFileStoresTheFileUnderItsMd5OrReportsTheServiceError() throws Exception {
        File file = folder.newFile();
        Files.writeString(file.toPath(), "hello");
        // Try-with-resources closes the server's socket at the end; it serves only "bucket" and
        // accepts only the key id "key-id".
        try (OssServer server = new OssServer(Set.of("key-id"), "bucket")) {
            OSSModule oss = js.get("OSSModule");
            oss.initWithSecurityToken(server.getEndpoint(), "key-id", "secret", "token");
            JsPromise uploaded = new JsPromise();
            // uploadFile answers through a callback, not a promise; its arguments are wrapped in a
            // list and put in a JsPromise so get() can read them.
            oss.uploadFile("bucket", file.getPath(), args -> uploaded.resolve(List.of(args)));
            List<?> result = (List<?>) uploaded.get();
            assertEquals(true, result.get(0));
            // The object key is the upper-case hex MD5 of the content:
            // 5D41402ABC4B2A76B9719D911017C592 is the MD5 of "hello".
            assertTrue(result.get(1) + "", result.get(1).toString().endsWith("/5D41402ABC4B2A76B9719D911017C592"));
            assertArrayEquals("hello".getBytes(), server.getObject("bucket", "5D41402ABC4B2A76B9719D911017C592"));
            // The last event sent to JS must be progress 100.
            assertEquals("uploadProgress {progress=100.0}", js.events.get(js.events.size() - 1));

            JsPromise failed = new JsPromise();
            // An unknown bucket makes the server answer 404 NoSuchBucket, and the callback must
            // get false plus that service's XML.
            oss.uploadFile("missing", file.getPath(), args -> failed.resolve(List.of(args)));
            result = (List<?>) failed.get();
            assertEquals(false, result.get(0));
            assertTrue(result.get(1) + "", result.get(1).toString().contains("<Code>NoSuchBucket</Code>"));
        }
    }
}
