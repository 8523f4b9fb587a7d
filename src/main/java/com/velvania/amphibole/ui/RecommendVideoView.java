/*
 * A feed video player view that keeps a cover image over the video until frames play. setCover
 * stores the address and loads the cover, preparing shows and reloads it, and playing hides it.
 */
package com.velvania.amphibole.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.velvania.amphibole.R;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * 推荐控制器
 * <p>
 */

public class RecommendVideoView extends StandardGSYVideoPlayer {
    /**
     * A query suffix added to the video address so that the same URL loads a still image into
     * thumbImage.
     */
    public static final String VIDEO_COVER = "?x-oss-process=video/snapshot,t_0,f_jpg,w_720,h_1280," +
            "m_fast";
    private String path;
    //显示默认的图像 避免加载的时候黑屏
    private ImageView thumbImage;

    public RecommendVideoView(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public RecommendVideoView(Context context) {
        super(context);
    }

    public RecommendVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        // thumbImage lives in the layout returned by getLayoutId, so it is looked up only after
        // super.init has built the view.
        thumbImage = findViewById(R.id.thumbImage);
        thumbImage.setVisibility(VISIBLE);

    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_recommend_video_view;
    }

    public void setCover(String path) {
        this.path = path;
        Glide.with(mContext).load(path + VIDEO_COVER).diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(thumbImage);
    }

    @Override
    protected void changeUiToPreparingShow() {
        super.changeUiToPreparingShow();
        thumbImage.setVisibility(VISIBLE);
        // This reload uses the path stored by the last setCover call.
        Glide.with(mContext).load(path + VIDEO_COVER).diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(thumbImage);

    }

    @Override
    protected void changeUiToPlayingBufferingShow() {
        super.changeUiToPlayingBufferingShow();
    }

    @Override
    protected void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();
        // The cover is hidden only here, so during buffering it stays visible.
        thumbImage.setVisibility(GONE);
    }


}
