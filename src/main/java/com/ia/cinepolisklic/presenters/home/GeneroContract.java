/*
 * Declares the two sides of the genre screen: View receives channel lists, prices, payment
 * methods, play permission and errors from the presenter. GeneroListener is what the screen calls
 * to start those requests and to release them in onDestroy.
 */
package com.ia.cinepolisklic.presenters.home;

import com.ia.cinepolisklic.model.movie.GetChannelRequest;
import com.ia.cinepolisklic.model.movie.GetPriceResponse;
import com.ia.cinepolisklic.model.movie.channel.ResponseChannel;
import com.ia.cinepolisklic.model.paymentmethod.GetPaymentMethodResponse;

import java.util.List;

public interface GeneroContract {
	interface View {

		/**
		 * isPromo is taken from the first entry of the channel response's extras list.
		 */
		void showSendChannel(List<ResponseChannel> responseChannelList, boolean isPromo);

		void showProgressIndicator(Boolean show);

		void showProgressPriceIndicator(Boolean show);

		void showSendPrices(GetPriceResponse getPriceResponse, boolean showPaymentMethods);

		void showMessageError(String message);

		void showCanPlay(int mediaId, boolean response);

		void showNetworkError(String message);

		void showPaymentMethods(GetPaymentMethodResponse getPaymentMethodResponse);

		void showRemoveLoading();

		void showServerError(String message);
	}

	interface GeneroListener {
		void getChannel(GetChannelRequest getChannelRequest);

		void getPrices(int mediaId, String labelType);

		void canPlay(int mediaId);

		void onDestroy();
	}
}
