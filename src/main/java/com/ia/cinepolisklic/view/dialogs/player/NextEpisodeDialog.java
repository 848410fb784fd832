/*
 * Shows a full-screen card between episodes. It is either a preview of the next episode with an
 * auto-play countdown, or a purchase panel when that episode or a season must be bought. One
 * factory passes a GetInfoMovie and the other a SeasonBuy. onCreateDialog binds the layout and
 * reads whichever was given, and onActivityCreated fills the views for that case. Play, buy and
 * back choices go to a NextEpisodeCallback taken from the host context in onAttach. The countdown
 * is cancelled on play, on back in season mode and in onDestroy.
 */
package com.ia.cinepolisklic.view.dialogs.player;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ia.cinepolisklic.GlideApp;
import com.ia.cinepolisklic.KlicApplication;
import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.model.movie.episodes.GetInfoMovie;
import com.ia.cinepolisklic.model.movie.episodes.SeasonBuy;
import com.ia.cinepolisklic.model.movie.prices.ResponsePrice;
import com.ia.cinepolisklic.view.models.DataPayment;
import com.ia.cinepolisklic.view.utils.ThreadUtils;

import java.util.TimerTask;

public class NextEpisodeDialog extends DialogFragment {

    /**
     * Each instance carries only one of these two keys, so reading the other gives null.
     */
    private static final String ARG_INFO_MOVIE = "info_movie";
    private static final String ARG_SEASON_BUY = "season_buy";

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.image_cartel)
    ImageView imageCartel;
    @BindView(R.id.container_info_episode)
    ConstraintLayout containerInfoEpisode;
    @BindView(R.id.media_name)
    TextView mediaName;
    @BindView(R.id.time_start)
    TextView timeStart;
    @BindView(R.id.sinopsis)
    TextView sinopsis;

    @BindView(R.id.container_buy)
    ConstraintLayout containerBuy;
    @BindView(R.id.media_name_buy)
    TextView mediaNameBuy;
    @BindView(R.id.sinopsis_buy)
    TextView sinopsisBuy;
    @BindView(R.id.button_episode_buy)
    Button btnEpisodeBuy;
    @BindView(R.id.button_episode_pay_points)
    Button btnEpisodePayPoints;

    @BindView(R.id.play)
    ImageView playButton;

    /**
     * Purchase type codes passed to onBuyEpisode and onBuySeason and stored in DataPayment.
     */
    private static final int TYPE_BUY = 1;
    private static final int TYPE_POINTS = 2;
    private CountDownTimer countDownTimer;
    /**
     * The number of seconds shown by the countdown. It is lowered before each display, so the
     * first tick shows 10.
     */
    private int segundos = 11;
    private NextEpisodeCallback nextEpisodeCallback;
    private GetInfoMovie infoMovie;
    private SeasonBuy seasonBuy;

    public static NextEpisodeDialog newInstance(GetInfoMovie infoMovie) {
        NextEpisodeDialog nextEpisodeDialog = new NextEpisodeDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_INFO_MOVIE, infoMovie);
        nextEpisodeDialog.setArguments(bundle);
        return nextEpisodeDialog;
    }

    public static NextEpisodeDialog newInstance(SeasonBuy seasonBuy) {
        NextEpisodeDialog nextEpisodeDialog = new NextEpisodeDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_SEASON_BUY, seasonBuy);
        nextEpisodeDialog.setArguments(bundle);
        return nextEpisodeDialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // If the host does not implement the callback, it stays null. Play and buy clicks then do
        // nothing and leave the dialog open, and the countdown ends without advancing.
        if (context instanceof NextEpisodeCallback) {
            nextEpisodeCallback = (NextEpisodeCallback) context;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater factory = LayoutInflater.from(getContext());
        View dialogView = factory.inflate(R.layout.dialog_next_episode, null);
        ButterKnife.bind(this, dialogView);

        AlertDialog.Builder alertDialogBuilder;

        alertDialogBuilder = new AlertDialog.Builder(getContext(), R.style.CustomDialogSearch);

        // Both keys are read. The one the factory did not set is null, and onActivityCreated
        // checks infoMovie first.
        if (getArguments() != null) {
            infoMovie = getArguments().getParcelable(ARG_INFO_MOVIE);
            seasonBuy = getArguments().getParcelable(ARG_SEASON_BUY);
        }

        return alertDialogBuilder.setView(dialogView)
                .create();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // setFlags changes only the bits in its mask, so the second call keeps the fullscreen flag
        // set by the first.
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        // Advance to the next episode; the back button restores the number
        if (infoMovie != null) {
            // The incremented object is the one passed later to onNextEpisode and onBuyEpisode.
            infoMovie.setEpisodeNumber(infoMovie.getEpisodeNumber() + 1);
            setInfoMovie();
        } else if (seasonBuy != null) {
            setInfoSeasonBuy();
        }

    }

    @OnClick(R.id.play)
    public void onPlay() {
        // The timer is cancelled first so its onFinish cannot call onNextEpisode a second time
        // after this tap.
        if (countDownTimer != null)
            countDownTimer.cancel();

        // Without a callback the dialog stays open.
        if (nextEpisodeCallback != null) {
            nextEpisodeCallback.onNextEpisode(infoMovie);
            dismiss();
        }
    }

    @OnClick(R.id.button_episode_buy)
    public void onEpisodeBuyClick(View view) {
        if (nextEpisodeCallback != null) {

            // Episode mode hands the purchase to the callback. Season mode first stores a
            // DataPayment in the application, built from the first cash price entry's ppv and
            // price, and then calls onBuySeason. An empty price list throws on get(0).
            if (infoMovie != null) {
                nextEpisodeCallback.onBuyEpisode(infoMovie, TYPE_BUY);
            } else {
                ((KlicApplication) getActivity().getApplicationContext()).setDataPayment(new DataPayment(false, ((ResponsePrice) seasonBuy.getPriceEfectivoResponse().getResponseList().get(0)).getPpv(),TYPE_BUY,((ResponsePrice) seasonBuy.getPriceEfectivoResponse().getResponseList().get(0)).getPrice()));
                nextEpisodeCallback.onBuySeason(seasonBuy, TYPE_BUY);
            }
            dismiss();
        }
    }

    @OnClick(R.id.button_episode_pay_points)
    public void onEpisodePointsClick(View view) {
        // Mirrors the buy click but reports TYPE_POINTS to the callbacks. The stored DataPayment
        // takes its ppv from the first club price entry.
        if (nextEpisodeCallback != null) {
            if (infoMovie != null) {
                nextEpisodeCallback.onBuyEpisode(infoMovie, TYPE_POINTS);
            } else {
                ((KlicApplication) getActivity().getApplicationContext()).setDataPayment(new DataPayment(false, ((ResponsePrice) seasonBuy.getPriceClubCinepolisResponse().getResponseList().get(0)).getPpv(),TYPE_BUY,((ResponsePrice) seasonBuy.getPriceEfectivoResponse().getResponseList().get(0)).getPrice()));
                nextEpisodeCallback.onBuySeason(seasonBuy, TYPE_POINTS);
            }
            dismiss();
        }
    }

    private void setInfoSeasonBuy() {
        toolbar.setNavigationIcon(R.drawable.ic_back);
        // Back in season mode ends the player, stops any timer and closes the dialog.
        toolbar.setNavigationOnClickListener(v -> {
            nextEpisodeCallback.onFinishPlayer();
            if (countDownTimer != null)
                countDownTimer.cancel();
            dismiss();
        });
        // Season mode shows only the purchase panel, with no play button and no countdown.
        containerBuy.setVisibility(View.VISIBLE);
        containerInfoEpisode.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);

        GlideApp.with(getContext())
                .load(seasonBuy.getMovieResponse().getResponses().getPictures().getmImageCartelGrid())
                .centerCrop()
                .into(imageCartel);

        this.mediaNameBuy.setText(seasonBuy.getMovieResponse().getResponses().getMediaName());
        this.sinopsisBuy.setText(seasonBuy.getMovieResponse().getResponses().getMetas().getSynopsisCorta());
        // Both labels come from the first entry of each price list, so an empty list throws here.
        btnEpisodeBuy.setText(seasonBuy.getPriceEfectivoResponse().getResponseList().get(0).getButtonLabel());
        btnEpisodePayPoints.setText(seasonBuy.getPriceClubCinepolisResponse().getResponseList().get(0).getButtonLabel());
    }

    private void setInfoMovie() {

        toolbar.setNavigationIcon(R.drawable.ic_back);
        // After restoring the number, back also ends the player through the callback.
        toolbar.setNavigationOnClickListener(v -> {
            infoMovie.setEpisodeNumber(infoMovie.getEpisodeNumber() - 1);
            nextEpisodeCallback.onFinishPlayer();
            dismiss();
        });

        GlideApp.with(getContext())
                .load(infoMovie.getEpisode().getPictures().getP538X377())
                .centerCrop()
                .into(imageCartel);

        // Episode 7 named "Pilot" gives "E7. Pilot", and the span end is length("7") + 2 = 3,
        // which colors "E7.". Episode 12 gives an end of 4, which covers "E12.".
        SpannableString mediaName = new SpannableString(String.format("E%s. %s", infoMovie.getEpisode().getEpisodeNumber(), infoMovie.getEpisode().getMediaName()));

        // Highlight the "E<number>." prefix
        mediaName.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.yellow)), 0, String.valueOf(infoMovie.getEpisode().getEpisodeNumber()).length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        this.mediaName.setText(mediaName);
        mediaNameBuy.setText(mediaName);
        sinopsis.setText(infoMovie.getEpisode().getShortSynopsis());
        sinopsisBuy.setText(infoMovie.getEpisode().getShortSynopsis());


        // The episode's play flag picks between the preview with a countdown and the purchase
        // panel. Only the preview starts the timer.
        if (infoMovie.getEpisode().isShowPlayButton()) {
            containerBuy.setVisibility(View.GONE);
            containerInfoEpisode.setVisibility(View.VISIBLE);

            startCountdownTimer();
        } else {
            containerBuy.setVisibility(View.VISIBLE);
            containerInfoEpisode.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
        }

        // Labels are set only when prices exist. Otherwise the layout's own text stays on the
        // buttons.
        if (!infoMovie.getEpisode().getPricesList().isEmpty()) {
            btnEpisodeBuy.setText(infoMovie.getEpisode().getPricesList().get(0).getButtonLabel());
            btnEpisodePayPoints.setText(infoMovie.getEpisode().getPricesList().get(0).getButtonLabelPuntos());
        }
    }

    private void startCountdownTimer() {
        // The timer runs 11000 ms with a tick every 1000 ms. The floor at zero keeps a late extra
        // tick from showing a negative number.
        countDownTimer = new CountDownTimer(11000L, 1000L) {
            @Override
            public void onTick(long l) {
                if (segundos > 0)
                    segundos -= 1;

                // The text update is posted through ThreadUtils.runOnUiThread, and the TimerTask
                // serves only as the Runnable to run.
                ThreadUtils.runOnUiThread(new TimerTask() {
                    @Override
                    public void run() {
                        String time;

                        // The singular "segundo" is used only when exactly one second is left.
                        if (segundos == 1)
                            time = String.format("Comienza en %s segundo", segundos);
                        else
                            time = String.format("Comienza en %s segundos", segundos);

                        timeStart.setText(time);
                    }
                });
            }


            @Override
            public void onFinish() {

                // Auto-advance happens only in episode mode with a callback. Otherwise the dialog
                // stays open after the countdown.
                if (nextEpisodeCallback != null && infoMovie != null) {
                    nextEpisodeCallback.onNextEpisode(infoMovie);
                    dismiss();
                }
            }
        };
        countDownTimer.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelling here stops further ticks and onFinish once the fragment is destroyed.
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    /**
     * For the buy callbacks, type is TYPE_BUY (1) or TYPE_POINTS (2).
     */
    public interface NextEpisodeCallback {

        void onNextEpisode(GetInfoMovie infoMovie);

        void onFinishPlayer();

        void onBuyEpisode(GetInfoMovie infoMovie, int type);

        void onBuySeason(SeasonBuy seasonBuy, int type);

    }
}
