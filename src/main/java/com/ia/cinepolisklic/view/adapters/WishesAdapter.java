/*
 * Shows a list of WishesResponse.Wishe entries as checkboxes and mirrors each user toggle into the
 * entry's selected flag. On each bind the previous listener is removed, the box and its color are
 * set from the entry, and a new listener is attached that writes later toggles back. The entries
 * belong to the caller's list, so the caller sees the user's choices there directly, and a
 * recycled row shows the right state when it comes back.
 */
package com.ia.cinepolisklic.view.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.model.movie.WishesResponse;

import java.util.List;

public class WishesAdapter extends RecyclerView.Adapter<WishesAdapter.itemViewHolder> {

    private Context mContext;
    private List<WishesResponse.Wishe> mList;

    public WishesAdapter(Context mContext, List<WishesResponse.Wishe> list) {
        this.mContext = mContext;
        this.mList = list;
    }

    public static class itemViewHolder extends RecyclerView.ViewHolder {
        public CheckBox mCheckWishe;

        public itemViewHolder(View v) {
            super(v);

            mCheckWishe = (CheckBox) v.findViewById(R.id.check_wishe);
        }
    }

    @Override
    public itemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wishe, parent, false);
        return new itemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(itemViewHolder holder, int position) {

        final WishesResponse.Wishe item = mList.get(position);

        holder.mCheckWishe.setText(item.getDisplay());

        // A recycled holder still carries the listener of its previous item
        holder.mCheckWishe.setOnCheckedChangeListener(null);

        // No listener is attached at this point, so setting the state from the model triggers no
        // write-back; checked entries get yellow text, unchecked ones white.
        if(item.isSelect()) {
            holder.mCheckWishe.setChecked(true);
            holder.mCheckWishe.setTextColor(mContext.getResources().getColor(R.color.yellow));
        } else {
            holder.mCheckWishe.setChecked(false);
            holder.mCheckWishe.setTextColor(mContext.getResources().getColor(R.color.white));
        }

        holder.mCheckWishe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Selection lives in the Wishe object, not in the view, which is why rebinding a
                // recycled holder can restore it from the item alone.
                item.setSelect(isChecked);
                if(isChecked) {
                    holder.mCheckWishe.setTextColor(mContext.getResources().getColor(R.color.yellow));
                } else {
                    holder.mCheckWishe.setTextColor(mContext.getResources().getColor(R.color.white));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

}
