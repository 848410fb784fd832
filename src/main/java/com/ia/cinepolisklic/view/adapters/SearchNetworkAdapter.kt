/*
 * Turns search results into a sectioned list in which each SearchMovies section shows its
 * typeContent as a header row and each ItemsItem shows its title. SectionsAdapter calls
 * onCreateViewHolder with a view type, then onBindHeader or onBindItem with the section and the
 * item. Tapping an item first notifies the close listener and then opens DetailMovieActivity with
 * the item's mediaId under the "media_id" extra.
 */
package com.ia.cinepolisklic.view.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.ia.cinepolisklic.R
import com.ia.cinepolisklic.model.movie.searchnetwork.ItemsItem
import com.ia.cinepolisklic.model.movie.searchnetwork.SearchMovies
import com.ia.cinepolisklic.view.activitys.DetailMovieActivity
import com.kiritec.corporides.utils.SectionsAdapter
import kotlinx.android.synthetic.main.item_search_network.view.*

class SearchNetworkAdapter (val context: Context, val cloceDialogSearchListener : CloceDialogSearchListener):
SectionsAdapter<SearchMovies, ItemsItem, SearchNetworkAdapter.SectionViewHolder, SearchNetworkAdapter.ItemViewHolder>(){
    private val inflater: LayoutInflater by lazy { LayoutInflater.from(context) }
    companion object {
        const val TYPE_CONTENT = 10
        const val SEARCH = 11
    }
    override fun onBindHeader(headerViewHolder: SectionViewHolder, header: SearchMovies) {
        headerViewHolder.titleTextView.text = header.typeContent
    }

    override fun onBindItem(itemViewHolder: ItemViewHolder, header: SearchMovies, item: ItemsItem) {
        itemViewHolder.bindItems(item, cloceDialogSearchListener)
    }

    class SectionViewHolder(itemView: View ) : SectionsAdapter.HeaderViewHolder(itemView) {
        val titleTextView: TextView = this.itemView.findViewById(R.id.title_text_view)
    }

    class ItemViewHolder(itemView: View) : SectionsAdapter.ItemViewHolder(itemView) {
        /**
         * A new click listener is set on every bind and replaces the old one, so a recycled row
         * always opens the item it was last bound to.
         */
        fun bindItems (item : ItemsItem, cloceDialogSearchListener : CloceDialogSearchListener) = with (itemView){
            itemView.search.text = item.title
            setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    cloceDialogSearchListener.onClickItem()
                    val i =  Intent(Intent(context, DetailMovieActivity::class.java))
                    i.putExtra("media_id", item.mediaId)
                    // With CLEAR_TOP, if a DetailMovieActivity is already in the task, the
                    // activities above it are finished before it is shown again.
                    i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    context.startActivity(i)
                }
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionsAdapter.SectionViewHolder<SearchNetworkAdapter.SectionViewHolder, SearchNetworkAdapter.ItemViewHolder> {
        // TYPE_CONTENT yields a header row from item_section; every other view type, whatever its
        // value, yields an item row from item_search_network.
        return when (viewType){
            TYPE_CONTENT -> SectionsAdapter.SectionViewHolder(SectionViewHolder(inflater.inflate(R.layout.item_section, parent, false)))
            else -> SectionsAdapter.SectionViewHolder(ItemViewHolder(inflater.inflate(R.layout.item_search_network, parent, false)))
        }
    }


}
