/*
 * Shows the user's rental history in a swipe-to-refresh list and reports load failures. The
 * presenter is created in onActivityCreated and requests the rentals right away. Later swipes call
 * the same getRentalsListener, and the presenter answers through showProgressIndicator,
 * showSendMoviesRentals or one of the error callbacks. The fromRefresh flag, set only by the swipe
 * listener, decides how network and server errors appear. After a swipe they show as a short
 * toast. Otherwise a full error panel appears, and its accept button closes the activity.
 */
package com.ia.cinepolisklic.view.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.cinepolis.klic.R;
import com.ia.cinepolisklic.data.Injection;
import com.ia.cinepolisklic.firebase.ConstantsFirebaseAnalytics;
import com.ia.cinepolisklic.firebase.FirebaseAnalyticsKlic;
import com.ia.cinepolisklic.presenters.rents.HistorialRentasContract;
import com.ia.cinepolisklic.presenters.rents.HistorialRentasPresenter;
import com.ia.cinepolisklic.view.activitys.MiKlicActivity;
import com.ia.cinepolisklic.view.adapters.MovieIRentaltemAdapter;
import com.ia.cinepolisklic.view.base.BaseFragment;
import com.ia.cinepolisklic.view.dialogs.error.ErrorDialogFragment;
import com.ia.cinepolisklic.view.models.RentalsInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HistorialRentasFragment extends BaseFragment implements HistorialRentasContract.View {

    @BindView(com.ia.cinepolisklic.R.id.recycler_hitorial_rentas)
    RecyclerView mRecyclerViewHiorialRentas;
    @BindView(R.id.loading)
    LinearLayout mLoading;

    private HistorialRentasContract.HistorialRentasListener mHistorialRentasListener;
    private MovieIRentaltemAdapter mMovieIRentaltemAdapter;
    /**
     * The adapter holds this same list instance, so updates clear and refill it instead of
     * assigning a new list.
     */
    private List<RentalsInfo> mMoviesRentalsList = new ArrayList<>();
    /**
     * Captured in initView and used later to show the error dialog.
     */
    private FragmentManager fragmentManager;

    @BindView(com.ia.cinepolisklic.R.id.main_refresh_layout)        SwipeRefreshLayout refreshLayout;
    @BindView(R.id.network_error_layout)       ConstraintLayout networkErrorLayout;
    @BindView(com.ia.cinepolisklic.R.id.server_error_layout)        ConstraintLayout serverErrorLayout;
    @BindView(R.id.networkAcceptBtn)           Button netAcceptBtn;
    @BindView(R.id.serverAcceptBtn)            Button servAcceptBtn;
    @BindView(R.id.networkMessageError)        TextView netMessage;
    @BindView(R.id.serverMessageError)         TextView servMessage;

    /**
     * True from a swipe-to-refresh until the next network or server error, where the handlers
     * reset it.
     */
    private boolean fromRefresh = false;

    @Override
    protected int getFragmentLayout() {
        return com.ia.cinepolisklic.R.layout.fragment_historial_rentas;
    }

    @Override
    public void initView(View view, Bundle saveInstanceState) {
        super.initView(view, saveInstanceState);

        mMovieIRentaltemAdapter = new MovieIRentaltemAdapter(getActivity(), mMoviesRentalsList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerViewHiorialRentas.setLayoutManager(layoutManager);
        mRecyclerViewHiorialRentas.setAdapter(mMovieIRentaltemAdapter);

        refreshLayout.setColorSchemeColors(getResources().getColor(com.ia.cinepolisklic.R.color.yellow));
        refreshLayout.setProgressBackgroundColorSchemeColor(getResources().getColor(com.ia.cinepolisklic.R.color.black));
        // The request is marked as user-started before the presenter is asked, so an error from it
        // shows as a toast instead of replacing the list.
        refreshLayout.setOnRefreshListener(() -> {
            fromRefresh = true;
            mHistorialRentasListener.getRentalsListener();
        });

        // Logs a screen view for the rental history each time the view is initialised.
        FirebaseAnalyticsKlic.newInstance(getContext()).screenEvent(ConstantsFirebaseAnalytics.Screens.HISTORIAL_RENTAS);


        fragmentManager = getFragmentManager();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title event is posted on each resume, so it is sent again whenever this screen
        // returns to the foreground.
        setupToolbarConfig();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHistorialRentasListener.onDestroy();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mHistorialRentasListener = new HistorialRentasPresenter(getActivity(), this, Injection.provideMovieMultimediaRepository());
        mHistorialRentasListener.getRentalsListener();
    }

    private void setupToolbarConfig() {
        EventBus.getDefault().post(MiKlicActivity.ChangeTitleEvent.newInstance(getString(com.ia.cinepolisklic.R.string.mi_rentas_text_title)));
    }

    @Override
    public void showProgressIndicator(Boolean state) {
        setProgressState(state);
    }

    @Override
    public void showSendMoviesRentals(List<RentalsInfo> rentalsInfoList) {
        mMoviesRentalsList.clear();
        mMoviesRentalsList.addAll(rentalsInfoList);
        mMovieIRentaltemAdapter.notifyDataSetChanged();
        // Stops the swipe spinner whether the data came from a swipe or from the first request.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void showMessageError(String errorStringResLogin) {
        refreshLayout.setRefreshing(false);
        // Skipped when the fragment has no activity. The dialog's error listener presses back,
        // which leaves this screen.
        if (getActivity() != null) {
            ErrorDialogFragment errorDialogFragment = ErrorDialogFragment.newInstance(errorStringResLogin);
            errorDialogFragment.setErrorListener(() -> getActivity().onBackPressed());
            errorDialogFragment.show(fragmentManager, ErrorDialogFragment.class.getName());
        }
    }
    /* Method to handle network error response */
    @Override
    public void showNetworkError(String errorCode) {
        // After a swipe the old list stays visible and only a toast appears. Otherwise the list is
        // hidden and the network error panel shows the error code as its message.
        if (fromRefresh) {
            mRecyclerViewHiorialRentas.setVisibility(View.VISIBLE);
            Toast.makeText(getActivity(), com.ia.cinepolisklic.R.string.network_error_title, Toast.LENGTH_SHORT).show();
            fromRefresh = false;
        } else {
            mRecyclerViewHiorialRentas.setVisibility(View.GONE);
            networkErrorLayout.setVisibility(View.VISIBLE);
            netAcceptBtn.setVisibility(View.VISIBLE);
            netMessage.setText(errorCode);
        }
        // Both branches hide the loading panel and stop the swipe spinner, so no progress
        // indicator stays on screen after an error.
        mLoading.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
    }

    /* Method to handle server error response */
    @Override
    public void showServerError(String errorCode) {
        // Works like showNetworkError, except that the swipe branch leaves the list's visibility
        // unchanged. The toast reuses the network error title.
        if (fromRefresh) {
            Toast.makeText(getActivity(), com.ia.cinepolisklic.R.string.network_error_title, Toast.LENGTH_SHORT).show();
            fromRefresh = false;
        } else {
            mRecyclerViewHiorialRentas.setVisibility(View.GONE);
            serverErrorLayout.setVisibility(View.VISIBLE);
            servAcceptBtn.setVisibility(View.VISIBLE);
            servMessage.setText(errorCode);
        }
        mLoading.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
    }
    /**
     * Called from both accept buttons on the error panels. Finishing the activity leaves the
     * rental history entirely, and nothing happens if the fragment is no longer attached.
     */
    @OnClick({R.id.networkAcceptBtn, R.id.serverAcceptBtn})
    public void acceptAction() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }


    private void setProgressState(Boolean state) {
        // true hides the list behind the loading panel, and false reverses it.
        if (state) {
            mRecyclerViewHiorialRentas.setVisibility(View.GONE);
            mLoading.setVisibility(View.VISIBLE);
        } else {
            mRecyclerViewHiorialRentas.setVisibility(View.VISIBLE);
            mLoading.setVisibility(View.GONE);
        }
    }
}
