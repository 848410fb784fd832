/*
 * Lists configuration options as icon-and-title rows and acts on a tap by row position. The first
 * row opens the payment methods dialog when the network is available, and the second swaps in the
 * downloads settings fragment. A tap on the first row without network is reported through
 * ConfiguracionListener, which the owner registers with setConfiguracionListener.
 */
package com.ia.cinepolisklic.view.adapters;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ia.cinepolisklic.KlicApplication;
import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.view.dialogs.paymentmethods.PayRentDialog;
import com.ia.cinepolisklic.view.fragments.ConfiguracionDescargasFragment;
import com.ia.cinepolisklic.view.models.DataPayment;
import com.ia.cinepolisklic.view.models.MiklicModel;
import com.ia.cinepolisklic.view.utils.Utils;

import java.util.List;

public class ConfiguracionMiKlicAdapter extends RecyclerView.Adapter<ConfiguracionMiKlicAdapter.itemViewHolder> {
    private int selectedPos = 0;
    private List<MiklicModel> mList;
    private FragmentManager mFragmentManager;

    private Context mContext;

    private ConfiguracionListener mConfiguracionListener;

    /**
     * Row positions, not item fields, choose the action, so the list must keep payment methods
     * first and downloads second.
     */
    private static final int METODOS_DE_PAGO = 0;
    private static final int DESCARGAS = 1;

    public ConfiguracionMiKlicAdapter(Context context, List<MiklicModel> movieList, FragmentManager fragmentManager) {
        mContext = context;
        mList = movieList;
        mFragmentManager = fragmentManager;
    }

    @Override
    public itemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mi_klic_item, parent, false);
        return new itemViewHolder(v);
    }


    @Override
    public void onBindViewHolder(itemViewHolder holder, final int position) {
        MiklicModel item = mList.get(position);
        holder.mIcon.setImageResource(item.getIcon());
        holder.mName.setText(item.getTitle());

        holder.mView.setOnClickListener(view -> {
            // position is the value captured at bind time; rows at index 2 or beyond have no
            // action.
            switch (position) {
                case METODOS_DE_PAGO:
                    if (Utils.isNetworkAvailableCompat(mContext)) {
                        ((KlicApplication) mContext.getApplicationContext()).setDataPayment(new DataPayment(true, null, 1, null));
                        // A DataPayment is stored on the application object just before this, so
                        // it is already set when the dialog opens.
                        PayRentDialog payRentDialog = PayRentDialog.newInstance(true);
                        payRentDialog.show(mFragmentManager, PayRentDialog.class.getName());
                    } else {
                        // The listener is called without a null check, so setConfiguracionListener
                        // must have been called before any offline tap.
                        mConfiguracionListener.onNoNetworkError(holder.mView);
                    }
                    break;
                case DESCARGAS:
                    // Replacing the container and adding the transaction to the back stack lets
                    // back return to this list.
                    mFragmentManager.beginTransaction()
                            .replace(R.id.fragment_container, new ConfiguracionDescargasFragment())
                            .addToBackStack(null)
                            .commit();
                    break;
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
            mIcon = v.findViewById(R.id.icon);
            mName = v.findViewById(R.id.name);

        }
    }

    public void setConfiguracionListener(ConfiguracionListener configuracionListener) {
        mConfiguracionListener = configuracionListener;
    }

    /**
     * Lets the owning screen show its own offline message, anchored on the tapped row view.
     */
    public interface ConfiguracionListener {
        void onNoNetworkError(View view);
    }


}
