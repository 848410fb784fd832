/*
 * Holds one StreamIndex of a Smooth Streaming manifest and writes it back as XML. Three public
 * constructors, for audio, video and text streams, fill different sets of attributes through a
 * private common one. Quality levels and chunks are added afterwards, and addChunk tags each chunk
 * with a segment type taken from the stream type. clone copies the attributes with empty lists,
 * which the caller then fills. toXml writes the attributes, then each level, then each chunk.
 */
package com.briridor.virtuososdk.hssmanifest.impl;

import com.briridor.virtuososdk.database.impl.provider.FileSegment;

import java.util.ArrayList;
import java.util.List;

/**
 * A StreamIndex of the manifest: one audio, video or text stream with its quality levels and
 * chunks.
 */
public class StreamIndex implements Cloneable
{
    private final String type;
    private final int index;
    private final String name;
    /**
     * Defaults to empty, so a stream built without a language, such as a video stream, writes no
     * Language attribute.
     */
    private String language = "";
    /**
     * Null unless the text constructor sets it; a null value is left out of the XML.
     */
    private String subtype;
    private int maxWidth;
    private int maxHeight;
    private int displayWidth;
    private int displayHeight;
    private final int numberOfChunks;
    /**
     * Written as given, not counted from qualityLevels. When the list holds a different number of
     * levels, setNumberOfQualityLevels is what changes the written count.
     */
    private int numberOfQualityLevels;
    private final String url;
    private List<QualityLevel> qualityLevels = new ArrayList<QualityLevel>();
    private List<Chunk> chunks = new ArrayList<Chunk>();

    private StreamIndex(String type, int index, String name, int numberOfChunks, int numberOfQualityLevels, String url)
    {
        this.type = type;
        this.index = index;
        this.name = name;
        this.numberOfChunks = numberOfChunks;
        this.numberOfQualityLevels = numberOfQualityLevels;
        this.url = url;
    }

    /** An audio stream. */
    public StreamIndex(String type, int index, String language, String name, int numberOfChunks,
                       int numberOfQualityLevels, String url)
    {
        this(type, index, name, numberOfChunks, numberOfQualityLevels, url);
        this.language = language;
    }

    /** A video stream. */
    public StreamIndex(String type, int index, String name, int maxWidth, int maxHeight, int displayWidth,
                       int displayHeight, int numberOfChunks, int numberOfQualityLevels, String url)
    {
        this(type, index, name, numberOfChunks, numberOfQualityLevels, url);
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.displayWidth = displayWidth;
        this.displayHeight = displayHeight;
    }

    /** A text stream. */
    public StreamIndex(String type, int index, String language, String name, String subtype, int numberOfChunks,
                       int numberOfQualityLevels, String url)
    {
        // Chains through the audio constructor to set language, then adds subtype.
        this(type, index, language, name, numberOfChunks, numberOfQualityLevels, url);
        this.subtype = subtype;
    }

    /** "audio", "video" or "text". */
    public String type()
    {
        return type;
    }

    public List<QualityLevel> qualityLevels()
    {
        return qualityLevels;
    }

    public List<Chunk> chunks()
    {
        return chunks;
    }

    public void addQualityLevel(QualityLevel level)
    {
        qualityLevels.add(level);
    }

    /** Adds a chunk, giving it the segment type of this stream. */
    public void addChunk(Chunk chunk)
    {
        // Any type other than "video" or "audio", "text" for example, maps to the subtitle segment
        // type. A chunk takes the type of the stream it was last added to.
        chunk.setManifestType("video".equals(type) ? FileSegment.FileSegmentTypes.FILE_SEGMENT_TYPE_VIDEO : "audio".equals(type) ? FileSegment.FileSegmentTypes.FILE_SEGMENT_TYPE_AUDIO : FileSegment.FileSegmentTypes.FILE_SEGMENT_TYPE_SUBTITLES);
        chunks.add(chunk);
    }

    public void setNumberOfQualityLevels(int numberOfQualityLevels)
    {
        this.numberOfQualityLevels = numberOfQualityLevels;
    }

    public void setMaxWidth(int maxWidth)
    {
        this.maxWidth = maxWidth;
    }

    public void setMaxHeight(int maxHeight)
    {
        this.maxHeight = maxHeight;
    }

    /** A copy of the stream's attributes, with no quality levels or chunks. */
    @Override
    public StreamIndex clone() throws CloneNotSupportedException
    {
        // super.clone shares the original's lists, so they are replaced with new empty ones;
        // otherwise adding to the copy would change the original.
        StreamIndex copy = (StreamIndex) super.clone();
        copy.qualityLevels = new ArrayList<QualityLevel>();
        copy.chunks = new ArrayList<Chunk>();
        return copy;
    }

    String toXml()
    {
        StringBuilder xml = new StringBuilder("  <StreamIndex");
        Manifest.attribute(xml, "Type", type);
        // Index, Chunks and QualityLevels go in as strings, so 0 is still written, while the int
        // sizes are boxed as Integer and left out when 0.
        Manifest.attribute(xml, "Index", String.valueOf(index));
        Manifest.attribute(xml, "Name", name);
        Manifest.attribute(xml, "Language", language);
        Manifest.attribute(xml, "Subtype", subtype);
        Manifest.attribute(xml, "Chunks", String.valueOf(numberOfChunks));
        Manifest.attribute(xml, "QualityLevels", String.valueOf(numberOfQualityLevels));
        Manifest.attribute(xml, "MaxWidth", maxWidth);
        Manifest.attribute(xml, "MaxHeight", maxHeight);
        Manifest.attribute(xml, "DisplayWidth", displayWidth);
        Manifest.attribute(xml, "DisplayHeight", displayHeight);
        Manifest.attribute(xml, "Url", url);
        xml.append(">\n");
        // Levels are written before chunks, each on its own indented line.
        for (QualityLevel level : qualityLevels)
            xml.append("    ").append(level.toXml()).append('\n');
        for (Chunk chunk : chunks)
            xml.append("    ").append(chunk.toXml()).append('\n');
        return xml.append("  </StreamIndex>\n").toString();
    }
}
