/*
 * Shows BtResetOptionLegacy choices as option cards in a RecyclerView, each paired with a flag
 * that shows or hides its checkmark. The adapter passes each pair to a ViewHolder, which fills the
 * card and forwards a tap to the Listener with that option; the adapter never changes the
 * selection flags itself.
 */
package com.fenvevo.merchant.reader.troubleshooting;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.fenvevo.merchant.reader.R;
import com.fenvevo.merchant.reader.troubleshooting.model.BtResetOptionLegacy;
import com.fenvevo.merchant.reader.ui.views.OptionView;

import java.util.List;

public class BtResetOptionAdapterLegacy extends RecyclerView.Adapter<BtResetOptionAdapterLegacy.ViewHolder> {

    /**
     * Held by reference, not copied; changes the caller makes appear only after a RecyclerView
     * notify call.
     */
    private final List<Pair<BtResetOptionLegacy, Boolean>> mOptions;
    private Listener mListener;

    public BtResetOptionAdapterLegacy(List<Pair<BtResetOptionLegacy, Boolean>> options, Listener listener) {
        mOptions = options;
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so no bind ever reads it.
        return mOptions == null ? 0 : mOptions.size();
    }

    @Override
    public void onBindViewHolder(BtResetOptionAdapterLegacy.ViewHolder holder, int position) {
        Pair<BtResetOptionLegacy, Boolean> option = mOptions.get(position);
        if (option != null) {
            holder.bind(option, mListener);
        }
    }

    @Override
    public BtResetOptionAdapterLegacy.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The item view is an OptionView built in code, so every id the ViewHolder looks up must
        // exist inside OptionView's own layout.
        return new ViewHolder(new OptionView(parent.getContext()));
    }

    public interface Listener {
        void onBtResetOptionSelected(BtResetOptionLegacy btResetOptionLegacy);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        MaterialCardView mBtResetOptionCardView;
        ImageView mBtResetOptionImage;
        TextView mBtResetOptionName;
        ImageView mBtResetOptionCheckmark;

        public ViewHolder(View itemView) {
            super(itemView);

            mBtResetOptionCardView = itemView.findViewById(R.id.option_card_view);
            mBtResetOptionImage = itemView.findViewById(R.id.iv_option_image);
            mBtResetOptionName = itemView.findViewById(R.id.tv_option_name);
            mBtResetOptionCheckmark = itemView.findViewById(R.id.iv_option_checkmark);
        }

        public void bind(final Pair<BtResetOptionLegacy, Boolean> option, final Listener listener) {
            final BtResetOptionLegacy btResetOptionLegacy = option.first;
            mBtResetOptionName.setText(btResetOptionLegacy.getText());
            mBtResetOptionImage.setImageResource(btResetOptionLegacy.getIcon());
            // The flag is unboxed here, so a null second value throws; INVISIBLE rather than GONE
            // keeps the checkmark's space so the card layout does not shift.
            mBtResetOptionCheckmark.setVisibility(option.second ? View.VISIBLE : View.INVISIBLE);

            // Set again on every bind so a recycled card reports the option it now shows, not the
            // one it held before.
            mBtResetOptionCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onBtResetOptionSelected(btResetOptionLegacy);
                }
            });
        }
    }
}
