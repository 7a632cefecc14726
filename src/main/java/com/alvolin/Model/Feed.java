/*
 * Holds one post as loose strings and JSON values: ids, author details, caption, counts,
 * permission and state flags, replies, the reposting user, and several optional trailing fields.
 * Callers build it through one of five positional constructors, which differ only in which
 * trailing fields they take; any field a constructor skips stays null until its setter runs. Every
 * flag and count is kept as a String, so readers must parse or compare the text themselves. The
 * JSON getters return the stored objects themselves, so changes made through them show up in this
 * Feed.
 */
package com.alvolin.Model;

import org.json.JSONArray;
import org.json.JSONObject;

public class Feed {
    /**
     * Every constructor assigns all of these, though a caller may pass null for any of them.
     */
    private String user_id, post_id, name, username, avatar, caption, postImage, likesCount, repostCount, time, og_data, verified, type;
    /**
     * These fields have no access modifier, so any class in com.alvolin.Model can read or change
     * them directly, without going through the setters.
     */
    JSONArray hashtags,media;
    /**
     * Every constructor assigns these flags. They are plain text, so a reader decides what counts
     * as true.
     */
    String can_delete,is_owner,has_liked,has_saved,has_reposted,is_blocked;
    String is_reported;
    String me_blocked;
    String can_see;
    /**
     * Of these, url, replysCount and is_repost are set by every constructor. Advertising and
     * og_text are set by three of them and post_from by four. Cover, company, target_url,
     * description and cta are set only by the 37-argument form, and profession only by the
     * 33-argument form.
     */
    String url,replysCount,is_repost,advertising,cover,company,target_url,description,cta,post_from,og_text,profession;
    JSONArray replys;
    JSONObject reposter;

