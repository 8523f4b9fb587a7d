/*
 * Tests the video feed under Robolectric in four areas: the RCTVideoView made through its manager
 * and mounted in MainActivity, VideoFlowActivity opened by intent, the events each sends to JS,
 * and the age labels from TimeUtils. Before each test the shared player is released and a fresh
 * view gets a three-video feed starting on page 1, so each test begins with video 1 playing.
 * Player state is read from the GSYVideoManager singleton, so a player left behind by one screen
 * shows up in the next; a test releases it first when it builds another screen.
 */
package com.velvania.amphibole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.velvania.amphibole.ui.RecommendVideoView;
import com.velvania.amphibole.ui.VideoFlowActivity;
import com.velvania.amphibole.utils.TimeUtils;
import com.velvania.amphibole.views.VideoView;
import com.velvania.amphibole.views.VideoViewManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    /**
     * Fixed once for the class, so every entry's updated time is NOW - 7200, two hours earlier,
     * and each row shows "2 hours ago".
     */
    private static final long NOW = System.currentTimeMillis() / 1000;
    /**
     * The player singleton; playing() reads the current player's URL and state from it.
     */
    private final GSYVideoManager player = GSYVideoManager.instance();
    private JsHost js;
    private VideoViewManager manager;
    private VideoView view;
    private RecyclerView list;

    /** Three videos; the second is liked 11 times, the third's author is followed. */
    private static String feed() {
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < 3; i++) {
            json.append(i == 0 ? "" : ",").append("{\"videoUrl\":\"https://v/").append(i).append(".mp4\",\"title\":\"t")
                    .append(i).append("\",\"diggCount\":").append(10 + i).append(",\"commentCount\":2,\"readCount\":30,\"updated\":")
                    .append(NOW - 7200).append(",\"isDigg\":false,\"user\":{\"nickName\":\"u").append(i)
                    .append("\",\"followed\":").append(i == 2).append("}}");
        }
        return json.append("]").toString();
    }

    @Before
    public void mountVideoView() {
        // Clears any player left over from an earlier test, since the player is a singleton.
        GSYVideoManager.releaseAllVideos();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        js = new JsHost(activity);
        manager = js.get("RCTVideoView");
        // Created through the manager as React Native does, then added to the activity so it is
        // attached and measured.
        view = manager.createView(7, js.themedContext, null, null, null);
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        list = view.findViewById(R.id.rv_video_flow);
        set("dataSource", JavaOnlyMap.of("data", feed(), "index", 1));
        // 500 ms lets the list lay out and page 1's player start; each test relies on that state.
        JsHost.idle(500);
    }

    private void set(String prop, Object value) {
        manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of(prop, value)));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private String playing() {
        // Null when no player exists; otherwise the URL, with " paused" added when it isn't
        // playing.
        return player.getPlayer() == null ? null : player.getPlayer().getUrl() + (player.isPlaying() ? "" : " paused");
    }

    @Test
    public void videoFlowActivityShowsAndPlaysTheChosenPage() {
        // Drops the player that @Before started for the view, so whatever plays next belongs to
        // the activity.
        GSYVideoManager.releaseAllVideos();
        Intent intent = new Intent().putExtra("data", feed()).putExtra("index", 1);
        ActivityController<VideoFlowActivity> flow = Robolectric.buildActivity(VideoFlowActivity.class, intent).setup();
        JsHost.idle(100);
        RecyclerView pages = flow.get().findViewById(R.id.rv_video_flow);
        // Page 1 is bound because the activity opened at the index given in the extras.
        View row = pages.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(List.of("@u1", "11", "2", "30", "t1", "2 hours ago"), List.of(text(row, R.id.tv_nickname),
                text(row, R.id.tv_digg_count), text(row, R.id.tv_comment_count), text(row, R.id.tv_view_count),
                text(row, R.id.tv_title), text(row, R.id.tv_date)));
        ImageView digg = row.findViewById(R.id.iv_digg);
        // No entry is liked, so the row's like icon is this drawable.
        assertEquals(R.drawable.ic_favorite_lite_white_24dp, org.robolectric.Shadows.shadowOf(digg.getDrawable()).getCreatedFromResId());
        assertEquals("https://v/1.mp4", playing());
        Object cover = row.findViewById(R.id.thumbImage).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        // Glide's target tag holds the cover request, and its string contains the video URL joined
        // with VIDEO_COVER.
        assertTrue(String.valueOf(cover), String.valueOf(cover).contains("https://v/1.mp4" + RecommendVideoView.VIDEO_COVER));

        // These taps are 600 ms apart and each pauses or resumes the video; in
        // videoViewRowButtonsSendTheirEvents, two back-to-back taps toggle the like instead.
        row.findViewById(R.id.app_view).performClick();
        JsHost.idle(600);
        assertEquals("https://v/1.mp4 paused", playing());
        assertEquals(View.VISIBLE, row.findViewById(R.id.play_view).getVisibility());
        row.findViewById(R.id.app_view).performClick();
        JsHost.idle(600);
        assertEquals("https://v/1.mp4", playing());
        assertEquals(View.GONE, row.findViewById(R.id.play_view).getVisibility());

        // Swiping up moves to page 2, whose video takes over the player.
        JsHost.swipe(pages, -400);
        assertEquals("https://v/2.mp4", playing());
        // Pausing and resuming the activity pause and restart the player; destroying it releases
        // the player.
        flow.pause();
        assertEquals("https://v/2.mp4 paused", playing());
        flow.resume();
        assertEquals("https://v/2.mp4", playing());
        flow.pause().stop().destroy();
        assertNull(playing());

        // Index 3 is past the last of the three entries, so nothing plays.
        Robolectric.buildActivity(VideoFlowActivity.class, intent.putExtra("index", 3)).setup();
        JsHost.idle(100);
        assertNull(playing());
    }

    @Test
    public void videoViewPropsFillPlayAndPause() {
        // The feed from @Before has three entries with page 1 already playing; the paused prop
        // then pauses and resumes that player.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("https://v/1.mp4", playing());
        set("paused", true);
        assertEquals("https://v/1.mp4 paused", playing());
        set("paused", false);
        assertEquals("https://v/1.mp4", playing());

        // Unmounted, the view stops laying itself out every frame; mounted again, it goes on.
        ViewGroup parent = (ViewGroup) view.getParent();
        parent.removeView(view);
        // Kept in an array so the listener lambda can increment it.
        int[] layouts = {0};
        view.getViewTreeObserver().addOnGlobalLayoutListener(() -> layouts[0]++);
        JsHost.idle(160);
        // While detached, 160 ms, about ten 16 ms frames, brings no layouts.
        assertEquals(0, layouts[0]);
        parent.addView(view);
        JsHost.idle(160);
        // Reset after a first stretch so any layout caused by reattaching is not counted.
        layouts[0] = 0;
        JsHost.idle(160);
        // idle(160) runs ten 16 ms frames with one layout each.
        assertEquals(10, layouts[0]);
    }

    @Test
    public void videoViewPagingSendsPageLoadMoreAndRefreshEvents() {
        // The swipe goes from page 1 to page 2, the last one, and sends both a page change and a
        // load-more request with index 2.
        JsHost.swipe(view, -400);
        assertEquals(List.of("page_change_event {index=2.0}", "load_more_event {index=2.0}"), js.events);
        assertNull(playing()); // the old page's player is released

        // At the end, a bounce on the last page reselects it: no event, and the toast.
        set("isEnd", true);
        // Cleared so only the events from this bounce would be seen.
        js.events.clear();
        JsHost.swipe(view, -400);
        assertEquals(List.of(), js.events);
        // The toast text comes from the is_last_data string resource.
        assertEquals(view.getContext().getString(R.string.is_last_data), ShadowToast.getTextOfLatestToast());

        // Three downward swipes: to page 1, to page 0, then a pull on page 0 that asks JS to
        // refresh.
        JsHost.swipe(view, 400);
        JsHost.swipe(view, 400);
        JsHost.swipe(view, 400);
        assertEquals(List.of("page_change_event {index=1.0}", "page_change_event {index=0.0}", "refresh_event {}"), js.events);
    }

    @Test
    public void videoViewRowButtonsSendTheirEvents() {
        // The row for page 1, the one @Before left playing, with 11 likes.
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        row.findViewById(R.id.digg_layout).performClick();
        JsHost.idle(100);
        // Looked up again after each action because the adapter may rebind the row to another view
        // holder.
        row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("12", text(row, R.id.tv_digg_count));
        // Two taps in a row on the video act as a double tap and undo the like, taking the count
        // from 12 back to 11 and sending isDigg=true.
        row.findViewById(R.id.app_view).performClick();
        row.findViewById(R.id.app_view).performClick();
        JsHost.idle(600);
        row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("11", text(row, R.id.tv_digg_count));

        // Following hides the follow button, while the user-info and comment taps each just send
        // their event.
        row.findViewById(R.id.btn_follow).performClick();
        row.findViewById(R.id.layout_user_info).performClick();
        row.findViewById(R.id.comment_layout).performClick();
        JsHost.idle(100);
        row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.GONE, row.findViewById(R.id.btn_follow).getVisibility());
        assertEquals(List.of("click_like_event {isDigg=false}", "click_like_event {isDigg=true}", "click_follow_event {}",
                "click_user_event {}", "click_comment_event {}"), js.events);
    }

    @Test
    public void timeUtilsTellsHowLongAgo() {
        // Each case sits one second inside a boundary: 59 s, 3599 s, 86399 s, and 30 days less one
        // second.
        long now = System.currentTimeMillis() / 1000;
        assertEquals("just now", TimeUtils.stringFromInterval(now - 59));
        assertEquals("59 minutes ago", TimeUtils.stringFromInterval(now - 3599));
        assertEquals("23 hours ago", TimeUtils.stringFromInterval(now - 86399));
        assertEquals("29 days ago", TimeUtils.stringFromInterval(now - 30 * 86400 + 1));
        // 86400 seconds after the epoch is far more than 30 days ago, so the date is printed
        // instead, one day after the epoch in yyyy-MM-dd form.
        assertEquals("1970-01-02", TimeUtils.stringFromInterval(86400));
    }
}
