/*
 * A type with no fields; Gson keeps nothing of the JSON.
 */
package com.ia.cinepolisklic.model.chromeCast;

public class TextTracksItem {
}
