/*
 * Drives an expandable list of job instances and their transmission state. Each group is one
 * JobInstanceTransmitItem, and each group has exactly one child showing that item's child data
 * string. The group header shows "[store number] job name" plus a status line and spinner, worked
 * out from the instance's finalized flag, send status and incomplete flag. For finalized jobs it
 * lists the ids returned by SQLiteHelper.getAllDocumentsSentMaxTries for the client id, and it
 * formats sent dates through getDate. Ids are positions, so the list passed in should change only
 * together with a data-set notification.
 */
package com.lansaria.clearthreadjob.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lansaria.clearthreadjob.R;
import com.lansaria.clearthreadjob.dbhelper.SQLiteHelper;
import com.lansaria.clearthreadjob.instanceuploader.JobInstanceTransmitItem;
import com.lansaria.clearthreadjob.instanceuploader.JobTransmitStatus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class TransmitJobListAdapter extends BaseExpandableListAdapter {

    public static final String TAG = "ExpandableListAdapter";
    private Context _context;
    /**
     * These fields are rewritten on each getChildView or getGroupView call and hold only the last
     * row drawn, so nothing outside one call should rely on them.
     */
    TextView txtListChild;
    public List<JobInstanceTransmitItem> listJobItems;
    SQLiteHelper sqLiteHelper;
    String childText;
    int totalCount;
    ProgressBar progressBar;
    /**
     * Matched exactly against sendStatus; only that exact text triggers the dated or "updated"
     * replacement message.
     */
    public static final String SUCCESSFULLY_SENT = "Successfully Sent";
    public TransmitJobListAdapter(Context context, List<JobInstanceTransmitItem> listJobItems, SQLiteHelper sqLiteHelper) {
        this._context = context;
        this.listJobItems = listJobItems;
        this.sqLiteHelper = sqLiteHelper;
    }



    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Returns the group's child data whatever childPosition is, which matches getChildrenCount
        // always returning 1.
        return this.listJobItems.get(groupPosition).getChildData();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        totalCount = getChildrenCount(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) _context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent means layout_ attributes on the layout's root are not
            // applied; a recycled convertView is reused as is.
            convertView = infalInflater.inflate(R.layout.expandable_list_item, null);
        }

        // The child data must be a String, or this cast throws ClassCastException.
        childText = (String) getChild(groupPosition, childPosition);
        txtListChild = convertView.findViewById(R.id.lblListItem);
        txtListChild.setText(childText);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.listJobItems.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.listJobItems.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String headerTitle = ((JobInstanceTransmitItem) getGroup(groupPosition)).jobInstance.instanceJobName;
        String headerMessage = ((JobInstanceTransmitItem) getGroup(groupPosition)).jobInstance.instanceNationalStoreNum;


        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.expandable_list_group, null);
        }

        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.lblListHeader);
        lblListHeader.setTypeface(null, Typeface.BOLD);
        // Concatenation prints a null store number or name as "null". With "0457" and "Reset" the
        // header reads "[0457] Reset".
        String lblMessage = "[" + headerMessage + "] " + headerTitle;
        lblListHeader.setText(lblMessage);


        TextView txtProgrssCount = convertView.findViewById(R.id.txtProgressCount);

        progressBar = convertView.findViewById(R.id.progress_bar_transmit);
        // The color is set in both branches on every call because the view may be recycled from a
        // row in the other state. An "Error: " prefix or a showInRed of "true" makes it red.
        if ((listJobItems.get(groupPosition).jobInstance.sendStatus != null && listJobItems.get(groupPosition).jobInstance.sendStatus.startsWith("Error: ")) ||
                (listJobItems.get(groupPosition).jobInstance.showInRed != null && listJobItems.get(groupPosition).jobInstance.showInRed.equals("true"))) {
            txtProgrssCount.setTextColor(Color.RED);
        }
        else {
            txtProgrssCount.setTextColor(Color.YELLOW);
        }

        // Any exception inside is printed and swallowed, and the view returns with whatever text
        // and spinner state had been set so far.
        try {

            // When instanceSendFinalized is null nothing below runs, so a recycled view keeps the
            // status text and spinner it last showed.
            if (listJobItems.get(groupPosition).jobInstance.instanceSendFinalized != null) {
                // Only the exact text "false" means not finalized; any other non-null value takes
                // the finalized branch below.
                if (listJobItems.get(groupPosition).jobInstance.instanceSendFinalized.equals("false")) {
                    if (listJobItems.get(groupPosition).jobInstance.sendStatus != null) {
                        txtProgrssCount.setText(listJobItems.get(groupPosition).jobInstance.sendStatus);
                        if (listJobItems.get(groupPosition).jobInstance.sendStatus.equals(SUCCESSFULLY_SENT)) {

                            String SentDate = getDate(((JobInstanceTransmitItem) getGroup(groupPosition)).jobInstance.instanceSentDate);
                            // For a successful send, a sendIncomplete of "true" shows the update
                            // message instead of the dated one.
                            if (listJobItems.get(groupPosition).jobInstance.sendIncomplete != null && listJobItems.get(groupPosition).jobInstance.sendIncomplete.equals("true")) {
                                txtProgrssCount.setText("Successfully updated ");
                            } else {
                                // With a missing or unparsable date, getDate returns "", which
                                // drops the " on " part and leaves just "Successfully Sent".
                                txtProgrssCount.setText("Successfully Sent" + (SentDate.isEmpty() ? "" : " on " )+ SentDate);
                            }
                        }
                        // The spinner shows while the status is "Processing" (sending) or "Processing..."
                        // (sent, the server at work).
                        if (listJobItems.get(groupPosition).jobInstance.sendStatus.startsWith(JobTransmitStatus.PROCESSING)) {
                            progressBar.setVisibility(View.VISIBLE);
                        } else {
                            progressBar.setVisibility(View.GONE);
                        }
                    } else {
                        if ("In Queue".equals(listJobItems.get(groupPosition).jobInstance.sendStatus)) {
                            txtProgrssCount.setText("In Queue");
                            progressBar.setVisibility(View.GONE);
                        } else {
                            txtProgrssCount.setText(listJobItems.get(groupPosition).jobInstance.sendStatus);
                            progressBar.setVisibility(View.VISIBLE);
                        }

                    }

                } else {
                    String SentDate = getDate(((JobInstanceTransmitItem) getGroup(groupPosition)).jobInstance.instanceSentDate);
                    List<String> failedDocumentIds = checkErroredDocuments(String.valueOf(((JobInstanceTransmitItem) getGroup(groupPosition)).jobInstance.instanceClientId));


                    // Build a comma-separated list of distinct failed document ids
                    StringBuilder failedDocumentIdString = new StringBuilder();
                    for (String failedDocumentId : failedDocumentIds) {

                        // An id is appended only if the text built so far doesn't already contain
                        // it, with ", " between entries, so ids 3, 3, 5 give "3, 5".
                        if (!failedDocumentIdString.toString().contains(failedDocumentId)) {
                            if (!failedDocumentIdString.toString().isEmpty()) {
                                failedDocumentIdString.append(", ");
                            }

                            failedDocumentIdString.append(failedDocumentId);

                        }
                    }


                    // With no failed ids the line is a plain success message: "Updated" when
                    // sendIncomplete is "true", otherwise "Sent", each followed by the date when
                    // getDate yields one.
                    if (failedDocumentIdString.toString().isEmpty()) {
                        if (((JobInstanceTransmitItem) getGroup(groupPosition)).jobInstance.sendIncomplete != null && ((JobInstanceTransmitItem) getGroup(groupPosition)).jobInstance.sendIncomplete.equals("true")) {
                            txtProgrssCount.setText("Successfully Updated" + (SentDate.isEmpty() ? "" : " on " )+ SentDate);
                        } else {
                            txtProgrssCount.setText("Successfully Sent" + (SentDate.isEmpty() ? "" : " on " )+ SentDate);
                        }
                    } else {
                        txtProgrssCount.setText("Successfully Sent. Failed to send photos for Task#(" + failedDocumentIdString + "). Please contact mobile support.");


                    }

                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }


            } catch (Exception e) {
                e.printStackTrace();
            }
        return convertView;


    }

    private List<String> checkErroredDocuments(String clientId) {

        return sqLiteHelper.getAllDocumentsSentMaxTries(clientId);
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }



    /**
     * Parses an ISO-8601 timestamp with milliseconds and an offset such as +05:30 or Z, then
     * rewrites it as month/day/year, a literal T and 24-hour time. Null returns an empty string.
     */
    private String formatDate(String pDate){
        if(pDate == null){
            return "";
        }
        SimpleDateFormat formatInput  = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Date parsedDate = null;
        try {
            parsedDate = formatInput.parse(pDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SimpleDateFormat formatOutput=new SimpleDateFormat("MM/dd/yyyy'T'HH:mm");
        return formatOutput.format(parsedDate);
    }

    // Converts a UTC timestamp to local time; returns "" if it cannot be parsed
    private String getDate(String pDate){
        String reportDate = "";
        try {
            // This pattern needs milliseconds and an offset in +0000 form. A null date makes parse
            // throw, and the empty catch turns that into "".
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date gmt = sdf.parse(pDate);

            // hh is the 12-hour clock and no AM/PM marker is printed, so 14:05 and 02:05 both show
            // as 02:05. The result is in the device's default zone.
            sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm");
            sdf.setTimeZone(TimeZone.getDefault());
            reportDate = sdf.format(gmt);

        } catch (Exception e){

        }

        return reportDate;

    }
}
