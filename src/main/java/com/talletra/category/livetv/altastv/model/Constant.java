/*
 * Holds fixed API endpoint strings and a key, building both endpoint paths by appending suffixes
 * to one shared base.
 */
package com.talletra.category.livetv.altastv.model;

public class Constant {
    public static final String API_BASE_URL = "http://web.tv/api/tvchannel/";
    /**
     * Both endpoints derive from the base, so editing the base changes them together.
     */
    public static final String GET_CHANNEL_INFO =  API_BASE_URL +"getChannelInfo/";
    public static final String GET_VIDEO_LIST =  API_BASE_URL+ "getChannelVideos/";
    public static final String MOBILE_API_KEY = "YOUR_MOBILE_API_KEY";

}
