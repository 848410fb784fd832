/*
 * Binds a list of episodes to rows in a RecyclerView, showing each one's title, image, synopsis,
 * watch progress, purchase options and offline-download state. onBindViewHolder reads the
 * EpisodeInfo at a position and sets which row controls are visible. It takes the download state
 * from a database cursor the episode may carry. User actions are not handled here; each click is
 * passed to an EpisodesCallback with a GetInfoMovie built from the clicked position and the whole
 * list. The list object given to the constructor is held and refilled in place by updateList.
 */
package com.ia.cinepolisklic.view.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.domain.repository.user.UserLocalRepository;
import com.ia.cinepolisklic.model.movie.episodes.EpisodeInfo;
import com.ia.cinepolisklic.model.movie.episodes.GetInfoMovie;
import com.ia.cinepolisklic.model.movie.episodes.Prices;
import com.ia.cinepolisklic.view.utils.Utils;
import com.ia.cinepolisklic.view.utils.UtilsNetwork;
import com.ia.cinepolisklic.view.widget.CustomFontButton;
import com.ia.cinepolisklic.view.widget.CustomFontTextView;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.util.List;

public class EpisodesAdapter extends RecyclerView.Adapter<EpisodesAdapter.EpisodeViewHolder> {

    /**
     * Passed to EpisodesCallback.onBuyEpisode so the receiver can tell a plain purchase from a
     * payment with points.
     */
    public static final int TYPE_BUY = 1;
    public static final int TYPE_POINTS = 2;

    private Context mContext;
    private List<EpisodeInfo> mList;
    private EpisodesCallback episodesCallback;
    private UserLocalRepository mUserLocalRepository;
    /**
     * When true, rows hide the download control and center the play control, whatever download
     * state the cursor reports.
     */
    private boolean hbo;

    /**
     * The list is kept by reference rather than copied, so updateList later clears and refills
     * this same object.
     */
    public EpisodesAdapter(Context context, List<EpisodeInfo> episodeInfo, EpisodesCallback episodesCallback , UserLocalRepository userLocalRepository , boolean hbo) {
        mContext = context;
        mList = episodeInfo;
        this.episodesCallback = episodesCallback;
        this.mUserLocalRepository = userLocalRepository;
        this.hbo = hbo;
    }



