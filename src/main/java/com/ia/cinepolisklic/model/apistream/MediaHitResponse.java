/*
 * A type with no fields, so Gson maps nothing into it.
 */
package com.ia.cinepolisklic.model.apistream;

public class MediaHitResponse {
}
