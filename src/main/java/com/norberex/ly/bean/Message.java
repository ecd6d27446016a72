/*
 * In-app message whose read state is the only field with a setter; the other fields are public and
 * set directly.
 */
package com.norberex.ly.bean;

import java.io.Serializable;

/**
 * In-app message. state 0 unread, 1 read.
 */
public class Message implements Serializable {

    public String id;
    public String title;
    public String content;
    public String createTime;
    public int state;

    public void setState(int state) {
        this.state = state;
    }
}
