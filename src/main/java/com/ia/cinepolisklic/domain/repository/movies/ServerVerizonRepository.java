/*
 * Provides two unrelated calls, a token request and a local date fetch, and each one goes to its
 * own injected service. The two calls share no state, so neither depends on the other having run
 * first.
 */
package com.ia.cinepolisklic.domain.repository.movies;

import com.ia.cinepolisklic.data.verizon.DateApiService;
import com.ia.cinepolisklic.data.verizon.VerizonApiService;
import com.ia.cinepolisklic.model.verizon.GetTokenRequest;
import com.ia.cinepolisklic.model.verizon.GetTokenResponse;

import rx.Observable;

public class ServerVerizonRepository implements VerizonRepository {

    private VerizonApiService mVerizonApiService;
    /**
     * Only getDateLocal reads this field, and the token call never touches it.
     */
    private DateApiService mDateApiService;

    public ServerVerizonRepository(VerizonApiService mVerizonApiService, DateApiService mDateApiService) {
        this.mVerizonApiService = mVerizonApiService;
        this.mDateApiService = mDateApiService;
    }

    @Override
    public Observable<GetTokenResponse> getTokenVerizon(GetTokenRequest getTokenRequest) {
        return mVerizonApiService.getTokenVerizon(getTokenRequest);
    }

    @Override
    public Observable<String> getDateLocal() {
        return mDateApiService.getDateLocal();
    }

}
