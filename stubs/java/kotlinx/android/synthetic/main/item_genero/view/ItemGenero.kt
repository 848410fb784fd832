// Stand-in for the Kotlin Android Extensions plugin (kotlinx.android.synthetic), which has no Maven
// plugin: the views of layout item_genero that HomeAdapter.kt names, found by plain lookups.
package kotlinx.android.synthetic.main.item_genero.view

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.ia.cinepolisklic.R

val View.loading: View get() = findViewById(R.id.loading)
val View.recycler_view: RecyclerView get() = findViewById(R.id.recycler_view)
val View.text_title_genero: TextView get() = findViewById(R.id.text_title_genero)
val View.text_ver_mas_peliculas: View get() = findViewById(R.id.text_ver_mas_peliculas)
val View.network_error_layout: View get() = findViewById(R.id.network_error_layout)
val View.networkMessageError: TextView get() = findViewById(R.id.networkMessageError)
val View.networkRetryBtn: View get() = findViewById(R.id.networkRetryBtn)
