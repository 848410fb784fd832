package com.briridor.virtuososdk.hssmanifest.impl;

import android.text.TextUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A Smooth Streaming manifest (SmoothStreamingMedia): its streams and protection headers.
 * {@link #toString()} writes it back as a manifest document.
 */
public class Manifest implements Cloneable
{
    private final int majorVersion;
    private final int minorVersion;
    private final long duration;
    private final long timescale;
    private List<StreamIndex> streamIndices = new ArrayList<StreamIndex>();
    private List<Protection> protections = new ArrayList<Protection>();

    public Manifest(int majorVersion, int minorVersion, long duration, long timescale)
    {
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
        this.duration = duration;
        this.timescale = timescale;
    }

    /**
     * Reads a manifest document.
     * @param baseUrl the url the stream url templates are relative to
     */
    public static Manifest parse(InputStream stream, String baseUrl) throws ParserException
    {
        return HssManifestParser2.create().parse(stream, baseUrl);
    }

    /** In timescale units. */
    public long duration()
    {
        return duration;
    }

    /** Units per second. */
    public long timescale()
    {
        return timescale;
    }

    public List<StreamIndex> streamIndices()
    {
        return streamIndices;
    }

    public List<Protection> protection()
    {
        return protections;
    }

    public void addStreamIndex(StreamIndex streamIndex)
    {
        streamIndices.add(streamIndex);
    }

    public void addProtection(Protection protection)
    {
        protections.add(protection);
    }

    /** A copy of the manifest's attributes, with no streams or protection headers. */
    @Override
    public Manifest clone() throws CloneNotSupportedException
    {
        Manifest copy = (Manifest) super.clone();
        copy.streamIndices = new ArrayList<StreamIndex>();
        copy.protections = new ArrayList<Protection>();
        return copy;
    }

    @Override
    public String toString()
    {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<SmoothStreamingMedia");
        attribute(xml, "MajorVersion", String.valueOf(majorVersion));
        attribute(xml, "MinorVersion", String.valueOf(minorVersion));
        attribute(xml, "Duration", String.valueOf(duration));
        attribute(xml, "TimeScale", String.valueOf(timescale));
        xml.append(">\n");
        for (StreamIndex streamIndex : streamIndices)
            xml.append(streamIndex.toXml());
        if (!protections.isEmpty())
        {
            xml.append("  <Protection>\n");
            for (Protection protection : protections)
            {
                xml.append("    <ProtectionHeader");
                attribute(xml, "SystemID", protection.systemId);
                xml.append('>').append(TextUtils.htmlEncode(protection.data.trim())).append("</ProtectionHeader>\n");
            }
            xml.append("  </Protection>\n");
        }
        return xml.append("</SmoothStreamingMedia>\n").toString();
    }

    /** Appends name="value", leaving out empty strings and zero numbers; a number that may be 0 comes as a string. */
    static void attribute(StringBuilder xml, String name, Object value)
    {
        if (value == null || "".equals(value) || (value instanceof Number && ((Number) value).longValue() == 0))
            return;
        xml.append(' ').append(name).append("=\"").append(TextUtils.htmlEncode(value.toString())).append('"');
    }
}
