/*
 * Builds segment and initialization urls from a SegmentTemplate. parse fills the attributes and
 * any SegmentTimeline, inheriting from the parent template whatever is absent. getNumSegments
 * counts segments either from the timeline or by dividing the period by the fixed duration.
 * segmentUrls then asks getSegmentUrl for every sequence number from startNumber to the last one.
 * Each url comes from expand, which substitutes the template identifiers, and is resolved against
 * the media base url.
 */
package com.briridor.dash.mpd;

import com.briridor.exoplayer.com.google.android.exoplayer.util.ParserUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A SegmentTemplate: segment urls are made from the media template with $RepresentationID$,
 * $Bandwidth$, $Number$ and $Time$, numbered from startNumber, timed by the SegmentTimeline or
 * else by the fixed duration.
 */
class TemplateSegment extends MultiSegmentBase
{
    /**
     * Matches $RepresentationID$, $Number$, $Bandwidth$ or $Time$, each with an optional width
     * such as %05d captured in group 3. It also matches the escape $$, for which group 1 is null.
     */
    private static final Pattern IDENTIFIER = Pattern.compile("\\$(RepresentationID|Number|Bandwidth|Time)(%0(\\d+)d)?\\$|\\$\\$");

    final String mediaTemplate;
    final String initializationTemplate;

    private TemplateSegment(String xmlAttributes, String text, List<ElementTree> elementTree, long timescale,
                            long presentationTimeOffset, VirtuosoInitialization initialization, int startNumber,
                            long duration, List<TimelineEntry> timeline, String mediaTemplate,
                            String initializationTemplate, String baseUrl)
    {
        super("SegmentTemplate", xmlAttributes, text, elementTree, timescale, presentationTimeOffset, initialization,
                startNumber, duration, timeline, baseUrl);
        this.mediaTemplate = mediaTemplate;
        this.initializationTemplate = initializationTemplate;
    }

    @Override
    public boolean isTemplate()
    {
        return true;
    }

    @Override
    public String initializationUrl()
    {
        if (initializationTemplate == null)
            return super.initializationUrl();
        // The initialization template is expanded with number and time both 0, so only
        // $RepresentationID$ and $Bandwidth$ carry real values there.
        return resolveUrl(mediaBaseUrl, expand(initializationTemplate, 0, 0));
    }

    /**
     * The number of segments: one per timeline entry, or else enough segments of the fixed
     * duration to cover the period. The populate step passes the period duration in microseconds.
     */
    @Override
    public int getNumSegments(long periodDurationUs)
    {
        if (timeline != null)
            return timeline.size();
        // A missing duration parses as -1, so a template with neither a timeline nor a positive
        // duration gives no segments.
        if (duration <= 0 || periodDurationUs <= 0)
            return 0;
        // Segments of duration/timescale seconds cover the period, rounded up. A 10 s period
        // (10,000,000 us) with timescale 1000 and duration 4000 gives ceil(2.5) = 3, and the last
        // segment is partial.
        return (int) Math.ceil(periodDurationUs * (double) timescale / (duration * 1000000.0));
    }

    @Override
    public int getLastSequenceNumber(long periodDurationUs)
    {
        // With startNumber 1 and 3 segments, the last sequence number is 3.
        return startNumber + getNumSegments(periodDurationUs) - 1;
    }

    @Override
    public int getStartSequenceNumber()
    {
        return startNumber;
    }

    @Override
    public String getSegmentUrl(int sequenceNumber)
    {
        // Sequence numbers count from startNumber, so the list index is the offset from it. With a
        // timeline, the entry's startTime feeds $Time$; otherwise index*duration does, so sequence
        // 3 from startNumber 1 with duration 4000 gives time 8000.
        int index = sequenceNumber - startNumber;
        long time = timeline != null ? timeline.get(index).startTime : index * duration;
        return resolveUrl(mediaBaseUrl, expand(mediaTemplate, sequenceNumber, time));
    }

    @Override
    public List<String> segmentUrls(long periodDurationUs)
    {
        List<String> urls = new ArrayList<String>();
        int last = getLastSequenceNumber(periodDurationUs);
        for (int i = startNumber; i <= last; i++)
            urls.add(getSegmentUrl(i));
        return urls;
    }

    private String expand(String template, long number, long time)
    {
        Matcher m = IDENTIFIER.matcher(template);
        StringBuffer buffer = new StringBuffer();
        while (m.find())
        {
            String value;
            if (m.group(1) == null)
                value = "$";
            else if ("RepresentationID".equals(m.group(1)))
                value = representationId;
            else
            {
                // Number, Bandwidth and Time share the numeric path. A format width pads with
                // zeros, so $Number%05d$ with 7 becomes 00007.
                long n = "Number".equals(m.group(1)) ? number : "Bandwidth".equals(m.group(1)) ? bandwidth : time;
                value = m.group(3) == null ? Long.toString(n)
                        : String.format(Locale.US, "%0" + m.group(3) + "d", n);
            }
            // quoteReplacement is needed because appendReplacement reads $ and backslash in a
            // replacement as group references and escapes. Without it, the $ produced by $$ would
            // be misread.
            m.appendReplacement(buffer, Matcher.quoteReplacement(String.valueOf(value)));
        }
        // Copies the text after the last identifier.
        m.appendTail(buffer);
        return buffer.toString();
    }

    /**
     * Parses a SegmentTemplate element, taking what it leaves out from parent.
     */
    static VirtuosoSegment parse(XmlPullParser xpp, String baseUrl, TemplateSegment parent)
            throws XmlPullParserException, IOException
    {
        String xmlAttrs = parseAttributes(xpp);
        // When neither the element nor the parent says otherwise, the defaults are timescale 1,
        // offset 0, duration -1, startNumber 1 and no templates.
        long timescale = ParserUtil.parseLong(xpp, "timescale", parent != null ? parent.timescale : 1);
        long presentationTimeOffset = ParserUtil.parseLong(xpp, "presentationTimeOffset", parent != null ? parent.timeOffset : 0);
        long duration = ParserUtil.parseLong(xpp, "duration", parent != null ? parent.duration : -1);
        int startNumber = ParserUtil.parseInt(xpp, "startNumber", parent != null ? parent.startNumber : 1);
        String media = ParserUtil.parseString(xpp, "media", parent != null ? parent.mediaTemplate : null);
        String init = ParserUtil.parseString(xpp, "initialization", parent != null ? parent.initializationTemplate : null);

        VirtuosoInitialization initialization = parent != null ? parent.initialization : null;
        // The parent's timeline is used as is unless this element has its own SegmentTimeline.
        List<TimelineEntry> timeline = parent != null ? parent.timeline : null;
        String text = null;
        List<ElementTree> elementTree = new ArrayList<ElementTree>();
        do
        {
            xpp.next();
            if (ParserUtil.isStartTag(xpp, "Initialization"))
                initialization = VirtuosoInitialization.parse(xpp, baseUrl);
            else if (ParserUtil.isStartTag(xpp, "SegmentTimeline"))
                timeline = parseSegmentTimeline(xpp, elementTree);
            else if (ParserUtil.isTextTag(xpp))
                text = xpp.getText();
            else if (ParserUtil.isStartTag(xpp))
                elementTree.add(ElementTree.parseElementTree(xpp));
        } while (!ParserUtil.isEndTag(xpp, "SegmentTemplate"));

        return new TemplateSegment(xmlAttrs, text, elementTree, timescale, presentationTimeOffset, initialization,
                startNumber, duration, timeline, media, init, baseUrl);
    }
}
