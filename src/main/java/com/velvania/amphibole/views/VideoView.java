/*
 * Shows a vertical feed of videos inside React Native, one page at a time. A swipe-refresh layout
 * wraps a RecyclerView, which ViewPagerLayoutManager pages, and GSYVideoManager plays the selected
 * item. Page changes, refresh pulls, reaching the bottom, and taps on follow, user, comment and
 * like are each sent to JavaScript through dispatchEvent, keyed by this view's id. currentPosition
 * is the shared state: page selection writes it, the click handler reads it to find its item, and
 * play() resumes it. setData swaps the list, scrolls to the index after 100 ms, and starts
 * playback 200 ms later, once a view holder can exist for play to find.
 */
package com.velvania.amphibole.views;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Choreographer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dingmouren.layoutmanagergroup.viewpager.OnViewPagerListener;
import com.dingmouren.layoutmanagergroup.viewpager.ViewPagerLayoutManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.velvania.amphibole.R;
import com.velvania.amphibole.ui.RecommendVideoView;
import com.velvania.amphibole.ui.VideoFlowAdapter;
import com.velvania.amphibole.ui.VideoItem;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;

import java.util.ArrayList;
import java.util.List;

public class VideoView extends LinearLayout {
    private static final String TAG = "VideoView";

    private SwipeRefreshLayout swipeRefreshLayout;

    private RecyclerView recyclerView;

    private VideoFlowAdapter videoFlowAdapter;

    /**
     * Index of the page last selected or set by setData. It starts at 0, so an initial
     * onPageSelected(0) takes the reselection branch and sends no page_change_event.
     */
    private int currentPosition = 0;
    /**
     * Set from JavaScript. When true, reaching the bottom shows a toast instead of sending
     * load_more_event.
     */
    private boolean isEnd;

    /**
     * One instance that setData refills in place. This same object is handed to the adapter
     * constructor.
     */
    private List<VideoItem> dataSource = new ArrayList<>();
    private ViewPagerLayoutManager mLayoutManager;
    private Activity mActivity;
    /**
     * Kept so attach and detach can remove exactly this callback.
     */
    private Choreographer.FrameCallback layoutCallback;

    /**
     * The activity is used only for the full-screen check in the scroll listener.
     */
    public VideoView(Context context, Activity activity) {
        super(context);
        this.mActivity = activity;
        setupLayoutHack();
        initViews();
    }

    /**
     * Every frame, children are measured and laid out against this view's size, and global layout
     * is dispatched. Under React Native, layout requests made natively (for example by the
     * RecyclerView) are not acted on by the host, so they would otherwise be ignored. The callback
     * re-posts itself, so it runs on every frame until the view is detached, and again once it is
     * attached.
     */
    void setupLayoutHack(){
        layoutCallback = new Choreographer.FrameCallback() {
            @Override
            public void doFrame(long frameTimeNanos) {
                manuallyLayoutChildren();
                VideoView.this.getViewTreeObserver().dispatchOnGlobalLayout();
                Choreographer.getInstance().postFrameCallback(this);
            }
        };
        Choreographer.getInstance().postFrameCallback(layoutCallback);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing before posting keeps a single copy queued, because the constructor already
        // posted one. Two copies would each re-post themselves, so every frame would lay out
        // twice.
        Choreographer.getInstance().removeFrameCallback(layoutCallback);
        Choreographer.getInstance().postFrameCallback(layoutCallback);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Ends the self-reposting loop, which would otherwise keep running after the view leaves
        // the window.
        Choreographer.getInstance().removeFrameCallback(layoutCallback);
        super.onDetachedFromWindow();
    }

