/*
 * Walks the job-picking chain from the main menu's first entry through the job, state, city and
 * store lists to the job visit. Each screen comes from the intent the previous tap started. The
 * test checks row texts, the map and street-view buttons of store row 1, and that the visit shows
 * store row 0's address and number. In the job and state lists row 0 is tapped before row 1, and
 * the next screen is taken only after row 1.
 */
package com.lansaria.clearthreadjob.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lansaria.clearthreadjob.AppTest;
import com.lansaria.clearthreadjob.R;

import org.junit.Test;

public class StartJobTest extends AppTest {

    /**
     * getChildAt indexes the views laid out on screen, not adapter positions, so position must be
     * a visible row.
     */
    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void aJobIsPickedByStateCityAndStoreAndItsVisitShowsThatStore() {
        MainMenu menu = start(MainMenu.class, signIn("alice", "alice-pass"));
        ListView rows = menu.findViewById(R.id.listView);
        // populateItems makes the ListView build its rows, which performItemClick needs before it
        // can click entry 0.
        shadowOf(rows).populateItems();
        shadowOf(rows).performItemClick(0);

        StartNewJob jobs = start(StartNewJob.class, nextStartedActivityOf(StartNewJob.class));
        RecyclerView jobList = jobs.findViewById(R.id.recycler_view_start_new_job);
        tapRow(jobList, 0);
        assertEquals("Fixture Install", text(jobList, 0, R.id.job_name));
        tapRow(jobList, 1);
        ShowStateActivity states = start(ShowStateActivity.class, nextStartedActivityOf(ShowStateActivity.class));
        RecyclerView stateList = states.findViewById(R.id.recycler_view_show_state);
        tapRow(stateList, 0);
        assertEquals("CA", text(stateList, 0, R.id.txtview_state_text));
        tapRow(stateList, 1);
        ShowCityActivity cities = start(ShowCityActivity.class, nextStartedActivityOf(ShowCityActivity.class));
        RecyclerView cityList = cities.findViewById(R.id.recycler_view_show_city);
        tapRow(cityList, 0);
        assertEquals("Austin", text(cityList, 0, R.id.txtview_city_text));
        ShowAddressActivity stores = start(ShowAddressActivity.class, nextStartedActivityOf(ShowAddressActivity.class));
        RecyclerView storeList = stores.findViewById(R.id.recycler_view_show_address);
        tapRow(storeList, 0);

        storeList.getChildAt(1).findViewById(R.id.map_image_button).performClick();
        Intent maps = nextStartedActivityOf(Intent.ACTION_VIEW);
        // The maps URI must contain the second space-separated word of store row 1's address; the
        // URI itself is the failure message.
        assertTrue(maps.getDataString(), maps.getDataString().contains(text(storeList, 1, R.id.cardView_address).split(" ")[1]));
        storeList.getChildAt(1).findViewById(R.id.street_view_image_button).performClick();
        Intent street = nextStartedActivityOf(StreetViewActivity.class);
        // Row 1's location id decides the expected coordinates: "11" expects 30.2672,-97.7431, any
        // other id expects 30.2500,-97.7600.
        assertEquals(text(storeList, 1, R.id.cardView_adress_location_id).equals("11") ? "30.2672,-97.7431" : "30.2500,-97.7600",
                street.getStringExtra("LAT_LONG"));

        // The map and street-view clicks opened their own screens, so this visit is the one
        // started by the earlier tap on store row 0. It must show that row's address, and a store
        // number of "Store# S-" plus that row's location id.
        ShowJobVisit visit = start(ShowJobVisit.class, nextStartedActivityOf(ShowJobVisit.class));
        assertEquals(text(storeList, 0, R.id.cardView_address),
                ((TextView) visit.findViewById(R.id.address_text_fv)).getText().toString());
        assertEquals("Store# S-" + text(storeList, 0, R.id.cardView_adress_location_id),
                ((TextView) visit.findViewById(R.id.store_number_fv)).getText().toString());
    }
}
