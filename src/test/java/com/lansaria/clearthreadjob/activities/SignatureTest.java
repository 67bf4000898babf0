/*
 * Tests drawing, clearing, saving and naming a signature for a job visit. The flow runs
 * ShowJobVisit to SignatureActivity, then SignatureConfirmation and back, with sign standing in
 * for a finger. waitFor polls the document table until each save shows up. Finally a freshly
 * opened visit must report the signature as taken.
 */
package com.lansaria.clearthreadjob.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.lansaria.clearthreadjob.AppTest;
import com.lansaria.clearthreadjob.R;
import com.lansaria.clearthreadjob.dbhelper.SQLiteHelper;

import org.junit.Test;

public class SignatureTest extends AppTest {

    /** A stroke of the finger across the pad. */
    private static void sign(View pad) {
        // The pad is laid out at 400 by 200 so every touch point below, x from 20 to 380 and y
        // from 100 to 140, falls inside it.
        pad.layout(0, 0, 400, 200);
        long now = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 100, 0));
        // Eighteen moves at x 40, 60 up to 380. y follows x % 60: x 40 gives 140, x 60 gives 100,
        // x 80 gives 120. Event times rise with x, so the stroke runs forward in time.
        for (int x = 40; x <= 380; x += 20) {
            pad.dispatchTouchEvent(MotionEvent.obtain(now, now + x, MotionEvent.ACTION_MOVE, x, 100 + (x % 60), 0));
        }
        // The finger lifts at now + 400, after the last move at now + 380.
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 400, MotionEvent.ACTION_UP, 380, 100, 0));
    }

    @Test
    public void aSignatureIsDrawnNamedAndShownAsTaken() {
        allowJobVisitPermissions();
        signIn("alice", "alice-pass");
        ShowJobVisit visit = start(ShowJobVisit.class, pickStore(1, 1, 0, 0));
        assertEquals("No *", ((TextView) visit.findViewById(R.id.fv_btn_fv_signature)).getText().toString());
        visit.findViewById(R.id.signature_job_visit).performClick();
        SignatureActivity pad = start(SignatureActivity.class, nextStartedActivityOf(SignatureActivity.class));
        SignaturePad signaturePad = pad.findViewById(R.id.signature_pad);
        sign(signaturePad);
        pad.findViewById(R.id.clear_button).performClick();
        // Clearing empties the pad and disables save, so a second stroke is needed before the save
        // button works.
        assertTrue(signaturePad.isEmpty());
        assertFalse(pad.findViewById(R.id.save_button).isEnabled());
        sign(signaturePad);
        pad.findViewById(R.id.save_button).performClick();
        Intent confirm = nextStartedActivityOf(SignatureConfirmation.class);
        // The client id carried to the confirmation screen, together with the key "101", the job
        // location and the user, identifies the signature's row in the document table.
        String clientId = confirm.getStringExtra("JOB_CLIENT_ID");
        SQLiteHelper db = new SQLiteHelper(app);
        // Saving from the pad must already have written a row before the name is asked for.
        waitFor(() -> db.getSignatureDataFromDocumentTable("101", myApp().jobLocationId, "alice", clientId) != null);

        SignatureConfirmation confirmation = start(SignatureConfirmation.class, confirm);
        // Saving with no name only sets the required-name error on the name field.
        confirmation.findViewById(R.id.save_signature).performClick();
        assertEquals(app.getString(R.string.signature_name_field_required),
                String.valueOf(((EditText) confirmation.findViewById(R.id.edt_signature_info_name)).getError()));
        type(confirmation, R.id.edt_signature_info_name, "Kim Ortiz");
        type(confirmation, R.id.edt_signature_info_comments, "Back door locked at 6pm");
        confirmation.findViewById(R.id.save_signature).performClick();
        // Starting the visit that the save opened lets the flow finish; the row then takes the
        // comments and keeps a document location.
        start(ShowJobVisit.class, nextStartedActivityOf(ShowJobVisit.class));
        waitFor(() -> "Back door locked at 6pm".equals(db.getSignatureDataFromDocumentTable("101", myApp().jobLocationId, "alice", clientId).Comments));
        assertNotNull(db.getSignatureDataFromDocumentTable("101", myApp().jobLocationId, "alice", clientId).documentLocation);

        // A visit opened afresh for the same store now shows "Yes *" instead of "No *".
        visit = start(ShowJobVisit.class, pickStore(1, 1, 0, 0));
        assertEquals("Yes *", ((TextView) visit.findViewById(R.id.fv_btn_fv_signature)).getText().toString());
    }
}
