/*
 * Builds one JSON string describing a media item from its title, thumbnail URL, media id, HD and
 * episode flags and total size, stored under the key constants declared here.
 */
package com.ia.cinepolisklic.briridor;

import org.json.JSONException;
import org.json.JSONObject;

public class MetaData {

    public static final String TITLE = "title";
    public static final String MEDIA_ID ="mediaId";
    public static final String IS_HD = "is_hd";
    public static final String IS_EPISODE = "is_episode";
    public static final String TOTAL_SIZE = "total_size";
    public static final String IMAGE_THUMBNAIL_URL = "image_thumbnail_url";


    public  static String toJson(String title, String imageThumbnailUrl,
                                 String mediaId, boolean isHd, double totalSize, boolean isEpisode) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(TITLE, title);
            jsonObject.put(IMAGE_THUMBNAIL_URL, imageThumbnailUrl);
            jsonObject.put(MEDIA_ID, mediaId);
            jsonObject.put(IS_HD, isHd);
            // A NaN or infinite totalSize makes put throw, so the returned string then lacks
            // total_size and is_episode, with the error only printed.
            jsonObject.put(TOTAL_SIZE, totalSize );
            jsonObject.put(IS_EPISODE, isEpisode );
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
