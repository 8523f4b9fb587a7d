// Stand-in for GSYVideoPlayer (a video renderer): a view that inflates its subclass's layout and
// goes through the preparing and playing states without decoding anything.
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;

public abstract class StandardGSYVideoPlayer extends FrameLayout {

    protected Context mContext;
    private TextView titleTextView;
    private ImageView backButton;
    private String url;
    private String playTag = "";
    private int playPosition = -22;

    public StandardGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        init(context);
    }

    public StandardGSYVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /** Inflates getLayoutId(), whose "title" TextView and "back" ImageView the player shows. */
    protected void init(Context context) {
        mContext = context;
        inflate(context, getLayoutId(), this);
        titleTextView = findViewById(getResources().getIdentifier("title", "id", context.getPackageName()));
        backButton = findViewById(getResources().getIdentifier("back", "id", context.getPackageName()));
    }

    public abstract int getLayoutId();

    public void setUp(String url, String title, String playTag, int playPosition) {
        this.url = url;
        this.playTag = playTag;
        this.playPosition = playPosition;
        titleTextView.setText(title);
    }

    /** Prepares the url and plays it: the manager's player from now on. */
    public void startPlayLogic() {
        changeUiToPreparingShow();
        GSYVideoManager.instance().play(this);
        changeUiToPlayingShow();
    }

    protected void changeUiToPreparingShow() {
    }

    protected void changeUiToPlayingBufferingShow() {
    }

    protected void changeUiToPlayingShow() {
    }

    public ImageView getThumbImageView() {
        return null;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public ImageView getBackButton() {
        return backButton;
    }

    public String getUrl() {
        return url;
    }

    public String getPlayTag() {
        return playTag;
    }

    public int getPlayPosition() {
        return playPosition;
    }
}
