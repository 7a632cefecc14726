/*
 * Holds one person from a people search in six text fields that can be written to a Parcel and
 * read back. writeToParcel and the Parcel constructor must handle the fields in the same order
 * (id, about, avatar, username, name, is_following), because a Parcel is read back by position.
 */
package com.alvolin.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One person from search_people. Parcelable so a list can go into a Bundle; Gson stores it in
 * preferences through its fields.
 */
public class SearchPeopleData implements Parcelable {
    private String id, about, avatar, username, name, is_following;

    /**
     * The no-argument constructor lets reflection-based tools build an instance before filling its
     * fields.
     */
    public SearchPeopleData() {
    }

    /**
     * Stores 6 of the 17 arguments and drops the rest.
     */
    public SearchPeopleData(String id, String about, String followers, String posts, String avatar, String last_active, String username, String fname, String lname, String email, String verified, String follow_privacy, String name, String url, String is_user, String is_following, String follow_requested) {
        this.id = id;
        this.about = about;
        this.avatar = avatar;
        this.username = username;
        this.name = name;
        this.is_following = is_following;
    }

    /**
     * Reads in the order writeToParcel writes, so a new field must be added to both at the same
     * place.
     */
    protected SearchPeopleData(Parcel in) {
        id = in.readString();
        about = in.readString();
        avatar = in.readString();
        username = in.readString();
        name = in.readString();
        is_following = in.readString();
    }

    /**
     * Android finds this field by the name CREATOR when it rebuilds objects from a Parcel.
     */
    public static final Creator<SearchPeopleData> CREATOR = new Creator<SearchPeopleData>() {
        @Override
        public SearchPeopleData createFromParcel(Parcel in) {
            return new SearchPeopleData(in);
        }

        @Override
        public SearchPeopleData[] newArray(int size) {
            return new SearchPeopleData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(about);
        dest.writeString(avatar);
        dest.writeString(username);
        dest.writeString(name);
        dest.writeString(is_following);
    }

    @Override
    public int describeContents() {
        // Zero: the contents hold no file descriptors.
        return 0;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIs_following() {
        return is_following;
    }
}
