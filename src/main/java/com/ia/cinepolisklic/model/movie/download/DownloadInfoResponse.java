/*
 * Empty type with no fields or methods, only the implicit default constructor.
 */
package com.ia.cinepolisklic.model.movie.download;

public class DownloadInfoResponse {
}
