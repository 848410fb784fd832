package com.briridor.virtuososdk.internal.interfaces.mpd;

/**
 * A parsed DASH manifest, as handed to {@link MpdManifestParser.MPDManifestParserObserver}.
 */
public interface IMpdManifest {
    /** Writes the manifest to the log. */
    void debugPrint();
}
