/*
 * Fills a menu list with one row per MenuModel, showing its icon and title, and turns a row tap
 * into navigation. Each tap first asks the MenuListener to close the drawers, then picks a target
 * activity by row position. Positions 1 to 4 start their activity only when Utils reports a
 * network, otherwise they call notNetwork. Position 0 opens the login screen when its title equals
 * the iniciar_sesion string and MiKlicActivity otherwise, and position 5 opens AcercadeActivity.
 */
package com.ia.cinepolisklic.view.menu;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.view.activitys.AcercadeActivity;
import com.ia.cinepolisklic.view.activitys.AyudaActivity;
import com.ia.cinepolisklic.view.activitys.DetrasDelCineActivity;
import com.ia.cinepolisklic.view.activitys.GenerosActivity;
import com.ia.cinepolisklic.view.activitys.LoginActivity;
import com.ia.cinepolisklic.view.activitys.MiKlicActivity;
import com.ia.cinepolisklic.view.activitys.PremiosFestivalesActivity;
import com.ia.cinepolisklic.view.utils.Utils;

import java.util.List;

public class MenuAdapter  extends BaseAdapter{

    private Context mContext;
    private List<MenuModel> mList;
    private MenuListener mListener;

    /**
     * These are row positions, not ids: the click switch compares the position, so the list passed
     * in must follow this order, and a row at position 6 or later only closes the drawers.
     */
    private static final int MI_KLIC = 0;
    private static final int GENEROS = 1;
    private static final int PREMIOS_Y_FESTIVALES = 2;
    private static final int DETRAS_DEL_CINE = 3;
    private static final int INFORMACION =4;
    private static final int ACERCA_DE = 5;


    public MenuAdapter(Context context, List<MenuModel> list, MenuListener listener) {
        this.mContext = context;
        this.mList = list;
        this.mListener = listener;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id stays stable only while the list order is
        // unchanged.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Fila vh;
        //Si es la primera vez que se crea la vista.
        if(view == null){
            view = inflater.inflate(R.layout.menu_item, null);
        }
        {
            // Everything in this block runs for new and recycled rows alike, so a reused view gets
            // this row's icon, title, separator state and click listener instead of keeping the
            // previous row's.
            vh = new Fila();
            final MenuModel item = mList.get(i);
            vh.mIcon = (ImageView) view.findViewById(R.id.icon);
            vh.mName = (TextView) view.findViewById(R.id.name);
            vh.mSeparator= view.findViewById(R.id.separator);
            vh.mIcon.setImageResource(item.getIcon());
            vh.mName.setText(item.getTitle());
            // The separator is shown only under the row titled with the detras_cine string; the
            // GONE branch matters because a recycled row may still have it visible.
            if(item.getTitle().equals(mContext.getString(R.string.detras_cine))){
                vh.mSeparator.setVisibility(View.VISIBLE);
            } else {
                vh.mSeparator.setVisibility(View.GONE);
            }
            // The listener captures this call's position and item, and is replaced each time the
            // view is rebound.
            view.setOnClickListener(v ->{
                mListener.closeDrawers();
                switch (i){
                    case MI_KLIC:
                        // The row title stands in for login state: a title equal to iniciar_sesion
                        // leads to LoginActivity, any other title leads to MiKlicActivity.
                        if(item.getTitle().equals(mContext.getResources().getString(R.string.iniciar_sesion))){
                            mContext.startActivity(new Intent(mContext,LoginActivity.class));
                        }else {
                            mContext.startActivity(new Intent(mContext, MiKlicActivity.class));
                        }
                        break;
                    case GENEROS:
                        if (Utils.isNetworkAvailableCompat(mContext)) {
                            mContext.startActivity(new Intent(mContext, GenerosActivity.class));
                        } else {
                            mListener.notNetwork();
                        }
                        break;
                    case PREMIOS_Y_FESTIVALES:
                        if (Utils.isNetworkAvailableCompat(mContext)) {
                            mContext.startActivity(new Intent(mContext, PremiosFestivalesActivity.class));
                        } else {
                            mListener.notNetwork();
                        }
                        break;
                    case DETRAS_DEL_CINE:
                        if (Utils.isNetworkAvailableCompat(mContext)) {
                            mContext.startActivity(new Intent(mContext, DetrasDelCineActivity.class));
                        } else {
                            mListener.notNetwork();
                        }
                        break;
                    case INFORMACION:
                        if (Utils.isNetworkAvailableCompat(mContext)) {
                            mContext.startActivity(new Intent(mContext, AyudaActivity.class));
                        } else {
                            mListener.notNetwork();
                        }
                        break;
                    case ACERCA_DE:
                        Intent intent = new Intent(mContext,AcercadeActivity.class);
                        mContext.startActivity(intent);
                        break;

                }
            });
        }
        return view;
    }


    /**
     * Holds the looked-up row views for one binding; getView makes a new one on every call.
     */
    public static class Fila {
        public View mView;
        public ImageView mIcon;
        public TextView mName;
        public View mSeparator;
    }
}
