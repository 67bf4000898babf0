/*
 * Takes photos for task pages and for the job visit and checks the result at each layer. That
 * means the files in the external files directory, the counts and Document rows in SQLiteHelper,
 * the .txt sidecar written beside each photo, deletion and editing through the full-size viewer,
 * and what the server receives after an update. Task photos live under user/answerId/taskId, and
 * job visit photos under user/clientId. Sidecars and photo rows appear asynchronously, so every
 * check on them waits.
 */
package com.lansaria.clearthreadjob.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;

import androidx.viewpager.widget.ViewPager;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.lansaria.clearthreadjob.AppTest;
import com.lansaria.clearthreadjob.R;
import com.lansaria.clearthreadjob.dbhelper.SQLiteHelper;
import com.lansaria.clearthreadjob.models.Document.Document;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

public class PhotoTest extends AppTest {

    /** Starts the job and takes a photo from its first task's camera button; the camera screen. */
    private CameraActivity takeTaskPhoto() throws Exception {
        // The camera is installed before the job starts, so that the task's camera button has a
        // camera to open.
        installCamera();
        signIn("alice", "alice-pass");
        ShowJobVisit visit = start(ShowJobVisit.class, pickStore(1, 1, 0, 0));
        visit.findViewById(R.id.take_job_visit).performClick();
        TakeJobPagerActivity pager = start(TakeJobPagerActivity.class, nextStartedActivityOf(TakeJobPagerActivity.class));
        // The first page's view may not exist yet when the pager starts, so the camera button is
        // awaited before it is clicked.
        waitFor(() -> pager.findViewById(R.id.btn_ques_camera) != null);
        pager.findViewById(R.id.btn_ques_camera).performClick();
        CameraActivity camera = start(CameraActivity.class, nextStartedActivityOf(CameraActivity.class));
        takePicture(camera);
        return camera;
    }

