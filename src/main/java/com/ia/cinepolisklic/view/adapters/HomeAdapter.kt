/*
 * Shows the home screen as a RecyclerView: position 0 is a banner slider header, and each later
 * position is one genre row from generos with its own horizontal movie list. getItemCount rebuilds
 * viewTypes, which getItemViewType then reads by position, so the count must be taken before types
 * are asked for. Binding a genre row creates a fresh MovieItemAdapter and calls getChannel.
 * getChannel fills that adapter from the per-position caches chennels and promos, or loads page 0
 * from the repository and stores the result. Rows that fail to load may be removed, with the
 * caches shifted so their keys stay equal to adapter positions; later pages are requested through
 * generoListener.
 */
package com.ia.cinepolisklic.view.adapters

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.request.RequestOptions
import com.daimajia.slider.library.Animations.DescriptionAnimation
import com.daimajia.slider.library.SliderLayout
import com.daimajia.slider.library.SliderTypes.BaseSliderView
import com.ia.cinepolisklic.GlideApp
import com.ia.cinepolisklic.KlicApplication
import com.ia.cinepolisklic.R
import com.ia.cinepolisklic.domain.repository.movies.MovieMultimediaRepository
import com.ia.cinepolisklic.exception.CinepolisNetworkException
import com.ia.cinepolisklic.firebase.ConstantsFirebaseAnalytics
import com.ia.cinepolisklic.firebase.FirebaseAnalyticsKlic
import com.ia.cinepolisklic.model.Header
import com.ia.cinepolisklic.model.movie.GetChannelRequest
import com.ia.cinepolisklic.model.movie.ExtrasGetChannel
import com.ia.cinepolisklic.model.movie.banners.Banner
import com.ia.cinepolisklic.model.movie.channel.ResponseChannel
import com.ia.cinepolisklic.model.movie.channelbyselection.ResponseChannelBySelection
import com.ia.cinepolisklic.view.activitys.DetailMovieActivity
import com.ia.cinepolisklic.view.activitys.GeneroAllActivity
import com.ia.cinepolisklic.view.utils.CodeErros
import com.ia.cinepolisklic.view.utils.MoviesLinearOnScrollListener
import com.ia.cinepolisklic.view.utils.Utils

import kotlinx.android.synthetic.main.header_home.view.*
import kotlinx.android.synthetic.main.item_genero.view.*

