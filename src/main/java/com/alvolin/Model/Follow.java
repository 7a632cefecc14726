package com.alvolin.Model;

/**
 * One person in a followers / following / online-followers list. Every value is kept as the
 * server's text. offset_id is the person's id as the list pages and follow calls use it.
 */
public class Follow {
    private String offset_id, id, about, avatar, username, verified, name, is_following;

    public Follow(String offset_id, String id, String about, String followers, String posts, String avatar, String last_active, String username, String fname, String lname, String email, String verified, String follow_privacy, String name, String url, String is_following, String follow_requested, String is_user) {
        this.offset_id = offset_id;
        this.id = id;
        this.about = about;
        this.avatar = avatar;
        this.username = username;
        this.verified = verified;
        this.name = name;
        this.is_following = is_following;
    }

    public String getOffset_id() {
        return offset_id;
    }

    public String getId() {
        return id;
    }

    public String getAbout() {
        return about;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getUsername() {
        return username;
    }

    public String getVerified() {
        return verified;
    }

    public String getName() {
        return name;
    }

    public String getIs_following() {
        return is_following;
    }
}
