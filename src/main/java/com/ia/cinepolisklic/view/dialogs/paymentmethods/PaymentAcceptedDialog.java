/*
 * Shows a confirmation that cannot be cancelled after a purchase succeeds, and offers to play the
 * title now or later. onCreateDialog inflates and binds the layout inside a MaterialDialog.
 * onActivityCreated, which runs after it, builds the presenter, fills in the title name from
 * KlicApplication, hides or replaces the helper texts by purchase type and HBO flag, logs an
 * analytics screen and registers a Pinpoint attribute. The play-now button either hands an episode
 * to the presenter, which answers through showPlayEpisode or showSendMediaMovie with an EventBus
 * post, or relaunches DetailMovieActivity with a play flag.
 */
package com.ia.cinepolisklic.view.dialogs.paymentmethods;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.amazonaws.mobileconnectors.pinpoint.targeting.TargetingClient;
import com.ia.cinepolisklic.KlicApplication;
import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.data.Injection;
import com.ia.cinepolisklic.domain.interactor.UserInteractor;
import com.ia.cinepolisklic.domain.repository.user.UserLocalRepository;
import com.ia.cinepolisklic.firebase.ConstantsFirebaseAnalytics;
import com.ia.cinepolisklic.firebase.FirebaseAnalyticsKlic;
import com.ia.cinepolisklic.model.movie.MediaMovie;
import com.ia.cinepolisklic.model.movie.episodes.GetInfoMovie;
import com.ia.cinepolisklic.presenters.paymentmethods.PaymentAccepteContract;
import com.ia.cinepolisklic.presenters.paymentmethods.PaymentAcceptePresenter;
import com.ia.cinepolisklic.view.activitys.DetailMovieActivity;
import com.ia.cinepolisklic.view.fragments.DetailFragment;
import com.ia.cinepolisklic.view.fragments.PaymentOptionsFragment;

import java.util.Collections;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.greenrobot.eventbus.EventBus;

public class PaymentAcceptedDialog extends DialogFragment implements PaymentAccepteContract.View {
    @BindView(R.id.name_movie)
    TextView mNameMovie;
    @BindView(R.id.btn_ver_ahora)
    Button mBtnVerAhora;
    @BindView(R.id.btn_ver_en_otro_momento)
    Button mBtnVerEnOtroMomento;
    @BindView(R.id.container)
    LinearLayout container;
    @BindView(com.cinepolis.klic.R.id.loading)
    MaterialProgressBar loading;
    @BindView(R.id.text1)
    TextView text1;
    @BindView(R.id.text2)
    TextView text2;

    /**
     * Fetched in onActivityCreated and passed on to the presenter; this class does not read it
     * otherwise.
     */
    private UserLocalRepository mUserLocalRepository;

    /**
     * Stays null until onActivityCreated runs, so button clicks can only reach the presenter after
     * that point.
     */
    private PaymentAccepteContract.DetailListener presenter;

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        // The parent is null because MaterialDialog hosts the view through customView; binding
        // here fills the fields before onActivityCreated touches them.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_payment_accepted, null);
        ButterKnife.bind(this, view);
        MaterialDialog.Builder mMaterialDialog = new MaterialDialog.Builder(getContext());
        mMaterialDialog.backgroundColor(getResources().getColor(R.color.main_background));
        // Because autoDismiss is off and the dialog cannot be cancelled, back presses and outside
        // taps do nothing; it closes only through the explicit dismiss() calls below.
        mMaterialDialog.autoDismiss(false);
        setCancelable(false);
        return mMaterialDialog.customView(view, false).build();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mUserLocalRepository = UserInteractor.getUserLocalRepositoryInstance(getContext());
        // The presenter receives this fragment as its view, plus the repositories supplied by
        // Injection and the local user repository fetched just above.
        presenter = new PaymentAcceptePresenter(getContext(), this,
                Injection.provideApiStreamRepository(), Injection.provideIpInfoRepository(),
                Injection.provideTvPapiRepository(), mUserLocalRepository, Injection.provideMovieMultimediaRepository(),
                Injection.provideHBORepository());
        // The format string gets the movie name that KlicApplication holds for the current
        // purchase.
        mNameMovie.setText(getString(R.string.payment_method_deseas_ver_ahora,
                ((KlicApplication) getActivity().getApplicationContext()).getNameMovie()));
        initButtons();

        FirebaseAnalyticsKlic.newInstance(getContext()).screenEvent(ConstantsFirebaseAnalytics.Screens.CONFIRMACION_COMPRA_EXISTOSA);

