package com.briridor.virtuososdk.internal.interfaces.hss;

/**
 * A parsed Smooth Streaming manifest, as handed to
 * {@link HssManifestParser.HSSManifestParserObserver#onManifestParseComplete(IHssManifest)}.
 */
public interface IHssManifest {
}
