/*
 * Holds one quality level of a Smooth Streaming stream and writes it back as a QualityLevel
 * element. The video constructor fills the picture sizes and the audio constructor the sampling
 * fields, both through the common one. Fields that the chosen constructor leaves at 0 or "" are
 * dropped by toXml, because Manifest.attribute skips zero numbers and empty strings.
 */
package com.briridor.virtuososdk.hssmanifest.impl;

/**
 * A QualityLevel of a stream: its bitrate and codec data, with the picture size of a video level
 * or the sampling of an audio one.
 */
public class QualityLevel implements Cloneable
{
    /**
     * Not final: setIndex can change it after construction, and toXml writes the current value.
     */
    private int index;
    private final long bitrate;
    final String fourCC;
    private int maxWidth;
    private int maxHeight;
    int width;
    int height;
    /**
     * Starts empty, so a level built without codec data writes no CodecPrivateData attribute; the
     * same holds for waveFormatEx.
     */
    String codecPrivateData = "";
    int samplingRate;
    int channels;
    int bitsPerSample;
    int packetSize;
    int audioTag;
    String waveFormatEx = "";

    public QualityLevel(String type, int index, long bitrate, String fourCC)
    {
        this.index = index;
        this.bitrate = bitrate;
        this.fourCC = fourCC;
    }

    public QualityLevel(String type, int index, long bitrate, String fourCC, int maxWidth, int maxHeight,
                        int width, int height, String codecPrivateData)
    {
        this(type, index, bitrate, fourCC);
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.width = width;
        this.height = height;
        this.codecPrivateData = codecPrivateData;
    }

    public QualityLevel(String type, int index, long bitrate, String fourCC, int samplingRate, int channels,
                        int bitsPerSample, int packetSize, int audioTag, String codecPrivateData, String waveFormatEx)
    {
        this(type, index, bitrate, fourCC);
        this.samplingRate = samplingRate;
        this.channels = channels;
        this.bitsPerSample = bitsPerSample;
        this.packetSize = packetSize;
        this.audioTag = audioTag;
        this.codecPrivateData = codecPrivateData;
        this.waveFormatEx = waveFormatEx;
    }

    public long bitrate()
    {
        return bitrate;
    }

    public int maxWidth()
    {
        return maxWidth;
    }

    public int maxHeight()
    {
        return maxHeight;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    @Override
    public QualityLevel clone() throws CloneNotSupportedException
    {
        return (QualityLevel) super.clone();
    }

    String toXml()
    {
        StringBuilder xml = new StringBuilder("<QualityLevel");
        // Index and Bitrate go in as strings, so a value of 0 is still written. The int fields
        // below are boxed as Integer and left out when 0; an audio level, for example, writes no
        // Width or Height.
        Manifest.attribute(xml, "Index", String.valueOf(index));
        Manifest.attribute(xml, "Bitrate", String.valueOf(bitrate));
        Manifest.attribute(xml, "FourCC", fourCC);
        Manifest.attribute(xml, "MaxWidth", maxWidth);
        Manifest.attribute(xml, "MaxHeight", maxHeight);
        Manifest.attribute(xml, "Width", width);
        Manifest.attribute(xml, "Height", height);
        Manifest.attribute(xml, "SamplingRate", samplingRate);
        Manifest.attribute(xml, "Channels", channels);
        Manifest.attribute(xml, "BitsPerSample", bitsPerSample);
        Manifest.attribute(xml, "PacketSize", packetSize);
        Manifest.attribute(xml, "AudioTag", audioTag);
        Manifest.attribute(xml, "CodecPrivateData", codecPrivateData);
        Manifest.attribute(xml, "WaveFormatEx", waveFormatEx);
        return xml.append("/>").toString();
    }
}