        // When the purchase type equals PaymentOptionsFragment.COMPRA or 2, both helper texts are
        // hidden.
        if (((KlicApplication) getActivity().getApplicationContext()).getTypeCompra() == PaymentOptionsFragment.COMPRA ||
                ((KlicApplication) getActivity().getApplicationContext()).getTypeCompra() == 2) {
            text1.setVisibility(View.GONE);
            text2.setVisibility(View.GONE);
        }

        // This check runs after the purchase-type check and can override it: for an HBO title with
        // type COMPRA, text2 was hidden above and is shown again here with the HBO text.
        if (((KlicApplication) getActivity().getApplicationContext()).isHBO()) {
            text1.setVisibility(View.GONE);
            text2.setVisibility(View.VISIBLE);
            text2.setText(R.string.payment_accepted_text_hbo);
        }

        // Runs last, after the view is set up and the analytics screen is logged.
        registerAttributesPinPoint();
    }

    private void initButtons() {
        mBtnVerAhora.setOnClickListener(view ->
        {
            // For an episode, the stored movie info and HBO flag go to the presenter. The dialog
            // is not dismissed here; the showPlayEpisode and showSendMediaMovie callbacks below do
            // that.
            if (((KlicApplication) getActivity().getApplicationContext()).isEpisode())
                    presenter.showPlayEpisode(((KlicApplication) getActivity().getApplicationContext()).getInfoMovie(), ((KlicApplication) getActivity().getApplicationContext()).isHBO());
            else
            if (getActivity().getClass() == DetailMovieActivity.class) {
                // The exact class comparison matches DetailMovieActivity only, not subclasses. It
                // starts a new DetailMovieActivity for the same media_id with play=true, then
                // finishes the current one so the new one takes its place.
                final Intent intentShip = new Intent(new Intent(getActivity(), DetailMovieActivity.class));
                intentShip.putExtra("media_id", ((DetailMovieActivity) getActivity()).getMediaId());
                intentShip.putExtra("play", true);
                startActivity(intentShip);
                getActivity().finish();
                dismiss();
            }
        });

        mBtnVerEnOtroMomento.setOnClickListener(view ->
        {
            // Relaunches the detail screen without the play extra. The dismiss() after the block
            // runs whatever the host activity is.
            if (getActivity().getClass() == DetailMovieActivity.class) {
                final Intent intentShip = new Intent(new Intent(getActivity(), DetailMovieActivity.class));
                intentShip.putExtra("media_id", ((DetailMovieActivity) getActivity()).getMediaId());
                startActivity(intentShip);
                getActivity().finish();
            }
            dismiss();
        });
    }

    // region Override Methods
    @Override
    public void showProgressIndicator(Boolean flag) {
        // INVISIBLE, rather than GONE, keeps the content's space in the layout, so the dialog does
        // not resize while the spinner shows.
        if (flag) {
            container.setVisibility(View.INVISIBLE);
            loading.setVisibility(View.VISIBLE);
        } else {
            container.setVisibility(View.VISIBLE);
            loading.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showMessageError(String message) {

    }

    @Override
    public void showPlayEpisode(String manifest, int resultUrl, GetInfoMovie mGetInfoMovie) {
        // Posts the manifest, the resultUrl code and the movie info on the default EventBus for
        // the subscriber of DetailFragment.MessageEvent, then closes the dialog.
        EventBus.getDefault().post(new DetailFragment.MessageEvent(manifest, resultUrl, mGetInfoMovie));
        dismiss();
    }

    @Override
    public void showSendMediaMovie(MediaMovie mediaMovie, String stantId, int typePay, GetInfoMovie getInfoMovie) {
        // Same pattern as showPlayEpisode, but with DetailFragment.EpisodeEvent carrying the
        // media, stantId and typePay.
        EventBus.getDefault().post(new DetailFragment.EpisodeEvent(mediaMovie, stantId, typePay, getInfoMovie));
        dismiss();
    }
    // endregion

    /**
     * Method register PinPoint attributes
     **/
    private void registerAttributesPinPoint() {
        // Adds a single-element list holding the purchased movie name under "transactionMovie",
        // then calls updateEndpointProfile to send the change to Pinpoint.
        TargetingClient targetingClient = ((KlicApplication) getContext().getApplicationContext()).getPinpointManager().getTargetingClient();
        targetingClient.addAttribute("transactionMovie", Collections.singletonList(((KlicApplication) getActivity().getApplicationContext()).getNameMovie()));
        targetingClient.updateEndpointProfile();
    }

}
