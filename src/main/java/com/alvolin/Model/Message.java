/*
 * Holds a list of message entries with a numeric code; each Data entry stores one message's text,
 * media, timing, state and sender and recipient ids.
 */
package com.alvolin.Model;

import java.util.List;

public class Message {
    public List<Data> data = null;
    public Integer code;
    public class Data {
        public int id;
        public String mediaName;
        public String time;
        public String seen;
        public String media_type;
        public String media_file;
        public String message;
        public Boolean owner;
        public String side;
        public String deleted_fs1;
        public String deleted_fs2;
        public int sentTo;
        public int sentBy;
    }
}
