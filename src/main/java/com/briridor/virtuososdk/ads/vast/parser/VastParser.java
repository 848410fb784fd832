/*
 * Turns a VAST XML document into a VAST object with a single-pass pull parser. parse builds a
 * namespace-aware parser over a Reader and hands it to parseVAST. parseVAST walks the top-level
 * events and passes each Ad start tag to parseAd, which in turn passes each Creative inside an
 * InLine to parseCreative. All three advance the same inherited xmlParser and share the text of
 * the last TEXT event (durationText) and the fields holding the current ad and creative. Each
 * nested method must be entered while the parser sits on its element's start tag, and it normally
 * returns with the parser on that element's end tag. Element text is stored when the end tag
 * arrives, and an ad reaches the result only if isValidAd accepts it.
 */
package com.briridor.virtuososdk.ads.vast.parser;

import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.io.IOException;
import java.io.Reader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parser for parsing vast xml documents to {@link VAST} object.
 */
public class VastParser extends BaseAdParser {
    
    
    /**
     * Creative being filled; parseCreative reads and fills it, then appends it to the current
     * InLine and resets it to null. A non-null value when a new Creative opens means the earlier
     * one was never appended.
     */
    private VastAd.Creative currentCreative = null;
    /**
     * Set to true by an InLine start tag and to false by a Wrapper start tag, and not reset
     * between ads. It decides whether a Creative start tag is handed to parseCreative.
     */
    private boolean inLineAd=true;
    /**
     * Result being built; parseVAST replaces it on each call, so one parser instance builds one
     * document at a time.
     */
    private VAST vast;
    /**
     * Ad being filled by parseAd; parseCreative and isValidAd read it, so they run only while
     * parseAd is active.
     */
    private VastAd currentAd;
    
    /**
     * Parses a {@link VAST} object from the provided reader 
     * @param xml the Reader that returns the xml content to be parsed
     * @return a {@link VAST} object
     * @throws VastParserException
     */
    public VAST parse (Reader xml) throws VastParserException {
        try {
            XmlPullParserFactory factory;
            // A new factory and parser are made on every call, so nothing from an earlier
            // document's parser carries over, though the shared fields do.
            factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            xmlParser = factory.newPullParser();
            xmlParser.setInput(xml);       
            return parseVAST(xmlParser);
        } catch (XmlPullParserException e) {
            throw new VastParserException("Line " + e.getLineNumber() + " column " + e.getColumnNumber(),3, e);
        } catch (IOException e) {
            // Read failures from the Reader are reported with code 2 and the fixed tag text "IO
            // Error".
            throw new VastParserException("IO Error", 2, e);
        } 
    }
    
    /**
     * Parses a {@link VAST} object by a previously configured {@link XmlPullParser}
     * @param parser an initialized {@link XmlPullParser} from which xml can be parsed
     * @return a {@link VAST} object
     * @throws XmlPullParserException
     * @throws IOException
     */
    public VAST parseVAST (XmlPullParser parser) throws XmlPullParserException, IOException {
        // Overwrites the inherited parser field, so the helper methods read from the parser passed
        // here.
        xmlParser = parser;
        vast = new VAST();
        // Starts from the parser's current event, so a parser that has already advanced is read
        // from its present position rather than from the document start.
        int eventType = xmlParser.getEventType();
        boolean done = false;
        // Counts VAST start tags seen so far; only its zero case is tested, to warn about an Ad
        // appearing before any VAST root.
        int inVast = 0;
        // Stops at the first VAST end tag or at the document end, whichever comes first, so
        // content after the closing VAST tag is not read.
        while (eventType != XmlPullParser.END_DOCUMENT && !done){
            String name=xmlParser.getName();
            switch (eventType){
            case XmlPullParser.START_TAG:
                CnCLogger.Log.d("Start tag "+name);
                if ("Ad".equalsIgnoreCase(name)) {
                    if ( inVast < 1 ) {
                        CnCLogger.Log.w("VAST Document missed root tag");                        
                    }    
                    // The ad is still parsed when the root is missing; only a warning is logged.
                    parseAd();
                }
                else if ("VAST".equalsIgnoreCase(name)){
                    inVast++;
                    // Only the first attribute named version in any letter case is taken; a VAST
                    // tag without one leaves the version as the VAST object set it.
                    for (int i = 0; i < xmlParser.getAttributeCount(); i++) {
                        if ("version".equalsIgnoreCase(xmlParser.getAttributeName(i))) {
                            vast.version = xmlParser.getAttributeValue(i);                  
                            break;
                        }
                    }                   
                }
                else {
                    CnCLogger.Log.d("Unhandled start tag: " + name);                 
                }
                break;
            case XmlPullParser.END_TAG:
                if ( "VAST".equalsIgnoreCase(name)) {
                    done = true;
                }
                break;
            case XmlPullParser.TEXT:
                // Text is kept here too, so a stray top-level text node can change what the next
                // end tag handled in parseAd or parseCreative reads, if no newer text comes first.
                durationText = xmlParser.getText();
                break;
            default:
                break;
            }

            // After parseAd returns, the parser sits on the Ad end tag, and this call moves past
            // it.
            eventType = xmlParser.next();
        }
        return vast;
    }
    
