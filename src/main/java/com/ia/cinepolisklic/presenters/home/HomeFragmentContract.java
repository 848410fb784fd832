/*
 * Declares the home screen contract: HomeListener starts the home load, paged channel loads and
 * the price and play checks. View receives banners, genre rows, channel pages, prices, payment
 * methods and errors.
 */
package com.ia.cinepolisklic.presenters.home;

import android.support.v7.widget.RecyclerView;

import com.ia.cinepolisklic.model.movie.GetChannelResponse;
import com.ia.cinepolisklic.model.movie.GetPriceResponse;
import com.ia.cinepolisklic.model.movie.banners.Banner;
import com.ia.cinepolisklic.model.movie.channelbyselection.ResponseChannelBySelection;
import com.ia.cinepolisklic.model.paymentmethod.GetPaymentMethodResponse;

import java.util.List;

public interface HomeFragmentContract {
	interface View {
		void showSendGeneros(List<ResponseChannelBySelection> responseChannelBySelectionList);

		void showSendBanners(String baseUrl, List<Banner> bannerList);

		/**
		 * The RecyclerView passed to GetInfoMoviesForRef is handed back here, so each page lands
		 * in the list that asked for it.
		 */
		void showSendInfoMoviesForRef(GetChannelResponse getChannelResponse, RecyclerView recyclerView);

		void showProgressIndicator(Boolean show);

		void showProgressPriceIndicator(Boolean show);

		void showSendPrices(GetPriceResponse getPriceResponse, boolean showPaymentMethods);

		void showMessageError(String message);

		/**
		 * Used for failures of the combined home load, separate from showMessageError, which
		 * serves price, play and page errors.
		 */
		void showMessageErrorMovies(String message);

		void showCanPlay(int mediaId, boolean response);

		void showNetworkError(String message);

		void showPaymentMethods(GetPaymentMethodResponse getPaymentMethodResponse);

	}

	interface HomeListener {

		void GetInfoMovies();

		void GetInfoMoviesForRef(int ref, int pageIndex, RecyclerView recyclerView, String typeViewService);

		void getPrices(int mediaId, String labelType);

		void canPlay(int mediaId);

		void onDestroy();

	}
}
