// Stand-in for the Kotlin Android Extensions plugin (kotlinx.android.synthetic), which has no Maven
// plugin: the view of layout item_search_network that SearchNetworkAdapter.kt names, by plain lookup.
package kotlinx.android.synthetic.main.item_search_network.view

import android.view.View
import android.widget.TextView
import com.ia.cinepolisklic.R

val View.search: TextView get() = findViewById(R.id.search)