    /**
     * Fills every field except profession, which stays null. Arguments are positional and mostly
     * String, so swapping two neighbours still compiles. Note that type comes sixth, between
     * avatar and caption, and reposter comes right after is_repost.
     */
    public Feed(String user_id, String post_id, String name, String username, String avatar, String type, String caption, String postImage, String likesCount, String repostCount, String time, JSONArray hashtags, JSONArray media, String og_data, String verified, String can_delete, String is_owner, String has_liked, String has_saved, String has_reposted, String is_blocked, String is_reported, String me_blocked, String can_see, String url, JSONArray replys, String replysCount, String is_repost, JSONObject reposter,String advertising,String cover,String company,String target_url,String description,String cta,String post_from,String og_text) {
        this.user_id = user_id;
        this.post_id = post_id;
        this.name = name;
        this.username = username;
        this.type = type;
        this.avatar = avatar;
        this.caption = caption;
        this.postImage = postImage;
        this.likesCount = likesCount;
        this.repostCount = repostCount;
        this.time = time;
        this.hashtags = hashtags;
        this.media = media;
        this.og_data = og_data;
        this.verified = verified;
        this.can_delete = can_delete;
        this.is_owner = is_owner;
        this.has_liked = has_liked;
        this.has_saved = has_saved;
        this.has_reposted = has_reposted;
        this.is_blocked = is_blocked;
        this.is_reported = is_reported;
        this.me_blocked = me_blocked;
        this.can_see = can_see;
        this.url = url;
        this.replys = replys;
        this.replysCount = replysCount;
        this.reposter = reposter;
        this.is_repost = is_repost;
        this.advertising = advertising;
        this.cover = cover;
        this.company = company;
        this.target_url = target_url;
        this.description = description;
        this.cta = cta;
        this.post_from = post_from;
        this.og_text = og_text;
    }
    /**
     * Same as the 37-argument form without cover, company, target_url, description and cta, which
     * stay null along with profession. Java tells this apart from the 33-argument form only by
     * argument count, since the extra last parameter is also a String.
     */
    public Feed(String user_id, String post_id, String name, String username, String avatar, String type, String caption, String postImage, String likesCount, String repostCount, String time, JSONArray hashtags, JSONArray media, String og_data, String verified, String can_delete, String is_owner, String has_liked, String has_saved, String has_reposted, String is_blocked, String is_reported, String me_blocked, String can_see, String url, JSONArray replys, String replysCount, String is_repost, JSONObject reposter,String advertising,String post_from,String og_text) {
        this.user_id = user_id;
        this.post_id = post_id;
        this.name = name;
        this.username = username;
        this.type = type;
        this.avatar = avatar;
        this.caption = caption;
        this.postImage = postImage;
        this.likesCount = likesCount;
        this.repostCount = repostCount;
        this.time = time;
        this.hashtags = hashtags;
        this.media = media;
        this.og_data = og_data;
        this.verified = verified;
        this.can_delete = can_delete;
        this.is_owner = is_owner;
        this.has_liked = has_liked;
        this.has_saved = has_saved;
        this.has_reposted = has_reposted;
        this.is_blocked = is_blocked;
        this.is_reported = is_reported;
        this.me_blocked = me_blocked;
        this.can_see = can_see;
        this.url = url;
        this.replys = replys;
        this.replysCount = replysCount;
        this.reposter = reposter;
        this.is_repost = is_repost;
        this.advertising = advertising;
        this.post_from = post_from;
        this.og_text = og_text;
    }
    /**
     * Like the 32-argument form plus profession as the final argument. It is the only constructor
     * that sets profession; cover, company, target_url, description and cta stay null.
     */
    public Feed(String user_id, String post_id, String name, String username, String avatar, String type, String caption, String postImage, String likesCount, String repostCount, String time, JSONArray hashtags, JSONArray media, String og_data, String verified, String can_delete, String is_owner, String has_liked, String has_saved, String has_reposted, String is_blocked, String is_reported, String me_blocked, String can_see, String url, JSONArray replys, String replysCount, String is_repost, JSONObject reposter,String advertising,String post_from,String og_text,String profession) {
        this.user_id = user_id;
        this.post_id = post_id;
        this.name = name;
        this.username = username;
        this.type = type;
        this.avatar = avatar;
        this.caption = caption;
        this.postImage = postImage;
        this.likesCount = likesCount;
        this.repostCount = repostCount;
        this.time = time;
        this.hashtags = hashtags;
        this.media = media;
        this.og_data = og_data;
        this.verified = verified;
        this.can_delete = can_delete;
        this.is_owner = is_owner;
        this.has_liked = has_liked;
        this.has_saved = has_saved;
        this.has_reposted = has_reposted;
        this.is_blocked = is_blocked;
        this.is_reported = is_reported;
        this.me_blocked = me_blocked;
        this.can_see = can_see;
        this.url = url;
        this.replys = replys;
        this.replysCount = replysCount;
        this.reposter = reposter;
        this.is_repost = is_repost;
        this.advertising = advertising;
        this.post_from = post_from;
        this.og_text = og_text;
        this.profession = profession;
    }
    /**
     * Takes post_from straight after reposter, with no advertising slot. Advertising, og_text,
     * profession and cover through cta stay null. A caller moving from a longer form must drop the
     * advertising argument as well as the trailing ones, or the values land in the wrong places.
     */
    public Feed(String user_id, String post_id, String name, String username, String avatar, String type, String caption, String postImage, String likesCount, String repostCount, String time, JSONArray hashtags, JSONArray media, String og_data, String verified, String can_delete, String is_owner, String has_liked, String has_saved, String has_reposted, String is_blocked, String is_reported, String me_blocked, String can_see, String url, JSONArray replys, String replysCount, String is_repost, JSONObject reposter,String post_from) {
        this.user_id = user_id;
        this.post_id = post_id;
        this.name = name;
        this.username = username;
        this.type = type;
        this.avatar = avatar;
        this.caption = caption;
        this.postImage = postImage;
        this.likesCount = likesCount;
        this.repostCount = repostCount;
        this.time = time;
        this.hashtags = hashtags;
        this.media = media;
        this.og_data = og_data;
        this.verified = verified;
        this.can_delete = can_delete;
        this.is_owner = is_owner;
        this.has_liked = has_liked;
        this.has_saved = has_saved;
        this.has_reposted = has_reposted;
        this.is_blocked = is_blocked;
        this.is_reported = is_reported;
        this.me_blocked = me_blocked;
        this.can_see = can_see;
        this.url = url;
        this.replys = replys;
        this.replysCount = replysCount;
        this.reposter = reposter;
        this.is_repost = is_repost;
        this.post_from = post_from;
    }
    /**
     * Shortest form: it sets only the fields shared by every constructor, leaving advertising,
     * post_from, og_text, profession and cover through cta null. Code reading those getters on a
     * Feed built here must handle null.
     */
    public Feed(String user_id, String post_id, String name, String username, String avatar, String type, String caption, String postImage, String likesCount, String repostCount, String time, JSONArray hashtags, JSONArray media, String og_data, String verified, String can_delete, String is_owner, String has_liked, String has_saved, String has_reposted, String is_blocked, String is_reported, String me_blocked, String can_see, String url, JSONArray replys, String replysCount, String is_repost, JSONObject reposter) {
        this.user_id = user_id;
        this.post_id = post_id;
        this.name = name;
        this.username = username;
        this.type = type;
        this.avatar = avatar;
        this.caption = caption;
        this.postImage = postImage;
        this.likesCount = likesCount;
        this.repostCount = repostCount;
        this.time = time;
        this.hashtags = hashtags;
        this.media = media;
        this.og_data = og_data;
        this.verified = verified;
        this.can_delete = can_delete;
        this.is_owner = is_owner;
        this.has_liked = has_liked;
        this.has_saved = has_saved;
        this.has_reposted = has_reposted;
        this.is_blocked = is_blocked;
        this.is_reported = is_reported;
        this.me_blocked = me_blocked;
        this.can_see = can_see;
        this.url = url;
        this.replys = replys;
        this.replysCount = replysCount;
        this.reposter = reposter;
        this.is_repost = is_repost;
    }
    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    /**
     * The count is text: Integer.parseInt("3") gives 3 for arithmetic, and a value that is not a
     * number throws NumberFormatException.
     */
    public String getReplysCount() {
        return replysCount;
    }
    public void setReplysCount(String replysCount) {
        this.replysCount = replysCount;
    }