    private void parseAd() throws XmlPullParserException, IOException {
        currentAd = new VastAd();        
        // Reads attributes before advancing, because they belong to the Ad start tag the parser is
        // on.
        for ( int i = 0; i < xmlParser.getAttributeCount(); i++ ) {
            String attrName = xmlParser.getAttributeName(i);
            if ( "id".equalsIgnoreCase(attrName)) {
                currentAd.adId = xmlParser.getAttributeValue(i);
            }
            else if ( "sequence".equalsIgnoreCase(attrName) ) {
                try {
                    currentAd.sequence = Integer.parseInt(xmlParser.getAttributeValue(i));
                }
                catch (NumberFormatException nfe) {
                    CnCLogger.Log.w("Ad sequence not integer");
                    // A non-numeric sequence falls back to the ad's position: with two ads already
                    // stored, a sequence of "x" becomes 3.
                    currentAd.sequence = vast.ads.size()+1;
                }
            }
        }         
        // Moves off the Ad start tag so that the depth counter below counts only the tags inside
        // the Ad.
        xmlParser.next();
        int eventType = xmlParser.getEventType();
        boolean done = false;
        int inAd=0;
        // A boolean rather than a depth, so the first closing Wrapper or Extensions clears it,
        // even when such elements are nested.
        boolean inUnsupported = false;
        // Holds an Impression between its start tag, which gives the id, and its end tag, which
        // gives the URL text.
        VastAd.Impression tmpImpression=null;
        while (eventType != XmlPullParser.END_DOCUMENT && !done){    
            
            String name=xmlParser.getName();
            switch (eventType){
            case XmlPullParser.START_TAG:
                CnCLogger.Log.d("Ad Start tag "+name);
                inAd++;
                // InLine, Wrapper, AdSystem, Error and Extensions are tested before inUnsupported,
                // so they still take effect inside an ignored Wrapper or Extensions section.
                if ("InLine".equalsIgnoreCase(name)) {
                    currentAd.inLine = new VastAd.InLine();
                    inLineAd = true;
                }   
                else if ( "Wrapper".equalsIgnoreCase(name)) {
                    CnCLogger.Log.w("Wrapper not implemented");
                    inLineAd = false;
                    inUnsupported = true;
                }
                else if ("AdSystem".equalsIgnoreCase(name) || "Error".equalsIgnoreCase(name)) {
                    // value is read from the text at the end tag
                }
                else if ( "Extensions".equalsIgnoreCase(name)) {
                    CnCLogger.Log.w("Extensions not currently supported");
                    inUnsupported = true;
                }
                else if (inUnsupported) {
                    CnCLogger.Log.d("Ignoring "+name);
                } 
                else if ("Impression".equalsIgnoreCase(name)){
                    if (tmpImpression != null) {
                        CnCLogger.Log.w("Opening embedded impression tag");
                    }
                    tmpImpression = new VastAd.Impression();
                    // Looks the id up under the empty namespace, which is where unprefixed
                    // attributes sit when the parser is namespace aware.
                    tmpImpression.id = xmlParser.getAttributeValue("", "id");
                }
                else if ("Pricing".equalsIgnoreCase(name)){                    
                    // Pricing attributes are written into currentAd.inLine, so they are stored
                    // only after an InLine start tag has created it.
                    for (int i = 0; i < xmlParser.getAttributeCount(); i++) {
                        String attrName = xmlParser.getAttributeName(i);
                        if ( "model".equalsIgnoreCase(attrName)) {
                            currentAd.inLine.pricingModel = xmlParser.getAttributeValue(i);
                        }
                        else if ( "currency".equalsIgnoreCase(attrName) ) {
                            currentAd.inLine.pricingCurrency = xmlParser.getAttributeValue(i);
                        }
                    }
                }
                else if ("Creative".equalsIgnoreCase(name)) {
                    if ( currentCreative != null ) {
                        CnCLogger.Log.w("Overwriting existing creative object");
                    }
                    // A new Creative is made even for a Wrapper ad; it is then only filled and
                    // appended when the ad is inline, otherwise it stays in the field and the next
                    // Creative logs the overwrite warning.
                    currentCreative = new VastAd.Creative();
                    if ( inLineAd ) {
                        // parseCreative reads the Creative start tag's attributes and consumes
                        // events up to its end tag, so that Creative end tag never reaches this
                        // loop's depth counter.
                        parseCreative();
                    }
                }
                else if ("Creatives".equalsIgnoreCase(name)) {
                    // container only, children are handled individually
                }
               
                else {
                    CnCLogger.Log.d("Unhandled start tag: " + name);                 
                }
               
                break;
            case XmlPullParser.END_TAG:
                if ( "Ad".equalsIgnoreCase(name)) {
                    done = true;
                }
                else if ( "Wrapper".equalsIgnoreCase(name)||"Extensions".equalsIgnoreCase(name)) {
                    inUnsupported = false;
                }
               
                else {
                    // Each value below is the last text seen before this end tag. An empty element
                    // such as <AdTitle></AdTitle> therefore keeps whatever text came before it,
                    // for example whitespace between tags.
                    if ( !inUnsupported ) {
                    
                        if ("AdSystem".equalsIgnoreCase(name)) {
                            currentAd.adSystem = durationText;
                        }
                        else if ("Error".equalsIgnoreCase(name)) {
                            // The Error, Survey and Impression values go through the inherited
                            // normaliseUrl before being stored.
                            currentAd.inLine.error = normaliseUrl(durationText);
                        }
                        else if ("AdTitle".equalsIgnoreCase(name)) {
                            currentAd.inLine.adTitle = durationText;
                        }
                        else if ("Description".equalsIgnoreCase(name)) {
                            currentAd.inLine.description = durationText;
                        }
                        else if ("Advertiser".equalsIgnoreCase(name)) {
                            currentAd.inLine.advertiser = durationText;
                        }                 
                        else if ("Pricing".equalsIgnoreCase(name)) {
                            currentAd.inLine.pricingValue=durationText;
                            // just needs to be captured in text.
                        }
                        else if ("Impression".equalsIgnoreCase(name)) {
                            // Only an Impression whose start tag was seen outside an ignored
                            // section is added; the holder is cleared so each start tag yields at
                            // most one entry.
                            if ( tmpImpression != null ) {
                                tmpImpression.url = normaliseUrl(durationText);
                                currentAd.inLine.impressions.add(tmpImpression);
                                tmpImpression = null;
                            }
                        }
                        else if ( "Survey".equalsIgnoreCase(name) ) {
                            currentAd.inLine.survey = normaliseUrl(durationText);
                        }

                      
                    }
                }
                // The counter goes below zero only after this loop has seen more end tags than
                // start tags, such as the Ad's own end tag, whose start was skipped above. The
                // loop then ends either way.
                if ( --inAd  < 0 ) {
                    CnCLogger.Log.d("Missed Ad close");
                    done = true;
                }
                break;
            case XmlPullParser.TEXT:
                durationText = xmlParser.getText();
                break;                       
            }
            
            // On the closing event the parser is not advanced, so parseVAST's own next() steps
            // past it; advancing here would skip one event in the caller.
            if ( !done ) { eventType = xmlParser.next(); } 
        }          
        // Ads that fail validation are dropped after a warning, and parsing goes on with the next
        // top-level event.
        if ( isValidAd() ) {
            vast.ads.add(currentAd);
        }
    }
    
