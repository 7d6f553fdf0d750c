/*
 * Shows one RecyclerView and swaps its adapter between two lists: the status files found in the
 * status folder, and the files already copied to the saved folder. Both lists are built by
 * listFiles, which sorts by name and skips hidden entries and folders. The options menu picks the
 * list. Delete mode works only on the saved adapter, which is kept in savedAdapter and set to null
 * whenever the status list is shown. Adapters report an emptied list back through
 * onListClearListener.
 */
package renlezo.llc.statusdownloader;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import renlezo.llc.adapter.PanoramaCheckAdapter;
import renlezo.llc.adapter.PanoramaSaveAdapter;
import renlezo.llc.model.PanoramaModelSaved;
import renlezo.llc.model.PanoramaModelStatus;
import renlezo.llc.utility.PanoramaUtility;

/**
 * Lists WhatsApp's statuses to save them, or, from the menu, the saved files to share or delete.
 */
public class PanoramaMainActivity extends Activity implements PanoramaCheckAdapter.Listener, PanoramaSaveAdapter.Listener {
    /**
     * Menu item ids; onOptionsItemSelected switches on them, and tests click menu items by these
     * values.
     */
    public static final int MENU_STATUSES = 1;
    public static final int MENU_SAVED = 2;
    public static final int MENU_DELETE_MODE = 3;

    private RecyclerView recyclerView;
    /**
     * Set only while the saved list is shown; the delete-mode branch relies on null meaning the
     * status list is current.
     */
    private PanoramaSaveAdapter savedAdapter;

    public static File getStatusesDir() {
        return new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        setContentView(recyclerView);
        showStatuses();
    }

    private void showStatuses() {
        ArrayList<PanoramaModelStatus> list = new ArrayList<>();
        // Each model checks, when it is built, whether a file with the same name already exists in
        // the saved folder.
        for (File file : listFiles(getStatusesDir())) {
            list.add(new PanoramaModelStatus(file));
        }
        PanoramaCheckAdapter adapter = new PanoramaCheckAdapter(this, list, 0, null);
        adapter.setListener(this);
        // Cleared so that a later delete-mode toggle builds the saved list first, instead of
        // flipping an adapter that is no longer on screen.
        savedAdapter = null;
        recyclerView.setAdapter(adapter);
    }

    private void showSaved() {
        ArrayList<PanoramaModelSaved> list = new ArrayList<>();
        for (File file : listFiles(PanoramaUtility.getSavedDir())) {
            list.add(new PanoramaModelSaved(file));
        }
        savedAdapter = new PanoramaSaveAdapter(this, list, 6, null);
        savedAdapter.setListener(this);
        recyclerView.setAdapter(savedAdapter);
    }

    /** The folder's files by name, hidden ones such as .nomedia left out. */
    private static ArrayList<File> listFiles(File dir) {
        ArrayList<File> files = new ArrayList<>();
        // listFiles returns null when the folder is missing or unreadable, so either case gives an
        // empty list rather than an exception.
        File[] all = dir.listFiles();
        if (all != null) {
            // Files compare by path and all share one parent, so the order is by name; for example
            // a.jpg comes before b.mp4.
            Arrays.sort(all);
            for (File file : all) {
                if (file.isFile() && !file.getName().startsWith(".")) files.add(file);
            }
        }
        return files;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_STATUSES, Menu.NONE, "Statuses");
        menu.add(Menu.NONE, MENU_SAVED, Menu.NONE, "Saved");
        menu.add(Menu.NONE, MENU_DELETE_MODE, Menu.NONE, "Delete mode");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_STATUSES:
                showStatuses();
                return true;
            case MENU_SAVED:
                showSaved();
                return true;
            case MENU_DELETE_MODE:
                // From the status list, this switches to the saved list first, so the toggle below
                // turns delete mode on.
                if (savedAdapter == null) showSaved();
                savedAdapter.setDeleteMode(!savedAdapter.isDeleteMode());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onListClearListener() {
        PanoramaUtility.showToast(this, "No files left");
    }
}
