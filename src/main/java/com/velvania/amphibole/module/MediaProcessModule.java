/*
 * Compresses videos and images for upload and writes every output into Config.APP_UPLOAD_DISK_DIR,
 * which the constructor creates and clean empties. compressVideo reads the source's size and
 * rotation, works out an even target size, and runs a transcoding command through Compressor once
 * its binary has loaded. It resolves the promise with the new file's path. compressImage runs on a
 * single-thread executor and resolves with the path and pixel size of each result. Both methods
 * report failures by rejecting with code "-1".
 */
package com.velvania.amphibole.module;

import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.velvania.amphibole.Config;
import com.velvania.amphibole.video.CompressListener;
import com.velvania.amphibole.video.Compressor;
import com.velvania.amphibole.video.InitListener;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import top.zibin.luban.Luban;

public class MediaProcessModule extends ReactContextBaseJavaModule {

    private static final String TAG = "MediaProcessModule";
    /**
     * Created on the first compressVideo call and reused afterwards; loadBinary is still called
     * before every command.
     */
    private Compressor compressor;
    /**
     * A single worker thread, so image batches run one after another instead of on the bridge
     * thread.
     */
    private ExecutorService executorService;

    public MediaProcessModule(@NonNull ReactApplicationContext reactContext) {
        super(reactContext);
        executorService = Executors.newSingleThreadExecutor();

        // Creates the output directory up front so Compressor and Luban can write into it.
        File file = new File(Config.APP_UPLOAD_DISK_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    @ReactMethod
    public void compressVideo(String videoPath, Promise promise) {

        if (compressor == null) {
            compressor = new Compressor(getReactApplicationContext());
        }
        // 视频分辨率
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        // Each value read below goes through Integer.parseInt, so the file must expose width,
        // height and rotation metadata.
        mmr.setDataSource(videoPath);
        int width = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));//宽度
        int height = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));//高度
        int rotation = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));//旋转角度
        try {
            mmr.release();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // For 90 or 270 degree rotation, the sides are swapped so width and height match the
        // displayed picture; for example, 1920x1080 at 90 becomes 1080x1920.
        if (rotation == 90 || rotation == 270) {
            int temp = height;
            height = width;
            width = temp;
        }

        // 横屏宽度不超过720，竖屏高度不超过1280，等比缩放; H.264 needs even sizes
        if (width > height) {
            // Landscape is scaled so its width is at most 720; for example, 1920x1080 gives a
            // height of 1080*(720/1920)=405 and a width of 720.
            if (width > 720) {
                height = (int) (height * (720f / width));
                width = 720;
            }
        } else {
            // Portrait or square is scaled so its height is at most 1280; for example, 1080x1920
            // gives a width of 720 and a height of 1280.
            if (height > 1280) {
                width = (int) (width * (1280f / height));
                height = 1280;
            }
        }
        // Integer halving rounds each side down to an even number, so 405 becomes 404 while 720
        // stays 720.
        int finalWidth = width / 2 * 2;
        int finalHeight = height / 2 * 2;

        DecimalFormat df = new DecimalFormat("#0.0000");
        // Height divided by width, to four decimals; for example, 720x960 gives "1.3333" and
        // 720x1280 gives "1.7778".
        String ratio = df.format((float) finalHeight / finalWidth);// 宽高比
        Log.i(TAG, "finalWidth: " + finalWidth + ", finalHeight: " + finalHeight);

        compressor.loadBinary(new InitListener() {
            @Override
            public void onLoadSuccess() {
                Log.i("FFMPEG","LoadSuccess");

                Log.i("Video ratio", ratio);
                // The ratio "1.3333" picks 3:4 and any landscape size uses its own width:height;
                // portrait sizes with other ratios and squares keep the 9:16 default.
                String aspect = " -aspect 9:16 ";
                if (!TextUtils.isEmpty(ratio)) {
                    if (TextUtils.equals("1.3333", ratio)) {
                        aspect = " -aspect 3:4 ";
                    } else if (finalWidth > finalHeight) {
                        aspect = " -aspect " + finalWidth + ":" + finalHeight + " ";
                    }
                }
                // The file name comes from the current time in milliseconds, so repeated calls
                // write separate files.
                String outputPath = Config.APP_UPLOAD_DISK_DIR + System.currentTimeMillis() + ".mp4"; //压缩视频输出文件夹
                // Overwrites without asking, encodes H.264 at ultrafast preset and CRF 24 with
                // stereo 44.1 kHz AAC at 96k, and scales to the even size computed above.
                String cmd = "-y -i "+videoPath+" -strict -2 -vcodec libx264 -preset ultrafast -crf 24 -acodec aac -ar 44100 -ac 2 -b:a 96k -s "
                        + finalWidth + "x" + finalHeight
                        + aspect + outputPath;
                compressor.execCommand(cmd, new CompressListener() {
                    @Override
                    public void onExecSuccess(String message) {
                        Log.i("FFMPEG", "onExecSuccess: " + message);
                        // Resolves with the path of the compressed file.
                        promise.resolve(outputPath);
                    }

                    @Override
                    public void onExecProgress(String message) {
                    }

                    @Override
                    public void onExecFail(String message) {
                        Log.i("FFMPEG", "onExecFail: " + message);
                        // Rejects with the message the failed command reported.
                        promise.reject("-1", message);
                    }

                });

            }

            @Override
            public void onLoadFail(String message) {
                Log.i("FFMPEG", "onLoadFailed: " + message);
                // If the binary fails to load, no command runs and the promise is rejected.
                promise.reject("-1", message);
            }
        });

    }

    @ReactMethod
    public void compressImage(ReadableArray imagePaths, Promise promise) {

        executorService.execute(new Runnable() {
            @Override
            public void run() {
                List<String> images = new ArrayList<>();
                // Copies the paths into a plain list on the worker thread.
                for (int i = 0; i < imagePaths.size(); i++) {
                    images.add(imagePaths.getString(i));
                }
                List<String> finalData = new ArrayList<>();
                try {
                    for (String item : images) {
                        // Entries starting with "http" are passed through unchanged, without
                        // compression.
                        if (item.startsWith("http")) {
                            finalData.add(item);
                            continue;
                        }
                        // Luban compresses one local image into the upload directory, and the
                        // first output file is used as its result.
                        File file = Luban.with(getReactApplicationContext())
                                .load(item)
                                .setTargetDir(Config.APP_UPLOAD_DISK_DIR)
                                .get().get(0);
                        finalData.add(file.getPath());
                    }

                    WritableArray array = Arguments.createArray();
                    for (int i = 0; i < finalData.size(); i++) {

                        // The options are read only for outWidth and outHeight after decoding; the
                        // returned bitmap is discarded.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        BitmapFactory.decodeFile(finalData.get(i), options);

                        WritableMap map = Arguments.createMap();
                        map.putInt("width", options.outWidth);
                        map.putInt("height", options.outHeight);
                        map.putString("path", finalData.get(i));
                        array.pushMap(map);
                    }
                    // Resolves with width, height and path for each entry, in input order.
                    promise.resolve(array);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Toast 需在主线程显示
                    UiThreadUtil.runOnUiThread(() ->
                            Toast.makeText(getReactApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show());

                    // One failing image rejects the whole batch; the toast has to be posted to the
                    // UI thread because this runs on the executor.
                    promise.reject("-1", e.getMessage());
                }
            }
        });

    }

    /**
     * Deletes the entries directly inside the upload directory; File.delete does not remove a
     * subdirectory that still has contents.
     */
    @ReactMethod
    public void clean() {
        File file = new File(Config.APP_UPLOAD_DISK_DIR);
        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            for (File item : files) {
                item.delete();
            }
        }
    }


    @NonNull
    @Override
    public String getName() {
        return "MediaProcessModule";
    }
}
