/*
 * Runs the app once outside the test suite: main puts the folder from its first argument in the
 * storage system property, because JUnit creates the class itself and only that property reaches
 * the single test, start(). That test starts MainActivity on the folder, prints the title and a
 * "name: size" line for each bound card, and main exits with 0 only when the run succeeded.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import activity.MainActivity;

import com.video.player.app.R;

import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the app in Robolectric, its host here, with the folder given on the command line as the
 * device's storage, prints what the screen shows and ends. Not a test: README.md tells how to run it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static void main(String[] args) {
        // main fails with ArrayIndexOutOfBoundsException when no folder is given.
        System.setProperty("storage", args[0]);
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures()) {
            // Failures are printed here because JUnitCore.runClasses reports them only in its
            // Result.
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        // A relative folder is resolved against the working directory.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(System.getProperty("storage")).toAbsolutePath());
        // AsyncTask work then runs inline, so the scan has finished once the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println(activity.getTitle());
        RecyclerView list = activity.findViewById(R.id.card_recycler_second);
        // A list with no adapter is reported as no videos found.
        if (list.getAdapter() == null) {
            System.out.println("No videos found");
            return;
        }
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each card is created and bound straight from the adapter, so every position is
            // printed, not only the visible ones.
            RecyclerView.ViewHolder card = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(card, i);
            System.out.println(text(card.itemView, R.id.tv_file_name) + ": " + text(card.itemView, R.id.tv_file_size));
        }
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
