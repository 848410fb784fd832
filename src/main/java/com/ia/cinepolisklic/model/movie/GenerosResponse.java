/*
 * Declares no fields or methods, so it holds no data.
 */
package com.ia.cinepolisklic.model.movie;

public class GenerosResponse {
}
