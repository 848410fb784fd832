/*
 * Binds each row of a downloads cursor to a row_movie_download view. It reads ids, sizes and
 * progress from fixed column indexes, and reads the title, artwork and quality from a JSON
 * metadata column. The status code in column 4 decides whether the progress circle or the play
 * controls show. Each tap is forwarded to an OnItemDownloadListener with the row id and a derived
 * row state. Selection lives in mChecked, keyed by row id, and toggleCheck and setStatus both call
 * notifyDataSetChanged, so every row's check and status look are recomputed.
 */
package com.ia.cinepolisklic.view.adapters

import android.content.Context
import android.database.Cursor
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CursorAdapter
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.ia.cinepolisklic.GlideApp
import com.ia.cinepolisklic.R
import com.ia.cinepolisklic.view.utils.ThreadUtils
import com.mikhaellopez.circularprogressbar.CircularProgressBar
import org.json.JSONObject
import java.util.Hashtable

class MovieDownloadAdapter(val context: Context, cursor: Cursor?, val listener: OnItemDownloadListener) : CursorAdapter(context,cursor,0) {
    private lateinit var imagePlay: ImageView
    private val inflater: LayoutInflater by lazy { LayoutInflater.from(context) }
    /**
     * Selected rows: a row id being present means checked, and toggleCheck only ever stores 1 as
     * the value.
     */
    var mChecked: Hashtable<Int?, Int?> = Hashtable()
    private var mAdapterType = ADAPTER_TYPE_QUEUE
    /**
     * Set through setStatus; while it equals 2, each row with metadata is forced to the paused
     * look when bound.
     */
    private var statusDownload: Int = 0
    /**
     * These view fields point at the views of whichever row was bound last and are overwritten on
     * every bindView.
     */
    private lateinit var play: RelativeLayout
    private lateinit var statusDownlad: TextView
    private lateinit var btnPay: ImageButton
    private lateinit var contentProgress: RelativeLayout

    /**
     * Returns the live table, not a copy, so callers see and can change the selection directly.
     */
    fun getCheckes(): Hashtable<Int?, Int?> {
        return this.mChecked
    }

    override fun newView(context: Context?, cursor: Cursor?, parent: ViewGroup?): View {
        return inflater.inflate(R.layout.row_movie_download, parent, false)
    }

