package com.briridor.virtuososdk.ads.vast.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStreamReader;

/** VAST and VMAP documents read as the engine's VastProcessor reads them. */
@RunWith(RobolectricTestRunner.class)
public class VMAPParserTest {

    private static VMAP parse(String name) throws Exception {
        return new VMAPParser().parse(new InputStreamReader(VMAPParserTest.class.getResourceAsStream("/manifests/" + name), "UTF-8"));
    }

    @Test
    public void vastDocumentKeepsValidInlineAdsWithCreatives() throws Exception {
        VAST vast = parse("vast.xml").singleVAST;
        assertEquals("3.0", vast.version);
        // the second ad has no impression and is dropped
        assertEquals(1, vast.ads.size());
        VastAd ad = vast.ads.get(0);
        assertEquals("ad-1", ad.adId);
        assertEquals("Trailer", ad.inLine.adTitle);
        assertEquals("http://ads.test/impression?ad=1", ad.inLine.impressions.get(0).url);
        VastAd.Linear linear = ad.inLine.creatives.get(0).linear;
        assertEquals(15, linear.durationSeconds);
        assertEquals("00:00:05", linear.skipoffset);
        assertEquals("complete", linear.trackingEvents.get(1).event);
        assertEquals("http://ads.test/complete", linear.trackingEvents.get(1).url);
        VastAd.Linear.MediaFile hd = linear.mediaFiles.get(1);
        assertEquals(1280, hd.width);
        assertEquals(1500, hd.bitrate);
        assertEquals("http://ads.test/hd.mp4", hd.url);
    }

    @Test
    public void vmapDocumentKeepsBreaksWithInlineVastAndRequiredAttributes() throws Exception {
        VMAP vmap = parse("vmap.xml");
        assertNull(vmap.singleVAST);
        // the second break has no breakType and is dropped
        assertEquals(1, vmap.adBreaks.size());
        VMAP.AdBreak preroll = vmap.adBreaks.get(0);
        assertEquals("start", preroll.timeOffset);
        assertEquals("preroll", preroll.breakId);
        assertEquals(false, preroll.adSource.allowMultipleAds);
        assertEquals("http://ads.test/pre.mp4", preroll.adSource.VASTAdData.ads.get(0).inLine.creatives.get(0).linear.mediaFiles.get(0).url);
        assertEquals("http://ads.test/break-start", preroll.trackingEvents.get(0).uri);
    }
}
