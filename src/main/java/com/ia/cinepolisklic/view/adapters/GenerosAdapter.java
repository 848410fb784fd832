/*
 * Shows a list of genre menu entries, each with an SVG icon loaded through Glide and a name. One
 * request builder, made in the constructor, is reused for every row's icon load. Tapping a row
 * when online logs the tap and opens GeneroAllActivity for that entry's reference. When offline it
 * shows an error dialog through the given FragmentManager.
 */
package com.ia.cinepolisklic.view.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.ia.cinepolisklic.GlideApp;
import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.firebase.ConstantsFirebaseAnalytics;
import com.ia.cinepolisklic.firebase.FirebaseAnalyticsKlic;
import com.ia.cinepolisklic.model.movie.generos.SubMenu;
import com.ia.cinepolisklic.view.activitys.GeneroAllActivity;
import com.ia.cinepolisklic.view.dialogs.error.ErrorDialogFragment;
import com.ia.cinepolisklic.view.utils.SvgSoftwareLayerSetter;
import com.ia.cinepolisklic.view.utils.Utils;

import java.util.List;

public class GenerosAdapter extends RecyclerView.Adapter<GenerosAdapter.itemViewHolder> {

    private Context mContext;
    private List<SubMenu> mList;
    /**
     * Built once, decoding to PictureDrawable with a cross-fade and the SvgSoftwareLayerSetter
     * listener. Every bind starts a new load from this same configuration.
     */
    private RequestBuilder<PictureDrawable> requestBuilder;
    /**
     * Used only to show the offline error dialog, so it must be usable whenever a row can be
     * tapped.
     */
    private FragmentManager mFragmentManager;

    public GenerosAdapter(Context mContext, List<SubMenu> mList, String url, FragmentManager fragmentManager) {
        this.mContext = mContext;
        this.mList = mList;
        this.mFragmentManager = fragmentManager;
        this.requestBuilder = GlideApp.with(mContext)
                .as(PictureDrawable.class)
                .transition(DrawableTransitionOptions.withCrossFade())
                .listener(new SvgSoftwareLayerSetter());
    }

    @Override
    public itemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.generos_item, parent, false);
        return new itemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(itemViewHolder holder, int position) {
        final SubMenu item = mList.get(position);
        // The picture string is parsed as a Uri and loaded into the row's icon view. Since the
        // view is the target, loading into a recycled view replaces the previous load.
        Uri uri = Uri.parse(item.getPicture());
        requestBuilder.load(uri).into(holder.mIcon);
        holder.mName.setText(item.getName());

        GenerosAdapter adapter  = this;
        holder.mView.setOnClickListener(v -> {
            if (Utils.isNetworkAvailableCompat(adapter.mContext)) {
                FirebaseAnalyticsKlic.newInstance(adapter.mContext).trackEvent(ConstantsFirebaseAnalytics.Events.MENU, item.getName());
                Intent intent = new Intent(adapter.mContext, GeneroAllActivity.class);
                // Only reference and name are passed. Unlike the genre rows' "ver más" button, no
                // source extra is added.
                intent.putExtra("reference", item.getReference());
                intent.putExtra("name_genero", item.getName());
                adapter.mContext.startActivity(intent);
            } else {
                // The dialog shows the unknown_error string, and its listener only dismisses it.
                // It is tagged with the dialog class name when shown.
                ErrorDialogFragment errorDialogFragment = ErrorDialogFragment.newInstance(R.string.unknown_error);
                errorDialogFragment.setErrorListener(() -> {
                    if (errorDialogFragment != null) {
                        errorDialogFragment.dismiss();
                    }
                });
                errorDialogFragment.show(adapter.mFragmentManager, ErrorDialogFragment.class.getName());
            }

        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public static class itemViewHolder extends RecyclerView.ViewHolder {
        public View mView;
        public ImageView mIcon;
        public TextView mName;

        public itemViewHolder(View v) {
            super(v);
            mView = v;
            mIcon = (ImageView) v.findViewById(R.id.icon);
            mName = (TextView) v.findViewById(R.id.name);
        }
    }
}
