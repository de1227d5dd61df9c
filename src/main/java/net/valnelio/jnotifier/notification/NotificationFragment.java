/*
 * Shows a list of NotificationItem entries in a vertical RecyclerView. newInstance puts the list
 * into the fragment arguments, onCreate reads it back, and onCreateView binds it to a
 * NotificationRecyclerViewAdapter; updateData redraws the rows after the list changes.
 */
package net.valnelio.jnotifier.notification;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.Serializable;
import java.util.List;

import net.valnelio.jnotifier.R;

/**
 * A fragment representing a list of Items.
 */
public class NotificationFragment extends Fragment {

    private static final String ARG_LIST = "LIST";
    private List<NotificationItem> notificationItems;
    private NotificationRecyclerViewAdapter adapter;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public NotificationFragment() {
    }

    public static NotificationFragment newInstance(List<NotificationItem> notifs){
        NotificationFragment fragment = new NotificationFragment();
        Bundle args = new Bundle();
        // The cast requires a list class that is Serializable, such as ArrayList, or it throws
        // ClassCastException.
        args.putSerializable(ARG_LIST, (Serializable) notifs);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            notificationItems = (List<NotificationItem>)getArguments().getSerializable(ARG_LIST);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The layout's root must be a RecyclerView for this cast.
        RecyclerView view = (RecyclerView) inflater.inflate(R.layout.fragment_notification_list, container, false);
        view.setLayoutManager(new LinearLayoutManager(view.getContext()));
        // getActivity supplies the context the adapter uses to open item urls.
        adapter = new NotificationRecyclerViewAdapter(notificationItems, getActivity());
        view.setAdapter(adapter);

        return view;
    }

    public void updateData(){
        // adapter is null until onCreateView has run, so earlier calls do nothing.
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
