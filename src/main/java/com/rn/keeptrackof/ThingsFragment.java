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
 * Shows thingList as a vertical list of cards; a tap opens the edit screen for that card's index.
 */
public class ThingsFragment extends Fragment {

    /**
     * Static so other screens can reach the live adapter, for example to refresh it after an edit.
     * It is replaced each time the view is created.
     */
    public static ThingAdapter thingAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_things, container, false);

        RecyclerView thingCardList = v.findViewById(R.id.thingCardList);

        // Size will not change
        thingCardList.setHasFixedSize(true);

        // Use a linear layout manager
        LinearLayoutManager thingCardLayoutManager = new LinearLayoutManager(getContext());
        thingCardLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        thingCardList.setLayoutManager(thingCardLayoutManager);

        // Create adapter for the recycler view
        thingAdapter = new ThingAdapter();
        thingCardList.setAdapter(thingAdapter);

        return v;
    }

    // The Thing adapter for the recycler view
    public class ThingAdapter extends RecyclerView.Adapter<ThingAdapter.ThingViewHolder> {

        // Thing ViewHolder class
        public class ThingViewHolder extends RecyclerView.ViewHolder {

            // Variables for the layout component references
            TextView thingNameBox, thingPlaceBox;
            ImageView thingImageBox;

            // Constructor for the ViewHolder
            public ThingViewHolder(View itemView) {
                super(itemView);

                // Initiate the layout component references
                thingNameBox = itemView.findViewById(R.id.thingName);
                thingPlaceBox = itemView.findViewById(R.id.thingPlace);
                thingImageBox = itemView.findViewById(R.id.thingImage);

                // When the card is clicked, open the card in edit mode
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Open the card, providing MainActivity with the selected card's index
                        MainActivity.editThing(v, getAdapterPosition());
                    }
                });
            }
        }

        // Gets the total count of Things in our list
        @Override
        public int getItemCount() {
            // Read from the static list on every call, so the list must be non-null before the
            // RecyclerView first lays out.
            return MainActivity.thingList.size();
        }

        // Binds the Thing data to a card view on an index basis
        @Override
        public void onBindViewHolder(ThingViewHolder thingViewHolder, int index) {
            // Get the single Thing object holding the data
            Thing cardThing = MainActivity.thingList.get(index);

            // Bind the data, with index providing the location of the wanted data
            thingViewHolder.thingNameBox.setText(cardThing.getName());
            thingViewHolder.thingPlaceBox.setText(cardThing.getPlace());
            thingViewHolder.thingImageBox.setImageBitmap(cardThing.getImage());
        }

        // Deals with creating view holders and assigning them with layouts
        @Override
        public ThingViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflate the view with the default layout for all Thing view holders
            View thingCard = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_thing, viewGroup, false);

            // Pass the inflated layout to a new view holder
            return new ThingViewHolder(thingCard);
        }
    }
}
