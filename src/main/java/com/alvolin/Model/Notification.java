/*
 * Holds one notification row: its id for deletion, the texts shown, and the id a tap opens.
 */
package com.alvolin.Model;

/**
 * One row of get_notifications. userIdOrPostId is the item's user_id, or its post_id when it has
 * no user_id.
 */
public class Notification {
    private String id, subject, time, username, avatar, name, userIdOrPostId;

    /**
     * Keeps 7 of the 14 arguments and drops the other 7.
     */
    public Notification(String id, String notifier_id, String recipient_id, String status, String subject, String entry_id, String json, String time, String username, String avatar, String verified, String name, String url, String userIdOrPostId) {
        this.id = id;
        this.subject = subject;
        this.time = time;
        this.username = username;
        this.avatar = avatar;
        this.name = name;
        this.userIdOrPostId = userIdOrPostId;
    }

    /**
     * Sets only name, time and avatar and ignores flag, so id, subject, username and
     * userIdOrPostId stay null. In NotificationAdapter such a row opens a profile with null
     * extras, unless the list type is "mentioned".
     */
    public Notification(String name, boolean flag, String time, String avatar) {
        this.name = name;
        this.time = time;
        this.avatar = avatar;
    }

    public String getId() {
        return id;
    }

    public String getSubject() {
        return subject;
    }

    public String getTime() {
        return time;
    }

    public String getUsername() {
        return username;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getName() {
        return name;
    }

    public String getUserIdOrPostId() {
        return userIdOrPostId;
    }
}
