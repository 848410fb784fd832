/*
 * Feeds catalogue titles (ResponseChannel) into a RecyclerView as a grid or list, with an optional
 * progress footer for paging. The constructor supplies the row layout, list mode and promo flag.
 * setHome adds one extra row past the data, which getItemViewType marks as the footer, and
 * onCreateViewHolder picks the footer or title layout from that type. Binding a title fills its
 * poster and name, then either hides all pricing for HBO titles or shows a price in pesos and
 * points, halving the points when promo is set. Callers append pages through onLoadMore or the add
 * methods.
 */
package com.ia.cinepolisklic.view.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ia.cinepolisklic.GlideApp;
import com.ia.cinepolisklic.KlicApplication;
import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.data.local.UserLocalData;
import com.ia.cinepolisklic.model.movie.channel.ResponseChannel;
import com.ia.cinepolisklic.view.activitys.DetailMovieActivity;
import com.ia.cinepolisklic.view.utils.Utils;

import java.util.List;

public class MovieItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int DEFAULT_DISK_CACHE_SIZE = 524288000;

    /**
     * Two view types: TYPE_ITEM for titles and TYPE_LOADING for the footer row, which exists only
     * while isHome is true.
     */
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_LOADING = 2;
    private GeneroItemListener mGeneroItemListener;
    private List<ResponseChannel> mChannelList;

    private UserLocalData mUserLocalData;

    private int mLayout;
    private boolean mIsList;
    /**
     * Set only through setHome and false by default, so no footer row is counted or drawn unless a
     * caller enables it.
     */
    private boolean isHome;

    private Context mContext;
    private int mLayoutLoadingFooter = R.layout.progressbar_horizontal_item;
    /**
     * Callers read this through isLoading; onLoadMore always sets it back to true.
     */
    private boolean loading = true;
    /**
     * Controls the footer's visibility; it starts true, so the progress bar can show until
     * setEndMovies(false) is called.
     */
    private boolean isEndMovies = true;

    /**
     * When true, the points figure for priced titles is half the peso price. It is set at
     * construction, by addAllItems(list, promo) and by notifyDataSetChanged(promo).
     */
    private boolean promo;
    private boolean hbo;

    public MovieItemAdapter(Context context, List<ResponseChannel> channelList, int layout, boolean mIsList, boolean promo, boolean hbo) {
        this.mContext = context;
        this.mChannelList = channelList;
        this.mLayout = layout;
        this.mIsList = mIsList;
        this.mUserLocalData = new UserLocalData(context);

        this.promo = promo;
        this.hbo = hbo;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == TYPE_ITEM) {
            // Title rows use the layout passed to the constructor, so one adapter serves grid and
            // list designs, and some optional views may be missing from that layout.
            View v = LayoutInflater.from(parent.getContext()).inflate(mLayout, parent, false);
            return new ItemViewHolder(v);

        } else if (viewType == TYPE_LOADING) {
            View v = LayoutInflater.from(parent.getContext()).inflate(getLayoutLoadingFooter(), parent, false);
            return new ProgressViewHolder(v);
        }

        // getItemViewType returns only TYPE_ITEM or TYPE_LOADING, so no type it produces reaches
        // this line.
        return null;
    }


    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar mProgressBar;

        public ProgressViewHolder(View v) {
            super(v);
            mProgressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer hides after setEndMovies(false), and also whenever fewer than 9 titles are
        // loaded: with 8 titles the bar stays hidden even while isEndMovies is true.
        if (holder instanceof ProgressViewHolder) {
            ProgressViewHolder progressViewHolder = (ProgressViewHolder) holder;
            progressViewHolder.mProgressBar.setVisibility(isEndMovies ? View.VISIBLE : View.GONE);
            if (mChannelList.size() < 9) {
                progressViewHolder.mProgressBar.setVisibility(View.GONE);
            }
        } else if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            // The footer sits at the position equal to the list size, so every ItemViewHolder
            // position indexes a real title.
            ResponseChannel channel = mChannelList.get(position);
            itemViewHolder.mTitle.setText(channel.getMediaName());

            GlideApp.with(mContext).load(channel.getPictures().getmImageCartel())
                    .placeholder(R.drawable.ic_cartel_generico)
                    .centerCrop()
                    .into(itemViewHolder.mImageView);

            // Titles whose distributor is HBO get no price and no menu button. getDistribuidor
            // must be non-null, because equals is called on its result.
            if (!channel.getTags().getDistribuidor().equals("HBO")) {

                // A reused row may have been an HBO title's, with these hidden.
                itemViewHolder.mBtnPrices.setVisibility(View.VISIBLE);
                if (itemViewHolder.logoClubCinepolis != null)
                    itemViewHolder.logoClubCinepolis.setVisibility(View.VISIBLE);

                if (channel.getPrices() != null) {
                    itemViewHolder.mPrice.setVisibility(View.VISIBLE);

                    if (itemViewHolder.mContectPrices != null) {
                        itemViewHolder.mContectPrices.setVisibility(View.VISIBLE);
                    }

                    // When both the SD and HD prices are zero the title is free: it shows bold,
                    // centred "Sin costo" at size 14, and the prices container becomes INVISIBLE,
                    // so it still takes up space.
                    if (channel.getPrices().getHd() == 0 && channel.getPrices().getsD() == 0) {
                        String sourceString = "<b> Sin costo </b>";
                        itemViewHolder.mPrice.setText(Html.fromHtml(sourceString));
                        itemViewHolder.mPrice.setGravity(Gravity.CENTER);
                        itemViewHolder.mPrice.setTextSize(14);
                        if (itemViewHolder.mContectPrices != null) {
                            itemViewHolder.mContectPrices.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        // Paid titles reset the text size and gravity, because a reused row may
                        // last have shown a free title.
                        itemViewHolder.mPrice.setTextSize(10);
                        itemViewHolder.mPrice.setGravity(Gravity.LEFT);

                        // The promo halving is applied only when the network is available; offline
                        // rows show points equal to the peso price.
                        if (Utils.isNetworkAvailableCompat(mContext)) {

                            // The SD price takes precedence, and HD is used only when SD is zero:
                            // sD 0 with hd 60 shows $60 ó 60 Puntos.
                            if (channel.getPrices().getsD() != 0) {
                                // This default text is always overwritten below, by either the
                                // promo or the non-promo branch.
                                String sourceString = "<b>$" + (channel.getPrices().getsD()) + "</b> ó <b>" + (channel.getPrices().getsD()) + "</b> Puntos";
                                itemViewHolder.mPrice.setText(Html.fromHtml(sourceString));

                                if (promo) {
                                    // Float division keeps halves: sD 45 gives 22.5 points and sD
                                    // 50 gives 25.0.
                                    float priceClubCinepolis = ((float) channel.getPrices().getsD() / 2);

                                    // The regex matches a float string whose digits after the
                                    // point are all zeros, so 25.0 prints as 25 through the int
                                    // cast, while 22.5 keeps its decimal.
                                    if (("" + priceClubCinepolis).matches("[-+]?[0-9]*\\.?[0]+")) {
                                        itemViewHolder.mPrice.setText(Html.fromHtml("<b>$" + channel.getPrices().getsD() + "</b> ó <b>" + (int) priceClubCinepolis + "</b> Puntos"));
                                    } else {
                                        itemViewHolder.mPrice.setText(Html.fromHtml("<b>$" + channel.getPrices().getsD() + "</b> ó <b>" + priceClubCinepolis + "</b> Puntos"));
                                    }

                                } else {
                                    itemViewHolder.mPrice.setText(Html.fromHtml("<b>$" + channel.getPrices().getsD() + "</b> ó <b>" + channel.getPrices().getsD() + "</b> Puntos"));
                                }

                            } else {
                                String sourceString = "<b>$" + (channel.getPrices().getHd()) + "</b> ó <b>" + (channel.getPrices().getHd()) + "</b> Puntos";
                                itemViewHolder.mPrice.setText(Html.fromHtml(sourceString));

                                if (promo) {
                                    // This is the same halving applied to HD: hd 75 shows $75 ó
                                    // 37.5 Puntos, and hd 80 shows $80 ó 40 Puntos.
                                    float priceClubCinepolis = ((float) channel.getPrices().getHd() / 2);

                                    if (("" + priceClubCinepolis).matches("[-+]?[0-9]*\\.?[0]+")) {
                                        itemViewHolder.mPrice.setText(Html.fromHtml("<b>$" + channel.getPrices().getHd() + "</b> ó <b>" + (int) priceClubCinepolis + "</b> Puntos"));
                                    } else {
                                        itemViewHolder.mPrice.setText(Html.fromHtml("<b>$" + channel.getPrices().getHd() + "</b> ó <b>" + priceClubCinepolis + "</b> Puntos"));
                                    }

                                } else {
                                    itemViewHolder.mPrice.setText(Html.fromHtml("<b>$" + channel.getPrices().getHd() + "</b> ó <b>" + channel.getPrices().getHd() + "</b> Puntos"));
                                }

                            }


                        } else {

                            // Offline rows never apply the promo halving, whatever the promo flag
                            // says.
                            if (channel.getPrices().getsD() != 0) {
                                String sourceString = "<b>$" + (channel.getPrices().getsD()) + "</b> ó <b>" + (channel.getPrices().getsD()) + "</b> Puntos";
                                itemViewHolder.mPrice.setText(Html.fromHtml(sourceString));
                            } else {
                                String sourceString = "<b>$" + (channel.getPrices().getHd()) + "</b> ó <b>" + (channel.getPrices().getHd()) + "</b> Puntos";
                                itemViewHolder.mPrice.setText(Html.fromHtml(sourceString));
                            }
                        }
                    }

                } else {
                    // With no price object, the title is fixed at two lines and the price views
                    // are removed from the layout.
                    itemViewHolder.mTitle.setMaxLines(2);
                    itemViewHolder.mTitle.setLines(2);
                    itemViewHolder.mPrice.setVisibility(View.GONE);
                    itemViewHolder.mContectPrices.setVisibility(View.GONE);
                }

                // Only list layouts show subtitle and classification. The subtitle view is made
                // visible only when isSubtitles is true for the tags.
                if (mIsList) {
                    itemViewHolder.mTextSubtitulado.setText(channel.getTags().getSubtitles());
                    itemViewHolder.mTextClasificacion.setText(channel.getTags().getClasificacion());
                    if (ResponseChannel.isSubtitles(channel.getTags())) {
                        itemViewHolder.mTextSubtitulado.setVisibility(View.VISIBLE);
                    }
                }

                // Stores the file id and media id on the KlicApplication, then asks the listener
                // for a popup menu. mediaID must be a decimal integer string, since it is parsed,
                // and setGeneroItemListener must have been called before any tap.
                itemViewHolder.mBtnPrices.setOnClickListener(v -> {
                    ((KlicApplication) mContext.getApplicationContext()).setFile(channel.getFileID());
                    ((KlicApplication) mContext.getApplicationContext()).setMediaId(channel.getMediaID());
                    mGeneroItemListener.onPopUpmenu(Integer.parseInt(channel.getMediaID()),
                            channel.getMediaName(), v, ResponseChannel.isMovie(channel));
                });

            } else {

                // HBO rows hide every price-related view. The null checks are there because the
                // chosen layout may lack some of these views.
                if (itemViewHolder.mBtnPrices != null)
                    itemViewHolder.mBtnPrices.setVisibility(View.GONE);

                if (itemViewHolder.logoClubCinepolis != null)
                    itemViewHolder.logoClubCinepolis.setVisibility(View.GONE);

                if (itemViewHolder.contentPrices != null)
                    itemViewHolder.contentPrices.setVisibility(View.GONE);

                if (itemViewHolder.mPrice != null)
                    itemViewHolder.mPrice.setVisibility(View.GONE);
            }

            // Tapping the poster opens the detail screen. With FLAG_ACTIVITY_CLEAR_TOP, if
            // DetailMovieActivity is already in the task, the activities above it are closed
            // rather than a new copy being stacked on top.
            itemViewHolder.mImageView.setOnClickListener(v -> {
                Intent movieDetailIntent = new Intent(new Intent(mContext, DetailMovieActivity.class));
                movieDetailIntent.putExtra("media_id", channel.getMediaID());
                movieDetailIntent.putExtra("is_movie", ResponseChannel.isMovie(channel));
                movieDetailIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContext.startActivity(movieDetailIntent);
            });
        }
    }


    /**
     * Views are looked up by id in whichever layout was inflated; an id missing from that layout
     * leaves its field null.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView mImageView;
        TextView mTitle;
        TextView mPrice;
        TextView mTextClasificacion;
        TextView mTextSubtitulado;
        TextView mTextDuracion;
        ImageView mBtnPrices;
        LinearLayout mContectPrices;
        ImageView logoClubCinepolis;
        LinearLayout contentPrices;

        public ItemViewHolder(View v) {
            super(v);
            mImageView = (ImageView) v.findViewById(R.id.cartel_movie);
            mTitle = (TextView) v.findViewById(R.id.title_movie);
            mPrice = (TextView) v.findViewById(R.id.price_movie);
            mTextClasificacion = (TextView) v.findViewById(R.id.text_clasificacion);
            mTextSubtitulado = (TextView) v.findViewById(R.id.text_subtitulado);
            mTextDuracion = (TextView) v.findViewById(R.id.text_idioma);
            mBtnPrices = (ImageView) v.findViewById(R.id.bnt_prices);
            // mContectPrices and contentPrices both hold the same content_prices view.
            mContectPrices = (LinearLayout) v.findViewById(R.id.content_prices);
            logoClubCinepolis = (ImageView) v.findViewById(R.id.logo_club_cinepolis);
            contentPrices = (LinearLayout) v.findViewById(R.id.content_prices);
        }

    }

    @Override
    public int getItemCount() {
        // With isHome set, one extra position past the data holds the footer: 20 titles give 21
        // rows.
        if (isHome) {
            return mChannelList.size() + 1;
        } else {
            return mChannelList.size();
        }
    }

    @Override
    public int getItemViewType(int position) {

        // Only the position equal to the list size is the footer, and only while isHome is true.
        if (position == mChannelList.size() && isHome) {
            return TYPE_LOADING;
        } else {
            return TYPE_ITEM;
        }
    }

    /**
     * channelSize - 1 is taken as the footer position and is redrawn before new items are
     * appended. A null response adds nothing, and loading ends up true either way.
     */
    public void onLoadMore(List<ResponseChannel> responseChannel, int channelSize) {

        removeItem(channelSize - 1);

        if (responseChannel != null) {
            addListItems(responseChannel);
        }
        setLoading(true);
    }

    /**
     * mChannelList is left unchanged and the row stays, so RecyclerView is only told to redraw it.
     */
    public void removeItem(int position) {
        notifyItemChanged(position);
    }

    public void addItem(int position, ResponseChannel model) {
        mChannelList.add(position, model);
        notifyItemInserted(position);
    }

    /**
     * Each model is inserted at the current end with its own insert notice: with 10 titles and 3
     * new ones, they land at 10, 11 and 12. A full refresh follows.
     */
    public void addListItems(List<ResponseChannel> newModels) {
        int increment = mChannelList.size();
        for (ResponseChannel model : newModels) {
            addItem(increment, model);
            increment++;
        }
        notifyDataSetChanged();
    }

    /**
     * Appends without touching promo. The overload below sets the promo flag before refreshing, so
     * the rebound price rows use the new value.
     */
    public void addAllItems(List<ResponseChannel> chennel) {
        mChannelList.addAll(chennel);
        notifyDataSetChanged();
    }

    public void addAllItems(List<ResponseChannel> chennel, boolean promo) {
        this.promo = promo;
        mChannelList.addAll(chennel);
        notifyDataSetChanged();
    }

    /**
     * A change to promo needs a full refresh, because the points text of every priced row depends
     * on it.
     */
    public void notifyDataSetChanged(boolean promo) {
        this.promo = promo;
        notifyDataSetChanged();
    }

    public void setGeneroItemListener(GeneroItemListener generoItemListener) {
        this.mGeneroItemListener = generoItemListener;
    }

    public interface GeneroItemListener {
        void onPopUpmenu(int id, String name, View view, boolean isMovie);
    }

    public void setHome(boolean home) {
        isHome = home;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setEndMovies(boolean endMovies) {
        isEndMovies = endMovies;
    }

    public int getLayoutLoadingFooter() {
        return mLayoutLoadingFooter;
    }

    /**
     * Only footer holders created after this call use the new layout, since onCreateViewHolder
     * reads it at inflate time.
     */
    public void setLayoutLoadingFooter(int mLayoutLoadingFooter) {
        this.mLayoutLoadingFooter = mLayoutLoadingFooter;
    }
}
