// Stand-in for the device's media framework: reads a video file's width, height and rotation
// with ffprobe (Debian's ffmpeg).
package shadows;

import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The stub fills only width, height and rotation, so extractMetadata gives null for any other key,
 * such as duration, unlike Android, which reads those from the file.
 */
@Implements(MediaMetadataRetriever.class)
public class ShadowMediaMetadataRetriever {

    private final Map<Integer, String> metadata = new HashMap<>();

    @Implementation
    public void setDataSource(String path) {
        String output;
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0",
                    "-show_entries", "stream=width,height:stream_tags=rotate:stream_side_data=rotation",
                    "-of", "default=noprint_wrappers=1", path).start();
            output = new String(process.getInputStream().readAllBytes());
            if (process.waitFor() != 0) {
                throw new IllegalArgumentException("ffprobe can't read " + path);
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalArgumentException(e);
        }
        metadata.clear();
        metadata.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        for (String line : output.split("\n")) {
            String[] pair = line.split("=", 2);
            if (pair.length < 2) {
                continue;
            }
            switch (pair[0]) {
                case "width":
                    metadata.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, pair[1]);
                    break;
                case "height":
                    metadata.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, pair[1]);
                    break;
                case "TAG:rotate":
                    metadata.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, pair[1]);
                    break;
                case "rotation":
                    // A display matrix turns counter-clockwise; Android counts clockwise.
                    int degrees = (360 - Integer.parseInt(pair[1].trim()) % 360) % 360;
                    metadata.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, String.valueOf(degrees));
                    break;
            }
        }
    }

    @Implementation
    public String extractMetadata(int keyCode) {
        return metadata.get(keyCode);
    }
}
