/*
 * Binds a list of movie downloads to cards whose widgets follow each download's status. Finished
 * items show the play controls and final size; in-progress and paused items show a circular
 * progress with its percentage. Selection is not kept here: each card reads the selected flag from
 * its DownloadMovie, highlights itself, and reports the toggled value with the row position to
 * OnItemDownloadListener. That listener also receives taps on the progress circle, the button and
 * the play area.
 */
package com.ia.cinepolisklic.view.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ia.cinepolisklic.GlideApp;
import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.model.movie.download.DownloadMovie;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.util.List;

public class DownloadsAdapter extends RecyclerView.Adapter<DownloadsAdapter.ViewHolder> {
    private Context mContext;
    private List<DownloadMovie> downloadMovieList;
    /**
     * The same listener is passed to each ViewHolder.bind call and is read again by the play
     * handler in onBindViewHolder.
     */
    public  OnItemDownloadListener listener;

    public interface OnItemDownloadListener {
        /**
         * Receives the selection state the item would have after the press, plus the row position;
         * its return value becomes the long-click result, so true consumes the press.
         */
        boolean onLongItemClick(boolean selected, int position);

        void onItemClick(boolean selected, int position);

        void onClickCircularProgress(View view, String url, String name);

        /**
         * Called only for finished downloads, with the movie id, content id, name and time of that
         * DownloadMovie.
         */
        void onPlay(String url, String viewingHistory, String nombre, long endTime);

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mImageView, imagePlay;
        CircularProgressBar circularProgressBar;
        TextView mTitle, mTSize, mStatus, percentage, calidad;
        RelativeLayout play, contentProgress;
        ImageButton btnPay;
        LinearLayout linearLayout;
        CardView cardView;

        public ViewHolder(final View v) {
            super(v);
            mImageView = v.findViewById(R.id.imageMovie);
            mTitle = v.findViewById(R.id.titleMovie);
            mTSize = v.findViewById(R.id.sizeMovie);
            mStatus = v.findViewById(R.id.statusDownlad);
            circularProgressBar = v.findViewById(R.id.circularprogressbar);
            btnPay = v.findViewById(R.id.btnPay);
            play = v.findViewById(R.id.play);
            linearLayout = v.findViewById(R.id.contetAction);
            cardView = (CardView) v.findViewById(R.id.card_movie_download);
            imagePlay = v.findViewById(R.id.image_play);
            contentProgress = v.findViewById(R.id.content_progress);
            percentage = v.findViewById(R.id.percentage);
            calidad = v.findViewById(R.id.calidad);
        }

        public void bind(DownloadMovie downlaadMovie, OnItemDownloadListener listener) {
            this.mTitle.setText(downlaadMovie.getName());
            GlideApp
                    .with(mContext)
                    .load(downlaadMovie.getImagen())
                    .placeholder(R.drawable.ic_cartel_generico)
                    .error(R.drawable.ic_cartel_generico)
                    .centerCrop()
                    .dontAnimate()
                    .into(mImageView);
            if (downlaadMovie.isHd()) {
                calidad.setText(String.format("Calidad: %s", "HD"));
            } else {
                calidad.setText(String.format("Calidad: %s", "SD"));
            }

            // Status 7: completed; 0, 1, 3: downloading; 4: paused
            if (downlaadMovie.getStatus() == 7) {
                this.btnPay.setVisibility(View.VISIBLE);
                this.imagePlay.setVisibility(View.VISIBLE);
                contentProgress.setVisibility(View.GONE);
                // Size is divided by 1,000,000 and shown with one decimal in the default locale,
                // e.g. 1234567890 gives "1234.6MB"; a null size shows "0MB".
                this.mTSize.setText(((downlaadMovie.getSize() != null) ? String.format("%.1f", (downlaadMovie.getSize()) / 1000000f) : "0") + "MB");
                this.mStatus.setText(mContext.getString(R.string.detail_movie_descargada));
            } else if (downlaadMovie.getStatus() == 3 || downlaadMovie.getStatus() == 1 || downlaadMovie.getStatus() == 0) {
                this.contentProgress.setVisibility(View.VISIBLE);
                this.imagePlay.setVisibility(View.GONE);
                this.circularProgressBar.setProgress(downlaadMovie.getProgres());
                this.percentage.setText(String.format("%s", downlaadMovie.getProgres()));
                this.btnPay.setVisibility(View.GONE);
                this.mStatus.setText(mContext.getString(R.string.detail_movie_descargando));
                this.mTSize.setText(((downlaadMovie.getSize() != null) ? (String.format("%.1f", (downlaadMovie.getSize()) / 1000000f)) : "0") + "MB");

            } else if (downlaadMovie.getStatus() == 4) {
                // A status other than 7, 0, 1, 3 or 4 matches no branch, so these widgets keep
                // what the recycled holder showed before.
                this.mStatus.setText(mContext.getString(R.string.detail_movie_descargar_pausada));
                this.imagePlay.setVisibility(View.GONE);
                this.contentProgress.setVisibility(View.VISIBLE);
                this.btnPay.setVisibility(View.GONE);
                this.circularProgressBar.setProgress(downlaadMovie.getProgres());
                this.percentage.setText(String.format("%s", downlaadMovie.getProgres()));
                this.mTSize.setText(((downlaadMovie.getSize() != null) ? String.format("%.1f", (downlaadMovie.getSize()) / 1000000f) : "0") + "MB");
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the negated current flag, so the listener gets the state to apply,
                    // and calls getAdapterPosition so the position is read at click time rather
                    // than at bind time.
                    listener.onItemClick(!downlaadMovie.getSelected(), getAdapterPosition());
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return listener.onLongItemClick(!downlaadMovie.getSelected(), getAdapterPosition());
                }
            });

            // The plain card colour is set on every bind so a recycled holder loses an earlier
            // selection highlight; selected items then get the shape background.
            cardView.setBackgroundColor(mContext.getResources().getColor(R.color.color_card));
            if (downlaadMovie.getSelected()) {
                cardView.setBackground(mContext.getResources().getDrawable(R.drawable.background_shape_button));
            }

            circularProgressBar.setOnClickListener(v -> {
                if (listener != null) {
                    // Passes the movie id in the url argument, together with the name.
                    listener.onClickCircularProgress(v, downlaadMovie.getId(), downlaadMovie.getName());
                }
            });
            btnPay.setOnClickListener(v -> {
                // Forwards the same callback as the progress circle, but only while the download
                // is not finished (status 7).
                if (listener != null && downlaadMovie.getStatus() != 7) {
                    listener.onClickCircularProgress(v, downlaadMovie.getId(), downlaadMovie.getName());
                }
            });
        }
    }


    public DownloadsAdapter(Context context, List<DownloadMovie> getDownloadMovieList, OnItemDownloadListener itemClickListener) {
        mContext = context;
        this.downloadMovieList = getDownloadMovieList;
        this.listener = itemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_download_movie, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final DownloadMovie downlaadMovie = downloadMovieList.get(position);
        holder.bind(downlaadMovie, listener);
        // The play handler is bound here rather than in bind and fires only for finished
        // downloads.
        holder.play.setOnClickListener(v -> {
            if (listener != null && downlaadMovie.getStatus() == 7)
                listener.onPlay(downlaadMovie.getId(), downlaadMovie.getContentId(), downlaadMovie.getName(), downlaadMovie.getTime());
        });
    }

    @Override
    public int getItemCount() {
        return downloadMovieList.size();
    }


}
