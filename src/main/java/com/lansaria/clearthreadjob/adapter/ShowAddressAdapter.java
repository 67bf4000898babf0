/*
 * Shows job addresses as cards in a RecyclerView, building each card by splitting one
 * bar-delimited string into store number, street, city/state/zip and location id. Each card has
 * two buttons that look up the row's location through SQLiteHelper, together with the project and
 * user held on MyApplication. One opens map directions to the stored address; the other starts
 * StreetViewActivity with stored coordinates. The location id reaches the handlers through the
 * card's TextView, so a click uses whatever row the recycled holder is bound to at that moment.
 */
package com.lansaria.clearthreadjob.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lansaria.clearthreadjob.R;
import com.lansaria.clearthreadjob.activities.StreetViewActivity;
import com.lansaria.clearthreadjob.dbhelper.SQLiteHelper;
import com.lansaria.clearthreadjob.helpers.MyApplication;
import com.lansaria.clearthreadjob.models.StartJob.JobAddress;

import java.util.List;

public class ShowAddressAdapter extends RecyclerView.Adapter<ShowAddressAdapter.ViewHolder> {

    public List<JobAddress> addressList;
    private Context context;
    /**
     * Scratch values overwritten on every bind. Between binds they hold only the most recently
     * bound row, so they can't stand for any particular card.
     */
    String storeNumber, addressText, citystateZipText, locationId;
    /**
     * Supplies projectIdSelected and userId, which are read at click time rather than bind time,
     * so a changed selection applies to cards already on screen.
     */
    MyApplication myApplication;
    SQLiteHelper sqLiteHelper;
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvStoreNumber, tvAddress, tvCityStateZip, locationText, tvLocationId;
        Button map_image_button, street_view_image_button;
        public ViewHolder(View view) {
            super(view);
            tvStoreNumber = (TextView) view.findViewById(R.id.cardView_store_number);
            tvAddress = (TextView) view.findViewById(R.id.cardView_address);
            tvCityStateZip = (TextView) view.findViewById(R.id.cardView_city_state_zip);
            locationText = (TextView) view.findViewById(R.id.cardView_store_number);

            tvLocationId = (TextView) view.findViewById(R.id.cardView_adress_location_id);
            map_image_button = (Button) view.findViewById(R.id.map_image_button);
            street_view_image_button = (Button) view.findViewById(R.id.street_view_image_button);

        }
    }

    public ShowAddressAdapter(Context context, List<JobAddress> cityList, MyApplication myApplication) {
        this.myApplication = myApplication;
        // One helper is built per adapter and shared by every card's click handlers.
        this.sqLiteHelper = new SQLiteHelper(myApplication);

        this.addressList = cityList;
        this.context = context;
    }

    @Override
    public ShowAddressAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.address_card_view, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ShowAddressAdapter.ViewHolder holder, int position) {
        // Format is "storeNumber|address|cityStateZip|locationId"
        String addressStr= addressList.get(position).getAddressText();
        // The bar sits in a character class because a bare "|" is regex alternation and would
        // split between every character. Four pieces are needed; the limit -1 keeps trailing
        // empty strings, so "1|Main St|Dallas TX|" yields four.
        String[] parts = addressStr.split("[|]", -1);
        storeNumber = parts[0];
        addressText= parts[1];
        citystateZipText = parts[2];
        // Indexes up to 3, so the string needs at least three bars; fewer pieces throw
        // ArrayIndexOutOfBoundsException.
        locationId = parts[3];

        holder.tvStoreNumber.setText(storeNumber);
        holder.tvAddress.setText(addressText);
        holder.tvCityStateZip.setText(citystateZipText);
        // The handlers below read the location id back from this TextView instead of capturing
        // position, so they follow whatever row the holder shows when clicked.
        holder.tvLocationId.setText(locationId);
        // setOnClickListener replaces any earlier listener, so a recycled holder never carries two
        // handlers per button.
        holder.map_image_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The address comes from this row's location. A null result becomes an empty
                // destination.
                String address = sqLiteHelper.getProjectAddress(myApplication.projectIdSelected, holder.tvLocationId.getText().toString(), myApplication.userId);
                if (address == null || address.isEmpty()) {
                    address = "";
                }
                // Open directions to the project address in maps
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr=&daddr="+address));

                // Start the activity
                context.startActivity(intent);

            }
        });
        holder.street_view_image_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Also keyed by this row's location. When no coordinates are stored, a fixed pair
                // is sent instead.
                String address = sqLiteHelper.getProjectLatLong(myApplication.projectIdSelected, holder.tvLocationId.getText().toString(), myApplication.userId);
                if (address == null || address.isEmpty()) {
                    address = "32.87133,-97.003943";
                }

                // The pair travels as one string under the "LAT_LONG" key, in the same
                // comma-joined form as the fallback.
                Intent streetViewIntent = new Intent(context, StreetViewActivity.class);
                streetViewIntent.putExtra("LAT_LONG", address);
                context.startActivity(streetViewIntent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts the list given to the constructor, which is also public, so changes to it show
        // only after the RecyclerView is notified.
        return addressList.size();
    }
}
