/*
 * Immutable snapshot of one parsed media rendition whose URI the caller has already resolved;
 * besides plain getters it derives a manifest type code from the type and a subfolder name from
 * the rendition's attributes.
 */
package com.briridor.virtuososdk.interfaces.toolkit;

import android.text.TextUtils;

import com.briridor.virtuososdk.hlsm3u8.impl.MediaInfo;
import com.briridor.virtuososdk.internal.interfaces.m3u8.IHlsMediaInfo;

import java.net.URI;

/**
 * Implementation of {@link IHlsMediaInfo}.
 * @see IHlsMediaInfo
 *
 */
public class HlsMediaInfo implements IHlsMediaInfo {

    private final URI uri;
    private final String type;
    private final String groupId;
    private final String name;
    private final String autoselect;
    private final String defaultFlag;
    private final String language;
    private final String lineWithUriTag;

    /**
     * Every attribute is read once here; the URI comes from the caller rather than from
     * aMediaInfo.
     */
    public HlsMediaInfo(URI aPlayListUri, MediaInfo aMediaInfo){
        // copy all the members from the media info.
        uri = aPlayListUri;
        type = aMediaInfo.getType();
        groupId = aMediaInfo.getGroupID();
        name = aMediaInfo.getName();
        autoselect = aMediaInfo.getAutoselect();
        defaultFlag = aMediaInfo.getDefault();
        language = aMediaInfo.getLanguage();
        lineWithUriTag = aMediaInfo.getLineWithUriTag();
    }

    @Override
    public URI getURI() {
        return uri;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getGroupID() {
        return groupId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAutoselect() {
        return autoselect;
    }

    @Override
    public String getDefault() {
        return defaultFlag;
    }

    @Override
    public String getLanguage() {
        return language;
    }

    @Override
    public int getManifestType()
    {
        // The type is matched case-insensitively: subtitles gives 4, closed-captions 5, audio 3,
        // and anything else, including a null type, 2. HLSManifestParser.parseTask rejects a null
        // URL when this returns 4.
        if ("subtitles".equalsIgnoreCase(type))
        {
            return 4;
        }
        if ("closed-captions".equalsIgnoreCase(type))
        {
            return 5;
        }
        if ("audio".equalsIgnoreCase(type))
        {
            return 3;
        }
        return 2;
    }

    @Override
    public String getLineWithUriTag() {
        return lineWithUriTag;
    }

    /**
     * Requires a non-null name. Slashes are removed from every part but spaces only from the name,
     * and each tag is appended even when its value is empty. Example: name "English Audio", group
     * "aud/1", language "en", autoselect "YES" and default "NO" give
     * "EnglishAudio-GIDaud1-LANGen-AYES-DNO"; with only the name set the result is
     * "EnglishAudio-GID-LANG-A-D".
     */
    @Override
    public String getSubFolder() {
        // build a unique folder name from passing the media info.
        String subFolder = name.replace("/","");
        subFolder = subFolder.replace(" ", "");
        // append the GID

        subFolder  = subFolder  + "-GID" + (TextUtils.isEmpty(groupId) ? "" : groupId.replace("/",""));
        subFolder  = subFolder  + "-LANG" + (TextUtils.isEmpty(language) ? "" : language.replace("/",""));
        subFolder  = subFolder  + "-A" + (TextUtils.isEmpty(autoselect) ? "" : autoselect.replace("/",""));
        subFolder  = subFolder  + "-D" + (TextUtils.isEmpty(defaultFlag) ? "" : defaultFlag.replace("/",""));

        return subFolder;

    }

}