    public String getIs_repost() {
        return is_repost;
    }

    public void setIs_repost(String is_repost) {
        this.is_repost = is_repost;
    }

    /**
     * Returns the stored array itself, so adding to it changes this Feed's replies too.
     */
    public JSONArray getReplys() {
        return replys;
    }

    public void setReplys(JSONArray replys) {
        this.replys = replys;
    }

    /**
     * Every constructor takes this argument, so null here means the caller passed null or a setter
     * cleared it.
     */
    public JSONObject getReposter() {
        return reposter;
    }

    public void setReposter(JSONObject reposter) {
        this.reposter = reposter;
    }

    public String getUser_id() {
        return user_id;
    }

    /**
     * No setter checks its input; null or any text is stored as given, so even the ids can change
     * after construction.
     */
    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getPost_id() {
        return post_id;
    }

    public void setPost_id(String post_id) {
        this.post_id = post_id;
    }

    public String getOg_data() {
        return og_data;
    }

    public void setOg_data(String og_data) {
        this.og_data = og_data;
    }

    public String getCan_delete() {
        return can_delete;
    }

    public void setCan_delete(String can_delete) {
        this.can_delete = can_delete;
    }

    public String getIs_owner() {
        return is_owner;
    }

    public void setIs_owner(String is_owner) {
        this.is_owner = is_owner;
    }

    /**
     * Flag values are Strings, so compare them with equals rather than ==, because two equal
     * strings need not be the same object.
     */
    public String getHas_liked() {
        return has_liked;
    }

    public void setHas_liked(String has_liked) {
        this.has_liked = has_liked;
    }

    public String getHas_saved() {
        return has_saved;
    }

    public void setHas_saved(String has_saved) {
        this.has_saved = has_saved;
    }

    public String getHas_reposted() {
        return has_reposted;
    }

    public void setHas_reposted(String has_reposted) {
        this.has_reposted = has_reposted;
    }

    public String getIs_blocked() {
        return is_blocked;
    }

    public void setIs_blocked(String is_blocked) {
        this.is_blocked = is_blocked;
    }

    public String getIs_reported() {
        return is_reported;
    }

    public void setIs_reported(String is_reported) {
        this.is_reported = is_reported;
    }

    public String getMe_blocked() {
        return me_blocked;
    }

    public void setMe_blocked(String me_blocked) {
        this.me_blocked = me_blocked;
    }

    public String getCan_see() {
        return can_see;
    }

    public void setCan_see(String can_see) {
        this.can_see = can_see;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVerified() {
        return verified;
    }

    public void setVerified(String verified) {
        this.verified = verified;
    }

    /**
     * Like getReplys, this returns the stored array rather than a copy.
     */
    public JSONArray getMedia() {
        return media;
    }

    public void setMedia(JSONArray media) {
        this.media = media;
    }

    public JSONArray getHashtags() {
        return hashtags;
    }

    public void setHashtags(JSONArray hashtags) {
        this.hashtags = hashtags;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getPostImage() {
        return postImage;
    }

    public void setPostImage(String postImage) {
        this.postImage = postImage;
    }

    /**
     * Stored as text like the other counts; since a setter can store any string, parse it with a
     * fallback for bad values.
     */
    public String getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(String likesCount) {
        this.likesCount = likesCount;
    }

    public String getRepostCount() {
        return repostCount;
    }

    public void setRepostCount(String repostCount) {
        this.repostCount = repostCount;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
    /**
     * Null when the Feed came from the 30- or 29-argument constructor and no setter has run since.
     */
    public String getAdvertising() {
        return advertising;
    }

    public void setAdvertising(String advertising) {
        this.advertising = advertising;
    }

    /**
     * Set only by the 37-argument constructor or setCover; any other constructor leaves it null.
     * The same holds for company, target_url, description and cta below.
     */
    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getTarget_url() {
        return target_url;
    }

    public void setTarget_url(String target_url) {
        this.target_url = target_url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCta() {
        return cta;
    }

    public void setCta(String cta) {
        this.cta = cta;
    }
    /**
     * Left null by the 29-argument constructor; every other constructor takes it as an argument.
     */
    public String getPost_from() {
        return post_from;
    }

    public void setPost_from(String post_from) {
        this.post_from = post_from;
    }
    /**
     * Left null by the 30- and 29-argument constructors.
     */
    public String getOg_text() {
        return og_text;
    }

    public void setOg_text(String og_text) {
        this.og_text = og_text;
    }

    /**
     * Only the 33-argument constructor or setProfession fills this; Feeds built any other way
     * return null here.
     */
    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }
}
