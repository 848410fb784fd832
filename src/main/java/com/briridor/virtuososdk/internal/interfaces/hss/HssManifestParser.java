/*
 * Static entry point for HSS manifest parsing: parse forwards the URL and observer to
 * HSSManifestParser.parseTask, and the observer declares callbacks for a parsed manifest and for
 * an error.
 */
package com.briridor.virtuososdk.internal.interfaces.hss;

import com.briridor.virtuososdk.interfaces.toolkit.HSSManifestParser;

import java.net.URL;

public final class HssManifestParser {
    private HssManifestParser(){}

    public interface HSSManifestParserObserver {
        void onManifestParseComplete(IHssManifest manifest);
        void onError(int errorId, String message);
    }

    public static void parse(URL aManifestUri, HSSManifestParserObserver aObserver) {
        HSSManifestParser.parseTask(aManifestUri, aObserver);
    }
}
