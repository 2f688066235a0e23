// Stand-in for the video trimmer library, which no registry here serves: a preview, a start and an
// end to move, and Save, which cuts that part of the MP4 into a new file with the served isoparser.
package life.knowledge4.videotrimmer;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import life.knowledge4.videotrimmer.interfaces.OnK4LVideoListener;
import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;

public class K4LVideoTrimmer extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private final VideoView preview;
    private final TextView info;
    private final SeekBar startBar, endBar;
    private final Button save;
    private Uri source;
    private String destinationPath;
    private int maxDurationMs;
    private long sizeKb;
    private OnTrimVideoListener trimListener;
    private OnK4LVideoListener videoListener;

    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        preview = new VideoView(context);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        info = new TextView(context);
        info.setVisibility(GONE);
        addView(info);
        startBar = addBar("Start");
        endBar = addBar("End");
        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText("Cancel");
        cancel.setOnClickListener(this);
        buttons.addView(cancel);
        save = new Button(context);
        save.setText("Save");
        save.setOnClickListener(this);
        buttons.addView(save);
        addView(buttons);
    }

    private SeekBar addBar(String name) {
        SeekBar bar = new SeekBar(getContext());
        bar.setContentDescription(name);
        bar.setOnSeekBarChangeListener(this);
        addView(bar);
        return bar;
    }

    public void setMaxDuration(int seconds) {
        maxDurationMs = seconds * 1000;
    }

    public void setDestinationPath(String path) {
        destinationPath = path;
    }

    public void setOnTrimVideoListener(OnTrimVideoListener listener) {
        trimListener = listener;
    }

    public void setOnK4LVideoListener(OnK4LVideoListener listener) {
        videoListener = listener;
    }

    public void setVideoInformationVisibility(boolean visible) {
        info.setVisibility(visible ? VISIBLE : GONE);
    }

    /** Shows the video and reads its length; onVideoPrepared follows once the range can be chosen. */
    public void setVideoURI(Uri uri) {
        source = uri;
        preview.setVideoURI(uri);
        new AsyncTask<Void, Void, Long>() {
            @Override
            protected Long doInBackground(Void... params) {
                try {
                    sizeKb = new File(source.getPath()).length() / 1024;
                    long durationMs = 0;
                    for (Track track : MovieCreator.build(source.getPath()).getTracks()) {
                        durationMs = Math.max(durationMs, track.getDuration() * 1000 / track.getTrackMetaData().getTimescale());
                        track.close();
                    }
                    return durationMs;
                } catch (IOException | RuntimeException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Long durationMs) {
                if (durationMs != null) {
                    startBar.setMax(durationMs.intValue());
                    endBar.setMax(durationMs.intValue());
                    endBar.setProgress(durationMs.intValue());
                    if (videoListener != null) {
                        videoListener.onVideoPrepared();
                    }
                }
            }
        }.execute();
    }

    public void destroy() {
        // Only stops the preview in this stub, unlike the library, whose destroy cancels its
        // pending background and UI-thread tasks; here a running length read or save still reports
        // to the listeners afterwards.
        preview.stopPlayback();
    }

    /** The chosen end, no further than the maximum duration after the start. */
    private int end() {
        return Math.min(endBar.getProgress(), startBar.getProgress() + maxDurationMs);
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        preview.seekTo(progress);
        info.setText(String.format(Locale.US, "%.1f s to %.1f s of %.1f s, %d KB", startBar.getProgress() / 1000f,
                end() / 1000f, endBar.getMax() / 1000f, sizeKb));
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onClick(View v) {
        if (v != save) {
            trimListener.cancelAction();
            return;
        }
        trimListener.onTrimStarted();
        final double start = startBar.getProgress() / 1000.0, end = end() / 1000.0;
        new AsyncTask<Void, Void, String>() {
            private File target;

            @Override
            protected String doInBackground(Void... params) {
                try {
                    target = File.createTempFile("VID_", ".mp4", new File(destinationPath));
                    trim(new File(source.getPath()), target, start, end);
                    return null;
                } catch (IOException | RuntimeException e) {
                    if (target != null) {
                        target.delete();
                    }
                    return String.valueOf(e.getMessage());
                }
            }

            @Override
            protected void onPostExecute(String error) {
                if (error == null) {
                    trimListener.getResult(Uri.fromFile(target));
                } else {
                    trimListener.onError(error);
                }
            }
        }.execute();
    }

    /** Copies the samples from start to end seconds; the start moves back to a sync sample, where one is marked. */
    private static void trim(File source, File target, double start, double end) throws IOException {
        Movie movie = MovieCreator.build(source.getAbsolutePath());
        List<Track> tracks = movie.getTracks();
        movie.setTracks(new ArrayList<Track>());
        for (Track track : tracks) {
            start = syncStart(track, start);
        }
        for (Track track : tracks) {
            movie.addTrack(new CroppedTrack(track, samplesBefore(track, start), samplesBefore(track, end)));
        }
        FileOutputStream out = new FileOutputStream(target);
        try {
            new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
        } finally {
            out.close();
            for (Track track : tracks) {
                track.close();
            }
        }
    }

    /** Moves the start back to the track's last sync sample before it, where the track marks them. */
    private static double syncStart(Track track, double start) {
        long[] sync = track.getSyncSamples(), durations = track.getSampleDurations();
        if (sync == null || sync.length == 0) {
            return start;
        }
        long first = samplesBefore(track, start), snapped = 0;
        for (long sample : sync) {
            if (sample - 1 <= first) {
                snapped = sample - 1;
            }
        }
        double time = 0;
        for (int i = 0; i < snapped; i++) {
            time += (double) durations[i] / track.getTrackMetaData().getTimescale();
        }
        return time;
    }

    /** The number of the track's samples that start before the given second. */
    private static int samplesBefore(Track track, double seconds) {
        long[] durations = track.getSampleDurations();
        double time = 0;
        int count = 0;
        while (count < durations.length && time < seconds) {
            time += (double) durations[count++] / track.getTrackMetaData().getTimescale();
        }
        return count;
    }
}
