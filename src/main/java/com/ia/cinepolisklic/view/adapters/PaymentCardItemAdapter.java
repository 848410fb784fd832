/*
 * Lists a user's saved payment cards as RecyclerView rows and lets the user pick one. The selected
 * row is not stored in this adapter: every bind reads PaymentGetCardCreditDialog.getPosition(),
 * then highlights that row, checks its radio button and enables its CVC field. When the
 * constructor's mIsMiKlic flag is true, rows show edit and delete icons instead of the CVC field.
 * Radio taps, CVC entry, edit and delete all report through a RadioListener, which must be set
 * with setRadioListener before the first bind.
 */
package com.ia.cinepolisklic.view.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.model.paymentmethod.PaymentMethodListResponse;
import com.ia.cinepolisklic.view.dialogs.paymentmethods.PaymentGetCardCreditDialog;

import java.util.List;

public class PaymentCardItemAdapter extends RecyclerView.Adapter<PaymentCardItemAdapter.itemViewHolder> {

    private Context mContext;
    private RadioListener mRadioListener;
    private List<PaymentMethodListResponse.Response.MethodsItem> mList;
    private boolean mIsMiKlic;

    public PaymentCardItemAdapter(Context context, List<PaymentMethodListResponse.Response.MethodsItem> list, boolean isMiKlic) {
        this.mContext = context;
        this.mList = list;
        this.mIsMiKlic = isMiKlic;
    }

    @Override
    public itemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payment_card, parent, false);
        return new itemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(itemViewHolder holder, int position) {
        PaymentMethodListResponse.Response.MethodsItem item = mList.get(position);
        // The card's reference text is what the row shows as its digits.
        holder.mDigitos.setText(item.getRef());

        if (mIsMiKlic) {
            holder.mCvc.setVisibility(View.GONE);
            holder.mContentDeleteEdit.setVisibility(View.VISIBLE);
        } else {
            holder.mCvc.setVisibility(View.VISIBLE);
            holder.mContentDeleteEdit.setVisibility(View.GONE);
        }

        // The selection index is held by the dialog; this adapter only reads it, on each bind.
        int focusedItem = PaymentGetCardCreditDialog.getPosition();
        holder.itemView.setSelected(focusedItem == position);
        if (focusedItem == position) {
            holder.mRadioSelectCard.setChecked(true);
            holder.mCvc.setEnabled(true);
            holder.mEdit.setColorFilter(mContext.getResources().getColor(R.color.yellow));
            holder.mDelete.setColorFilter(mContext.getResources().getColor(R.color.yellow));
            holder.mCard.setColorFilter(mContext.getResources().getColor(R.color.yellow));

        } else {
            holder.mRadioSelectCard.setChecked(false);
            holder.mCvc.setEnabled(false);
            holder.mEdit.setColorFilter(mContext.getResources().getColor(R.color.text_hint));
            holder.mDelete.setColorFilter(mContext.getResources().getColor(R.color.text_hint));
            holder.mCard.setColorFilter(mContext.getResources().getColor(R.color.text_hint));

        }

        // Marks both the previously selected row and the tapped row for rebinding.
        // getLayoutPosition gives the holder's current position rather than the one it was bound
        // at.
        holder.mRadioSelectCard.setOnClickListener((View v) -> {

            int pos = PaymentGetCardCreditDialog.getPosition();
            notifyItemChanged(pos);

            pos = holder.getLayoutPosition();
            notifyItemChanged(pos);

            // The rebinds run on a later layout pass, after this listener call, so both rows pick
            // up whatever getPosition returns by then.
            mRadioListener.onClickRadioSelect(pos);
            mRadioListener.onDidableButton();

        });

        holder.mDelete.setOnClickListener((View v) -> {
            // Delete and edit act only on the row that was selected when it was bound; a tap on
            // any other row does nothing.
            if (position == focusedItem) {
                mRadioListener.onClickDelete(item.getId(), item.getRef());
            }
        });

        holder.mEdit.setOnClickListener((View v) -> {
            if (position == focusedItem) {
                mRadioListener.onClickEdit(item.getRef(), item.getId());
            }
        });


        // Runs on every bind, so binding any row calls onDidableButton on the listener.
        mRadioListener.onDidableButton();

        holder.mCvc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Three or more characters report the card id together with the CVC, and fewer
                // call onDidableButton: typing "12" calls onDidableButton, while "123" calls
                // onDataCard.
                if (holder.mCvc.getText().toString().length() >= 3) {
                    mRadioListener.onDataCard(item.getId(), holder.mCvc.getText().toString());
                } else {
                    mRadioListener.onDidableButton();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    /**
     * Holds one card row's views; mView keeps the row's root view.
     */
    public static class itemViewHolder extends RecyclerView.ViewHolder {
        public View mView;
        public RadioButton mRadioSelectCard;
        public TextView mDigitos;
        public EditText mCvc;
        private ImageView mDelete;
        private ImageView mEdit;
        private ImageView mCard;
        private LinearLayout mContentDeleteEdit;

        public itemViewHolder(View v) {
            super(v);
            mView = v;
            mRadioSelectCard = (RadioButton) v.findViewById(R.id.radio_select_card);
            mDigitos = (TextView) v.findViewById(R.id.digtos);
            mCvc = (EditText) v.findViewById(R.id.cvc);
            mDelete = (ImageView) v.findViewById(R.id.delete);
            mEdit = (ImageView) v.findViewById(R.id.edit);
            mCard = (ImageView) v.findViewById(R.id.card);
            mContentDeleteEdit = (LinearLayout) v.findViewById(R.id.content_delete_edit);

        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setRadioListener(RadioListener radioListener) {
        this.mRadioListener = radioListener;
    }

    public interface RadioListener {
        void onClickRadioSelect(int pos);

        void onDidableButton();

        void onDataCard(String id, String cvc);

        void onClickDelete(String id, String ref);

        void onClickEdit(String ref, String id);
    }
}
