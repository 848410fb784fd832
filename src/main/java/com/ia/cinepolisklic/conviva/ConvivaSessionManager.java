/*
 * Builds Conviva content metadata from a ContentMetadataModel and the player's live state, then
 * pushes it to the session held by a ConvivaAnalyticsSession. start hands the player and analytics
 * metadata to that session. updateConvivaSession then targets that session's client and session
 * key. It assembles a string tag map from the base tags, app version, connection type, player
 * version and, when isHBO is true, nine more tags. It then fills in the asset, viewer, application
 * name, stream URL, frame rate, stream type and duration.
 */
package com.ia.cinepolisklic.conviva;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.branovex.analytics.AnalyticsMetaData;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.models.VideoTrackQuality;
import com.branovex.sdk.conviva.ConvivaAnalyticsSession;
import com.conviva.api.ContentMetadata;
import com.conviva.api.ConvivaException;
import com.ia.cinepolisklic.view.utils.UtilsNetwork;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ConvivaSessionManager {

    private Context context;
    private ConvivaAnalyticsSession convivaAnalyticsSession;

    public ConvivaSessionManager(Context context, ConvivaAnalyticsSession convivaAnalyticsSession) {
        this.context = context;
        this.convivaAnalyticsSession = convivaAnalyticsSession;
    }

    /**
     * Delegates straight to the wrapped session with no extra work.
     */
    public void start(PlayerController playerController, AnalyticsMetaData analyticsMetaData){
        convivaAnalyticsSession.start(playerController, analyticsMetaData);
    }

    /**
     * isHBO only controls whether the nine extra Tags values are added to the custom map. All
     * other fields are filled the same way in both modes.
     */
    public void updateConvivaSession(PlayerController mediaPlayer, ContentMetadataModel contentMetadataModel, boolean isHBO){
        // Becomes ContentMetadata.custom. HashMap accepts null values, so any Tags field left
        // unset is sent as a null entry.
        Map<String, String> tagsMap = new HashMap<>();
        Map<String, String> propertiesMap = new HashMap<>();

        tagsMap.put("isEstrenos", contentMetadataModel.getTags().getIsEstrenos());
        tagsMap.put("contentId", contentMetadataModel.getTags().getContentId());
        tagsMap.put("contentType", contentMetadataModel.getTags().getContentType());
        tagsMap.put("genre", contentMetadataModel.getTags().getGenre());
        tagsMap.put("subGenre", contentMetadataModel.getTags().getSubGenre());
        tagsMap.put("streamProtocol", contentMetadataModel.getTags().getStreamProtocol());

        // Looks up this app's own package so that its versionName can be sent as the "appVersion"
        // tag.
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = pInfo.versionName;

        tagsMap.put("appVersion", version);

        // Every network that is not Wi-Fi is labelled "3G", whatever its real type.
        if(UtilsNetwork.isWifi(context)){
            tagsMap.put("connectionType", "Wifi");
        }else{
            tagsMap.put("connectionType", "3G");
        }

        tagsMap.put("playerVersion", contentMetadataModel.getPlayerVersion());

        if(isHBO){
            tagsMap.put("affiliateId", contentMetadataModel.getTags().getAffiliateId());
            tagsMap.put("authorizationToken", contentMetadataModel.getTags().getAuthorizationToken());
            tagsMap.put("channelCode", contentMetadataModel.getTags().getChannelCode());
            tagsMap.put("houseId", contentMetadataModel.getTags().getHouseId());
            tagsMap.put("logId", contentMetadataModel.getTags().getLogId());
            tagsMap.put("testDevice", contentMetadataModel.getTags().getTestDevice());
            tagsMap.put("timestamp", contentMetadataModel.getTags().getTimestamp());
            tagsMap.put("subscriptionType", contentMetadataModel.getTags().getSubscriptionType());
            tagsMap.put("freeView", contentMetadataModel.getTags().getFreeView());

        }

        ContentMetadata convivaMetaData = new ContentMetadata();
        convivaMetaData.assetName = contentMetadataModel.getPropiedades().getAssetName();
        convivaMetaData.custom = tagsMap;
        convivaMetaData.viewerId = contentMetadataModel.getPropiedades().getViewerId();
        convivaMetaData.applicationName = contentMetadataModel.getPlayerType();

        // Takes the stream URL from the player's current path, not from the model.
        convivaMetaData.streamUrl = mediaPlayer.getPath();

        VideoTrackQuality videoTrackQuality =  mediaPlayer.getVideoQuality();
        if(videoTrackQuality != null){
            // The cast truncates the fraction, so a track reporting 29.97 fps is sent as 29.
            convivaMetaData.encodedFrameRate = (int) videoTrackQuality.getFrameRate();
        }

        // Frame rates of zero or below, such as a track that reports 0, are replaced with -1.
        if(convivaMetaData.encodedFrameRate <= 0){
            convivaMetaData.encodedFrameRate = -1;
        }
        if(contentMetadataModel.getPropiedades().isLive()){
            convivaMetaData.streamType = ContentMetadata.StreamType.LIVE;
        }else{
            convivaMetaData.streamType = ContentMetadata.StreamType.VOD;
            // Treats the player's duration as microseconds: 5,400,000,000 becomes 5400 seconds.
            // toSeconds truncates, so anything under one second gives 0, and the model's duration
            // is used instead.
            int duration = (int)TimeUnit.MICROSECONDS.toSeconds(mediaPlayer.getDuration());
            if(duration > 0){
                convivaMetaData.duration = duration;
            }else{
                convivaMetaData.duration = contentMetadataModel.getPropiedades().getDuration();
            }
        }

        // Conviva errors are only printed, so the caller gets no sign that the update failed.
        try {
            convivaAnalyticsSession.getClient().updateContentMetadata(convivaAnalyticsSession.getSessionKey(), convivaMetaData);
        } catch (ConvivaException e) {
            e.printStackTrace();
        }
    }

}
