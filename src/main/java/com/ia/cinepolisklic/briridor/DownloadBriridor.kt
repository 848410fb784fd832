/*
 * Immutable value carrying one download's name, slug, image and download URLs, media id and flags.
 */
package com.ia.cinepolisklic.briridor

data class DownloadBriridor(
    val name: String,
    val slug: String,
    val imageUrl: String,
    val urlDownload: String,
    val mediaId: String,
    val isHd: Boolean,
    val isEpisodes: Boolean = false
) {
}