    @Override
    public EpisodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row is inflated from one layout, since getItemViewType is not overridden.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_episode_detail, parent, false);
        return new EpisodeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final EpisodeViewHolder holder, final int position) {

        final EpisodeInfo episodeItem = mList.get(position);
        SpannableString mTitle = new SpannableString(String.format(mContext.getString(R.string.detail_movie_season_episode_title), episodeItem.getEpisodeNumber(), episodeItem.getMediaName()));
        // The number of leading title characters to color yellow is twice the digit count of the
        // episode number, raised to 3 when that gives 2. Episode 7 gives 1 + 1 = 2, raised to 3;
        // episode 12 gives 2 + 2 = 4.
        int mCount = (String.valueOf(episodeItem.getEpisodeNumber()).length() + String.valueOf(episodeItem.getEpisodeNumber()).length());

        if (mCount == 2)
            mCount++;

        // This fires every time row 0 is bound, which can recur when it scrolls back into view, so
        // the receiver may get the first episode more than once.
        if (position == 0) {
            episodesCallback.onSendFirstEpisode(new GetInfoMovie(position, mList));
        }

        // Download state is shown only when the episode carries an open cursor. Otherwise these
        // views show the download button, reset here because the holder may be reused.
        holder.mEpisodeDownload.setVisibility(View.VISIBLE);
        holder.mEpisodeDownloader.setVisibility(View.GONE);
        holder.mEpisodeLinearOffline.setVisibility(View.GONE);
        if (episodeItem.getCursor() != null && !episodeItem.getCursor().isClosed()){

            // The cursor can be shared across episodes, so it is moved to this episode's row
            // before columns 4 (status) and 12 (progress) are read.
            episodeItem.getCursor().moveToPosition(episodeItem.getPositionCursor());

            int status = episodeItem.getCursor().getInt(4);
            double progress = episodeItem.getCursor().getDouble(12);

            // A status with no case leaves the reset state, with the download button showing.
            switch (status) {
                case 1:
                    // pending: offer to resume the download
                    progress = progress * 100;

                    holder.mEpisodeDownload.setVisibility(View.GONE);
                    holder.mEpisodeDownloader.setVisibility(View.VISIBLE);
                    holder.mEpisodeDownloadStatus.setText(mContext.getString(R.string.detail_movie_reanudar));
                    holder.mEpisodeDownloadType.setText(mContext.getString(R.string.detail_movie_descarga));

                    holder.mEpisodeDownloadProgress.setVisibility(View.VISIBLE);
                    holder.mEpisodeDownloadProgressSymbol.setVisibility(View.VISIBLE);
                    holder.mEpisodeDownloadProgress.setText(String.format("%s", (int) progress));
                    holder.mEpisodeDownloadProgressBar.setProgress((float) progress);
                    break;
                case 2:
                    // downloading
                    progress = progress * 100;

                    holder.mEpisodeDownload.setVisibility(View.GONE);
                    holder.mEpisodeDownloader.setVisibility(View.VISIBLE);
                    holder.mEpisodeDownloadStatus.setText(mContext.getString(R.string.detail_movie_descargando));
                    holder.mEpisodeDownloadType.setText(mContext.getString(R.string.detail_movie_episodio));

                    // Only the downloading state reports its position, so the receiver can track
                    // which row to refresh as progress changes.
                    episodesCallback.onSendPositionProgress(position);

                    holder.mEpisodeDownloadProgress.setVisibility(View.VISIBLE);
                    holder.mEpisodeDownloadProgressSymbol.setVisibility(View.VISIBLE);
                    holder.mEpisodeDownloadProgress.setText(String.format("%s", (int) progress));
                    holder.mEpisodeDownloadProgressBar.setProgress((float) progress);

                    break;
                case 10:
                    // downloaded: available offline
                    holder.mEpisodeDownload.setVisibility(View.GONE);
                    holder.mEpisodeDownloader.setVisibility(View.GONE);
                    holder.mEpisodeLinearOffline.setVisibility(View.VISIBLE);

                    break;
                case 3:
                    // paused by network error
                    Double mFive = 100.00;
                    progress = progress * mFive;

                    holder.mEpisodeDownload.setVisibility(View.GONE);
                    holder.mEpisodeDownloader.setVisibility(View.VISIBLE);
                    holder.mEpisodeDownloadStatus.setText(mContext.getString(R.string.detail_movie_reanudar));
                    holder.mEpisodeDownloadType.setText(mContext.getString(R.string.detail_movie_descarga));

                    holder.mEpisodeDownloadProgress.setVisibility(View.VISIBLE);
                    holder.mEpisodeDownloadProgressSymbol.setVisibility(View.VISIBLE);
                    holder.mEpisodeDownloadProgress.setText(String.format("%s", (int) progress));
                    holder.mEpisodeDownloadProgressBar.setProgress((float) progress);
                    break;
                case 4:
                    // paused because the server was not reachable
                    Double tool = 100.00;
                    progress = progress * tool;

                    holder.mEpisodeDownload.setVisibility(View.GONE);
                    holder.mEpisodeDownloader.setVisibility(View.VISIBLE);
                    holder.mEpisodeDownloadStatus.setText(mContext.getString(R.string.detail_movie_reanudar));
                    holder.mEpisodeDownloadType.setText(mContext.getString(R.string.detail_movie_descarga));

                    holder.mEpisodeDownloadProgress.setVisibility(View.VISIBLE);
                    holder.mEpisodeDownloadProgressSymbol.setVisibility(View.VISIBLE);
                    holder.mEpisodeDownloadProgress.setText(String.format("%s", (int) progress));
                    holder.mEpisodeDownloadProgressBar.setProgress((float) progress);
                    break;
            }

            // Column 0 is read when the bar is clicked, not at bind time, so the id comes from
            // whatever row the cursor points at then.
            holder.mEpisodeDownloadProgressBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = episodeItem.getCursor().getInt(0);


                        episodesCallback.onProgressClick(v, position, id);

                }
            });

        }

        // This runs after the cursor block, so it overrides any download button that block made
        // visible.
        if (hbo) {
            holder.mEpisodeDownload.setVisibility(View.GONE);
            holder.mEpisodePlay.setGravity(Gravity.CENTER);
        }

        // The span runs from index 0 to mCount with exclusive bounds, so the formatted title must
        // be at least mCount characters long.
        mTitle.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.yellow)), 0, mCount, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Glide.with(mContext)
                .load(episodeItem.getPictures().getP538X377())
                .into(holder.mEpisodeImage);

        holder.mEpisodeTitle.setText(mTitle);
        holder.mEpisodeSynopsis.setText(episodeItem.getShortSynopsis());

        // A value of 0 hides the bar. Any other value is shown, though the branches below hide it
        // again when the play button is not offered.
        if (episodeItem.getProgressEpisod() == 0) {
            holder.mEpisodeProgress.setVisibility(View.GONE);
        } else {
            holder.mEpisodeProgress.setVisibility(View.VISIBLE);
            holder.mEpisodeProgress.setProgress(episodeItem.getProgressEpisod());
        }


        // The play button takes precedence over purchase. With no play button and no prices, both
        // the buy and watch areas are hidden.
        if (episodeItem.isShowPlayButton()) {
            holder.mEpisodeLinearBuy.setVisibility(View.GONE);
            holder.mEpisodeWatch.setVisibility(View.VISIBLE);
        } else if (episodeItem.getPricesList().size() != 0) {
            holder.mEpisodeLinearBuy.setVisibility(View.VISIBLE);
            holder.mEpisodeWatch.setVisibility(View.GONE);
            holder.mEpisodeProgress.setVisibility(View.GONE);
        } else {
            holder.mEpisodeProgress.setVisibility(View.GONE);
            holder.mEpisodeLinearBuy.setVisibility(View.GONE);
            holder.mEpisodeWatch.setVisibility(View.GONE);
        }

        if (!episodeItem.getPricesList().isEmpty()) {
            // Only the first price is used. The string "0" marks a free episode, which gets no
            // points button; its buy button plays instead of buying, as in the click handler
            // below.
            if (((Prices) episodeItem.getPricesList().get(0)).getPrice().equals("0")) {
                holder.mEpisodePayWithPoints.setVisibility(View.GONE);
                holder.mEpisodeBuy.setText(episodeItem.getPricesList().get(0).getButtonLabel());
            } else {
                holder.mEpisodePayWithPoints.setVisibility(View.VISIBLE);
                holder.mEpisodeBuy.setText(episodeItem.getPricesList().get(0).getButtonLabel());
                holder.mEpisodePayWithPoints.setText(episodeItem.getPricesList().get(0).getButtonLabelPuntos());
            }
        }

        // Each click handler captures the position of this bind and hands the receiver the full
        // list with it, so the receiver picks the episode out by index.
        holder.mEpisodePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                episodesCallback.onPlaypisode(new GetInfoMovie(position, mList));
            }
        });

        holder.mEpisodeBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The price is checked again on click, so a free first price plays the episode and
                // any other price starts a TYPE_BUY purchase.
                if (((Prices) episodeItem.getPricesList().get(0)).getPrice().equals("0"))
                    episodesCallback.onPlaypisode(new GetInfoMovie(position, mList));
                else
                    episodesCallback.onBuyEpisode(new GetInfoMovie(position,  mList), TYPE_BUY);
            }
        });


        holder.mEpisodePayWithPoints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                episodesCallback.onBuyEpisode(new GetInfoMovie(position, mList), TYPE_POINTS);
            }
        });


        holder.mEpisodeDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // The wifi-only alert appears only when the stored preference is true and the
                    // device is not on wifi; if the preference is false, the comparison never
                    // blocks.
                    if (UtilsNetwork.isWifi(mContext) != mUserLocalRepository.getWifi() && mUserLocalRepository.getWifi() ) {
                        episodesCallback.onShowAlerSoloWifi();
                    } else {
                    // With a network, the row is switched to downloading at 0% before the
                    // callback, so the user sees feedback at once. Without one, the callback still
                    // fires and the row is left unchanged, leaving the no-network case to the
                    // receiver.
                    if (Utils.isNetworkAvailableCompat(mContext)){
                        holder.mEpisodeDownload.setVisibility(View.GONE);
                        holder.mEpisodeDownloader.setVisibility(View.VISIBLE);
                        holder.mEpisodeDownloadStatus.setText(mContext.getString(R.string.detail_movie_descargando));
                        holder.mEpisodeDownloadType.setText(mContext.getString(R.string.detail_movie_episodio));
                        holder.mEpisodeDownloadProgressBar.setProgress(0);

                        episodesCallback.onDownloadEpisode(new GetInfoMovie(position, mList), position);
                    }else {
                        episodesCallback.onDownloadEpisode(new GetInfoMovie(position, mList), position);
                    }
                }
            }
        });

        // The offline control is visible only in the downloaded state set above, so this click is
        // reachable only for finished downloads.
        holder.mEpisodeLinearOffline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                episodesCallback.onPlayOfflineEpisode(new GetInfoMovie(position, mList), position);
            }
        });

    }

    @Override
    public int getItemCount() {
        // The count is read from the held list, so it reflects in-place changes made by
        // updateList.
        return mList.size();
    }

    /**
     * Looks up every row view once when the holder is created, so binding a reused row needs no
     * further findViewById calls.
     */
    public static class EpisodeViewHolder extends RecyclerView.ViewHolder {
        private ImageView mEpisodeImage;
        private CustomFontTextView mEpisodeTitle;
        private CustomFontTextView mEpisodeSynopsis;
        private ProgressBar mEpisodeProgress;
        private LinearLayout mEpisodePlay;
        private LinearLayout mEpisodeDownload;
        private LinearLayout mEpisodeDownloader;
        private LinearLayout mEpisodeWatch;
        private LinearLayout mEpisodeLinearBuy;
        private LinearLayout mEpisodeLinearOffline;
        private CustomFontButton mEpisodeBuy;
        private CustomFontButton mEpisodePayWithPoints;
        private CustomFontTextView mEpisodeDownloadStatus;
        private CustomFontTextView mEpisodeDownloadType;
        private CircularProgressBar mEpisodeDownloadProgressBar;
        private CustomFontTextView mEpisodeDownloadProgress;
        private CustomFontTextView mEpisodeDownloadProgressSymbol;

        public EpisodeViewHolder(View v) {
            super(v);
            mEpisodeImage = (ImageView) v.findViewById(R.id.image_episode);
            mEpisodeTitle = (CustomFontTextView) v.findViewById(R.id.text_episode_title);
            mEpisodeSynopsis = (CustomFontTextView) v.findViewById(R.id.text_episode_synopsis);
            mEpisodeProgress = (ProgressBar) v.findViewById(R.id.progress_episode);
            mEpisodePlay = (LinearLayout) v.findViewById(R.id.linear_episode_play);
            mEpisodeDownload = (LinearLayout) v.findViewById(R.id.linear_episode_download);
            mEpisodeDownloader = (LinearLayout) v.findViewById(R.id.linear_episode_downloader);
            mEpisodeWatch = (LinearLayout) v.findViewById(R.id.linear_episode_watch);
            mEpisodeLinearBuy = (LinearLayout) v.findViewById(R.id.linear_episode_buy);
            mEpisodeLinearOffline = (LinearLayout)v.findViewById(R.id.linear_play_offline);
            mEpisodeBuy = (CustomFontButton) v.findViewById(R.id.button_episode_buy);
            mEpisodePayWithPoints = (CustomFontButton) v.findViewById(R.id.button_episode_pay_points);
            mEpisodeDownloadStatus = (CustomFontTextView) v.findViewById(R.id.text_episode_downloader_one);
            mEpisodeDownloadType = (CustomFontTextView) v.findViewById(R.id.text_episode_downloader_two);
            mEpisodeDownloadProgressBar = (CircularProgressBar)v.findViewById(R.id.circular_progress_episode);
            mEpisodeDownloadProgress = (CustomFontTextView) v.findViewById(R.id.text_episode_percentage);
            mEpisodeDownloadProgressSymbol = (CustomFontTextView) v.findViewById(R.id.text_episode_percentage_symbol);
        }
    }

    /**
     * Replaces the contents of the list given at construction instead of swapping the reference,
     * so any outside holder of that list sees the new items; notifyDataSetChanged then rebinds
     * every visible row.
     */
    public void updateList(List<EpisodeInfo> list) {
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Receives every user action from a row, along with the first-episode notice and the positions
     * of rows that are downloading; the adapter itself starts no playback, purchase or download.
     */
    public interface EpisodesCallback {
        void onPlaypisode(GetInfoMovie info);

        void onBuyEpisode(GetInfoMovie info, int type);

        void onDownloadEpisode(GetInfoMovie info, int position);

        void onPlayOfflineEpisode(GetInfoMovie info, int position);

        void onSendFirstEpisode(GetInfoMovie info);

        void onSendPositionProgress(int position);

        void onShowAlerSoloWifi();

        /**
         * The id is the value in column 0 of the episode's download cursor, read when the circular
         * progress bar is clicked.
         */
        void onProgressClick(View v, int position, int id);
    }
}
