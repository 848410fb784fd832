/*
 * Declares a token request and a local date fetch, and both return Observables for the caller to
 * subscribe to.
 */
package com.ia.cinepolisklic.domain.repository.movies;

import com.ia.cinepolisklic.model.verizon.GetTokenRequest;
import com.ia.cinepolisklic.model.verizon.GetTokenResponse;

import rx.Observable;

public interface VerizonRepository {

    Observable<GetTokenResponse> getTokenVerizon(GetTokenRequest getTokenRequest);

    Observable<String> getDateLocal();
}
