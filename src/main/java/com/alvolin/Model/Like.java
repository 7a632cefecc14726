/*
 * Holds one person who liked a post, keeping only the values a row needs.
 */
package com.alvolin.Model;

/**
 * One person who liked a post, as the fetch_likes list gives it.
 */
public class Like {
    private String avatar, username, name, is_following;

    /**
     * Stores 4 of the 17 arguments (avatar, username, name, is_following) and drops the rest.
     */
    public Like(String id, String about, String followers, String posts, String avatar, String last_active, String username, String fname, String lname, String email, String verified, String follow_privacy, String name, String url, String is_user, String is_following, String follow_requested) {
        this.avatar = avatar;
        this.username = username;
        this.name = name;
        this.is_following = is_following;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getUsername() {
        return username;
    }

    public String getName() {
        return name;
    }

    public String getIs_following() {
        return is_following;
    }
}
