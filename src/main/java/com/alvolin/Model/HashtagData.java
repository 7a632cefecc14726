package com.alvolin.Model;

/**
 * A hashtag with its post count. The (id, tag) form comes from a post's htags and has no count.
 */
public class HashtagData {
    private String hashtag, total;

    public HashtagData() {
    }

    public HashtagData(String id, String tag) {
        this.hashtag = tag;
    }

    public HashtagData(String id, String posts, String tag, String time, String hashtag, String url, String total) {
        this.hashtag = hashtag;
        this.total = total;
    }

    public String getHashtag() {
        return hashtag;
    }

    public void setHashtagName(String hashtag) {
        this.hashtag = hashtag;
    }

    public String getTotal() {
        return total;
    }

    public void setHashtagPost(String total) {
        this.total = total;
    }
}
