/*
 * Groups two story models: Datum, one user with a list of stories, and Swift__1, a single story.
 * Only Swift__1 is Parcelable; it writes and reads swid, then source, in that order.
 */
package com.alvolin.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Stories ("swifts"): a Datum is one user with the stories in swift, a Swift__1 is one story
 * whose media URL is its source.
 */
public class Swift {

    public static class Datum {
        private Integer id;
        private String avatar;
        private ArrayList<Swift__1> swift;

        /**
         * Keeps id, avatar and the story list. The list is stored as given, so changes to it show
         * through getSwift.
         */
        public Datum(Integer id, String username, String fname, String lname, String avatar, String name, String url, boolean is_user, ArrayList<Swift__1> swift) {
            this.id = id;
            this.avatar = avatar;
            this.swift = swift;
        }

        public Integer getId() {
            return id;
        }

        public String getAvatar() {
            return avatar;
        }

        public ArrayList<Swift__1> getSwift() {
            return swift;
        }
    }

    public static class Swift__1 implements Parcelable {
        private String swid, source;

        /**
         * Stores 2 of the 8 arguments (swid, source) and drops the rest.
         */
        public Swift__1(String time, String type, String status, Integer exp_time, String text, Integer seen, String swid, String source) {
            this.swid = swid;
            this.source = source;
        }

        /**
         * Must read in the order writeToParcel writes.
         */
        protected Swift__1(Parcel in) {
            swid = in.readString();
            source = in.readString();
        }

        public static final Creator<Swift__1> CREATOR = new Creator<Swift__1>() {
            @Override
            public Swift__1 createFromParcel(Parcel in) {
                return new Swift__1(in);
            }

            @Override
            public Swift__1[] newArray(int size) {
                return new Swift__1[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(swid);
            dest.writeString(source);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public String getSwid() {
            return swid;
        }

        /**
         * Returns source; the getter's name differs from the field's.
         */
        public String getMediaSrc() {
            return source;
        }
    }
}
