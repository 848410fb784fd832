/*
 * Reads an XML manifest from a stream into a Manifest object. The root attributes give the
 * version, duration and time scale. Each StreamIndex child becomes a StreamIndex filled from its
 * QualityLevel and c children, and each Protection child adds one Protection per ProtectionHeader.
 * All the work happens in one pass of parse over a DOM tree that is built before any element is
 * read. The only state carried between iterations is the current StreamIndex and, inside it, a
 * running chunk timestamp. Any failure ends parse with a ParserException that wraps the original
 * exception: malformed XML, a missing required attribute, a non-numeric value or a content rule
 * broken below.
 */
package com.briridor.virtuososdk.hssmanifest.impl;

import com.briridor.virtuososdk.exceptions.UnsupportedException;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.io.InputStream;
import java.security.InvalidParameterException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds no fields, so one instance can parse any number of manifests; each parse call builds its
 * own DOM and Manifest from local variables.
 */
final class HssManifestParser2
{
    /**
     * Factory equivalent to the public constructor; both give a new parser with no state.
     */
    static HssManifestParser2 create() {
        return new HssManifestParser2();
    }

    public HssManifestParser2() {}

    /**
     * Returns a Manifest whose stream indexes and protections appear in document order. baseUrl is
     * used only as the prefix of each chunk URL, joined with a slash to the StreamIndex Url
     * attribute, so baseUrl "base" and Url "frag" give "base/frag".
     */
    public Manifest parse(InputStream stream, String baseUrl) throws ParserException {
        Document doc = null;
        Node rootNode = null;
        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
        try
        {
            // Makes the parser reject any document that contains a DOCTYPE declaration. Where the
            // platform parser lacks this feature, the exception is swallowed and parsing goes on
            // without the restriction.
            docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        }
        catch (ParserConfigurationException ignored)
        {
            // the platform parser does not support this feature
        }
        Manifest manifest = null;
        try
        {
            DocumentBuilder db = docBuilderFactory.newDocumentBuilder();
            doc = db.parse(stream);
            rootNode = doc.getDocumentElement();
            NamedNodeMap rootAttr = rootNode.getAttributes();
            // Default used only when the root element has no TimeScale attribute; either way the
            // value is passed to the Manifest unchanged.
            long timescale = 10000000L;
            Node timescaleNode = rootAttr.getNamedItem("TimeScale");
            if (timescaleNode != null)
            {
                timescale = Long.parseLong(timescaleNode.getNodeValue());
            }
            // MajorVersion, MinorVersion and Duration are required. A missing one makes
            // getNamedItem return null, and the resulting NullPointerException ends up as the
            // ParserException thrown below, as does a NumberFormatException from a non-numeric
            // value.
            manifest = new Manifest(Integer.parseInt(rootAttr.getNamedItem("MajorVersion").getNodeValue()),
                    Integer.parseInt(rootAttr.getNamedItem("MinorVersion").getNodeValue()),
                    Long.parseLong(rootAttr.getNamedItem("Duration").getNodeValue()), timescale);

            // Reassigned for each StreamIndex element and read by the QualityLevel and c branches
            // of its inner loop, which always run after the assignment for that same element.
            StreamIndex streamIndex = null;
            NodeList nodeList = rootNode.getChildNodes();

            // Only a root with no child nodes at all fails here. Whitespace between elements
            // counts as text children, so a root holding only whitespace passes and yields a
            // Manifest with no stream indexes.
            if (nodeList.getLength() == 0)
            {
                throw new UnsupportedException("No StreamIndex elements found.");
            }

            for (int i = 0; i < nodeList.getLength(); i++)
            {
                Node node = nodeList.item(i);

                // Children other than StreamIndex and Protection, including whitespace text nodes,
                // are skipped.
                if (node.getNodeName().equals("StreamIndex"))
                {
                    NamedNodeMap attr = node.getAttributes();
                    // Type, Chunks and Url are required attributes; the others fall back to an
                    // empty string, null or zero when absent.
                    String type = attr.getNamedItem("Type").getNodeValue();
                    String name = "";
                    Node nameNode = attr.getNamedItem("Name");
                    if (nameNode != null)
                    {
                        name = nameNode.getNodeValue();
                    }
                    String lang = "";
                    Node langNode = attr.getNamedItem("Language");
                    if (langNode != null)
                    {
                        lang = langNode.getNodeValue();
                    }
                    // Unlike Name and Language, a missing Subtype stays null rather than becoming
                    // an empty string.
                    String subtype = null;
                    Node subtypeNode = attr.getNamedItem("Subtype");
                    if (subtypeNode != null)
                    {
                        subtype = subtypeNode.getNodeValue();
                    }
                    int index = 0;
                    Node indexNode = attr.getNamedItem("Index");
                    if (indexNode != null)
                    {
                        index = Integer.parseInt(indexNode.getNodeValue());
                    }
                    int numChunks = Integer.parseInt(attr.getNamedItem("Chunks").getNodeValue());
                    int qualityLevels = 0;
                    Node qualityLevelNode = attr.getNamedItem("QualityLevels");
                    if (qualityLevelNode != null)
                    {
                        qualityLevels = Integer.parseInt(qualityLevelNode.getNodeValue());
                    }
                    int maxWidth = 0;
                    Node maxWidthNode = attr.getNamedItem("MaxWidth");
                    if (maxWidthNode != null)
                    {
                        maxWidth = Integer.parseInt(maxWidthNode.getNodeValue());
                    }
                    int maxHeight = 0;
                    Node maxHeightNode = attr.getNamedItem("MaxHeight");
                    if (maxHeightNode != null)
                    {
                        maxHeight = Integer.parseInt(maxHeightNode.getNodeValue());
                    }
                    int displayWidth = 0;
                    Node displayWidthNode = attr.getNamedItem("DisplayWidth");
                    if (displayWidthNode != null)
                    {
                        displayWidth = Integer.parseInt(displayWidthNode.getNodeValue());
                    }
                    int displayHeight = 0;
                    Node displayHeightNode = attr.getNamedItem("DisplayHeight");
                    if (displayHeightNode != null)
                    {
                        displayHeight = Integer.parseInt(displayHeightNode.getNodeValue());
                    }

                    String url = attr.getNamedItem("Url").getNodeValue();
                    // Only audio, video and text are accepted. Each uses a different StreamIndex
                    // constructor that takes just its own attributes, so maxWidth, for example, is
                    // dropped for audio. Any other Type aborts the whole parse.
                    if (type.equals("audio"))
                    {
                        streamIndex = new StreamIndex(type, index, lang, name, numChunks, qualityLevels, url);
                    }
                    else if (type.equals("video"))
                    {
                        streamIndex = new StreamIndex(type, index, name, maxWidth, maxHeight, displayWidth, displayHeight, numChunks, qualityLevels, url);
                    } else if (type.equals("text"))
                    {
                        streamIndex = new StreamIndex(type, index, lang, name, subtype, numChunks, qualityLevels, url);
                    }
                    else
                    {
                        throw new InvalidParameterException("Unsupported StreamIndex type: " + type);
                    }

                    NodeList childNodeList = node.getChildNodes();
                    // Same whitespace rule as the root check: a StreamIndex with only whitespace
                    // inside passes and gets no quality levels or chunks.
                    if (childNodeList.getLength() == 0)
                    {
                        throw new InvalidParameterException("No QualityLevel elements found.");
                    }

                    // chunkTimeStamp is the running start time handed to each chunk.
                    // previousChunkTimeStamp is the explicit t of the last chunk, or -1 if it had
                    // none. countedQualityLevels counts the QualityLevel children actually seen.
                    long chunkTimeStamp = 0;
                    long previousChunkTimeStamp = -1;
                    int countedQualityLevels = 0;

                    for (int j = 0; j < childNodeList.getLength(); j++)
                    {
                        Node childNode = childNodeList.item(j);

                        // Children other than QualityLevel and c are skipped; QualityLevel and c
                        // elements may be interleaved in any order.
                        if (childNode.getNodeName().equals("QualityLevel"))
                        {
                            countedQualityLevels++;
                            NamedNodeMap childAttr = childNode.getAttributes();
                            int qualityIndex = 0;
                            // Bitrate is the only required QualityLevel attribute; every other one
                            // defaults to zero or an empty string when absent.
                            Node qualityIndexNode = childAttr.getNamedItem("Index");
                            if (qualityIndexNode != null)
                            {
                                qualityIndex = Integer.parseInt(qualityIndexNode.getNodeValue());
                            }
                            long bitrate = Long.parseLong(childAttr.getNamedItem("Bitrate").getNodeValue());
                            String fourCC = "";
                            Node fourCCNode = childAttr.getNamedItem("FourCC");
                            if (fourCCNode != null)
                            {
                                fourCC = fourCCNode.getNodeValue();
                            }
                            int maxStreamWidth = 0;
                            Node maxStreamWidthNode = childAttr.getNamedItem("MaxWidth");
                            if (maxStreamWidthNode != null)
                            {
                                maxStreamWidth = Integer.parseInt(maxStreamWidthNode.getNodeValue());
                            }
                            int maxStreamHeight = 0;
                            Node maxStreamHeightNode = childAttr.getNamedItem("MaxHeight");
                            if (maxStreamHeightNode != null)
                            {
                                maxStreamHeight = Integer.parseInt(maxStreamHeightNode.getNodeValue());
                            }

                            int videoWidth = 0;
                            Node videoWidthNode = childAttr.getNamedItem("Width");
                            if (videoWidthNode != null)
                            {
                                videoWidth = Integer.parseInt(videoWidthNode.getNodeValue());
                            }
                            int videoHeight = 0;
                            Node videoHeightNode = childAttr.getNamedItem("Height");
                            if (videoHeightNode != null)
                            {
                                videoHeight = Integer.parseInt(videoHeightNode.getNodeValue());
                            }

                            String codecPrivateData = "";
                            Node codecPrivateDataNode = childAttr.getNamedItem("CodecPrivateData");
                            if(codecPrivateDataNode != null)
                            {
                                codecPrivateData = codecPrivateDataNode.getNodeValue();
                            }

                            int samplingRate = 0;
                            Node samplingRateNode = childAttr.getNamedItem("SamplingRate");
                            if (samplingRateNode != null)
                            {
                                samplingRate = Integer.parseInt(samplingRateNode.getNodeValue());
                            }
                            int audioChannels = 0;
                            Node audioChannelsNode = childAttr.getNamedItem("Channels");
                            if (audioChannelsNode != null)
                            {
                                audioChannels = Integer.parseInt(audioChannelsNode.getNodeValue());
                            }
                            int bitspersample = 0;
                            Node bitspersampleNode = childAttr.getNamedItem("BitsPerSample");
                            if (bitspersampleNode != null)
                            {
                                bitspersample = Integer.parseInt(bitspersampleNode.getNodeValue());
                            }
                            int packetsize = 0;
                            Node packetsizeNode = childAttr.getNamedItem("PacketSize");
                            if (packetsizeNode != null) 
                            {
                                packetsize = Integer.parseInt(packetsizeNode.getNodeValue());
                            }
                            int audioTag = 0;
                            Node audioTagNode = childAttr.getNamedItem("AudioTag");
                            if (audioTagNode != null) 
                            {
                                audioTag = Integer.parseInt(audioTagNode.getNodeValue());
                            }
                            String wavFormatExData = "";
                            Node wavFormatExDataNode = childAttr.getNamedItem("WaveFormatEx");
                            if (wavFormatExDataNode != null) 
                            {
                                wavFormatExData = wavFormatExDataNode.getNodeValue();
                            }

                            // Type was already limited to audio, video or text above, so one
                            // branch always assigns qualityLevel. Every attribute is parsed for
                            // every type, but each constructor takes only its own subset.
                            QualityLevel qualityLevel = null;

                            if (type.equals("audio"))
                            {
                                qualityLevel = new QualityLevel(type, qualityIndex, bitrate, fourCC, samplingRate, audioChannels, bitspersample, packetsize, audioTag, codecPrivateData, wavFormatExData);
                            } else if (type.equals("video"))
                            {
                                qualityLevel = new QualityLevel(type, qualityIndex, bitrate, fourCC, maxStreamWidth, maxStreamHeight, videoWidth, videoHeight, codecPrivateData);
                            } else if (type.equals("text"))
                            {
                                qualityLevel = new QualityLevel(type, qualityIndex, bitrate, fourCC);
                            }

                            streamIndex.addQualityLevel(qualityLevel);
                        }
                        else if (childNode.getNodeName().equals("c"))
                        {
                            NamedNodeMap childAttr = childNode.getAttributes();
                            // n, t and d are each optional and default to -1, which the checks
                            // below treat as absent.
                            long chunkId = -1;
                            Node chunkIdNode = childAttr.getNamedItem("n");
                            if (chunkIdNode != null)
                            {
                                chunkId = Long.parseLong(chunkIdNode.getNodeValue());
                            }
                            long thisChunkTimeStamp = -1;
                            Node thisChunkTimeStampNode = childAttr.getNamedItem("t");
                            if (thisChunkTimeStampNode != null)
                            {
                                thisChunkTimeStamp = Long.parseLong(thisChunkTimeStampNode.getNodeValue());
                                // An explicit t resets the running timestamp, so any gap or jump
                                // in the timeline is taken as given.
                                chunkTimeStamp = thisChunkTimeStamp;
                            }
                            long duration = -1;
                            Node durationNode = childAttr.getNamedItem("d");
                            if (durationNode != null)
                            {
                                duration = Long.parseLong(durationNode.getNodeValue());
                            }

                            // A chunk must carry t, d or both.
                            if ((thisChunkTimeStamp == -1) && (duration == -1)){
                                throw new InvalidParameterException("No d or t found in chunk.");
                            }
                            // Rejects a chunk whose running timestamp has not moved since the
                            // previous chunk's explicit t. Example: c t=100 with no d, then c
                            // d=20, leaves the running value at 100, equal to the previous 100, so
                            // the parse fails. After a chunk without t the previous value is -1
                            // and this check is skipped.
                            if (((previousChunkTimeStamp > -1) && (chunkTimeStamp == previousChunkTimeStamp))) {
                                throw new InvalidParameterException("No t found in chunk. Previous chunk had t but no d");
                            }

                            // Each chunk gets its n or -1, its d or -1, the joined URL, the
                            // running start time, and its explicit t or -1. Example: c t=100 d=20
                            // followed by c d=20 gives start times 100 and 120, with explicit t
                            // values 100 and -1.
                            streamIndex.addChunk(new Chunk(chunkId, duration, baseUrl + "/" + url, chunkTimeStamp, thisChunkTimeStamp));
                            // The running timestamp advances by d only after the chunk is added,
                            // so d is the current chunk's length and sets the next chunk's start;
                            // a chunk without d leaves it unchanged.
                            if (duration == -1) {
                                chunkTimeStamp += 0;
                            }
                            else {
                                chunkTimeStamp += duration;
                            }

                            // Records this chunk's explicit t, or -1, for the check on the next
                            // chunk.
                            previousChunkTimeStamp = thisChunkTimeStamp;
                        }
                    }

                    // A missing or zero QualityLevels attribute is replaced by the count of
                    // QualityLevel children, so three children give 3. A non-zero attribute is
                    // kept even if it differs from the count.
                    if ((qualityLevels == 0) && (countedQualityLevels > 0))
                    {
                        qualityLevels = countedQualityLevels;
                    }

                    streamIndex.setNumberOfQualityLevels(qualityLevels);
                    manifest.addStreamIndex(streamIndex);
                }
                else if (node.getNodeName().equals("Protection"))
                {
                    // Each ProtectionHeader inside adds one Protection built from its required
                    // SystemID attribute and its full text content. A Protection element without
                    // any ProtectionHeader fails the parse, and several Protection elements each
                    // add their own headers.
                    boolean protectionHeaderFound = false;
                    NodeList childList = node.getChildNodes();
                    for (int j = 0; j < childList.getLength(); j++)
                    {
                        Node childNode = childList.item(j);
                        if (childNode.getNodeName().equals("ProtectionHeader"))
                        {
                            protectionHeaderFound = true;
                            NamedNodeMap childAttr = childNode.getAttributes();
                            String systemId = childAttr.getNamedItem("SystemID").getNodeValue();
                            String data = childNode.getTextContent();
                            Protection protection = new Protection(systemId, data);
                            manifest.addProtection(protection);
                        }
                    }
                    if (!protectionHeaderFound)
                    {
                        throw new InvalidParameterException("Did not find ProtectionHeader" + "in Protection element.");
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Every exception from the try block, including the content checks above, is logged at
            // debug level and rethrown as a ParserException that keeps the original as its cause,
            // so callers handle one checked exception type.
            CnCLogger.Log.d(this.getClass().getName(), "Exception Handled, logged for tracking.", e);
            throw new ParserException(e.getMessage(), e);
        }

        // Reached only when no exception occurred, and manifest is assigned before any element is
        // read, so the returned Manifest is never null.
        return manifest;
    }
}
