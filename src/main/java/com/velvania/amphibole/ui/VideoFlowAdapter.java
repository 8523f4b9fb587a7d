/*
 * Binds feed items to full-screen pages and turns taps into play, pause or like actions. Each
 * ViewHolder caches its views, fills them in setData and sends follow, comment, user and like
 * clicks to the one listener given to the adapter. A tap on app_view opens a 500 ms window.
 * Exactly two taps forward a click to digg_layout, and any other count toggles the shared player
 * and shows or hides play_view.
 */
package com.velvania.amphibole.ui;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velvania.amphibole.R;
import com.velvania.amphibole.utils.TimeUtils;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * 单一适配器
 * <p>
 */

public class VideoFlowAdapter extends RecyclerView.Adapter<VideoFlowAdapter.ViewHolder> {

    public static final String TAG = "VideoFlowAdapter";

    /**
     * The list is held by reference, so items the caller adds appear here after a notify call.
     */
    private List<VideoItem> videoItemList;
    private View.OnClickListener onItemClickListener;

    public VideoFlowAdapter(List<VideoItem> videoItems,
                            View.OnClickListener onClickListener) {
        videoItemList = videoItems;
        onItemClickListener = onClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false so that the RecyclerView adds the inflated page itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_video_flow,parent,
                        false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.setData(videoItemList.get(position), onItemClickListener);
    }

    @Override
    public int getItemCount() {
        return videoItemList.size();
    }

    /**
     * Per-page state: cached views plus tap counters that belong to this holder and persist across
     * rebinding.
     */
    public static final class ViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView iv_avatar;
        private TextView tv_nickname;
        private ImageView iv_digg;
        private TextView tv_digg_count;
        private TextView tv_comment_count;
        private TextView tv_view_count;
        private TextView tv_title;
        private TextView tv_date;
        private LinearLayout comment_layout;
        private View layout_user_info;
        private LinearLayout digg_layout;
        private View btn_follow;
        /**
         * Taps counted inside the current 500 ms window; the count is reset to 0 when the window
         * closes.
         */
        private int clickTimes = 0;
        /**
         * True while a delayed check is pending, so later taps only add to clickTimes instead of
         * posting another check.
         */
        private boolean checkingDouble = false;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_avatar = itemView.findViewById(R.id.iv_avatar);
            tv_nickname = itemView.findViewById(R.id.tv_nickname);
            iv_digg = itemView.findViewById(R.id.iv_digg);
            tv_digg_count = itemView.findViewById(R.id.tv_digg_count);
            tv_comment_count = itemView.findViewById(R.id.tv_comment_count);
            tv_view_count = itemView.findViewById(R.id.tv_view_count);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_date = itemView.findViewById(R.id.tv_date);
            comment_layout = itemView.findViewById(R.id.comment_layout);
            layout_user_info = itemView.findViewById(R.id.layout_user_info);
            digg_layout = itemView.findViewById(R.id.digg_layout);
            btn_follow = itemView.findViewById(R.id.btn_follow);
            View appView = itemView.findViewById(R.id.app_view);
            View playView = itemView.findViewById(R.id.play_view);

            appView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                        Log.i(TAG, "onClick: ");
                        clickTimes++;
                        if (!checkingDouble) {
                            checkingDouble = true;
                            // Only the first tap posts the check, so the window is measured from
                            // that tap.
                            itemView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Exactly two taps counts as a double tap. Three taps in the
                                    // window, for example, fall through to the single-tap branch.
                                    if (clickTimes == 2) {
                                        // 满足条件触发双击
                                        digg_layout.performClick();
                                        Log.i(TAG, "onDoubleClick: ");
                                    } else {
                                        // The toggle follows the player's real state: while
                                        // playing it pauses and shows play_view, otherwise it
                                        // hides play_view and resumes.
                                        if (GSYVideoManager.instance().isPlaying()){
                                            playView.setVisibility(View.VISIBLE);
                                            GSYVideoManager.onPause();
                                        } else {
                                            playView.setVisibility(View.GONE);
                                            GSYVideoManager.onResume(true);
                                        }
                                        // 不满足双击条件执行别的逻辑
                                    }
                                    // 修改对应参数
                                    checkingDouble = false;
                                    // Resetting both fields reopens detection for the next tap.
                                    clickTimes = 0;
                                }
                            }, 500);
                        }

                }
            });
        }

        /**
         * Each binding resets texts, icons and listeners because holders are reused for other
         * items.
         */
        public void setData(VideoItem videoItem, View.OnClickListener onItemClickListener) {
            VideoItem.UserBean user = videoItem.getUser();
            if (user != null) {
                // A null header URL loads the default avatar directly. A present one shows the
                // default as a placeholder while it loads.
                if (user.getHeaderUrl() != null) {
                    Glide.with(itemView).load(user.getHeaderUrl())
                            .placeholder(R.drawable.ic_default_avatar).into(iv_avatar);
                } else {
                    Glide.with(itemView).load(R.drawable.ic_default_avatar).into(iv_avatar);
                }
                tv_nickname.setText("@" + videoItem.getUser().getNickName());
            }
            tv_digg_count.setText(String.valueOf(videoItem.getDiggCount()));
            tv_comment_count.setText(String.valueOf(videoItem.getCommentCount()));
            tv_view_count.setText(String.valueOf(videoItem.getReadCount()));
            tv_title.setText(videoItem.getTitle());
            tv_date.setText(TimeUtils.stringFromInterval(videoItem.getUpdated()));
            // isIsDigg picks the red heart when liked and the light white heart otherwise.
            if (videoItem.isIsDigg()) {
                iv_digg.setImageResource(R.drawable.ic_favorite_red_24dp);
            } else {
                iv_digg.setImageResource(R.drawable.ic_favorite_lite_white_24dp);
            }
            // A followed user hides the button and drops its listener. A missing user counts as
            // not followed, so the button shows.
            if (user != null && user.isFollowed()) {
                btn_follow.setVisibility(View.GONE);
                btn_follow.setOnClickListener(null);
            } else {
                btn_follow.setVisibility(View.VISIBLE);
                btn_follow.setOnClickListener(onItemClickListener);
            }
            // These layouts, and the digg click that a double tap forwards, all go to the listener
            // handed to the adapter.
            comment_layout.setOnClickListener(onItemClickListener);
            layout_user_info.setOnClickListener(onItemClickListener);
            digg_layout.setOnClickListener(onItemClickListener);
        }
    }
}
