/*
 * Wraps one channel response in an Rx callback, keeping the values that were in hand when the
 * request was made. The constructor stores the adapter, row holder, inner movie adapter, layout
 * manager, position, index and slug. When the subscription emits, call passes them all, with the
 * response, to GeneroItemAdapter._lambda$getChannel$2, so that method fills the same row the
 * request was started for.
 */
package com.ia.cinepolisklic.view.adapters;

import android.support.v7.widget.LinearLayoutManager;

import com.ia.cinepolisklic.model.movie.GetChannelResponse;

import rx.functions.Action1;

// Hands a channel response back to GeneroItemAdapter together with the captured bind state
public final class GeneroItemChannelAction implements Action1 {
    private final GeneroItemAdapter adapter;
    private final GeneroItemAdapter.ViewHolder holder;
    private final MovieItemAdapter movieAdapter;
    private final int position;
    private final LinearLayoutManager layoutManager;
    private final int index;
    private final String slug;

    public GeneroItemChannelAction(GeneroItemAdapter adapter, GeneroItemAdapter.ViewHolder holder, MovieItemAdapter movieAdapter, int position, LinearLayoutManager layoutManager, int index, String slug) {
        this.adapter = adapter;
        this.holder = holder;
        this.movieAdapter = movieAdapter;
        this.position = position;
        this.layoutManager = layoutManager;
        this.index = index;
        this.slug = slug;
    }

    @Override
    public final void call(Object o) {
        // The emission comes in untyped as Object and is cast here, so anything emitted that is
        // not a GetChannelResponse fails with a ClassCastException before the adapter is reached.
        GeneroItemAdapter._lambda$getChannel$2(this.adapter, this.holder, this.movieAdapter, this.position, this.layoutManager, this.index, this.slug, (GetChannelResponse) o);
    }
}
