package com.lansaria.clearthreadjob.dbhelper;

import static org.junit.Assert.assertEquals;

import com.lansaria.clearthreadjob.helpers.MyApplication;
import com.lansaria.clearthreadjob.models.JobInstance.Answer;
import com.lansaria.clearthreadjob.models.JobInstance.JobInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class SQLiteHelperTest {

    @Test
    public void instanceWithAnswersRoundTripsThroughAFreshDatabase() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        SQLiteHelper helper = new SQLiteHelper(app);
        String clientId = UUID.randomUUID().toString();

        helper.setInstanceTable("1 Main St", "L1", "Paint", "alice", "T1", 7, "2026-12-01", null, null, null,
                "false", "false", "false", false, clientId, "S12", "0", "true", "false", "false", "false", null, null);
        helper.saveAnswerToDB("50", "0", UUID.randomUUID().toString(), "false", "false", "1", null, "L1", "11",
                "T1", "L1", "true", "alice", "0", "0", clientId, "2026-12-01", null, "true", "false", "false");

        JobInstance job = helper.getInstanceObjectFromDB(clientId, "alice");
        assertEquals("Paint", job.instanceJobName);
        assertEquals("T1", job.instanceTemplateId);
        assertEquals("false", job.instanceIsSentForProcessing);
        List<Answer> answers = helper.getAnswerObjectFromDB("T1", "L1", "alice", clientId);
        assertEquals(1, answers.size());
        assertEquals("50", answers.get(0).Value);
        assertEquals(11, answers.get(0).questionId);
    }
}
