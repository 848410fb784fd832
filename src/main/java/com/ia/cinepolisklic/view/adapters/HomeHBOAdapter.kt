/*
 * Drives an Android home screen: position 0 is a banner slider header, and each later position is
 * a genre row holding a horizontal list of channels. getItemCount rebuilds the view-type list,
 * getItemViewType reads from it, and onBindViewHolder either fills the slider or sets up a genre
 * row and hands it to getChannel. getChannel shows the first page of a genre from the chennels
 * cache, or fetches it through MovieMultimediaRepository and caches it by ref. It then attaches a
 * scroll listener that asks generoListener for later pages and wires a retry button. A failed
 * fetch shows an error layout in the row and, if the application-wide isRemove flag is still
 * false, removes that genre from generos.
 */
package com.ia.cinepolisklic.view.adapters

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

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
import com.ia.cinepolisklic.model.movie.GetChannelResponse
import com.ia.cinepolisklic.model.movie.banners.Banner
import com.ia.cinepolisklic.model.movie.channel.ResponseChannel
import com.ia.cinepolisklic.model.movie.channelbyselection.ResponseChannelBySelection
import com.ia.cinepolisklic.view.activitys.DetailMovieActivity
import com.ia.cinepolisklic.view.activitys.GeneroAllActivity
import com.ia.cinepolisklic.view.utils.CodeErros
import com.ia.cinepolisklic.view.utils.MoviesHBOLinearOnScrollListener
import com.ia.cinepolisklic.view.utils.MoviesLinearOnScrollListener
import com.ia.cinepolisklic.view.utils.Utils
import com.ia.cinepolisklic.view.widget.CustomFontButton
import com.ia.cinepolisklic.view.widget.CustomFontTextView

import rx.functions.Action1

/**
 * generos is mutable because a failed fetch can remove a genre from it; banners feed the header
 * only; generoListener receives later-page requests and offline messages.
 */
