/*
 * Holds a list of chat summaries plus a message, numeric code and validity flag; each Data entry
 * describes one chat through public fields set directly.
 */
package com.alvolin.Model;

import java.util.List;

public class Chat {

    public List<Data> data = null;

    public String message;

    public Integer code;
    public Boolean valid;

    public class Data {

        public String new_messages;
        public String verified;
        public String name;
        public String username;
        public String avatar;
        public String last_message;
        public String time;
        public String chat_url;
        public Integer user_id;
        public Integer chat_id;
    }
}
