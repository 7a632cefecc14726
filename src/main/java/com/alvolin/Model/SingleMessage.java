/*
 * Wraps one Message.Data entry with a text message and code.
 */
package com.alvolin.Model;

public class SingleMessage {
    public Message.Data data = null;
    public String message;
    public Integer code;
}
