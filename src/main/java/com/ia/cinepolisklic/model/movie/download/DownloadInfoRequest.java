/*
 * Declares no fields or methods and so carries no data.
 */
package com.ia.cinepolisklic.model.movie.download;

public class DownloadInfoRequest {
}
