/*
 * Search results for one content type, exposed as a list section whose header view type is 10.
 */
package com.ia.cinepolisklic.model.movie.searchnetwork

import com.kiritec.corporides.utils.Section

class SearchMovies(

	var typeContent: String = "",

	var search: List<ItemsItem> = listOf()

) : Section<ItemsItem> {
	override fun getHeaderViewType(): Int {
		return 10
	}

	override fun getItems(): List<ItemsItem> = search
}
