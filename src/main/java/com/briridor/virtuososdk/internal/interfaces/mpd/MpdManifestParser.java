/*
 * Static entry point for MPD manifest parsing: parse forwards the URL and observer to
 * MPDManifestParser.parseTask, and the observer declares callbacks for a parsed manifest and for
 * an error.
 */
package com.briridor.virtuososdk.internal.interfaces.mpd;

import com.briridor.virtuososdk.interfaces.toolkit.MPDManifestParser;

import java.net.URL;

public final class MpdManifestParser {
    private MpdManifestParser(){}

    public interface MPDManifestParserObserver {
        void onManifestParseComplete(IMpdManifest manifest);
        void onError(int errorId, String message);
    }

    public static void parse(URL aManifestUri, MPDManifestParserObserver aObserver) {
        MPDManifestParser.parseTask(aManifestUri, aObserver);
    }
}