    override fun bindView(view: View?, context: Context?, cursor: Cursor?) {

        // Row state passed to the listener: 0 downloading, 2 pending/paused, 3 downloaded
        var status = 0
        // With a null cursor every value here is null, and id then falls back to 0 in the progress
        // callback.
        val id = cursor?.getInt(0)
        val movieId = cursor?.getString(1)
        val contentId = cursor?.getString(3)
        val metaData = cursor?.getString(6)
        val downloaded = cursor?.getDouble(12)
        val totalSize = cursor?.getDouble(13)
        var size:Double

        if(!TextUtils.isEmpty(metaData)){
            // getString and getBoolean throw JSONException when a key is missing, so the metadata
            // must carry all five keys.
            val jsonObject = JSONObject(metaData)
            val imageMovie = jsonObject.getString("image_thumbnail_url")
            val name = jsonObject.getString("title")
            val mediaId = jsonObject.getString("mediaId")
            val isHD = jsonObject.getBoolean("is_hd")
            val isEpisodio = jsonObject.getBoolean("is_episode")

            // The as casts throw if view is null, so a non-null row view is required in this
            // branch.
            val title = view?.findViewById<TextView>(R.id.titleMovie) as TextView
            statusDownlad = view?.findViewById<TextView>(R.id.statusDownlad) as TextView
            val percent = view?.findViewById<TextView>(R.id.percentage) as TextView
            val calidad = view?.findViewById<TextView>(R.id.calidad) as TextView
            val sizeTxt = view?.findViewById<TextView>(R.id.sizeMovie) as TextView
            val image = view?.findViewById<ImageView>(R.id.imageMovie) as ImageView
            val progress = view?.findViewById<CircularProgressBar>(R.id.circularprogressbar) as CircularProgressBar
            btnPay = view?.findViewById<ImageButton>(R.id.btnPay) as ImageButton
            play = view?.findViewById<RelativeLayout>(R.id.play) as RelativeLayout
            imagePlay = view?.findViewById<ImageView>(R.id.image_play) as ImageView
            contentProgress = view?.findViewById<RelativeLayout>(R.id.content_progress) as RelativeLayout

            if (isHD) {
                calidad.text = "HD"
            }else{
                calidad.text = "SD"
            }

            // Bytes are converted to decimal MB, so 2,500,000 gives 2.5, shown as 2.50MB and
            // passed to the listener as 2. String.format uses the default locale, so the separator
            // may be a comma.
            size = totalSize ?: 0.0
            size = size/1000000
            val decs: String =  String.format("%.2f", size)
            sizeTxt.text = decs+"MB"

            // The lambda captures status by reference, so a click reports the value set by the
            // when block below, not the initial 0.
            progress.setOnClickListener{
                listener.onClickCircularProgress(it, id ?: 0, status, size.toInt())
            }

            title.setText(name)
            GlideApp.with(view)
                    .load(imageMovie)
                    .placeholder(R.drawable.ic_cartel_generico)
                    .error(R.drawable.ic_cartel_generico)
                    .centerCrop()
                    .dontAnimate()
                    .into(image)

            // Codes not matched below leave visibility as the recycled view last had it.
            val downloadStatus = cursor?.getInt(4)

            when (downloadStatus) {
                1 -> {
                    statusDownlad.setText(context?.getString(R.string.detail_movie_descargar_pendiente))

                    // downloaded is treated as a fraction, so 0.37 becomes 37.0, which fills the
                    // circle to 37 and shows the text 37.
                    var progres = downloaded ?: 0.0
                    progres = progres*100

                    progress.setProgress(progres.toFloat())
                    percent.setText(progres.toInt().toString())

                    status = 2

                    imagePlay.visibility = View.GONE
                    contentProgress.visibility = View.VISIBLE
                    btnPay.visibility = View.GONE

                }
                // Also resets the shared statusDownload, so rows bound after this one skip the
                // paused override until setStatus is called again.
                2 -> {
                    status = 0
                    statusDownload = 0
                    statusDownlad.setText(context?.getString(R.string.detail_movie_descargando))

                    var progres = downloaded ?: 0.0
                    progres = progres*100

                    progress.setProgress(progres.toFloat())
                    percent.setText(progres.toInt().toString())

                    imagePlay.visibility = View.GONE
                    contentProgress.visibility = View.VISIBLE
                    btnPay.visibility = View.GONE
                }

                4-> {
                    statusDownlad.setText(context?.getString(R.string.detail_movie_descargar_pausada))

                    var progres = downloaded ?: 0.0
                    progres = progres*100

                    progress.setProgress(progres.toFloat())
                    percent.setText(progres.toInt().toString())

                    status = 2

                    imagePlay.visibility = View.GONE
                    contentProgress.visibility = View.VISIBLE
                    btnPay.visibility = View.GONE


                }

                // Code 3 gets the same paused text and controls as code 4.
                3-> {
                    statusDownlad.setText(context?.getString(R.string.detail_movie_descargar_pausada))

                    var progres = downloaded ?: 0.0
                    progres = progres*100

                    progress.setProgress(progres.toFloat())
                    percent.setText(progres.toInt().toString())

                    status = 2

                    imagePlay.visibility = View.GONE
                    contentProgress.visibility = View.VISIBLE
                    btnPay.visibility = View.GONE


                }

                // For a finished download, the play and pay controls show, the progress circle
                // hides, and the label depends on is_episode.
                10-> {
                    status = 3
                    btnPay.visibility = View.VISIBLE
                    imagePlay.visibility = View.VISIBLE
                    contentProgress.visibility = View.GONE
                    if(isEpisodio) {
                        statusDownlad.text = context?.getString(R.string.detail_episodio_descargado)
                    }else{
                        statusDownlad.text = context?.getString(R.string.detail_movie_descargada)
                    }

                }
            }

            if(statusDownload==2){
                // Copying into locals pins this row's views, since the next bind may reassign the
                // fields before the posted block runs.
                val rowStatus = statusDownlad
                val rowImagePlay = imagePlay
                val rowContentProgress = contentProgress
                val rowBtnPay = btnPay
                ThreadUtils.runOnUiThread{
                    rowStatus.setText(context?.getString(R.string.detail_movie_descargar_pausada))
                    rowImagePlay.visibility = View.GONE
                    rowContentProgress.visibility = View.VISIBLE
                    rowBtnPay.visibility = View.GONE
                }
            }

            imagePlay.setOnClickListener{
                listener.onPlay(mediaId,contentId?:"",name,0)
            }
        }


        // This is a snapshot of the selection at bind time, used by both click listeners, and it
        // stays current because toggleCheck rebinds every row.
        val check = mChecked.containsKey(id)

        view?.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {

                // Rows in state 2 ignore long-press selection, and the listener receives the state
                // from before the toggle.
                if(status!=2) {
                    toggleCheck(id)
                    listener.onLongItemClick(check)

                }
                return true
            }
        })

        view?.setOnClickListener {

            // A plain tap only deselects a row that is already checked, and it reports true, the
            // prior state.
            if(check) {
                toggleCheck(id)
                listener.onItemClick(check)
            }


        }

        // MovieDownloadRow receives the selection and redraws so that its drawable state follows
        // it.
        with(view as MovieDownloadRow) {
            setChecked(check)
            refreshDrawableState()
        }

    }

    fun setAdapterType(type: Int) {
        mAdapterType = type
    }

    /**
     * Hashtable throws NullPointerException on a null key, so id must be non-null here and in
     * bindView's containsKey.
     */
    public fun toggleCheck(id:Int?){
        val check = mChecked.containsKey(id)
        if(!check){
            mChecked[id] = 1
        }else {
            mChecked.remove(id)
        }
        notifyDataSetChanged()
    }

    /**
     * Stores the code and rebinds all rows, and bindView only checks for the value 2.
     */
    fun setStatus(status: Int){
        statusDownload = status
        notifyDataSetChanged()
    }
}
