// Stand-in for GSYVideoPlayer (a video renderer): decodes nothing, but keeps the player state that
// the app reads and changes: which player and url, its position and tag, playing or paused.
package com.shuyu.gsyvideoplayer;

import android.app.Activity;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class GSYVideoManager {

    private static final GSYVideoManager INSTANCE = new GSYVideoManager();

    private StandardGSYVideoPlayer player;
    private boolean playing;

    public static GSYVideoManager instance() {
        return INSTANCE;
    }

    /** The player now playing or paused, or null once released. */
    public StandardGSYVideoPlayer getPlayer() {
        return player;
    }

    public boolean isPlaying() {
        return playing;
    }

    public int getPlayPosition() {
        return player == null ? -22 : player.getPlayPosition();
    }

    public String getPlayTag() {
        return player == null ? "" : player.getPlayTag();
    }

    /** Called by a player's startPlayLogic: it replaces the one that played before. */
    public void play(StandardGSYVideoPlayer newPlayer) {
        player = newPlayer;
        playing = true;
    }

    public static void onPause() {
        INSTANCE.playing = false;
    }

    public static void onResume() {
        onResume(true);
    }

    public static void onResume(boolean seek) {
        INSTANCE.playing = INSTANCE.player != null;
    }

    public static void releaseAllVideos() {
        INSTANCE.player = null;
        INSTANCE.playing = false;
    }

    /** Players here never go full screen. */
    public static boolean isFullState(Activity activity) {
        return false;
    }
}
