/*
 * Holds one post's display values: text fields, plus an int drawable id and three counters.
 */
package com.alvolin.Model;

/**
 * A sample post for the profile tabs: prof is a drawable id and conImg a colour such as "#61045F".
 */
public class Tweet {
    private String name, handle, minutes, content, conImg;
    private int prof, comment, rt, like;

    /**
     * All nine values are stored as given, with no checks.
     */
    public Tweet(String name, String handle, String minutes, String content, int prof, String conImg, int comment, int rt, int like) {
        this.name = name;
        this.handle = handle;
        this.minutes = minutes;
        this.content = content;
        this.prof = prof;
        this.conImg = conImg;
        this.comment = comment;
        this.rt = rt;
        this.like = like;
    }

    public String getName() {
        return name;
    }

    public String getHandle() {
        return handle;
    }

    public String getMinutes() {
        return minutes;
    }

    public String getContent() {
        return content;
    }

    /**
     * Each value has two getters that return the same field: getProf and getProfile, getComment
     * and getTotalComments, getRt and getTotalRepost, getLike and getTotalLikes.
     */
    public int getProf() {
        return prof;
    }

    public int getProfile() {
        return prof;
    }

    public String getConImg() {
        return conImg;
    }

    public int getComment() {
        return comment;
    }

    public int getTotalComments() {
        return comment;
    }

    public int getRt() {
        return rt;
    }

    public int getTotalRepost() {
        return rt;
    }

    public int getLike() {
        return like;
    }

    public int getTotalLikes() {
        return like;
    }
}
