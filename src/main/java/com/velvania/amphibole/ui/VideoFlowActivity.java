/*
 * A full-screen vertical video feed that plays one item per page. getExtras parses the intent's
 * JSON list into dataSource, which the adapter shares, then scrolls to the requested index and
 * plays that page after layout. After that, each page selection calls play, which sets up the
 * visible RecommendVideoView and starts it. The lifecycle callbacks pause, resume and release the
 * GSYVideoManager player.
 */
package com.velvania.amphibole.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.jmessage.support.google.gson.Gson;
import cn.jmessage.support.google.gson.reflect.TypeToken;

import com.dingmouren.layoutmanagergroup.viewpager.OnViewPagerListener;
import com.dingmouren.layoutmanagergroup.viewpager.ViewPagerLayoutManager;
import com.velvania.amphibole.R;
import com.jaeger.library.StatusBarUtil;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 沉浸式视频，用于播放
 */
public class VideoFlowActivity extends AppCompatActivity {

    private static final String TAG = VideoFlowActivity.class.getSimpleName();
    private VideoFlowAdapter videoFlowAdapter;
    /**
     * This is the same list instance the adapter reads, so addAll followed by notifyDataSetChanged
     * is what fills the feed.
     */
    private List<VideoItem> dataSource = new ArrayList<>();
    private boolean isEnd;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Gson mGson = new Gson();
    /**
     * The page being shown, set on each selection and from the intent's index before the first
     * deferred play.
     */
    private int currentPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_flow);
        StatusBarUtil.setTranslucentForImageViewInFragment(this, null);
        recyclerView = findViewById(R.id.rv_video_flow);
        ViewPagerLayoutManager layoutManager = new ViewPagerLayoutManager(this, OrientationHelper.VERTICAL);
        layoutManager.setOnViewPagerListener(new OnViewPagerListener() {
            @Override
            public void onInitComplete() {
            }

            @Override
            public void onPageRelease(boolean isNext, int position) {
            }

            @Override
            public void onPageSelected(int position, boolean isBottom) {
                currentPosition = position;
                play(position);
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        videoFlowAdapter = new VideoFlowAdapter(dataSource, null);
        recyclerView.setAdapter(videoFlowAdapter);
        getExtras();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The static GSYVideoManager calls act on the current player, so pausing and resuming
        // follow the activity.
        GSYVideoManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GSYVideoManager.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GSYVideoManager.releaseAllVideos();
    }


    private void getExtras() {
        Intent intent = getIntent();
        // The "data" extra is expected to hold a JSON array of VideoItem objects, and "index" the
        // page to open, which defaults to 0.
        String data = intent.getStringExtra("data");
        int index = intent.getIntExtra("index", 0);
        // The anonymous TypeToken subclass keeps the generic List<VideoItem> type, so Gson builds
        // VideoItem elements.
        Type listType = new TypeToken<List<VideoItem>>() {
        }.getType();
        List<VideoItem> dataList = mGson.fromJson(data, listType);
        dataSource.addAll(dataList);
        videoFlowAdapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(index);
        currentPosition = index;
        // This is deferred until after the scroll has laid out the target page. Calling play
        // directly would find no view holder and return without playing.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                play(currentPosition);
            }
        });

    }


    private void play(int position) {
        // An empty list or a position past the end returns without playing, for example position 5
        // with 5 items.
        if (dataSource.size() <= 0 || position >= dataSource.size()) {
            return;
        }
        VideoFlowAdapter.ViewHolder viewHolder =
                (VideoFlowAdapter.ViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
        if (viewHolder == null) {
            return;
        }
        RecommendVideoView videoView = viewHolder.itemView.findViewById(R.id.video_view);
        if (videoView == null) {
            return;
        }

        videoView.setCover(dataSource.get(position).getVideoUrl());
        // Touch gestures, auto rotation and locking are off, and the clip loops. The play tag and
        // play position both come from the adapter position.
        new GSYVideoOptionBuilder()
                .setIsTouchWiget(false)
                .setUrl(dataSource.get(position).getVideoUrl())
                .setLooping(true)
                .setVideoTitle("")
                .setThumbImageView(videoView.getThumbImageView())
                .setCacheWithPlay(true)
                .setRotateViewAuto(false)
                .setLockLand(false)
                .setPlayTag(String.valueOf(position))
                .setNeedLockFull(false)
                .setAutoFullWithSize(true)
                .setPlayPosition(position)
                .build(videoView);
        videoView.getTitleTextView().setVisibility(View.GONE);
        videoView.getBackButton().setVisibility(View.GONE);

        videoView.startPlayLogic();
    }
}
