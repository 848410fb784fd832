package com.briridor.dash.mpd;

/**
 * An element with a url attribute (SegmentURL@media, Initialization@sourceURL) that the local
 * proxy writes itself: its attributes leave that one out, which is kept apart with the base url it
 * resolves against.
 */
class UrlElement extends ElementTree
{
    private final String urlAttribute;
    /** The url attribute as written, or null. */
    final String urlValue;
    /** The base url the url resolves against; a Representation's BaseURL may replace it. */
    String baseUrl;

    UrlElement(String urlAttribute, ElementTree element, String urlValue, String baseUrl)
    {
        super(element.name, element.attributes, element.text, element.children);
        this.urlAttribute = urlAttribute;
        this.urlValue = urlValue;
        this.baseUrl = baseUrl;
    }

    /** The absolute url: the attribute resolved against the base url, or the base url alone. */
    public String url()
    {
        return resolveUrl(baseUrl, urlValue);
    }

    @Override
    public String toXmlString(int indent)
    {
        return toXmlString(indent, attributes + attribute(urlAttribute, urlValue));
    }
}
