package com.briridor.dash.mpd;

import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An MPD element as it was read: its name, the attributes of its start tag, its text, and the
 * children that no MPD class models (ContentProtection, Role, BaseURL ...). Subclasses write the
 * children they model in {@link #childrenToXml(int)}.
 */
public class ElementTree
{
    /** The Widevine system id as DASH names it in ContentProtection@schemeIdUri. */
    private static final String WIDEVINE_UUID = "edef8ba9-79d6-4ace-a3c8-27dcd51edfed";

    public final String name;
    /** The attributes as written in the start tag, each after a space: {@code  id="1" bandwidth="800000"}. */
    public final String attributes;
    public final String text;
    final List<ElementTree> children;

    public ElementTree(String name, String attributes, List<ElementTree> children)
    {
        this(name, attributes, null, children);
    }

    public ElementTree(String name, String attributes, String text, List<ElementTree> children)
    {
        this.name = name;
        this.attributes = attributes == null ? "" : attributes;
        this.text = text;
        this.children = children == null ? Collections.<ElementTree>emptyList() : children;
    }

    public String toXmlString()
    {
        return toXmlString(0);
    }

    public String toXmlString(int indent)
    {
        return toXmlString(indent, attributes);
    }

    String toXmlString(int indent, String attrs)
    {
        StringBuilder pad = new StringBuilder();
        for (int i = 0; i < indent; i++)
            pad.append("  ");
        StringBuilder inner = new StringBuilder();
        for (ElementTree child : children)
            inner.append(child.toXmlString(indent + 1));
        String modelled = childrenToXml(indent + 1);
        if (modelled != null)
            inner.append(modelled);
        String content = TextUtils.isEmpty(text) ? "" : escape(text.trim(), false);

        StringBuilder buffer = new StringBuilder();
        buffer.append(pad).append('<').append(name).append(attrs);
        if (inner.length() == 0 && content.length() == 0)
            return buffer.append("/>\n").toString();
        buffer.append('>').append(content);
        if (inner.length() > 0)
            buffer.append('\n').append(inner).append(pad);
        return buffer.append("</").append(name).append(">\n").toString();
    }

    /** The XML of the children that subclasses model; none here. */
    protected String childrenToXml(int indent)
    {
        return "";
    }

    /** The XML of the unmodelled children, with or without BaseURL elements. */
    public String rawChildrenData(boolean includeBaseUrl)
    {
        StringBuilder buffer = new StringBuilder();
        for (ElementTree child : children)
        {
            if (includeBaseUrl || !"BaseURL".equals(child.name))
                buffer.append(child.toXmlString(0));
        }
        return buffer.toString();
    }

    public String rawChildrenDataNoBaseUrl()
    {
        return rawChildrenData(false);
    }

    public boolean hasContentProtection()
    {
        return !contentProtections(false).isEmpty();
    }

    public boolean hasWidevineProtection()
    {
        return !contentProtections(true).isEmpty();
    }

    /** The base64 pssh box that a Widevine ContentProtection child carries, or null. */
    public String cencPsshData()
    {
        for (ElementTree protection : contentProtections(true))
        {
            for (ElementTree child : protection.children)
            {
                if (("pssh".equals(child.name) || child.name.endsWith(":pssh")) && !TextUtils.isEmpty(child.text))
                    return child.text.trim();
            }
        }
        return null;
    }

    private List<ElementTree> contentProtections(boolean widevineOnly)
    {
        List<ElementTree> found = new ArrayList<ElementTree>();
        for (ElementTree child : children)
        {
            if ("ContentProtection".equals(child.name)
                    && (!widevineOnly || child.attributes.toLowerCase(Locale.US).contains(WIDEVINE_UUID)))
                found.add(child);
        }
        return found;
    }

    /** The attributes of the start tag the parser is on, less those named in skip. */
    static String parseAttributes(XmlPullParser xpp, String... skip)
    {
        StringBuilder buffer = new StringBuilder();
        attributes:
        for (int i = 0; i < xpp.getAttributeCount(); i++)
        {
            String attrName = xpp.getAttributeName(i);
            for (String s : skip)
            {
                if (s.equals(attrName))
                    continue attributes;
            }
            buffer.append(attribute(attrName, xpp.getAttributeValue(i)));
        }
        return buffer.toString();
    }

    static String attribute(String attrName, String value)
    {
        return value == null ? "" : " " + attrName + "=\"" + escape(value, true) + "\"";
    }

    /**
     * Reads the element the parser is on, with all its children, and leaves the parser on its end
     * tag. The attributes named in skip are left out.
     */
    public static ElementTree parseElementTree(XmlPullParser xpp, String... skip) throws XmlPullParserException, IOException
    {
        String tag = xpp.getName();
        String attrs = parseAttributes(xpp, skip);
        String text = null;
        List<ElementTree> children = new ArrayList<ElementTree>();
        int event;
        while ((event = xpp.next()) != XmlPullParser.END_TAG)
        {
            if (event == XmlPullParser.START_TAG)
                children.add(parseElementTree(xpp));
            else if (event == XmlPullParser.TEXT)
                text = xpp.getText();
            else if (event == XmlPullParser.END_DOCUMENT)
                throw new ParserException("Unclosed element " + tag);
        }
        return new ElementTree(tag, attrs, text, children);
    }

    /**
     * Reads a BaseURL element into elementTree and returns it resolved against the parent's base
     * url.
     */
    static String parseBaseUrl(XmlPullParser xpp, String parentBaseUrl, List<ElementTree> elementTree)
            throws XmlPullParserException, IOException
    {
        String attrs = parseAttributes(xpp);
        String url = xpp.nextText().trim();
        elementTree.add(new ElementTree("BaseURL", attrs, url, null));
        return resolveUrl(parentBaseUrl, url);
    }

    /** Resolves url against base as a browser would, without removing dot segments. */
    static String resolveUrl(String base, String url)
    {
        if (TextUtils.isEmpty(url))
            return base;
        if (base == null || url.matches("^[A-Za-z][A-Za-z0-9+.-]*:.*"))
            return url;
        int schemeEnd = base.indexOf("://");
        if (url.startsWith("//"))
            return base.substring(0, schemeEnd + 1) + url;
        int pathStart = base.indexOf('/', schemeEnd < 0 ? 0 : schemeEnd + 3);
        if (url.startsWith("/"))
            return (pathStart < 0 ? base : base.substring(0, pathStart)) + url;
        String path = base.split("[?#]", 2)[0];
        int lastSlash = path.lastIndexOf('/');
        if (pathStart < 0 || lastSlash < pathStart)
            return path + "/" + url;
        return path.substring(0, lastSlash + 1) + url;
    }

    private static String escape(String value, boolean attribute)
    {
        String escaped = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return attribute ? escaped.replace("\"", "&quot;") : escaped;
    }
}
