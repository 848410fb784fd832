/*
 * Shows a user's rented titles as RecyclerView rows, one RentalsInfo per row, read straight from
 * the list given to the constructor, so the row count follows that list's current size.
 * onCreateViewHolder inflates the rental row layout and the ViewHolder looks up its views once.
 * onBindViewHolder fills the title, both date texts and the poster, then wires the row's button to
 * open DetailMovieActivity.
 */
package com.ia.cinepolisklic.view.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ia.cinepolisklic.GlideApp;
import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.view.activitys.DetailMovieActivity;
import com.ia.cinepolisklic.view.models.RentalsInfo;

import java.util.List;

public class MovieIRentaltemAdapter extends RecyclerView.Adapter<MovieIRentaltemAdapter.ViewHolder> {
    private List<RentalsInfo> mRentalsInfoList;

    private int mLayout;
    private boolean mIsList;

    private Context mContext;


    public MovieIRentaltemAdapter(Context context, List<RentalsInfo> rentalsInfoList) {
        this.mContext = context;
        this.mRentalsInfoList = rentalsInfoList;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pelicula_rental_list, parent, false);
        MovieIRentaltemAdapter.ViewHolder view = new MovieIRentaltemAdapter.ViewHolder(v);

        return view;

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // position comes from RecyclerView and is always below getItemCount, which is the list's
        // size.
        RentalsInfo rentalsInfo = mRentalsInfoList.get(position);

        holder.mTitle.setText(rentalsInfo.getNameMovie());
        holder.mTextFecha.setText(rentalsInfo.getFecha());
        holder.mTextFechaVencimiento.setText(rentalsInfo.getFechaVencimiento());


        // Glide loads the poster asynchronously and shows the generic poster both while loading
        // and when the load fails, so an empty or bad URL still leaves an image in the row.
        GlideApp.with(mContext).load(rentalsInfo.getUrlImage())
                .placeholder(R.drawable.ic_cartel_generico)
                .error(R.drawable.ic_cartel_generico)
                .centerCrop()
                .dontAnimate()
                .into(holder.mImageView);

        // The lambda captures this row's rentalsInfo, so rebinding the holder for another position
        // replaces it with a listener for the new item.
        holder.mBtnVer.setOnClickListener(view -> {
            Intent movieDetailIntent = new Intent(new Intent(mContext, DetailMovieActivity.class));
            // DetailMovieActivity receives the rental's reference under the "media_id" key.
            movieDetailIntent.putExtra("media_id",rentalsInfo.getReferencia());
            movieDetailIntent.putExtra("quality",rentalsInfo.getQuality());
            mContext.startActivity(movieDetailIntent);
        });
    }


    @Override
    public int getItemCount() {
        return mRentalsInfoList.size();
    }


    /**
     * Holds one row's views, looked up once per inflated row so that binding does no repeated
     * findViewById calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView mImageView;
        TextView mTitle;
        TextView mTextFecha;
        TextView mTextFechaVencimiento;
        Button mBtnVer;


        public ViewHolder(View v) {
            super(v);

            mImageView = (ImageView) v.findViewById(R.id.cartel_movie);
            mTitle = (TextView) v.findViewById(R.id.title_movie);
            mTextFecha = (TextView) v.findViewById(R.id.fecha);
            mTextFechaVencimiento = (TextView) v.findViewById(R.id.fecha_vencimiento);
            mBtnVer = (Button)v.findViewById(R.id.btn_ver);
        }

    }
}
