package com.briridor.virtuososdk.internal.interfaces.m3u8;

/**
 * A parsed HLS media playlist, as handed to
 * {@link HlsManifestParser.M3u8ParserObserver#onManifestParseComplete(IHlsManifest)}.
 */
public interface IHlsManifest {
}
