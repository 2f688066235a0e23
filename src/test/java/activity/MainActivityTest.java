/*
 * Drives the whole app in Robolectric with a fresh temporary folder as external storage, AsyncTask
 * work run inline and the paused main looper idled after each step. Helpers write zero-filled
 * video files with chosen sizes and modification times, and read or click rows by creating and
 * binding holders straight from the adapter of card_recycler_second, the list that both the folder
 * grid and a folder's video list use. They also pick settings-menu options by their position in
 * the dialog list and confirm the dialogs those options open. Tests then check titles, row texts,
 * files on disk, started intents and toasts.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.video.player.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** What the app does, started from MainActivity on a storage folder as a user starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Each test gets its own empty root, removed afterwards, so files written by one test never
     * reach another.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @Before
    public void setUp() {
        // The app's scan of external storage then sees only the files the test writes under this
        // root.
        ShadowEnvironment.setExternalStorageDirectory(storage.getRoot().toPath());
        // The background step of each AsyncTask then runs at once on the calling thread, so only
        // the results it posts to the main looper wait for idle().
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    /**
     * Writes kb KiB of zeros, then sets the modification time in milliseconds; for example 2048
     * gives 2,097,152 bytes, listed as "Size: 2.0 MB".
     */
    private void video(String path, int kb, long modified) throws IOException {
        File file = new File(storage.getRoot(), path);
        // Creates folders such as Movies or WhatsApp/Media/.Statuses so that nested paths can be
        // written.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[kb * 1024]);
        }
        // Set after writing, because writing stamps the current time; the times 3000, 2000 and
        // 1000 give the newest-first order b, c, a.
        file.setLastModified(modified);
    }

    /**
     * Two folders: Movies holds a.mp4 (2 MiB, time 1000) and b.mkv (1 KiB, time 3000), and Camera
     * holds c.mp4 (1 KiB, time 2000).
     */
    private MainActivity start() throws IOException {
        video("Movies/a.mp4", 2048, 1000);
        video("Movies/b.mkv", 1, 3000);
        video("Camera/c.mp4", 1, 2000);
        // setupActivity runs create, start and resume; idle() then runs the posted scan results
        // and the fragment transactions.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        idle();
        return activity;
    }

    private static void idle() {
        // Runs every main-looper task due within one second of fake time, delayed ones included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The row at the given position of the list shown, bound as the list binds it. */
    private static View row(MainActivity activity, int position) {
        RecyclerView.Adapter adapter = ((RecyclerView) activity.findViewById(R.id.card_recycler_second)).getAdapter();
        // A fresh holder of view type 0 bound at the position shows the adapter's current data
        // without layout or scrolling, and carries the click listeners set during binding.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(activity.findViewById(R.id.card_recycler_second), 0);
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The text that the given view shows in every row of the list. */
    private static List<String> rows(MainActivity activity, int id) {
        List<String> texts = new ArrayList<>();
        // Counts from the adapter, so rows hidden by a search are left out.
        int count = ((RecyclerView) activity.findViewById(R.id.card_recycler_second)).getAdapter().getItemCount();
        for (int i = 0; i < count; i++) {
            texts.add(((TextView) row(activity, i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static void open(MainActivity activity, int position) {
        // lin_doc is the part of a row whose click opens a folder or plays a video.
        row(activity, position).findViewById(R.id.lin_doc).performClick();
        idle();
    }

    /** Picks an option of the row's settings menu and returns the dialog that it opens, if any. */
    private static Dialog menu(MainActivity activity, int position, int option) {
        // Option positions as the tests use them: on a folder 0 opens, 1 deletes, 2 renames and 3
        // informs; on a video 0 plays, 1 trims, 2 deletes, 3 renames, 4 shares and 5 informs.
        row(activity, position).findViewById(R.id.iv_settings).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, option, option);
        idle();
        // When the option opens no dialog this is still the menu's own dialog, which callers then
        // ignore.
        return ShadowDialog.getLatestDialog();
    }

    private static void confirm(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void startShowsFolderGridWithCounts() throws IOException {
        MainActivity activity = start();
        assertEquals("Video Folders", activity.getTitle().toString());
        // All Videos comes first, then one card per folder that holds a video.
        assertEquals(List.of("All Videos", "Camera", "Movies"), rows(activity, R.id.tv_file_name));
        // A folder card's size column shows a count: 1 for Camera and 2 for Movies.
        assertEquals(List.of("2", "1", "2"), rows(activity, R.id.tv_file_size));
    }

    @Test
    public void startWithoutVideosShowsNoFoundViewAndKeepsEmptyFolders() {
        // A folder without videos must not be deleted when the scan finds no videos.
        File empty = new File(storage.getRoot(), "Empty");
        empty.mkdir();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.flNoFounds).getVisibility());
        assertTrue(empty.exists());
    }

    @Test
    public void searchFiltersFolderCardsIgnoringCase() throws IOException {
        MainActivity activity = start();
        // Each setText reaches onQueryTextChange; "mOV" matches Movies ignoring case, and empty
        // text brings back all three cards.
        activity.searchView.setText("mOV");
        assertEquals(List.of("Movies"), rows(activity, R.id.tv_file_name));
        activity.searchView.setText("");
        assertEquals(3, rows(activity, R.id.tv_file_name).size());
    }

    @Test
    public void openFolderListsItsVideosNewestFirst() throws IOException {
        MainActivity activity = start();
        // Position 2 of the grid is Movies.
        open(activity, 2);
        assertEquals("Movies", activity.getTitle().toString());
        assertEquals(List.of("b.mkv", "a.mp4"), rows(activity, R.id.tv_file_name));
        // Sizes use steps of 1024: 1024 bytes show as "1 KB", and 2,097,152 bytes as "2.0 MB",
        // with one decimal.
        assertEquals(List.of("Size: 1 KB", "Size: 2.0 MB"), rows(activity, R.id.tv_file_size));
    }

    @Test
    public void allVideosListsEveryVideo() throws IOException {
        MainActivity activity = start();
        open(activity, 0);
        assertEquals("All Videos", activity.getTitle().toString());
        // All Videos merges the folders, still newest first: b at 3000, c at 2000, a at 1000.
        assertEquals(List.of("b.mkv", "c.mp4", "a.mp4"), rows(activity, R.id.tv_file_name));
    }

    @Test
    public void searchFiltersVideosByFileName() throws IOException {
        MainActivity activity = start();
        open(activity, 0);
        // "C.MP" matches only c.mp4, ignoring case.
        activity.searchView.setText("C.MP");
        assertEquals(List.of("c.mp4"), rows(activity, R.id.tv_file_name));
    }

    @Test
    public void searchInAFolderWithoutListedVideosChangesNothing() throws IOException {
        // The only video lies in a hidden .Statuses folder; its list shows the no-found view, and
        // searching must leave that view shown.
        video("WhatsApp/Media/.Statuses/s.mp4", 1, 1000);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        idle();
        open(activity, 0);
        activity.searchView.setText("s");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.flNoFounds).getVisibility());
    }

    @Test
    @Config(qualifiers = "de")
    public void sizesWithAFractionListAndInformInACommaLocale() throws IOException {
        MainActivity activity = start();
        // Written after start, so d.mp4 first shows up when Camera is opened; 1536 KiB plus 500
        // bytes is 1,573,364 bytes, shown as "1.5 MB", and its current modification time lists it
        // above c.mp4.
        Files.write(new File(storage.getRoot(), "Camera/d.mp4").toPath(), new byte[1536 * 1024 + 500]);
        open(activity, 1);
        assertEquals(List.of("Size: 1.5 MB", "Size: 1 KB"), rows(activity, R.id.tv_file_size));
        // Option 5 on row 0, d.mp4, opens its info dialog.
        assertEquals("1.5 MB", ((TextView) menu(activity, 0, 5).findViewById(R.id.tv_info_size)).getText().toString());
    }

    @Test
    public void backAndUpGoBackOneScreenThenLeave() throws IOException {
        MainActivity activity = start();
        open(activity, 1);
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Up goes through onBackPressed, and popFragment takes the Camera list off the container's
        // stack.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        idle();
        assertEquals("Video Folders", activity.getTitle().toString());
        assertEquals(3, rows(activity, R.id.tv_file_name).size());
        open(activity, 1);
        activity.onBackPressed();
        idle();
        assertEquals("Video Folders", activity.getTitle().toString());
        assertFalse(activity.isFinishing());
        // The grid is the only screen left, so popFragment returns false and the activity
        // finishes.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tapOnVideoPlaysItInALoopingPlayer() throws IOException {
        MainActivity activity = start();
        open(activity, 1);
        // Camera, then its only video, c.mp4, at row 0.
        open(activity, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), intent.getComponent().getClassName());
        String path = new File(storage.getRoot(), "Camera/c.mp4").getAbsolutePath();
        // The player gets a "file:" URI string built from the absolute path.
        assertEquals("file:" + path, intent.getStringExtra("path"));
        VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, intent).setup().get();
        // R.id.player holds the VideoView as its first child.
        VideoView view = (VideoView) ((android.view.ViewGroup) player.findViewById(R.id.player)).getChildAt(0);
        assertEquals("file:" + path, shadowOf(view).getVideoURIString());
    }

    @Test
    public void folderMenuOpensAndDeletes() throws IOException {
        MainActivity activity = start();
        // Option 0 on a folder card opens it like a tap.
        menu(activity, 1, 0);
        assertEquals("Camera", activity.getTitle().toString());
        activity.onBackPressed();
        idle();
        // Option 3 on Movies shows the folder's info, whose size field holds 2, the same figure as
        // on the card.
        assertEquals("2", ((TextView) menu(activity, 2, 3).findViewById(R.id.tv_info_size)).getText().toString());
        // Deleting Camera removes its video from disk and its card from the grid.
        confirm(menu(activity, 1, 1));
        assertFalse(new File(storage.getRoot(), "Camera/c.mp4").exists());
        assertEquals(List.of("All Videos", "Movies"), rows(activity, R.id.tv_file_name));
    }

    @Test
    public void videoMenuOpensDeletesRenamesSharesAndInforms() throws IOException {
        // d.mp4, at time 500, is the oldest, so Movies lists b, a, d.
        video("Movies/d.mp4", 1, 500);
        MainActivity activity = start();
        open(activity, 2);
        menu(activity, 1, 0);
        assertEquals(VideoPlayer.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        Dialog info = menu(activity, 1, 5);
        assertEquals("a.mp4", ((TextView) info.findViewById(R.id.tv_info_full_name)).getText().toString());
        assertEquals(new File(storage.getRoot(), "Movies/a.mp4").getAbsolutePath(), ((TextView) info.findViewById(R.id.tv_info_path)).getText().toString());
        assertEquals("2.0 MB", ((TextView) info.findViewById(R.id.tv_info_size)).getText().toString());

        menu(activity, 1, 4);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", share.getType());
        // Read permission on the shared URI lets the receiving app open it.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The shared stream is a content URI that answers a query with OpenableColumns; the size
        // is 2048 × 1024 = 2,097,152.
        try (Cursor shared = activity.getContentResolver().query(share.getParcelableExtra(Intent.EXTRA_STREAM), null, null, null, null)) {
            shared.moveToFirst();
            assertEquals("a.mp4", shared.getString(shared.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(2048 * 1024, shared.getLong(shared.getColumnIndex(OpenableColumns.SIZE)));
        }

        Dialog clash = menu(activity, 1, 3);
        ((EditText) clash.findViewById(R.id.edt_rename)).setText("d");
        confirm(clash);
        assertEquals(1024, new File(storage.getRoot(), "Movies/d.mp4").length());
        assertEquals(List.of("b.mkv", "a.mp4", "d.mp4"), rows(activity, R.id.tv_file_name));

        Dialog rename = menu(activity, 1, 3);
        ((EditText) rename.findViewById(R.id.edt_rename)).setText("clip");
        // The name is entered without an extension, and .mp4 is kept; the row keeps its place, so
        // renaming leaves the newest-first order unchanged.
        confirm(rename);
        assertTrue(new File(storage.getRoot(), "Movies/clip.mp4").exists());
        assertEquals(List.of("b.mkv", "clip.mp4", "d.mp4"), rows(activity, R.id.tv_file_name));

        // Option 2 on row 0, b.mkv, asks to delete it, and confirming removes the file and its
        // row.
        confirm(menu(activity, 0, 2));
        assertFalse(new File(storage.getRoot(), "Movies/b.mkv").exists());
        assertEquals(List.of("clip.mp4", "d.mp4"), rows(activity, R.id.tv_file_name));
        assertEquals("File Deleted", ShadowToast.getTextOfLatestToast());
    }

    private static View control(MainActivity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Finds views by text or content description: the trimmer's buttons say Save and Cancel,
        // and its seek bars are described as Start and End; get(0) throws when nothing matches.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.get(0);
    }

    private static double seconds(File mp4) throws IOException {
        Track track = MovieCreator.build(mp4.getAbsolutePath()).getTracks().get(0);
        // The track length in timescale units divided by the units per second; for example 90000
        // units at timescale 30000 is 3.0 s.
        return (double) track.getDuration() / track.getTrackMetaData().getTimescale();
    }

    @Test
    public void trimSavesTheChosenPartAsANewMp4OrShowsTheFailure() throws IOException {
        MainActivity activity = start();
        File clip = new File(storage.getRoot(), "Camera/c.mp4");
        // Trimming needs a real MP4, so a test resource replaces the zero-filled c.mp4.
        Files.copy(getClass().getResourceAsStream("/clip.mp4"), clip.toPath(), StandardCopyOption.REPLACE_EXISTING);
        open(activity, 1);
        menu(activity, 0, 1);
        assertEquals("Saved Images", activity.getTitle().toString());
        SeekBar end = (SeekBar) control(activity, "End");
        // The end bar's maximum is the clip length in milliseconds, so this keeps about its first
        // half.
        end.setProgress(end.getMax() / 2);
        control(activity, "Save").performClick();
        idle();
        // Saved files go to the VideoPlayer folder under storage, and exactly one is expected.
        File[] saved = new File(storage.getRoot(), "VideoPlayer").listFiles();
        assertEquals(1, saved.length);
        assertTrue(seconds(saved[0]) < seconds(clip));
        assertEquals("video saved at " + saved[0].getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/mp4", view.getType());
        assertEquals(saved[0].getAbsolutePath(), view.getData().getPath());

        // The first back leaves the trimmer and the second leaves the Camera list.
        activity.onBackPressed();
        activity.onBackPressed();
        idle();
        open(activity, 2);
        // a.mp4 is zeros and not an MP4, so the save fails; no success toast may show and no new
        // file may remain.
        menu(activity, 1, 1);
        control(activity, "Save").performClick();
        idle();
        assertFalse(ShadowToast.getTextOfLatestToast().startsWith("video saved at"));
        assertEquals(1, new File(storage.getRoot(), "VideoPlayer").listFiles().length);
    }

    @Test
    public void trimCancelGoesBackToTheVideoList() throws IOException {
        MainActivity activity = start();
        open(activity, 2);
        menu(activity, 1, 1);
        // Cancel must return to the list it came from, with its title and rows.
        control(activity, "Cancel").performClick();
        idle();
        assertEquals("Movies", activity.getTitle().toString());
        assertEquals(List.of("b.mkv", "a.mp4"), rows(activity, R.id.tv_file_name));
    }

    /** What a pull down the list ends in: the spinner, an animation that nothing draws here, hands it to the listener. */
    private static void pullDown(MainActivity activity) {
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeContainer);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        idle();
    }

    @Test
    public void pullingEitherListDownRestartsMainActivity() throws IOException {
        MainActivity activity = start();
        // A pull on the grid starts a new MainActivity and finishes this one.
        pullDown(activity);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        activity = Robolectric.setupActivity(MainActivity.class);
        idle();
        open(activity, 1);
        // The same pull on a folder's video list must also restart MainActivity.
        pullDown(activity);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void folderMenuRenamesTheFolderAndItsCardStillOpens() throws IOException {
        MainActivity activity = start();
        Dialog clash = menu(activity, 1, 2);
        ((EditText) clash.findViewById(R.id.edt_rename)).setText("Movies");
        confirm(clash);
        assertTrue(new File(storage.getRoot(), "Camera/c.mp4").exists());
        assertEquals(List.of("All Videos", "Camera", "Movies"), rows(activity, R.id.tv_file_name));
        Dialog rename = menu(activity, 2, 2);
        ((EditText) rename.findViewById(R.id.edt_rename)).setText("Films");
        // Movies becomes Films; its videos move with it, the old folder goes, and the card, its
        // count of 2 and its list all follow the new path.
        confirm(rename);
        assertTrue(new File(storage.getRoot(), "Films/a.mp4").exists());
        assertFalse(new File(storage.getRoot(), "Movies").exists());
        assertEquals(List.of("All Videos", "Camera", "Films"), rows(activity, R.id.tv_file_name));
        assertEquals("2", rows(activity, R.id.tv_file_size).get(2));
        open(activity, 2);
        assertEquals("Films", activity.getTitle().toString());
        assertEquals(List.of("b.mkv", "a.mp4"), rows(activity, R.id.tv_file_name));
    }
}
