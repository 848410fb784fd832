package com.briridor.virtuososdk.hssmanifest.impl;

import java.util.regex.Matcher;

/**
 * A fragment (c element) of a stream: its number, duration and start time, in manifest timescale
 * units, and the url template of its stream made absolute.
 */
public class Chunk implements Cloneable
{
    private final long id;
    private final long duration;
    private final String urlTemplate;
    private final long startTime;
    private final long explicitStartTime;
    private int manifestType;

    /**
     * @param id the n attribute, or -1
     * @param duration the d attribute, or -1
     * @param startTime the running start time of the chunk
     * @param explicitStartTime the t attribute, or -1
     */
    public Chunk(long id, long duration, String urlTemplate, long startTime, long explicitStartTime)
    {
        this.id = id;
        this.duration = duration;
        this.urlTemplate = urlTemplate;
        this.startTime = startTime;
        this.explicitStartTime = explicitStartTime;
    }

    /** The fragment url for a quality level: {bitrate} and {start time} filled in. */
    public String url(long bitrate)
    {
        return urlTemplate.replaceAll("(?i)\\{bitrate\\}", Long.toString(bitrate))
                .replaceAll("(?i)\\{start[ _]time\\}", Matcher.quoteReplacement(Long.toString(startTime)));
    }

    public long duration()
    {
        return duration;
    }

    /** The segment type of the chunk's stream: 2 video, 3 audio, 4 text. */
    public int getManifestType()
    {
        return manifestType;
    }

    void setManifestType(int manifestType)
    {
        this.manifestType = manifestType;
    }

    @Override
    public Chunk clone() throws CloneNotSupportedException
    {
        return (Chunk) super.clone();
    }

    String toXml()
    {
        StringBuilder xml = new StringBuilder("<c");
        if (id >= 0)
            xml.append(" n=\"").append(id).append('"');
        if (explicitStartTime >= 0)
            xml.append(" t=\"").append(explicitStartTime).append('"');
        if (duration >= 0)
            xml.append(" d=\"").append(duration).append('"');
        return xml.append("/>").toString();
    }
}
