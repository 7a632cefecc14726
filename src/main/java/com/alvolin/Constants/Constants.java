/*
 * Holds shared constants: the server's base address, server call names, labels and int request
 * codes.
 */
package com.alvolin.Constants;

public class Constants {

    // The server's host; the system property points a run or a test at another server.
    public static final String BASE_URL = System.getProperty("alvolin.base_url", "https://social.example/mobile_api/");

    /**
     * Server call names. They have no leading slash, so they sit directly after BASE_URL's
     * trailing slash when the two are joined.
     */
    public static final String GET_STORIES = "get_stories";
    public static final String UPLOAD_SWIFT_MEDIA = "upload_swift_media";
    public static final String PUBLISH_SWIFT_MEDIA = "publish_swift_media";
    public static final String DELETE_SWIFT_MEDIA = "delete_swift_media";
    public static final String LAST_ACTIVE = "last_active";
    public static final String ONLINE_FOLLOWERS = "online_followers";
    public static final String GET_PROFESSIONS = "get_professions";

    public static final String GIPHY_KEY = "";
    public static final String u_Device_token = "";

    /**
     * People and Post hold text that differs from their names ("PeopleData", "PostData"), so
     * compare against the constant and not the field name.
     */
    public static final String Hashtag = "Hashtag";
    public static final String People = "PeopleData";
    public static final String Post = "PostData";

    /**
     * All four codes differ, so a value that comes back can tell which request it answers.
     */
    public static final int REQUEST_GALLERY = 1;
    public static final int REQUEST_VIDEO = 2;
    public static final int CAMERA_PERMISSION_CODE = 100;
    public static final int STORAGE_PERMISSION_CODE = 123;
}
