/*
 * Holds one feed entry as read from the "data" JSON, with the author nested in UserBean. Only the
 * like count, the liked flag and the author's followed flag have setters, so these are the values
 * the rows can change after the feed is read.
 */
package com.velvania.amphibole.ui;

/**
 * One video of the feed, as the "data" JSON gives it.
 */
public class VideoItem {

    private String videoUrl;
    private String title;
    /**
     * The like count shown on the row; in FeedTest, pressing the like button raises it from 11 to
     * 12.
     */
    private int diggCount;
    private int commentCount;
    private int readCount;
    /** Seconds since the epoch. */
    private long updated;
    /**
     * Whether the current user has liked this video.
     */
    private boolean isDigg;
    private UserBean user;

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getTitle() {
        return title;
    }

    public int getDiggCount() {
        return diggCount;
    }

    public void setDiggCount(int diggCount) {
        this.diggCount = diggCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getReadCount() {
        return readCount;
    }

    public long getUpdated() {
        return updated;
    }

    /**
     * The getter carries a doubled "Is" because the field itself is named isDigg.
     */
    public boolean isIsDigg() {
        return isDigg;
    }

    public void setIsDigg(boolean isDigg) {
        this.isDigg = isDigg;
    }

    public UserBean getUser() {
        return user;
    }

    /**
     * The video's author, taken from each entry's "user" object.
     */
    public static class UserBean {

        private String headerUrl;
        private String nickName;
        /**
         * The third video in FeedTest's feed has this set to true.
         */
        private boolean followed;

        public String getHeaderUrl() {
            return headerUrl;
        }

        public String getNickName() {
            return nickName;
        }

        public boolean isFollowed() {
            return followed;
        }

        public void setFollowed(boolean followed) {
            this.followed = followed;
        }
    }
}
