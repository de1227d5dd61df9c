/*
 * Binds each NotificationItem to a card row showing its date, title and description, with the
 * title's style telling its state. Tapping a row's card view starts a view intent for the item's
 * url through the context given at construction.
 */
package net.valnelio.jnotifier.notification;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;

import net.valnelio.jnotifier.R;

/**
 * {@link RecyclerView.Adapter} that can display a {@link NotificationItem} and opens its url when clicked.
 */
public class NotificationRecyclerViewAdapter extends RecyclerView.Adapter<NotificationRecyclerViewAdapter.ViewHolder> {

    /**
     * Holds the caller's list itself, so changes made to it appear after a notifyDataSetChanged.
     */
    private final List<NotificationItem> notifications;
    private final Context context;
    private final SimpleDateFormat dateFormat;

    public NotificationRecyclerViewAdapter(List<NotificationItem> items, Context context) {
        notifications = items;
        this.context = context;
        // Day, month and time only, e.g. the 7th of February at 09:05 prints 07/02 - 09:05.
        dateFormat = new SimpleDateFormat("dd/MM - HH:mm");
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_notification, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.dateView.setText(dateFormat.format(notifications.get(position).date));
        holder.titleView.setText(notifications.get(position).title);
        holder.descView.setText(notifications.get(position).description);
        // The listener is set on every bind because holders are reused for other positions.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(notifications.get(position).url)));
            }
        });

        // Both branches set a style, since a recycled holder keeps the style from its previous
        // item.
        if(notifications.get(position).visualized){
            holder.titleView.setTypeface(null, Typeface.NORMAL);
        }else{
            holder.titleView.setTypeface(null, Typeface.BOLD);
        }

        if(notifications.get(position).confirmed){
            // Starting from the flags captured at creation means the strike-through is added or
            // cleared without leftovers from earlier binds.
            holder.titleView.setPaintFlags(holder.flags | Paint.STRIKE_THRU_TEXT_FLAG);
        }else{
            holder.titleView.setPaintFlags(holder.flags);
        }
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final View view;
        final TextView dateView;
        final TextView titleView;
        final TextView descView;
        final int flags;

        ViewHolder(View view) {
            super(view);
            // Clicks go to the card_layout child, not the whole row root.
            this.view = view.findViewById(R.id.card_layout);
            dateView = (TextView) view.findViewById(R.id.notification_date);
            titleView = (TextView) view.findViewById(R.id.notification_title);
            descView = (TextView) view.findViewById(R.id.notification_description);
            flags = titleView.getPaintFlags();
        }
    }
}