    /**
     * Each child is measured exactly to this view's measured size and placed at (0,0), so it fills
     * the view whatever the LinearLayout orientation is. Before the first measure, both sizes are
     * 0.
     */
    void manuallyLayoutChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(
                    MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY)
            );
            child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
        }
    }

    private void initViews() {
        // Passing this as the root attaches the inflated views as this view's children, so
        // findViewById below can find them.
        inflate(getContext(), R.layout.layout_video_view, this);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        recyclerView = findViewById(R.id.rv_video_flow);

        mLayoutManager = new ViewPagerLayoutManager(getContext(), OrientationHelper.VERTICAL);
        mLayoutManager.setOnViewPagerListener(new OnViewPagerListener() {
            @Override
            public void onInitComplete() {
            }

            @Override
            public void onPageRelease(boolean isNext, int position) {
            }

            @Override
            public void onPageSelected(int position, boolean isSlidedToBottom) {
                Log.e(TAG, "选中位置:"+position+"  是否是滑动到底部:"+isSlidedToBottom);
                // The same page was selected again, for example after an overscroll. The refresh
                // spinner is cleared after 500 ms, an end toast may show, and the method returns
                // without releasing playback or sending any event.
                if(currentPosition == position) {
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);

                        }
                    }, 500);

                    if (isEnd) {
                        Toast.makeText(getContext(), R.string.is_last_data, Toast.LENGTH_SHORT).show();
                    }
                    return;
                } else {
                    // On a real page change, all playback stops before the new index is recorded.
                    // The size check keeps an index beyond the list from being reported.
                    GSYVideoManager.releaseAllVideos();
                    currentPosition = position;

                    if(dataSource.size() > currentPosition) {
                        WritableMap eventData = Arguments.createMap();
                        eventData.putInt("index", currentPosition);
                        dispatchEvent("page_change_event", eventData);
                    }
                }
                // Reached only for a new page. At the bottom, it shows either the end toast or
                // sends load_more_event carrying the new index.
                if (dataSource.size() > position && isSlidedToBottom) {
                    if (isEnd) {
                        Toast.makeText(getContext(), R.string.is_last_data, Toast.LENGTH_SHORT).show();
                    } else {
                        WritableMap eventData = Arguments.createMap();
                        eventData.putInt("index", currentPosition);
                        dispatchEvent("load_more_event", eventData);
                    }
                }
            }
        });
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        // One listener serves every row. It acts on dataSource.get(currentPosition), not on the
        // clicked row, so it depends on currentPosition matching the visible page.
        videoFlowAdapter = new VideoFlowAdapter(dataSource, new OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoItem item = dataSource.get(currentPosition);
                switch (v.getId()) {
                    case R.id.btn_follow:
                        // The follow state is changed locally, and that row is rebound with the
                        // item as payload before JavaScript is told, through an empty map.
                        item.getUser().setFollowed(true);
                        videoFlowAdapter.notifyItemChanged(currentPosition, item);
                        dispatchEvent("click_follow_event", Arguments.createMap());

                        break;
                    case R.id.layout_user_info:
                        dispatchEvent("click_user_event", Arguments.createMap());
                        break;
                    case R.id.comment_layout:
                        dispatchEvent("click_comment_event", Arguments.createMap());
                        break;
                    case R.id.digg_layout:
                        // isDigg is read before the toggle, so JavaScript receives the previous
                        // state. For example, a liked item with count 10 sends isDigg true and
                        // becomes unliked with count 9.
                        WritableMap eventData = Arguments.createMap();
                        eventData.putBoolean("isDigg", item.isIsDigg());
                        item.setIsDigg(!item.isIsDigg());
                        item.setDiggCount(item.isIsDigg() ? item.getDiggCount() + 1 : item.getDiggCount() - 1);
                        videoFlowAdapter.notifyItemChanged(currentPosition, item);
                        dispatchEvent("click_like_event", eventData);
                        break;
                }
            }
        });

        recyclerView.setAdapter(videoFlowAdapter);


        // This only notifies JavaScript. The spinner is cleared later by setData or by a
        // reselected page.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                WritableMap eventData = Arguments.createMap();
                dispatchEvent("refresh_event", eventData);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            // Fields of the anonymous listener, recomputed on every scroll.
            int firstVisibleItem, lastVisibleItem;
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int x, int y) {
                super.onScrolled(recyclerView, x, y);
                firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
                lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                //大于等于0说明有播放
                if (GSYVideoManager.instance().getPlayPosition() >= 0) {
                    //当前播放的位置
                    int position = GSYVideoManager.instance().getPlayPosition();
                    //对应的播放列表TAG
                    if (GSYVideoManager.instance().getPlayTag().equals(String.valueOf(position))
                            && (position < firstVisibleItem || position > lastVisibleItem)) {
                        if(!GSYVideoManager.isFullState(mActivity)) {
                            GSYVideoManager.releaseAllVideos();
                            videoFlowAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    private void play(final int position) {
        // Returns quietly for an empty list or an index past the end.
        if (dataSource.size() <= 0 || position >= dataSource.size()) {
            return;
        }
        VideoFlowAdapter.ViewHolder viewHolder = (VideoFlowAdapter.ViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
        // No holder exists when the row has not been laid out yet, as can happen when play runs
        // too soon after setData. A toast is shown instead of playing.
        if (viewHolder == null) {
            Toast.makeText(getContext(), "viewHolder is null", Toast.LENGTH_SHORT).show();
            return;
        }
        RecommendVideoView videoPlayer = viewHolder.itemView.findViewById(R.id.video_view);
        if (videoPlayer == null) {
            Toast.makeText(getContext(), "videoPlayer is null", Toast.LENGTH_SHORT).show();
            return;
        }

        // The cover is given the video URL.
        videoPlayer.setCover(dataSource.get(position).getVideoUrl());
        // The play tag and play position are both set to this row's index, which the scroll
        // listener compares against. The video loops and is cached while it plays.
        new GSYVideoOptionBuilder()
                .setIsTouchWiget(false)
                .setUrl(dataSource.get(position).getVideoUrl())
                .setLooping(true)
                .setVideoTitle("")
                .setThumbImageView(videoPlayer.getThumbImageView())
                .setCacheWithPlay(true)
                .setRotateViewAuto(false)
                .setLockLand(false)
                .setPlayTag(String.valueOf(position))
                .setNeedLockFull(false)
                .setAutoFullWithSize(true)
                .setPlayPosition(position)
                .build(videoPlayer);

        videoPlayer.getTitleTextView().setVisibility(GONE);
        videoPlayer.getBackButton().setVisibility(GONE);
        videoPlayer.startPlayLogic();
    }

    /**
     * Releasing before notifyDataSetChanged stops any running player before the rows are rebound.
     * currentPosition is set directly, so if onPageSelected later fires for the same index, it
     * takes the reselection branch and sends no page_change_event.
     */
    public void setData(List<VideoItem> items, final int index) {
        Log.i(TAG, "setData: ");
        dataSource.clear();
        dataSource.addAll(items);
        GSYVideoManager.releaseAllVideos();
        videoFlowAdapter.notifyDataSetChanged();
        currentPosition = index;
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
                // Scrolling waits 100 ms, and play waits another 200 ms, so the adapter change is
                // laid out and the target holder can be found.
                mLayoutManager.scrollToPosition(index);

                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        play(index);
                    }
                }, 200);
            }
        }, 100);
    }


    /**
     * The context must be a ReactContext. The event targets this view's id, and eventName must be
     * one of the names exported by VideoViewManager.
     */
    private void dispatchEvent(String eventName, WritableMap eventData) {
        ReactContext reactContext = (ReactContext) getContext();
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), eventName, eventData);
    }

    /**
     * Only the next bottom-reached check reads this flag.
     */
    public void setEnd(boolean end) {
        this.isEnd = end;
    }

    /**
     * Restarts the current page through play(int), which rebuilds the player options and calls
     * startPlayLogic.
     */
    public void play() {
        if (dataSource.size() > currentPosition) {
            play(currentPosition);
        }
    }
}
