/*
 * Shows one row per server plus a final footer row for adding a server. Clicks on a row or its
 * delete icon are passed to the host through ServersAdapterInterface with the row position, and
 * the footer calls onNewServer. The adapter changes no data itself. It reads the name lists it was
 * given, so the host must keep them the same length and call notifyDataSetChanged after changing
 * them.
 */
package net.valnelio.jnotifier;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ServersRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<String> serverNames;
    private ArrayList<String> userNames;
    private ServersAdapterInterface serverInterface;

    ServersRecyclerViewAdapter(ArrayList<String> serverNames, ArrayList<String> userNames, ServersAdapterInterface serverInterface){
        this.serverInterface = serverInterface;
        this.serverNames=serverNames;
        this.userNames=userNames;
    }

    private static final int ITEM_TYPE =0;
    private static final int FOOTER_TYPE =1;

    @Override
    public int getItemViewType(int position){
        // The footer sits one past the last server. For example, with 3 servers, positions 0 to 2
        // are rows and position 3 is the footer.
        return position==serverNames.size()? FOOTER_TYPE:ITEM_TYPE;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a view type other than the two defined here.
        RecyclerView.ViewHolder toReturn = null;
        if(viewType == ITEM_TYPE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_servers_item, parent, false);
            toReturn = new ItemViewHolder(view);
        }
        else if(viewType == FOOTER_TYPE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_servers_new, parent, false);
            toReturn = new FooterViewHolder(view);
        }

        return toReturn;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemViewHolder){
            ItemViewHolder viewHolder = (ItemViewHolder)holder;
            // userNames is read at the same position, so it must be at least as long as
            // serverNames.
            viewHolder.serverName.setText(serverNames.get(position));
            viewHolder.userName.setText(userNames.get(position));
            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the position this row was bound with; the host resolves it against
                    // its own lists by index.
                    serverInterface.onRemoveServer(position);
                }
            });
            viewHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    serverInterface.onEditServer(position);
                }
            });
        }
        else if (holder instanceof FooterViewHolder){
            FooterViewHolder viewHolder = (FooterViewHolder)holder;
            viewHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    serverInterface.onNewServer();
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // The extra item is the footer, so an empty server list still shows the add row.
        return serverNames.size()+1;
    }

    /**
     * Looks up the row's child views once, when the holder is created.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        View root;
        TextView serverName;
        TextView userName;
        ImageView deleteButton;
        ItemViewHolder(View itemView) {
            super(itemView);
            root=itemView;
            serverName=(TextView)itemView.findViewById(R.id.server_text);
            userName=(TextView)itemView.findViewById(R.id.user_text);
            deleteButton=(ImageView)itemView.findViewById(R.id.delete_button);

        }

    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {
        View root;

        FooterViewHolder(View itemView) {
            super(itemView);
            root=itemView;
        }

    }

    /**
     * Implemented by the host activity. Each position is an index into the lists given to the
     * constructor.
     */
    interface ServersAdapterInterface{
        void onEditServer(int position);
        void onRemoveServer(int position);
        void onNewServer();
    }
}
