/*
 * Shows parallel lists of scan results, dates and star flags as history rows, one row per index.
 * Each row forwards taps on itself, long presses and taps on its star and delete buttons to a
 * single ClickListener, giving the row's current adapter position. A listener has to be set before
 * any row can be tapped.
 */
package com.cyneno.qrcodereaderscanner.scanner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyneno.qrcodereaderscanner.scanner.R;

import java.util.ArrayList;

/**
 * Rows of the history and favorites lists. It shows the lists it was given, which the fragments
 * clear and refill in place, so the references are kept rather than copied.
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {

    public interface ClickListener {
        void onItemClicked(int position);

        /**
         * isStarred is the star as it was before the tap.
         */
        void onStarClicked(int position, boolean isStarred);

        void onDeleteClicked(int position);

        void onItemLongClicked(int position);
    }

    /**
     * The three lists line up by index. The item count comes from results, so dates and stars need
     * at least as many entries, or binding throws.
     */
    private final ArrayList<String> results;
    private final ArrayList<String> dates;
    private final ArrayList<String> stars;
    /**
     * When false, every row's delete button is GONE, so it takes no space in the row.
     */
    private final boolean showDelete;
    /**
     * The holder's tap handlers call this directly, so it must be set before the rows can be
     * tapped.
     */
    private ClickListener clickListener;

    /**
     * Rows are inflated with the parent's context, which carries the activity theme, so the
     * context passed here is not needed.
     */
    public HistoryAdapter(Context context, ArrayList<String> results, ArrayList<String> dates,
                          ArrayList<String> stars, boolean showDelete) {
        this.results = results;
        this.dates = dates;
        this.stars = stars;
        this.showDelete = showDelete;
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.resultText.setText(results.get(position));
        holder.dateText.setText(dates.get(position));
        // Only a star entry of exactly "true" shows the filled star; any other text shows it
        // empty.
        holder.starBtn.setImageResource(isStarred(position)
                ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
        holder.deleteBtn.setVisibility(showDelete ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    private boolean isStarred(int position) {
        // Calling equals on the literal means a null entry counts as not starred rather than
        // throwing.
        return "true".equals(stars.get(position));
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView resultText;
        final TextView dateText;
        final ImageView starBtn;
        final ImageView deleteBtn;

        ViewHolder(View itemView) {
            super(itemView);
            resultText = itemView.findViewById(R.id.resultText);
            dateText = itemView.findViewById(R.id.dateText);
            starBtn = itemView.findViewById(R.id.starBtn);
            deleteBtn = itemView.findViewById(R.id.deleteBtn);

            // The position is read when the tap happens, so it follows rows that moved after this
            // holder was bound.
            itemView.setOnClickListener(v -> clickListener.onItemClicked(getAdapterPosition()));
            itemView.setOnLongClickListener(v -> {
                clickListener.onItemLongClicked(getAdapterPosition());
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            });
            starBtn.setOnClickListener(v ->
                    clickListener.onStarClicked(getAdapterPosition(), isStarred(getAdapterPosition())));
            deleteBtn.setOnClickListener(v -> clickListener.onDeleteClicked(getAdapterPosition()));
        }
    }
}