class HomeAdapter(
        val context: Context,
        val generos: MutableList<ResponseChannelBySelection>,
        val generoListener: GeneroItemListener,
        val movieMultimediaRepository: MovieMultimediaRepository,
        val banners: List<Banner>,
        val isHBO: Boolean
        ) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
        MovieItemAdapter.GeneroItemListener {

    // View type of the banner header; getItemCount only ever places it at position 0.
    private var HEADER_BANNERS = 0
    private val ITEM_GENERO = 1
    // View type per adapter position, rebuilt on every getItemCount call, so index 0 is always the
    // header.
    private var viewTypes: MutableList<Int> = ArrayList()
    // First page of movies per adapter position; the genre at position p is generos[p - 1]. Keys
    // are shifted by shiftDown when a row is removed.
    internal val chennels: MutableMap<Int, List<ResponseChannel>> = LinkedHashMap()
    // Promo flag from the most recent first-page load; passed to each new row adapter and used as
    // the fallback when promos has no entry for a position.
    internal var promo: Boolean = false
    // Promo flag per adapter position, read when a row is served from the chennels cache.
    private val promos: MutableMap<Int, Boolean> = LinkedHashMap()

    // Created from the first parent's context in onCreateViewHolder and reused afterwards.
    private lateinit var inflater: LayoutInflater

    // Callbacks to the host screen for paging a genre row, showing a movie's popup menu and
    // showing error text.
    interface GeneroItemListener {

        /**
         * Called by a row's scroll listener with the next page index, starting at 1 because page 0
         * comes from getChannel, and with the row's RecyclerView so the host can append the page.
         */
        fun showSendInfoMoviesForRef(ref: Int, pageIndex: Int, recyclerView: RecyclerView, source: String?)

        fun onPopUpmenu(mediaId: Int, nameMovie: String, view: View, genero: Boolean)

        fun showMessageError(errorString: String)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        if (!this::inflater.isInitialized)
            inflater = LayoutInflater.from(parent.context)

        lateinit var holder : RecyclerView.ViewHolder

        // Any type other than the two known ones falls back to the header layout.
        when (viewType) {
            HEADER_BANNERS -> {
                val header = inflater.inflate(R.layout.header_home, parent, false)
                holder = HeaderViewHolder(header)
            }
            ITEM_GENERO -> {
                val view = inflater.inflate(R.layout.item_genero, parent, false)
                holder = ItemViewHolder(view)
            }
            else -> {
                val headerView = inflater.inflate(R.layout.header_home, parent, false)
                holder = HeaderViewHolder(headerView)
            }
        }

        return holder
    }

    // Returns 1 + generos.size, e.g. 3 genres give 4 and viewTypes [0, 1, 1, 1]. Because viewTypes
    // is rebuilt here, getItemViewType only matches generos after this has run.
    override fun getItemCount(): Int {

        var current = 0

        viewTypes = ArrayList()

        viewTypes.add(HEADER_BANNERS)
        current++

        for (o in generos) {
            viewTypes.add(ITEM_GENERO)
            current++
        }

        return current
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Branches on the holder's view type rather than the position, so the cast below matches
        // the layout onCreateViewHolder inflated.
        val type = holder.itemViewType

        if (type == HEADER_BANNERS) {

            val headerViewHolder = holder as HeaderViewHolder
            headerViewHolder.bindView(banners)

        } else if (type == ITEM_GENERO) {

            val itemViewHolder = holder as ItemViewHolder
            // Position 0 is the header, so position 1 maps to generos[0].
            val genero = generos[position - 1]
            itemViewHolder.binView(genero)

            // Starts empty; getChannel fills it from the cache or the network.
            val tmpListMovies = ArrayList<ResponseChannel>()

            itemViewHolder.channelRecyclerView?.setHasFixedSize(true)
            // A new adapter is made on every bind. getChannel's callbacks compare against this
            // instance to drop responses meant for a row that has since been rebound.
            val movieItemAdapter = MovieItemAdapter(context, tmpListMovies, R.layout.item_pelicula, false, promo, false)
            movieItemAdapter.setHome(Utils.isNetworkAvailableCompat(context))
            movieItemAdapter.setGeneroItemListener(this)
            val linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            itemViewHolder.channelRecyclerView?.setLayoutManager(linearLayoutManager)
            itemViewHolder.channelRecyclerView?.setItemAnimator(DefaultItemAnimator())
            itemViewHolder.channelRecyclerView?.setAdapter(movieItemAdapter)
            // Removes paging listeners left from an earlier bind of this recycled view, so only
            // the listener added by getChannel stays active.
            itemViewHolder.channelRecyclerView?.clearOnScrollListeners()

            getChannel(itemViewHolder.itemView,
                        genero.ref,
                        linearLayoutManager,
                        movieItemAdapter,
                        position,
                        genero.source)

            itemViewHolder.btnVerMas?.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View) {
                    // The full genre screen opens only when a network is available; otherwise the
                    // host shows the network error text.
                    if (Utils.isNetworkAvailableCompat(context)) {
                        FirebaseAnalyticsKlic.newInstance(context).trackEvent(ConstantsFirebaseAnalytics.Events.GENERO, genero.name)
                        val intent = Intent(context, GeneroAllActivity::class.java)
                        intent.putExtra("reference", genero.ref)
                        intent.putExtra("name_genero", genero.name)
                        intent.putExtra("source", genero.source)
                        intent.putExtra("hbo", isHBO)
                        context.startActivity(intent)
                    } else {
                        generoListener.showMessageError(context.getString(R.string.error_network))
                    }
                }
            })
        }
    }

    // Relies on viewTypes having been rebuilt by getItemCount for the current generos.
    override fun getItemViewType(position: Int): Int {
        return viewTypes[position]
    }

    // Holds the banner slider; bindView rebuilds all slides from the given banners each time it is
    // bound.
    class HeaderViewHolder( itemView : View) : RecyclerView.ViewHolder(itemView){

        fun bindView(listBanners:List<Banner>){

            // Clears slides from an earlier bind so rebinding does not add duplicates.
            itemView.slider.removeAllSliders()

            for (banner in listBanners) {

                // Banner fields are copied into locals that the slide's click handler captures.
                val urlBanner = banner.picture
                val reference = banner.reference
                val action = banner.bannerAction
                val name = banner.message
                val link = banner.link

                // Each slide inflates slider_item, loads the banner picture into it with Glide,
                // and handles taps according to the banner's action.
                val textSliderView = object : BaseSliderView(itemView.context) {

                    override fun getView(): View {
                        val v = LayoutInflater.from(context).inflate(R.layout.slider_item, null, false)
                        val target = v.findViewById<ImageView>(R.id.image_slider)
                        GlideApp.with(context!!)
                                .load(urlBanner)
                                .apply(RequestOptions.fitCenterTransform())
                                .into(target)
                        target.setOnClickListener {

                            // Actions other than the four listed do nothing on tap.
                            when (action) {

                                "Canal" -> {

                                    FirebaseAnalyticsKlic.newInstance(context).trackEvent(ConstantsFirebaseAnalytics.Events.BANNER_HOME, ConstantsFirebaseAnalytics.Events.LANDING)
                                    val intent = Intent(context, GeneroAllActivity::class.java)
                                    // The reference is sent as an Int only when it is non-empty
                                    // and all digits, e.g. "123" becomes 123; otherwise
                                    // GeneroAllActivity gets no reference extra.
                                    if (!TextUtils.isEmpty(reference) && TextUtils.isDigitsOnly(reference)) {
                                        intent.putExtra("reference", Integer.parseInt(reference))
                                    }

                                    intent.putExtra("name_genero", name)
                                    context.startActivity(intent)

                                }

                                "Pel\u00edcula" -> {

                                    FirebaseAnalyticsKlic.newInstance(context).trackEvent(ConstantsFirebaseAnalytics.Events.BANNER_HOME, ConstantsFirebaseAnalytics.Events.PELICULA)
                                    val intent = Intent(Intent(context, DetailMovieActivity::class.java))
                                    // Unlike the "Canal" case, the reference goes to
                                    // DetailMovieActivity as the raw String.
                                    intent.putExtra("reference", reference)
                                    context.startActivity(intent)

                                }

                                "Promo" -> {

                                    // A promo link opens in an external viewer only when it is
                                    // non-null and contains "http"; other links are ignored.
                                    if (link != null) {
                                        if (link.contains("http")) {
                                            val i = Intent(Intent.ACTION_VIEW, Uri.parse(link))
                                            context.startActivity(i)
                                        }
                                    }

                                }

                                "Micrositio" -> {
                                    if (link != null) {
                                        if (link.contains("http")) {
                                            val i = Intent(Intent.ACTION_VIEW, Uri.parse(link))
                                            context.startActivity(i)
                                        }
                                    }
                                }

                            }

                        }
                        return v
                    }
                }

                itemView.slider.addSlider(textSliderView)

            }

            // Transformer, indicator and animation settings are applied after all slides are
            // added, with 4000 ms between slides.
            itemView.slider.setPresetTransformer(SliderLayout.Transformer.Default)
            itemView.slider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom)
            itemView.slider.setCustomAnimation(DescriptionAnimation())
            itemView.slider.setDuration(4000)
            itemView.slider.setCustomIndicator(itemView.custom_indicator)

        }

    }

    // Row views stay null until binView assigns them from the inflated layout.
    class ItemViewHolder( itemView : View ) : RecyclerView.ViewHolder(itemView) {
        var btnVerMas: View? = null
        var channelRecyclerView: RecyclerView? = null

        fun binView(genero: ResponseChannelBySelection) {
            // Every bind starts the row in its loading state with the error layout hidden;
            // getChannel switches it to the list or the error view.
            itemView.loading.visibility = View.VISIBLE
            itemView.network_error_layout.visibility = View.GONE
            itemView.text_title_genero.text = genero.name
            channelRecyclerView = itemView.recycler_view
            btnVerMas = itemView.text_ver_mas_peliculas
        }

    }

    // Fills one genre row's adapter either from the cache or with a page 0 request. It hooks up a
    // scroll listener for later pages, and on failure shows an error view with a retry button. pos
    // is the adapter position and keys both caches.
    private fun getChannel(itemView: View, ref: Int, linearLayoutManager: LinearLayoutManager,
                           adapter: MovieItemAdapter, pos: Int, source: String?) {

        // Rows already loaded are served from the cache kept per adapter position
        val chennels = this.chennels[pos] ?: ArrayList()

        if (!chennels.isEmpty()) {
            itemView.loading.visibility = View.INVISIBLE
            itemView.recycler_view.visibility = View.VISIBLE
            adapter.addAllItems(chennels);
            // Uses the flag saved for this position; if none was stored, the shared promo value
            // applies.
            adapter.notifyDataSetChanged(promos[pos] ?: promo)
            // Counter per listener, so the first load-more asks for page 1.
            var currentPage = 0
            // The total item count comes from the first cached movie; this branch runs only when
            // the cache is non-empty, so index 0 exists.
            itemView.recycler_view.addOnScrollListener(object : MoviesLinearOnScrollListener(linearLayoutManager, chennels[0].totalItems) {

                override fun onLoadMore() {
                    if (Utils.isNetworkAvailableCompat(context)) {
                        currentPage++
                        generoListener.showSendInfoMoviesForRef(ref, currentPage, itemView.recycler_view, source)
                    }
                }

            })

        } else {

            // Requests page 0 with the page size from resources, for this genre's ref and source.
            val getChannelRequest = GetChannelRequest()
            val request = GetChannelRequest.Params()
            request.pageIndex = 0
            request.pageSize = context.resources.getInteger(R.integer.pages_number)
            request.ref = ref
            request.source = source
            getChannelRequest.header = Header()
            getChannelRequest.params = request

            movieMultimediaRepository.getChannel(getChannelRequest)
                    .subscribe({ channel ->
                        if (itemView.recycler_view.adapter !== adapter) return@subscribe

                        // The check above ignores results for a row whose view now holds a
                        // different adapter, such as a recycled view bound to another genre.
                        itemView.loading.visibility = View.INVISIBLE
                        itemView.recycler_view.visibility = View.VISIBLE

                        adapter.addAllItems(channel.responseChannels)

                        // Reads the promo flag from the first extra and updates both the shared
                        // flag and this position's entry.
                        promo = (channel.extras[0] as ExtrasGetChannel).isPromo
                        promos.put(pos, promo)
                        adapter.notifyDataSetChanged(promo)
                        // Caching here lets the next bind of this position skip the network
                        // request.
                        this.chennels.put(pos, channel.responseChannels)

                        var currentPage = 0
                        // The listener is added only when the page has items, because totalItems
                        // is read from element 0.
                        if (!channel.responseChannels.isEmpty())
                        itemView.recycler_view.addOnScrollListener(object : MoviesLinearOnScrollListener(linearLayoutManager, channel.responseChannels[0].totalItems) {

                            override fun onLoadMore() {
                                if (Utils.isNetworkAvailableCompat(context)) {
                                    currentPage++
                                    generoListener.showSendInfoMoviesForRef(ref, currentPage, itemView.recycler_view, source)
                                }
                            }

                        })

                        adapter.notifyDataSetChanged()

                    }, { throwable ->
                        if (itemView.recycler_view.adapter !== adapter) return@subscribe

                        // Hides the list and shows the error layout; its retry button is wired
                        // below.
                        itemView.loading.visibility = View.INVISIBLE
                        itemView.recycler_view.visibility = View.INVISIBLE
                        itemView.network_error_layout.visibility = View.VISIBLE

                        // Network exceptions show their own message; any other error shows the
                        // generic text, both formatted as error 113.
                        if (throwable is CinepolisNetworkException) {
                            itemView.networkMessageError.text = CodeErros.Code.Error113.getFormatStr(throwable.message)
                        } else itemView.networkMessageError.text = CodeErros.Code.Error113.getFormatStr(context.getString(R.string.error_generic))
                        // Only the first genre row that fails to load is dropped from the list
                        val application = context.applicationContext as KlicApplication
                        // Removes the genre at pos - 1 because of the header. For example, if
                        // position 3 fails, generos[2] goes, and cached keys 4 and 5 become 3 and
                        // 4 so they still match the positions after notifyItemRemoved.
                        if (!application.isRemove) {
                            generos.removeAt(pos - 1)
                            shiftDown(this.chennels, pos)
                            shiftDown(promos, pos)
                            notifyItemRemoved(pos)
                            (context.applicationContext as KlicApplication).isRemove = true
                        }

                    })

            // Retry resends the same request. Unlike the first load, a successful retry does not
            // read extras or update promo or promos.
            itemView.networkRetryBtn.setOnClickListener {

                itemView.loading.visibility = View.VISIBLE
                itemView.recycler_view.visibility = View.INVISIBLE
                itemView.network_error_layout.visibility = View.INVISIBLE

                movieMultimediaRepository.getChannel(getChannelRequest)
                        .subscribe({ channel ->
                            if (itemView.recycler_view.adapter !== adapter) return@subscribe

                            itemView.loading.visibility = View.INVISIBLE
                            itemView.recycler_view.visibility = View.VISIBLE
                            adapter.addAllItems(channel.responseChannels)
                            this.chennels.put(pos, channel.responseChannels)
                            var currentPage = 0
                            if (!channel.responseChannels.isEmpty())
                            itemView.recycler_view.addOnScrollListener(
                                    object : MoviesLinearOnScrollListener(linearLayoutManager, channel.responseChannels[0].totalItems) {
                                override fun onLoadMore() {
                                    if (Utils.isNetworkAvailableCompat(context)) {
                                        currentPage++
                                        generoListener.showSendInfoMoviesForRef(ref, currentPage, itemView.recycler_view, source)
                                    }
                                }
                            })
                            adapter.notifyDataSetChanged()

                        }, { throwable ->
                            if (itemView.recycler_view.adapter !== adapter) return@subscribe
                            itemView.loading.visibility = View.INVISIBLE
                            itemView.recycler_view.visibility = View.INVISIBLE
                            itemView.network_error_layout.visibility = View.VISIBLE

                            if (throwable is CinepolisNetworkException) {
                                itemView.networkMessageError.text = CodeErros.Code.Error113.getFormatStr((throwable as CinepolisNetworkException).message)
                            } else itemView.networkMessageError.text = CodeErros.Code.Error113.getFormatStr(context.getString(R.string.error_generic))
                            // Same removal as the first load's failure path, applied only while
                            // the application's isRemove flag is still false.
                            val application = context.applicationContext as KlicApplication
                            if (!application.isRemove) {
                                generos.removeAt(pos - 1)
                                shiftDown(this.chennels, pos)
                                shiftDown(promos, pos)
                                notifyItemRemoved(pos)
                                (context.applicationContext as KlicApplication).isRemove = true
                            }
                        })

            }
        }

    }

    // Drops the entry at pos and moves every higher key down by one. For example, keys {1, 2, 3,
    // 4} with pos 2 become {1, 2, 3}, where old 3 is now 2 and old 4 is now 3.
    private fun <T> shiftDown(map: MutableMap<Int, T>, pos: Int) {
        val shifted = map.filterKeys { it != pos }.mapKeys { if (it.key > pos) it.key - 1 else it.key }
        map.clear()
        map.putAll(shifted)
    }

    // Passes a row adapter's popup request straight to the host listener.
    override fun onPopUpmenu(mediaId: Int, nameMovie: String, view: View, isMovie: Boolean) {
        generoListener.onPopUpmenu(mediaId, nameMovie, view, isMovie)
    }

}