    @Test
    public void aPanoramicTaskTakesOnlyAPanoramaFromTheGallery() throws Exception {
        installCamera();
        // location by GPS alone
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        signIn("alice", "alice-pass");
        // At this store the third page is the panoramic task 2003, reached by the two right arrows
        // below.
        ShowJobVisit visit = start(ShowJobVisit.class, pickStore(0, 0, 0, 0));
        visit.findViewById(R.id.take_job_visit).performClick();
        TakeJobPagerActivity pager = start(TakeJobPagerActivity.class, nextStartedActivityOf(TakeJobPagerActivity.class));
        page(pager).getView().findViewById(R.id.navigation_right).performClick();
        page(pager).getView().findViewById(R.id.navigation_right).performClick();
        page(pager).getView().findViewById(R.id.btn_ques_camera).performClick();
        CameraActivity camera = start(CameraActivity.class, nextStartedActivityOf(CameraActivity.class));
        String clientId = camera.getIntent().getStringExtra("JOB_CLIENT_ID");
        String answerId = camera.getIntent().getStringExtra("JOB_ANSWER_ID");
        assertEquals("2003", camera.getIntent().getStringExtra("TASK_ID"));

        // A 1600 by 1200 picture (4:3) is refused with a toast, and the camera button lets the
        // user pick again; the 3000 by 1000 picture (3:1) is accepted.
        pickFromGallery(camera, 1600, 1200);
        assertEquals("The photo you have selected is not Panoramic. Please select a Panoramic photo", ShadowToast.getTextOfLatestToast());
        camera.findViewById(R.id.btn_camera_task).performClick();
        pickFromGallery(camera, 3000, 1000);
        SQLiteHelper db = new SQLiteHelper(app);
        // Exactly one photo of job "102", task 2003, is counted once the pick has been stored.
        waitFor(() -> db.getPhotoCountForTaskFromDB("102", "2003", "alice", myApp().jobLocationId, clientId, answerId) == 1);
        File[] photos = app.getExternalFilesDir("alice/" + answerId + "/2003").listFiles((dir, name) -> name.endsWith(".jpg"));
        assertEquals(1, photos.length);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photos[0].getPath(), size);
        // The stored file keeps the 3:1 shape of the pick: its width is three times its height.
        assertEquals(size.outHeight * 3, size.outWidth);
    }

    @Test
    public void aTaskPhotoIsTakenResizedNamedAndCounted() throws Exception {
        CameraActivity camera = takeTaskPhoto();
        Intent cameraIntent = camera.getIntent();

        String clientId = cameraIntent.getStringExtra("JOB_CLIENT_ID");
        String answerId = cameraIntent.getStringExtra("JOB_ANSWER_ID");
        SQLiteHelper db = new SQLiteHelper(app);
        waitFor(() -> db.getPhotoCountForTaskFromDB("101", "1001", "alice", myApp().jobLocationId, clientId, answerId) == 1);
        File folder = app.getExternalFilesDir("alice/" + answerId + "/1001");
        File[] photos = folder.listFiles((dir, name) -> name.endsWith(".jpg"));
        assertEquals(1, photos.length);
        // Only the fixed start of the name is checked, because the rest of the name varies between
        // runs.
        assertTrue(photos[0].getName(), photos[0].getName().startsWith("1_S-11_P7_"));
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photos[0].getPath(), size);
        // Whatever orientation the camera gave, the shorter side of the stored file is expected to
        // be 800 pixels.
        assertEquals(800, Math.min(size.outWidth, size.outHeight));
        // The sidecar text file is written after the photo, hence the separate wait.
        waitFor(() -> folder.listFiles((dir, name) -> name.endsWith(".txt")).length == 1);
    }

    @Test
    public void theSecondOfThreePhotosIsTheOneOpenedAndDeleted() throws Exception {
        CameraActivity camera = takeTaskPhoto();
        // Two more shots make three photos for task 1001, which the database returns in the order
        // they were taken.
        for (int more = 0; more < 2; more++) {
            camera.findViewById(R.id.btn_camera_task).performClick();
            takePicture(camera);
        }
        String answerId = camera.getIntent().getStringExtra("JOB_ANSWER_ID");
        SQLiteHelper db = new SQLiteHelper(app);
        List<Document> photos = db.getAnswerDocumentsFromDB("alice", "101", myApp().jobLocationId, "1001", "", answerId);
        assertEquals(3, photos.size());

        GridView grid = camera.findViewById(R.id.gv_task_photo);
        // Grid position 1 is the second photo; confirming with the dialog's second button deletes
        // its row and its file and leaves the first and third in order.
        FullSizePhotoActivity full = open(grid, 1);
        full.findViewById(R.id.deleteImageButton).performClick();
        dialogSaying("").findViewById(R.id.btn_dialog_2).performClick();
        List<Document> left = db.getAnswerDocumentsFromDB("alice", "101", myApp().jobLocationId, "1001", "", answerId);
        assertEquals(Arrays.asList(photos.get(0).Id, photos.get(2).Id), Arrays.asList(left.get(0).Id, left.get(1).Id));
        assertFalse(new File(photos.get(1).documentLocation).exists());

        ((ViewPager) full.findViewById(R.id.view_pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        full.findViewById(R.id.editImageButton).performClick();
        assertEquals(photos.get(2).Id.toString(), nextStartedActivityOf(ImageAttributes.class).getStringExtra("URI_DOCUMENT_ID"));
    }

    @Test
    public void aRenamedTagAndACommentReachTheServer() throws Exception {
        CameraActivity camera = takeTaskPhoto();
        String answerId = camera.getIntent().getStringExtra("JOB_ANSWER_ID");
        GridView grid = camera.findViewById(R.id.gv_task_photo);
        ImageAttributes attributes = edit(grid, 0);
        // The expected name is the original name split on "_" with field 3 replaced by "After",
        // which is what choosing the After button should produce.
        String[] parts = attributes.getIntent().getStringExtra("URI_PHOTO_ORIGINAL_NAME").split("_");
        parts[3] = "After";
        ((RadioButton) attributes.findViewById(R.id.rd_btn_after)).setChecked(true);
        type(attributes, R.id.ed_text_photo_comments, "Trim repainted, second coat");
        attributes.findViewById(R.id.btn_done_photo_edit).performClick();
        // The sidecar is awaited before the update, so the edited name and comment are what gets
        // sent.
        waitFor(() -> app.getExternalFilesDir("alice/" + answerId + "/1001").listFiles((dir, name) -> name.endsWith(".txt")).length == 1);

        start(ShowJobVisit.class, pickStore(1, 1, 0, 0)).findViewById(R.id.btn_update).performClick();
        start(TransmitReport.class, nextStartedActivityOf(TransmitReport.class));
        // One document reaches the server, carrying the renamed secondary name and the comment.
        waitFor(() -> server.documents.size() == 1);
        ObjectNode sent = server.documents.values().iterator().next();
        assertEquals(String.join("_", parts), sent.path("SecondaryName").asText());
        assertEquals("Trim repainted, second coat", sent.path("Comments").asText());
    }

    @Test
    public void jobPhotosAreTakenWithTheirSidecarsOpenedDeletedAndSent() throws Exception {
        installCamera();
        signIn("alice", "alice-pass");
        ShowJobVisit visit = start(ShowJobVisit.class, pickStore(1, 1, 0, 0));
        visit.findViewById(R.id.job_visit_photos).performClick();
        JobVisitPhotos photos = start(JobVisitPhotos.class, nextStartedActivityOf(JobVisitPhotos.class));
        GridView grid = photos.findViewById(R.id.gv_job_visit_photos);
        // The job's photo grid is empty before any photo is taken.
        assertEquals(0, grid.getAdapter().getCount());
        for (int photo = 0; photo < 2; photo++) {
            photos.findViewById(R.id.btn_job_visit_photos_camera).performClick();
            takePicture(start(CameraActivity.class, nextStartedActivityOf(CameraActivity.class)));
        }
        // Job photos live directly under the user's folder for the visit's client id; both
        // sidecars must exist before the grid is refreshed by returning to it.
        File folder = app.getExternalFilesDir("alice/" + photos.jobClientId + "/");
        waitFor(() -> folder.listFiles((dir, name) -> name.endsWith(".txt")).length == 2);
        returnTo(photos);
        assertEquals(2, grid.getAdapter().getCount());
        SQLiteHelper db = new SQLiteHelper(app);
        // The rows are read before the deletion, so the survivor can be compared by id.
        List<Document> taken = db.getFVDocumentsFromDB("101", myApp().jobLocationId, "alice", photos.jobClientId);

        // Deleting grid position 1 leaves only the first row, and that survivor is the single
        // document the server receives, keyed by its id.
        FullSizePhotoActivity full = open(grid, 1);
        full.findViewById(R.id.deleteImageButton).performClick();
        dialogSaying("").findViewById(R.id.btn_dialog_2).performClick();
        List<Document> left = db.getFVDocumentsFromDB("101", myApp().jobLocationId, "alice", photos.jobClientId);
        assertEquals(1, left.size());
        assertEquals(taken.get(0).Id, left.get(0).Id);

        start(ShowJobVisit.class, pickStore(1, 1, 0, 0)).findViewById(R.id.btn_update).performClick();
        start(TransmitReport.class, nextStartedActivityOf(TransmitReport.class));
        waitFor(() -> server.documents.size() == 1);
        assertEquals(taken.get(0).Id.toString(), server.documents.keySet().iterator().next());
    }
}
