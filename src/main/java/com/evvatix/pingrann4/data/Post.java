/*
 * Row model for the Post table: Mapper.save stores each public instance field in its same-named
 * column and skips the two static type names.
 */
package com.evvatix.pingrann4.data;

import java.util.Date;

// A saved pin's media: when it was saved, its caption, image or video, and the file it is in.
public class Post {
    public static final String IMAGE_TYPE = "image";
    public static final String VIDEO_TYPE = "video";

    public Date createDate;
    public String caption;
    public String type;
    public String source;
}
