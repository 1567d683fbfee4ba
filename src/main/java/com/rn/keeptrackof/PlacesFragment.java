package com.rn.keeptrackof;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows placeList as a vertical list of cards; a tap opens the edit screen for that card's index.
 */
public class PlacesFragment extends Fragment {

    /**
     * Static so other screens can reach the live adapter, for example to refresh it after an edit.
     * It is replaced each time the view is created.
     */
    public static PlaceAdapter placeAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_places, container, false);

        // Recycler view that contains the list of place cards
        RecyclerView placeCardList = v.findViewById(R.id.placeCardList);

        // Size will not change
        placeCardList.setHasFixedSize(true);

        // Use a linear layout manager
        LinearLayoutManager placeCardLayoutManager = new LinearLayoutManager(getContext());
        placeCardLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        placeCardList.setLayoutManager(placeCardLayoutManager);

        // Create adapter for the recycler view
        placeAdapter = new PlaceAdapter();
        placeCardList.setAdapter(placeAdapter);

        return v;
    }

    // The Place adapter for the recycler view
    public class PlaceAdapter extends RecyclerView.Adapter<PlaceAdapter.PlaceViewHolder> {

        // Place ViewHolder class
        public class PlaceViewHolder extends RecyclerView.ViewHolder {

            // Variables for the layout component references
            TextView placeNameBox, placeLocationBox;
            ImageView placeImageBox;

            // Constructor for the ViewHolder
            public PlaceViewHolder(View itemView) {
                super(itemView);

                // Initiate the layout component references
                placeNameBox = itemView.findViewById(R.id.placeName);
                placeLocationBox = itemView.findViewById(R.id.placeLocation);
                placeImageBox = itemView.findViewById(R.id.placeImage);

                // When the card is clicked, open the card in edit mode
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Open the card, providing MainActivity with the selected card's index
                        MainActivity.editPlace(v, getAdapterPosition());
                    }
                });
            }
        }

        // Gets the total count of Places
        @Override
        public int getItemCount() {
            // Read from the static list on every call, so the list must stay non-null and match
            // what the adapter was last told.
            return MainActivity.placeList.size();
        }

        // Binds the Place data to a card view on an index basis
        @Override
        public void onBindViewHolder(PlaceViewHolder placeViewHolder, int index) {
            // Get the single Place object holding the data
            Place cardPlace = MainActivity.placeList.get(index);

            // Bind the data, with index providing the location of the wanted data
            placeViewHolder.placeNameBox.setText(cardPlace.getName());
            placeViewHolder.placeLocationBox.setText(cardPlace.getLocation());
            placeViewHolder.placeImageBox.setImageBitmap(cardPlace.getImage());
        }

        // Deals with creating view holders and assigning them with layouts
        @Override
        public PlaceViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflate the view with the default layout for all Place view holders
            View placeCard = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_place, viewGroup, false);

            // Pass the inflated layout to a new view holder
            return new PlaceViewHolder(placeCard);
        }
    }
}