    private void parseCreative() throws XmlPullParserException, IOException {
        // Each holder keeps one element open between its start tag, which carries the attributes,
        // and its end tag, which carries the URL text. A second start tag before the end replaces
        // the first.
        VastAd.CompanionAds.Companion tmpCompanion=null;
        VastAd.Tracking tmpTracking=null;
        VastAd.Linear.ClickTracking tmpClickTracking=null;
        VastAd.Linear.CustomClick tmpCustomClick=null;
        VastAd.Linear.MediaFile tmpMediaFile=null;
       
        // Attributes are read first because the parser is still on the Creative start tag that
        // parseAd saw.
        for ( int i = 0; i < xmlParser.getAttributeCount(); i++ ) {
            String attrName = xmlParser.getAttributeName(i);
            if ( "id".equalsIgnoreCase(attrName)) {
                currentCreative.id = xmlParser.getAttributeValue(i);
            }
            else if ( "sequence".equalsIgnoreCase(attrName) ) {
                try {
                    currentCreative.sequence = Integer.parseInt(xmlParser.getAttributeValue(i));
                }
                catch (NumberFormatException nfe) {
                    CnCLogger.Log.w("Creative sequence not integer");
                    // A non-numeric sequence falls back to the creative's position: with one
                    // creative already in the InLine, it becomes 2.
                    currentCreative.sequence = currentAd.inLine.creatives.size()+1;
                }
            }
        }
        // Moves off the Creative start tag so that inCreative counts only the tags nested inside
        // it.
        xmlParser.next();
        int eventType = xmlParser.getEventType();
        boolean done = false;
        int inCreative=0;
        boolean inUnsupported = false;
        while (eventType != XmlPullParser.END_DOCUMENT && !done){    
            
            String name=xmlParser.getName();
            switch (eventType){
            case XmlPullParser.START_TAG:
                CnCLogger.Log.d("Creative Start tag "+name);
                inCreative ++;
                if ("Linear".equalsIgnoreCase(name)) {
                    currentCreative.linear = new VastAd.Linear();
                    // skipoffset is kept as raw text.
                    currentCreative.linear.skipoffset=xmlParser.getAttributeValue("", "skipoffset");
                }  
                else if ("Companion".equalsIgnoreCase(name)) {
                    if (tmpCompanion != null) {
                        CnCLogger.Log.w("Overwriting another companionad tag");
                    }
                    tmpCompanion = new VastAd.CompanionAds.Companion();
                }
                else if ( "CompanionAds".equalsIgnoreCase(name)) {
                    currentCreative.companionAds = new VastAd.CompanionAds();                   
                }
                else if ( "NonLinearAds".equalsIgnoreCase(name)) {
                    currentCreative.nonLinearAds = new VastAd.NonLinearAds();                   
                }
                else if ( "CreativeExtensions".equalsIgnoreCase(name)) {
                    CnCLogger.Log.d("Creative extensions not supported");          
                    inUnsupported = true;
                }
                else if (inUnsupported) {
                    CnCLogger.Log.d("Ignoring "+name);
                }
                else if ( "Duration".equalsIgnoreCase(name) || "TrackingEvents".equalsIgnoreCase(name)) {
                    // handled at the end tag or by the child tags
                }               
                else if ("Tracking".equalsIgnoreCase(name)) {
                    if ( tmpTracking != null) {
                        CnCLogger.Log.w("Overwriting another tracking tag");
                    }
                    tmpTracking = new VastAd.Tracking();
                    for (int i = 0; i < xmlParser.getAttributeCount(); i++) {
                        String attrName = xmlParser.getAttributeName(i);
                        if ( "event".equalsIgnoreCase(attrName)) {
                            tmpTracking.event = xmlParser.getAttributeValue(i);
                        }
                        else if ( "offset".equalsIgnoreCase(attrName) ) {
                            tmpTracking.offset = xmlParser.getAttributeValue(i);
                        }
                    }
                }
                else if ( "VideoClicks".equalsIgnoreCase(name)) {
                    // VideoClicks, ClickThrough and ClickTracking write through
                    // currentCreative.linear, so a Linear start tag must come before them within
                    // the Creative.
                    currentCreative.linear.videoClicks = new VastAd.Linear.VideoClicks();
                }
                else if ( "ClickThrough".equalsIgnoreCase(name)) {
                    currentCreative.linear.videoClicks.clickThroughId = xmlParser.getAttributeValue("", "id");
                }
                else if ( "ClickTracking".equalsIgnoreCase(name)){
                    tmpClickTracking = new VastAd.Linear.ClickTracking();
                    tmpClickTracking.id = xmlParser.getAttributeValue("", "id");
                }
                else if ( "CustomClick".equalsIgnoreCase(name)) {
                    tmpCustomClick = new VastAd.Linear.CustomClick();
                    tmpCustomClick.id = xmlParser.getAttributeValue("", "id");
                }
                else if ( "MediaFiles".equalsIgnoreCase(name)) {
                    // container only, children are handled individually
                }
                else if ( "MediaFile".equalsIgnoreCase(name)) {
                    tmpMediaFile = new VastAd.Linear.MediaFile();
                    for (int i = 0; i < xmlParser.getAttributeCount(); i++) {
                        String attrName = xmlParser.getAttributeName(i);
                        if ( "id".equalsIgnoreCase(attrName)) {
                            tmpMediaFile.id = xmlParser.getAttributeValue(i);
                        }
                        else if ( "delivery".equalsIgnoreCase(attrName) ) {
                            tmpMediaFile.delivery = xmlParser.getAttributeValue(i);
                        }
                        else if ( "type".equalsIgnoreCase(attrName) ) {
                            tmpMediaFile.type = xmlParser.getAttributeValue(i);
                        }
                        else if ( "bitrate".equalsIgnoreCase(attrName) ) {
                            // Numeric attributes go through the inherited parseInteger rather than
                            // Integer.parseInt, so no NumberFormatException is caught here.
                            tmpMediaFile.bitrate = parseInteger(xmlParser.getAttributeValue(i));
                        }
                        else if ( "width".equalsIgnoreCase(attrName) ) {
                            tmpMediaFile.width = parseInteger(xmlParser.getAttributeValue(i));
                        }
                        else if ( "height".equalsIgnoreCase(attrName) ) {
                            tmpMediaFile.height = parseInteger(xmlParser.getAttributeValue(i));
                        }
                        else if ( "minBitrate".equalsIgnoreCase(attrName) ) {
                            tmpMediaFile.minBitrate = parseInteger(xmlParser.getAttributeValue(i));
                        }
                        else if ( "maxBitrate".equalsIgnoreCase(attrName) ) {
                            tmpMediaFile.maxBitrate = parseInteger(xmlParser.getAttributeValue(i));
                        }
                        else if ( "scalable".equalsIgnoreCase(attrName) ) {
                            // Only "true" or an attribute that parseInteger turns into exactly 1
                            // gives true; any other value gives false.
                            tmpMediaFile.scalable = ("true".equalsIgnoreCase(xmlParser.getAttributeValue(i).trim()) || 1 == parseInteger(xmlParser.getAttributeValue(i))) ? true : false;
                        }
                        else if ( "maintainAspectRatio".equalsIgnoreCase(attrName) ) {
                            // The value is trimmed before comparison, so " TRUE " also counts as
                            // true.
                            tmpMediaFile.maintainAspectRatio= ("true".equalsIgnoreCase(xmlParser.getAttributeValue(i).trim()) || 1 == parseInteger(xmlParser.getAttributeValue(i))) ? true : false;
                        }
                        else if ( "codec".equalsIgnoreCase(attrName) ) {
                            tmpMediaFile.codec = xmlParser.getAttributeValue(i);
                        }

                    }
                }
                else {
                    CnCLogger.Log.d("Unhandled creative start tag: " + name);                 
                }
                
                break;
            case XmlPullParser.END_TAG:
                if ( "Creative".equalsIgnoreCase(name)) {
                    done = true;
                }
                else if ( "CreativeExtensions".equalsIgnoreCase(name)) {
                    inUnsupported = false;
                }
                else {
                    if ( !inUnsupported ) {
                    
                        if ("Duration".equalsIgnoreCase(name)) {
                            // The raw duration text is stored before parseDuration is called.
                            currentCreative.linear.durationString = durationText;
                            currentCreative.linear.durationSeconds = parseDuration();
                        }
                        else if ( "Tracking".equalsIgnoreCase(name)) {
                            if (tmpTracking != null) {
                                tmpTracking.url = normaliseUrl(durationText);
                                // A Tracking entry goes to the Linear when one exists, otherwise
                                // to an open Companion. With neither, it is dropped, but the
                                // holder is still cleared.
                                if ( currentCreative != null ) {
                                    if ( currentCreative.linear != null ) {
                                        currentCreative.linear.trackingEvents.add(tmpTracking);
                                    }
                                    else if ( tmpCompanion != null) {
                                        tmpCompanion.trackingEvents.add(tmpTracking);
                                    }
                                }
                                tmpTracking = null;
                            }
                        }
                        else if ( "Companion".equalsIgnoreCase(name)) {
                            // A Companion is kept only if a CompanionAds container was opened
                            // earlier in this Creative; otherwise the holder stays set and the
                            // next Companion logs the overwrite warning.
                            if (currentCreative != null && currentCreative.companionAds != null && tmpCompanion != null ) {
                                currentCreative.companionAds.companions.add(tmpCompanion);
                                tmpCompanion=null;
                            }
                        }
                        else if ( "ClickThrough".equalsIgnoreCase(name)) {
                            currentCreative.linear.videoClicks.clickThrough = normaliseUrl(durationText);
                        }
                        else if ( "ClickTracking".equalsIgnoreCase(name)) {
                            if ( tmpClickTracking != null ) {
                                tmpClickTracking.url = normaliseUrl(durationText);
                                currentCreative.linear.videoClicks.clickTracking.add(tmpClickTracking);
                                tmpClickTracking = null;
                            }
                        }
                        else if ( "CustomClick".equalsIgnoreCase(name)) {
                            if ( tmpCustomClick != null ) {
                                tmpCustomClick.url = normaliseUrl(durationText);
                                currentCreative.linear.videoClicks.customClicks.add(tmpCustomClick);  
                                tmpCustomClick = null;
                            }
                            
                        }
                        else if (  "MediaFile".equalsIgnoreCase(name)) {
                            if ( tmpMediaFile != null ) {
                                tmpMediaFile.url = normaliseUrl(durationText);
                                currentCreative.linear.mediaFiles.add(tmpMediaFile);
                                
                                tmpMediaFile = null;
                            }
                        }                            
                    }
                    
                }
                // The Creative's own end tag takes this counter from 0 to -1 because its start was
                // consumed before the loop, and any surplus end tag also ends the loop.
                if ( --inCreative< 0 ) {
                    CnCLogger.Log.d("Missed Creative close");
                    done = true;
                }
                break;
            case XmlPullParser.TEXT:
                durationText = xmlParser.getText();
                break;            
            }
            
            // As in parseAd, the closing event is left for the caller, so parseAd's next() moves
            // past the Creative end tag.
            if ( !done ) { eventType = xmlParser.next(); } 
        }
        
        
        // The creative is appended even if the loop ended at the document end; resetting the field
        // lets parseAd tell a consumed creative from an unused one.
        currentAd.inLine.creatives.add(currentCreative);
        currentCreative=null;
        
    }
    
    private boolean isValidAd() {
        // An ad needs an InLine or a wrapper object; an ad with only a Wrapper start tag never
        // gets a wrapper object set by this parser.
        if ( currentAd.inLine == null && currentAd.wrapper == null) {
            CnCLogger.Log.w("Vast ad missing valid second level");
            return false;
        }
        if ( currentAd.inLine != null ) {
            VastAd.InLine inline = currentAd.inLine;
            // An InLine is accepted only with a non-null title, at least one creative and at least
            // one impression; for example, an ad whose only Impression lay inside Extensions is
            // rejected.
            if ( inline.adTitle == null || inline.creatives.size()==0 || inline.impressions.size() == 0) {
                CnCLogger.Log.w("Vast Inline element missing required fields");
                return false;
            }
        }
        
        return true;
    }
}
