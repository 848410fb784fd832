/*
 * Binds each MiklicModel to a mi_klic_item row, reusing ConfiguracionMiKlicAdapter's view holder.
 * On click, the matching fragment is swapped into the host's fragment_container through the
 * FragmentManager passed in. Only the row's index picks the screen; the model supplies just the
 * icon and title.
 */
package com.ia.cinepolisklic.view.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.view.fragments.ConfiguracionMiKlicFragment;
import com.ia.cinepolisklic.view.fragments.MiListaFragment;
import com.ia.cinepolisklic.view.fragments.PerfilMiKlicFragment;
import com.ia.cinepolisklic.view.models.MiklicModel;

import java.util.List;

/**
 * Rows of the MiKlicFragment menu, in the settings list's rows. The row's position decides the screen it opens in fragment_container:
 * profile, my list or settings. Back returns to this list.
 */
public class MiKlicAdapter extends RecyclerView.Adapter<ConfiguracionMiKlicAdapter.itemViewHolder> {

    /**
     * Row indexes mapped to screens. The list's order must match them, so the first three models
     * must be profile, my list and settings, in that order.
     */
    private static final int PERFIL = 0;
    private static final int MI_LISTA = 1;
    private static final int CONFIGURACION = 2;

    private Context mContext;
    private List<MiklicModel> mList;
    private FragmentManager mFragmentManager;

    public MiKlicAdapter(Context context, List<MiklicModel> list, FragmentManager fragmentManager) {
        mContext = context;
        mList = list;
        mFragmentManager = fragmentManager;
    }

    @Override
    public ConfiguracionMiKlicAdapter.itemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ConfiguracionMiKlicAdapter.itemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.mi_klic_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ConfiguracionMiKlicAdapter.itemViewHolder holder, int position) {
        MiklicModel item = mList.get(position);
        holder.mIcon.setImageResource(item.getIcon());
        holder.mName.setText(item.getTitle());
        // The click uses the position captured when the row was bound.
        holder.mView.setOnClickListener(view -> {
            Fragment fragment;
            switch (position) {
                case PERFIL:
                    fragment = new PerfilMiKlicFragment();
                    break;
                case MI_LISTA:
                    fragment = new MiListaFragment();
                    break;
                case CONFIGURACION:
                    fragment = new ConfiguracionMiKlicFragment();
                    break;
                // Rows at index 3 or beyond have no screen; with four items, tapping the fourth
                // opens nothing.
                default:
                    return;
            }
            // Replace rather than add, so only the chosen screen is in the container. The
            // back-stack entry lets Back undo the replace.
            mFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .addToBackStack(null)
                    .commit();
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
