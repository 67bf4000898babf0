/*
 * Fills a RecyclerView with one city_row per City, putting the city's text in its single TextView.
 * The adapter keeps the list it is given and reads it on every bind and count, so changes to that
 * list show once the RecyclerView is notified.
 */
package com.lansaria.clearthreadjob.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lansaria.clearthreadjob.R;
import com.lansaria.clearthreadjob.models.StartJob.City;

import java.util.List;

public class ShowCityAdapter extends RecyclerView.Adapter<ShowCityAdapter.ViewHolder> {

    public List<City> cityList;

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView locationText;
        public ViewHolder(View view) {
            super(view);
            locationText = (TextView) view.findViewById(R.id.txtview_city_text);

        }
    }

    public ShowCityAdapter(List<City> CityList) {
        this.cityList = CityList;
    }

    @Override
    public ShowCityAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.city_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ShowCityAdapter.ViewHolder holder, int position) {
        City city = cityList.get(position);
        // Text is reset on every bind, so a reused holder never keeps an earlier row's city.
        holder.locationText.setText(city.getCityText() );
    }

    @Override
    public int getItemCount() {
        return cityList.size();
    }
}
