/*
 * Wraps a JobInstance with customer, program and project details and with answer and photo counts,
 * and formats them as labelled multi-line text; equality follows the instance's client id.
 */
package com.lansaria.clearthreadjob.instanceuploader;

import com.lansaria.clearthreadjob.models.JobInstance.JobInstance;

public class JobInstanceTransmitItem {
    public String header;
    public JobInstance jobInstance;
    public String customerName = "";
    public String programName = "";
    public String projectNumber = "";
    public String fvId = "";
    public int answerCount = 0;
    public int fvDocsCount = 0;
    public int documentCount = 0;

    /**
     * Writes one "label: value" line per field, each ending in a newline; jobInstance must be
     * non-null, and null strings print as "null".
     */
    public String getChildData() {

        StringBuilder s = new StringBuilder();
        s.append("Date: ");
        s.append(jobInstance.instanceCompleteDate);
        s.append("\n");
        s.append("LOC: ");
        s.append(jobInstance.instanceNationalStoreNum);
        s.append("\n");
        s.append("CN: ");
        s.append(this.customerName);
        s.append("\n");
        s.append("PROG: ");
        s.append(this.programName);
        s.append("\n");
        s.append("PN: ");
        s.append(this.projectNumber);
        s.append("\n");
        s.append("FVID: ");
        s.append(jobInstance.serverId);
        s.append("\n");
        s.append("Answer Count: ");
        s.append(this.answerCount);
        s.append("\n");
        s.append("Photo Count: ");
        s.append(this.documentCount);
        s.append("\n");
        s.append("FV Photo Count: ");
        s.append(this.fvDocsCount);
        s.append("\n");
        return s.toString();
    }

    /**
     * Two items are equal when their instances share instanceClientId, whatever their other
     * fields; obj must be a JobInstanceTransmitItem with a non-null jobInstance.
     */
    @Override
    public boolean equals(Object obj) {
        JobInstanceTransmitItem item = (JobInstanceTransmitItem)obj;
        if (item.jobInstance.instanceClientId.equals(jobInstance.instanceClientId)) {
            return true;
        }
        return false;
    }
}
