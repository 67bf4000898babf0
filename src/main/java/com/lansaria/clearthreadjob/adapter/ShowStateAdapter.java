/*
 * Fills a RecyclerView with one state_row per State, each showing the state's text in its single
 * TextView. The list passed to the constructor is kept as the public stateList and read directly
 * on every bind and count.
 */
package com.lansaria.clearthreadjob.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lansaria.clearthreadjob.R;
import com.lansaria.clearthreadjob.models.StartJob.State;

import java.util.List;

public class ShowStateAdapter extends RecyclerView.Adapter<ShowStateAdapter.ViewHolder> {

    public List<State> stateList;

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView locationText;
        public ViewHolder(View view) {
            super(view);
            locationText = (TextView) view.findViewById(R.id.txtview_state_text);

        }
    }

    public ShowStateAdapter(List<State> CityList) {
        this.stateList = CityList;
    }

    @Override
    public ShowStateAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.state_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ShowStateAdapter.ViewHolder holder, int position) {
        State state = stateList.get(position);
        holder.locationText.setText(state.getStateText() );
    }

    @Override
    public int getItemCount() {
        // The row count follows the kept list: an empty list shows no rows, and a null one throws
        // here.
        return stateList.size();
    }
}
