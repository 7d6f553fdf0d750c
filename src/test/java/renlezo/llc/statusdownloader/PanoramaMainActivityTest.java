/*
 * Robolectric tests that run the main activity against real files in the status and saved folders.
 * They check results through the list's rows, the toasts shown and the intents the activity
 * starts. Each test writes files with put and starts the activity. It then uses row to lay the
 * list out and click to press a view in a row and let the main looper settle, so each assertion
 * sees the full effect of the click. The tests cover listing, saving, sharing, delete mode,
 * rebinding an ad row and opening detail screens.
 */
package renlezo.llc.statusdownloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.facebook.ads.NativeAd;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import renlezo.llc.adapter.PanoramaSaveAdapter;
import renlezo.llc.model.PanoramaModelSaved;
import renlezo.llc.model.PanoramaModelStatus;
import renlezo.llc.utility.PanoramaUtility;

@RunWith(RobolectricTestRunner.class)
public class PanoramaMainActivityTest {
    /**
     * Both folders are taken from the app's own helpers, so the tests write exactly where the
     * activity reads.
     */
    private final File statuses = PanoramaMainActivity.getStatusesDir();
    private final File saved = PanoramaUtility.getSavedDir();
    private PanoramaMainActivity activity;

    @Before
    public void runTasksInline() {
        // doInBackground runs at once; onPostExecute waits for the main looper as on a device.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Writes the file's own name as its content, so a copy can be checked byte for byte. mkdirs
     * lets the first file in a folder succeed. The File is returned for later exists or delete
     * checks.
     */
    private static File put(File dir, String name) throws IOException {
        dir.mkdirs();
        return Files.write(new File(dir, name).toPath(), name.getBytes()).toFile();
    }

    /**
     * setup runs the activity through create, start and resume, so the status list is already
     * filled when this returns.
     */
    private RecyclerView start() {
        activity = Robolectric.buildActivity(PanoramaMainActivity.class).setup().get();
        return list();
    }

    /**
     * The activity keeps one RecyclerView and only swaps its adapter, so a reference kept from
     * start stays valid across menu switches while getAdapter changes.
     */
    private RecyclerView list() {
        return (RecyclerView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The row at position, after pending tasks have run and the list has been laid out. */
    private View row(int position) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = list();
        // Without a measure and layout pass the RecyclerView has no view holders, and
        // findViewHolderForAdapterPosition would return null. The fixed 1000×4000 size leaves room
        // for the rows these tests use.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void click(int position, int id) {
        row(position).findViewById(id).performClick();
        // Idling after the click lets the toasts, list changes and started activities it causes
        // become visible before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the resource id the drawable was created from, so badge icons are compared against
     * R.drawable ids.
     */
    private static int drawableOf(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listsStatusesWithBadgesAndNoAd() throws IOException {
        // .nomedia is hidden and gets filtered out, and name order puts a.jpg at row 0 and b.mp4
        // at row 1, hence a count of 2.
        put(statuses, ".nomedia");
        put(statuses, "a.jpg");
        put(statuses, "b.mp4");

        assertEquals(2, start().getAdapter().getItemCount());
        assertEquals(R.drawable.photo, drawableOf(row(0), R.id.txtVideoImage));
        assertEquals(R.drawable.video, drawableOf(row(1), R.id.txtVideoImage));
        assertEquals(R.drawable.download_big_select, drawableOf(row(0), R.id.imgDownloadShare));
        // In the status list, the button that sends straight to the messaging app is hidden.
        assertEquals(View.GONE, row(0).findViewById(R.id.imgShareSavedWhatsApp).getVisibility());
        // Row 0 carries the ad block, which stays hidden while no ad is filled; row 1 has none.
        assertEquals(View.GONE, row(0).findViewById(R.id.native_ad_unit).getVisibility());
        assertEquals("No Ad", ((TextView) row(0).findViewById(R.id.native_ad_title)).getText().toString());
        assertEquals("", ((TextView) row(1).findViewById(R.id.native_ad_title)).getText().toString());
    }

    @Test
    public void savingCopiesTheStatusAndDropsItsRow() throws IOException {
        put(statuses, "a.jpg");
        put(statuses, "b.mp4");
        RecyclerView list = start();

        // After the first save the row is removed, so b.mp4 moves to position 0 and the second
        // click at 0 saves it.
        click(0, R.id.imgDownloadShare);
        assertArrayEquals("a.jpg".getBytes(), Files.readAllBytes(new File(saved, "a.jpg").toPath()));
        assertEquals("Status saved", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getItemCount());

        click(0, R.id.imgDownloadShare);
        assertTrue(new File(saved, "b.mp4").exists());
        // showedToast searches every toast, because the latest one is "No files left" from
        // onListClearListener once the list empties.
        assertTrue(ShadowToast.showedToast("Status saved"));
        assertEquals("No files left", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void savingAnAlreadySavedOrVanishedStatusKeepsItsRow() throws IOException {
        // a.jpg already exists in the saved folder, so its status model is marked as downloaded;
        // clicking it shows no toast at all.
        put(saved, "a.jpg");
        put(statuses, "a.jpg");
        File gone = put(statuses, "b.jpg");
        RecyclerView list = start();

        click(0, R.id.imgDownloadShare);
        assertNull(ShadowToast.getLatestToast());

        // Removing b.jpg after listing makes the copy fail when opening the source, so no file is
        // created and both rows stay.
        assertTrue(gone.delete());
        click(1, R.id.imgDownloadShare);
        assertEquals("Failed to save", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(saved, "b.jpg").exists());
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void savedListSharesAndDeletesInDeleteMode() throws IOException {
        File photo = put(saved, "x.jpg");
        File video = put(saved, "y.mp4");
        start();
        // The saved files sort as x.jpg at row 0 and y.mp4 at row 1.
        shadowOf(activity).clickMenuItem(PanoramaMainActivity.MENU_SAVED);
        assertEquals(2, list().getAdapter().getItemCount());
        assertEquals(R.drawable.share_select, drawableOf(row(0), R.id.imgDownloadShare));
        assertEquals(View.GONE, row(0).findViewById(R.id.imgDeleteSavedStatus).getVisibility());

        click(1, R.id.imgDownloadShare);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertEquals(Uri.fromFile(video), send.getParcelableExtra(Intent.EXTRA_STREAM));

        click(0, R.id.imgShareSavedWhatsApp);
        Intent whatsApp = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.whatsapp", whatsApp.getPackage());
        assertEquals("image/*", whatsApp.getType());
        assertEquals(Uri.fromFile(photo), whatsApp.getParcelableExtra(Intent.EXTRA_STREAM));

        // The saved adapter is already showing here, so this only switches delete mode on.
        shadowOf(activity).clickMenuItem(PanoramaMainActivity.MENU_DELETE_MODE);
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.imgDeleteSavedStatus).getVisibility());
        click(0, R.id.imgDownloadShare);
        click(0, R.id.imgShareSavedWhatsApp);
        // While delete mode is on, neither the share button nor the direct-send button starts an
        // activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(activity).clickMenuItem(PanoramaMainActivity.MENU_DELETE_MODE);
        assertEquals(View.GONE, row(0).findViewById(R.id.imgDeleteSavedStatus).getVisibility());

        // Turned back on to test deleting; each delete removes the file and its row, and the
        // second one empties the list and triggers the "No files left" toast.
        shadowOf(activity).clickMenuItem(PanoramaMainActivity.MENU_DELETE_MODE);
        click(0, R.id.imgDeleteSavedStatus);
        assertFalse(photo.exists());
        assertEquals("Status deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list().getAdapter().getItemCount());
        click(0, R.id.imgDeleteSavedStatus);
        assertFalse(video.exists());
        assertEquals("No files left", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reboundSavedAdRowKeepsOneAdChoicesIcon() throws IOException {
        ArrayList<PanoramaModelSaved> models = new ArrayList<>();
        models.add(new PanoramaModelSaved(put(saved, "x.jpg")));
        start();
        // Built directly with a NativeAd, so the ad branch runs even though no ad is ever filled
        // at runtime.
        PanoramaSaveAdapter adapter = new PanoramaSaveAdapter(activity, models, 6, new NativeAd());
        PanoramaSaveAdapter.ViewHolder holder = adapter.createViewHolder(list(), 0);
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 0);
        // Binding the same holder twice must still leave a single AdChoices view in the container,
        // not one per bind.
        assertEquals(1, ((ViewGroup) holder.itemView.findViewById(R.id.ad_choices_container)).getChildCount());
    }

    @Test
    public void rowOpensItsDetailScreen() throws IOException {
        put(statuses, "a.jpg");
        put(statuses, "b.mp4");
        put(saved, "x.jpg");
        start();

        // Position 1 is b.mp4; the intent carries the whole list under "model_status" together
        // with the position.
        click(1, R.id.main);
        Intent status = shadowOf(activity).getNextStartedActivity();
        assertEquals(PanoramaStatusDetails.class.getName(), status.getComponent().getClassName());
        assertEquals("b.mp4", ((List<PanoramaModelStatus>) status.getSerializableExtra("model_status"))
                .get(status.getIntExtra("position", -1)).fileName);
        // The detail screen is started with that same intent, and because fileType is 2 it sets a
        // VideoView as its content.
        assertTrue(content(Robolectric.buildActivity(PanoramaStatusDetails.class, status).setup().get()) instanceof VideoView);

        shadowOf(activity).clickMenuItem(PanoramaMainActivity.MENU_SAVED);
        click(0, R.id.main);
        Intent savedItem = shadowOf(activity).getNextStartedActivity();
        // Saved rows open PanoramaSavedDetails, which reads its list from "model_saved"; x.jpg
        // shows in an ImageView.
        assertEquals(PanoramaSavedDetails.class.getName(), savedItem.getComponent().getClassName());
        assertTrue(content(Robolectric.buildActivity(PanoramaSavedDetails.class, savedItem).setup().get()) instanceof ImageView);
    }

    /**
     * Returns the view the detail activity passed to setContentView, which is the only child of
     * the content frame.
     */
    private static View content(Activity detail) {
        return ((ViewGroup) detail.findViewById(android.R.id.content)).getChildAt(0);
    }
}
