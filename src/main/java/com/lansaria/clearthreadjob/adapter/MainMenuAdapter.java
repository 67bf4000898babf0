/*
 * Builds the main menu rows from an array of labels, adding an icon to the first three rows and
 * job counts to the second and third. The counts are queried from SQLite for the given user once,
 * in the constructor, so the menu shows fresh numbers only when a new adapter is created.
 */
package com.lansaria.clearthreadjob.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansaria.clearthreadjob.R;
import com.lansaria.clearthreadjob.dbhelper.SQLiteHelper;

public class MainMenuAdapter extends BaseAdapter {

    private Context context;
    /**
     * Static, so it is shared by every instance and replaced on each constructor call.
     */
    private static LayoutInflater layoutInflater;
    String[] actionList;
    SQLiteHelper sqLiteHelper;
    int newJobCount = 0, completeJobCount = 0, totalJobsSentCount = 0, inCompleteJobCount = 0, totalJobsRemainingCount = 0;
    String userId;



    public MainMenuAdapter(Context context_,String[] actionList_, String userId_) {
        context = context_;
        actionList = actionList_;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        userId = userId_;
        sqLiteHelper = new SQLiteHelper(context_);
        newJobCount = sqLiteHelper.getJobCount(userId);
        inCompleteJobCount = sqLiteHelper.getIncompleteJobsCountFromDB(userId);
        totalJobsSentCount = sqLiteHelper.totalJobsSentCountOnMainMenuPage(userId);
        totalJobsRemainingCount = sqLiteHelper.totalJobsRemainingCountOnMainMenuPage(userId);
    }


    @Override
    public int getCount() {
        return actionList.length;
    }

    /**
     * Rows are not backed by item objects; getItem gives null and getItemId gives 0 for every
     * position.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        View vi  =layoutInflater.inflate(R.layout.menu_item,null);
        TextView action_item = vi.findViewById(R.id.action_item);
        action_item.setText(actionList[position]);
        ImageView imgViewMainMenu = vi.findViewById(R.id.img_view_main_menu);
        TextView itemScore = vi.findViewById(R.id.item_count);

        // Positions past 2 get only their label; the icon and count keep the layout's defaults.
        if (position == 0){
            imgViewMainMenu.setBackgroundResource(R.drawable.ic_start_job_24dp_white);
        }else if(position == 1){
            itemScore.setText(String.valueOf(inCompleteJobCount));
            imgViewMainMenu.setBackgroundResource(R.drawable.ic_incomplete_job_24dp_white);
        }else if(position == 2){
            // Shows remaining over sent: 3 remaining and 10 sent give "3/10".
            itemScore.setText(totalJobsRemainingCount + "/" + totalJobsSentCount);
            imgViewMainMenu.setBackgroundResource(R.drawable.ic_transmit_report_24dp_white);
        }

        return vi;
    }
}