class HomeHBOAdapter(
        val context: Context,
        val generos: MutableList<ResponseChannelBySelection>,
        val generoListener:
        GeneroItemListener,
        val movieMultimediaRepository: MovieMultimediaRepository,
        val banners: List<Banner>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Loaded channel lists, keyed by genre ref. A rebind of the same genre reuses the stored
     * list instead of requesting it again.
     */
    private val chennels = mutableMapOf<Int,List<ResponseChannel>>()

    /**
     * View-type ids. getItemCount records them per position and onCreateViewHolder and
     * onBindViewHolder switch on them, so the two values must stay distinct.
     */
    private var HEADER_BANNERS = 0
    private val ITEM_GENERO = 1
    /**
     * Created from the parent's context on the first onCreateViewHolder call and reused after
     * that.
     */
    private lateinit var inflater: LayoutInflater
    /**
     * One view type per adapter position. It is replaced on every getItemCount call, so
     * getItemViewType reflects generos only as of the last count.
     */
    private var viewTypes:MutableList<Int> = mutableListOf()

    /**
     * Result is 1 + generos.size, and the list is rebuilt in the same order. For example, 3 genres
     * give count 4 and viewTypes [0, 1, 1, 1].
     */
    override fun getItemCount(): Int {
        var count: Int = 0
        viewTypes = mutableListOf()
        count++
        viewTypes.add(HEADER_BANNERS)
        generos.forEach {
            count++
            viewTypes.add(ITEM_GENERO)
        }
        return count
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // Checks the lateinit property so the inflater is built once instead of once per holder.
        if (!::inflater.isInitialized) {
            inflater = LayoutInflater.from(parent.context)
        }
        // Any unknown view type falls back to the header layout rather than failing.
        return when (viewType) {
            HEADER_BANNERS -> HeaderViewHolder(inflater.inflate(R.layout.header_hbo_home, parent, false))
            ITEM_GENERO -> ItemViewHolder(inflater.inflate(R.layout.item_genero_hbo, parent, false))
            else -> HeaderViewHolder(inflater.inflate(R.layout.header_hbo_home, parent, false))
        }
    }

    /**
     * Reads the list built by getItemCount. A position beyond its size throws
     * IndexOutOfBoundsException.
     */
    override fun getItemViewType(position: Int): Int {
        return viewTypes[position]
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Switches on the holder's own view type, which was set from getItemViewType when the
        // holder was created.
        when (holder.itemViewType) {
            HEADER_BANNERS -> {
                val headerViewHolder = holder as HeaderViewHolder
                headerViewHolder.bindView(banners)
            }
            ITEM_GENERO -> {
                val itemViewHolder = holder as ItemViewHolder

                // Position 0 is the banner header, so genres start at 1
                val genero = generos[position - 1]

                // Resets the row to its loading state, sets the title and captures the row's
                // recycler and "ver más" views for the steps below.
                itemViewHolder.binView(genero)

                // The inner adapter starts empty; getChannel fills it from the cache or from the
                // network.
                var tmpListMovies: List<ResponseChannel> = mutableListOf()

                itemViewHolder.channelRecyclerView?.setHasFixedSize(true)
                // A recycled holder still carries the load-more listener of the genre it showed
                // before. Clearing it stops that listener from requesting pages for the old ref
                // once getChannel adds the new one.
                itemViewHolder.channelRecyclerView?.clearOnScrollListeners()


                // A fresh adapter on every bind lets getChannel's first callback tell whether the
                // row still belongs to this genre, by comparing the recycler's current adapter
                // with this instance.
                val movieItemAdapter = MovieHBOItemAdapter(context, tmpListMovies, R.layout.item_pelicula_hbo, false)
                movieItemAdapter.setHome(Utils.isNetworkAvailableCompat(context))

                val linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                itemViewHolder.channelRecyclerView?.layoutManager = linearLayoutManager
                itemViewHolder.channelRecyclerView?.adapter = movieItemAdapter

                val item = itemViewHolder.itemView

                // The adapter position is passed along so the failure handler can remove
                // generos[position - 1] and notify removal at position.
                getChannel(item,genero.ref, linearLayoutManager, movieItemAdapter, position, genero.source)


                // The listener is replaced on each bind, so it always captures the genre currently
                // shown in this row.
                itemViewHolder.btnVerMas?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        // When offline it reports error_network through generoListener and does
                        // not navigate.
                        if (Utils.isNetworkAvailableCompat(context)) {
                            FirebaseAnalyticsKlic.newInstance(context)
                                    .trackEvent(ConstantsFirebaseAnalytics.Events.GENERO,
                                            genero.name)

                            // GeneroAllActivity receives the genre's ref as Int "reference", its
                            // name, its source and "hbo" = true.
                            val intent = Intent(context, GeneroAllActivity::class.java)
                            intent.putExtra("reference", genero.ref)
                            intent.putExtra("name_genero", genero.name)
                            intent.putExtra("source", genero.source)
                            intent.putExtra("hbo", true)

                            context.startActivity(intent)
                        } else {
                            generoListener.showMessageError(context.getString(R.string.error_network))
                        }

                    }
                })


            }
        }
    }

    /**
     * Fills one genre row. pos is the adapter position, so the genre index is pos - 1. A non-empty
     * cached list is shown at once with no request. Otherwise the first page is fetched, and on
     * success it is stored under ref.
     */
    private fun getChannel(item: View, ref: Int, linearLayoutManager: LinearLayoutManager, movieItemAdapter: MovieHBOItemAdapter,pos: Int, source: String?) {
        // A missing ref yields an empty list, so the code below fetches. A ref cached as an empty
        // list also fetches again, because empty responses are stored too.
        val channelList = chennels[ref]?: mutableListOf()
        if(channelList.isNotEmpty()) {
            // Cached path: the list is shown at once with no loading state and no request.
            item.findViewById<LinearLayout>(R.id.loading)
                    .visibility = View.GONE
            item.findViewById<RecyclerView>(R.id.recycler_view)
                    .visibility = View.VISIBLE
            movieItemAdapter.addAllItems(channelList)
            // The counter is wrapped in an IntArray so the anonymous listener can change it. It
            // restarts at 0 on each bind because only page 0 is cached, so the first load-more
            // asks for page 1, then 2, and so on.
            var currentPage: IntArray = intArrayOf(0)

            // totalItems of the first cached item is handed to the scroll listener. The isNotEmpty
            // check above guarantees index 0 exists.
            item.findViewById<RecyclerView>(R.id.recycler_view).addOnScrollListener(object : MoviesHBOLinearOnScrollListener
                (linearLayoutManager, channelList[0].totalItems) {
                override public fun onLoadMore() {
                    if (Utils.isNetworkAvailableCompat(context)) {
                        currentPage[0] = currentPage[0] + 1
                        // The host appends later pages itself; those pages are not added to
                        // chennels.
                        generoListener.showSendInfoMoviesForRef(ref,
                                currentPage[0], item.findViewById(R.id.recycler_view),source)
                    }
                }
            })
            return
        }
        // First-page request: pageIndex 0 and a page size taken from the pages_number integer
        // resource. The retry button below reuses this same request object.
        val request = GetChannelRequest()
        val params = GetChannelRequest.Params()
        params.pageIndex = 0
        params.pageSize = context.resources.getInteger(R.integer.pages_number)
        params.ref = ref
        params.source = source
        request.header = Header()
        request.params = params

        movieMultimediaRepository
                .getChannel(request)
                .subscribe(object : Action1<GetChannelResponse> {
                    override fun call(channel: GetChannelResponse?) {
                        // If the holder has been rebound since the request was sent, its recycler
                        // now holds a different adapter, so the response is dropped and not
                        // cached.
                        if (item.findViewById<RecyclerView>(R.id.recycler_view).adapter !== movieItemAdapter) return
                        // A response whose responseChannels is null is handled like an error: the
                        // row shows the Error113 generic message, but the genre is not removed.
                        if (channel!!.responseChannels != null) {
                            item.findViewById<LinearLayout>(R.id.loading)
                                    .visibility = View.GONE
                            item.findViewById<RecyclerView>(R.id.recycler_view)
                                    .visibility = View.VISIBLE

                            movieItemAdapter.addAllItems(channel?.responseChannels!!)
                            // Stored even when empty. Such an entry does not count as a cache hit,
                            // so a later bind fetches again.
                            chennels[ref] = channel.responseChannels
                            var currentPage: IntArray = intArrayOf(0)

                            // Paging is attached only for a non-empty first page, because it reads
                            // totalItems from element 0.
                            if (channel.responseChannels.isNotEmpty()) item.findViewById<RecyclerView>(R.id.recycler_view).addOnScrollListener(object : MoviesHBOLinearOnScrollListener
                                (linearLayoutManager, channel.responseChannels[0].totalItems) {
                                override public fun onLoadMore() {
                                    if (Utils.isNetworkAvailableCompat(context)) {
                                        currentPage[0] = currentPage[0] + 1
                                        generoListener.showSendInfoMoviesForRef(ref,
                                                currentPage[0], item.findViewById(R.id.recycler_view), source)
                                    }
                                }
                            })

                            // The full refresh runs after addAllItems so the inner list redraws
                            // with the new items.
                            movieItemAdapter.notifyDataSetChanged()
                        } else {
                            item.findViewById<LinearLayout>(R.id.loading)
                                    .visibility = View.GONE
                            item.findViewById<RecyclerView>(R.id.recycler_view)
                                    .visibility = View.GONE
                            item.findViewById<LinearLayout>(R.id.network_error_layout)
                                    .visibility = View.VISIBLE
                            // Message text comes from CodeErros Error113 formatted with the
                            // generic error string.
                            val msgError = CodeErros.Code.Error113
                                    .getFormatStr(context.getString(R.string.error_generic))
                            item.findViewById<CustomFontTextView>(R.id.networkMessageError).text = msgError
                        }

                    }

                }, object : Action1<Throwable> {
                    // Failure path: hides the loader and the list, then shows the error layout
                    // with a message.
                    override fun call(error: Throwable?) {
                        item.findViewById<LinearLayout>(R.id.loading)
                                .visibility = View.GONE
                        item.findViewById<RecyclerView>(R.id.recycler_view)
                                .visibility = View.GONE

                        item.findViewById<LinearLayout>(R.id.network_error_layout)
                                .visibility = View.VISIBLE
                        // A CinepolisNetworkException carries its own message for display; any
                        // other error gets the Error113 generic text.
                        if (error is CinepolisNetworkException) {
                            item.findViewById<CustomFontTextView>(R.id.networkMessageError).text = error.message
                        } else {
                            item.findViewById<CustomFontTextView>(R.id.networkMessageError)
                                    .text = CodeErros.Code.Error113
                                    .getFormatStr(context.getString(R.string.error_generic))
                        }

                        // Removes the failing genre only while the application's isRemove flag is
                        // false, and then sets the flag. After that, failures only show the error
                        // layout. Example: pos 3 removes generos[2] and notifies removal at
                        // position 3; viewTypes shrinks on the next getItemCount.
                        if (!(context.applicationContext as KlicApplication).isRemove) {
                            generos.removeAt(pos - 1)
                            notifyItemRemoved(pos)
                            (context.applicationContext as KlicApplication).isRemove = true
                        }

                    }

                })

        // The retry listener is attached only when a fetch starts, not on the cached path. It
        // resends the page-0 request.
        item.findViewById<CustomFontButton>(R.id.networkRetryBtn)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        // Shows the loader and hides the list and error layout with INVISIBLE, so
                        // the row keeps its size while retrying.
                        item.findViewById<LinearLayout>(R.id.loading)
                                .visibility = View.VISIBLE
                        item.findViewById<RecyclerView>(R.id.recycler_view)
                                .visibility = View.INVISIBLE

                        item.findViewById<LinearLayout>(R.id.network_error_layout)
                                .visibility = View.INVISIBLE

                        // On success the retry mirrors the first fetch. It has no adapter-identity
                        // check, and its load-more uses MoviesLinearOnScrollListener rather than
                        // the HBO variant.
                        movieMultimediaRepository
                                .getChannel(request)
                                .subscribe(object : Action1<GetChannelResponse> {
                                    override fun call(channel: GetChannelResponse?) {
                                        if (channel!!.responseChannels != null) {
                                            item.findViewById<LinearLayout>(R.id.loading)
                                                    .visibility = View.GONE
                                            item.findViewById<RecyclerView>(R.id.recycler_view)
                                                    .visibility = View.VISIBLE

                                            movieItemAdapter.addAllItems(channel?.responseChannels!!)
                                            chennels[ref] = channel.responseChannels
                                            var currentPage: IntArray = intArrayOf(0)

                                            if (channel.responseChannels.isNotEmpty()) item.findViewById<RecyclerView>(R.id.recycler_view).addOnScrollListener(object : MoviesLinearOnScrollListener
                                                (linearLayoutManager, channel.responseChannels[0].totalItems) {
                                                override public fun onLoadMore() {
                                                    if (Utils.isNetworkAvailableCompat(context)) {
                                                        currentPage[0] = currentPage[0] + 1
                                                        generoListener.showSendInfoMoviesForRef(ref,
                                                                currentPage[0], item.findViewById(R.id.recycler_view), source)
                                                    }
                                                }
                                            })

                                            movieItemAdapter.notifyDataSetChanged()

                                        } else {
                                            item.findViewById<LinearLayout>(R.id.loading)
                                                    .visibility = View.GONE
                                            item.findViewById<RecyclerView>(R.id.recycler_view)
                                                    .visibility = View.GONE
                                            item.findViewById<LinearLayout>(R.id.network_error_layout)
                                                    .visibility = View.VISIBLE
                                            val msgError = CodeErros.Code.Error113
                                                    .getFormatStr(context.getString(R.string.error_generic))
                                            item.findViewById<CustomFontTextView>(R.id.networkMessageError).text = msgError
                                        }

                                    }

                                }, object : Action1<Throwable> {
                                    // On retry failure the loader and list are set INVISIBLE
                                    // rather than GONE, so the row keeps the space those views
                                    // take.
                                    override fun call(error: Throwable?) {
                                        item.findViewById<LinearLayout>(R.id.loading)
                                                .visibility = View.INVISIBLE
                                        item.findViewById<RecyclerView>(R.id.recycler_view)
                                                .visibility = View.INVISIBLE

                                        item.findViewById<LinearLayout>(R.id.network_error_layout)
                                                .visibility = View.VISIBLE

                                        if (error is CinepolisNetworkException) {
                                            item.findViewById<CustomFontTextView>(R.id.networkMessageError).text = error.message
                                        } else {
                                            item.findViewById<CustomFontTextView>(R.id.networkMessageError)
                                                    .text = CodeErros.Code.Error113
                                                    .getFormatStr(context.getString(R.string.error_generic))
                                        }

                                        // The same once-per-application removal rule as the first
                                        // failure path, using the pos captured when getChannel was
                                        // called.
                                        if (!(context.applicationContext as KlicApplication).isRemove) {
                                            generos.removeAt(pos - 1)
                                            notifyItemRemoved(pos)
                                            (context.applicationContext as KlicApplication).isRemove = true
                                        }
                                    }

                                })
                    }


                })
    }

    /**
     * Builds the banner slider from the adapter's banners list; each slide opens a destination
     * chosen by its bannerAction.
     */
    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindView(listBanners: List<Banner>) {

            // Clears the slides left from an earlier bind so rebinding does not duplicate them.
            itemView.findViewById<SliderLayout>(R.id.slider).removeAllSliders()

            // Each iteration copies one banner's fields into locals, so every slide's click
            // handler captures its own banner.
            for (x in 0 until listBanners.size) {

                val urlBanner = listBanners[x].picture

                val reference = listBanners[x].reference
                val action = listBanners[x].bannerAction
                val name = listBanners[x].message
                val link = listBanners[x].link

                // Custom slide whose getView inflates slider_item and loads the picture URL with
                // Glide, using fit-center.
                val slide = object : BaseSliderView(itemView.context) {
                    override fun getView(): View {

                        // Inflated without a parent; the slider library attaches the returned view
                        // itself.
                        var v: View = LayoutInflater.from(context).inflate(R.layout.slider_item, null, false)

                        val imageView = v.findViewById(R.id.image_slider) as ImageView

                        GlideApp.with(context!!)
                                .load(urlBanner).apply(RequestOptions.fitCenterTransform()).into(imageView)

                        imageView.setOnClickListener(object : View.OnClickListener {

                            override fun onClick(p0: View?) {

                                // A null action, or any string other than the four cases below,
                                // makes the tap do nothing.
                                if (action != null)
                                    when (action) {
                                        "Película" -> {

                                            var mIntent: Intent


                                            // Movie banners log a BANNER_HOME/PELICULA event, then
                                            // open DetailMovieActivity with reference passed as
                                            // the banner's string value.
                                            FirebaseAnalyticsKlic.newInstance(context)
                                                    .trackEvent(ConstantsFirebaseAnalytics.Events.BANNER_HOME,
                                                            ConstantsFirebaseAnalytics.Events.PELICULA)

                                            mIntent = Intent(context, DetailMovieActivity::class.java)

                                            mIntent.putExtra("reference", reference)

                                            context.startActivity(mIntent)

                                        }
                                        "Promo" -> {

                                            // Opens the browser only when link is non-null and
                                            // contains "http".
                                            if (link != null) {
                                                if (link.contains("http")) {
                                                    // Promo banners open the link in whatever app
                                                    // handles ACTION_VIEW for that URI.
                                                    val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(link))

                                                    context.startActivity(browserIntent)
                                                }
                                            }
                                        }
                                        "Canal" -> {

                                            // Channel banners log BANNER_HOME/LANDING and open the
                                            // same genre screen as the "ver más" button, without
                                            // "source" or "hbo".
                                            FirebaseAnalyticsKlic.newInstance(context)
                                                    .trackEvent(ConstantsFirebaseAnalytics.Events.BANNER_HOME,
                                                            ConstantsFirebaseAnalytics.Events.LANDING)

                                            val intent = Intent(context, GeneroAllActivity::class.java)

                                            // "reference" is set only when it is non-empty and
                                            // isDigitsOnly holds.
                                            // Otherwise GeneroAllActivity receives just the name.
                                            if (!TextUtils.isEmpty(reference) && TextUtils.isDigitsOnly(reference)) {
                                                // Here "reference" is an Int parsed from the string.
                                                // For example "25" is sent as 25, while "" or "12a"
                                                // leaves the extra out.
                                                intent.putExtra("reference", reference.toInt())
                                            }
                                            intent.putExtra("name_genero", name)
                                            context.startActivity(intent)
                                        }


                                        "Micrositio" -> {
                                            // Micrositio follows the same link rule as Promo and
                                            // logs no analytics event.
                                            if (link != null) {
                                                if (link.contains("http")) {
                                                    val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(link))

                                                    context.startActivity(browserIntent)
                                                }
                                            }
                                        }
                                    }
                            }

                        })

                        return v
                    }

                }


                itemView.findViewById<SliderLayout>(R.id.slider).addSlider(slide)
            }

            // Slider settings are applied after all slides are added: default transformer,
            // centered bottom indicator, description animation, a 4000 ms duration and the
            // custom_indicator view from the header layout.
            itemView.findViewById<SliderLayout>(R.id.slider).setPresetTransformer(SliderLayout.Transformer.Default)
            itemView.findViewById<SliderLayout>(R.id.slider).setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom)
            itemView.findViewById<SliderLayout>(R.id.slider).setCustomAnimation(DescriptionAnimation())
            itemView.findViewById<SliderLayout>(R.id.slider).setDuration(4000)
            itemView.findViewById<SliderLayout>(R.id.slider).setCustomIndicator(itemView.findViewById(R.id.custom_indicator))
        }


    }

    /**
     * Row holder. Its view fields stay null until binView runs, which is why onBindViewHolder
     * reaches them with safe calls.
     */
    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var btnVerMas: View? = null
        var channelRecyclerView: RecyclerView? = null

        fun binView(genero: ResponseChannelBySelection) {
            // Each bind starts a row in the loading state with the error layout hidden; getChannel
            // then switches it to the list or back to the error.
            itemView.findViewById<LinearLayout>(R.id.loading).visibility = View.VISIBLE
            itemView.findViewById<LinearLayout>(R.id.network_error_layout).visibility = View.GONE
            itemView.findViewById<CustomFontTextView>(R.id.text_title_genero).text = genero.name
            channelRecyclerView = itemView.findViewById(R.id.recycler_view)
            // The "ver más" target is the text_ver_mas_peliculas text view, held as a plain View
            // because only its click listener is used.
            btnVerMas = itemView.findViewById<CustomFontTextView>(R.id.text_ver_mas_peliculas)
        }
    }

    /**
     * Implemented by the host screen, which loads later pages into a row's recycler and shows
     * error messages.
     */
    interface GeneroItemListener {

        /**
         * Called from the load-more listeners with pageIndex 1 or higher, the row's own recycler
         * and the genre's source.
         */
        fun showSendInfoMoviesForRef(
                ref: Int,
                pageIndex: Int,
                recyclerView: RecyclerView,
                source: String?)

        /**
         * Called when "ver más" is tapped while the network is unavailable.
         */
        fun showMessageError(errorString: String)
    }

}
