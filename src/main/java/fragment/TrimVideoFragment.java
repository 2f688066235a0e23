/*
 * Hosts the K4LVideoTrimmer for one video and reacts to its callbacks. onCreateView turns the
 * "uri" argument into a "file:" URI, makes sure a VideoPlayer folder exists on external storage as
 * the output target, and registers this fragment as both trim and video listener. onTrimStarted
 * shows a progress dialog that getResult, onError and cancelAction close. getResult opens the
 * trimmed clip in a viewer, and cancelAction pops this fragment off its BaseContainerFragment
 * parent and restores the "title" argument to the app bar.
 */
package fragment;

import activity.MainActivity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.video.player.app.R;

import container.BaseContainerFragment;

import java.io.File;

import life.knowledge4.videotrimmer.K4LVideoTrimmer;
import life.knowledge4.videotrimmer.interfaces.OnK4LVideoListener;
import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;

public class TrimVideoFragment extends Fragment implements OnTrimVideoListener, OnK4LVideoListener {
    String extraPath ;
    private K4LVideoTrimmer videoTrimmer;
    private ProgressDialog mProgressDialog;


    public TrimVideoFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_trim_video, container, false);

        ((MainActivity) getActivity()).setAppbarTitle("Saved Images");


        videoTrimmer = rootView.findViewById(R.id.timeLine);
        String path = getArguments().getString("uri");

        // Drop the scheme part and rebuild the path as a file URI
        String[] arr = path.split("/");
        extraPath ="";
        Log.d("uri trim ----",""+path);
        String path1 = null;

        if (arr.length > 1) {
            path1 = arr[arr.length - 1];
            for ( int i = 1; i < arr.length; i++) {
                extraPath += arr[i] +"/";
            }
            extraPath = extraPath.substring(0,extraPath.length()-1);
        }

        Log.d("uri trim ----",""+path1);
        Log.d("uri trim extra ----",""+extraPath);

        extraPath = "file:/"+extraPath;

        mProgressDialog = new ProgressDialog(getActivity());
        // Not cancelable, so only the trimmer callbacks close it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getString(R.string.trimming_progress));
        // Trimmed files go to a VideoPlayer folder at the external storage root, created when
        // absent; the trimmer gets it with a trailing slash.
        String file_path= Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoPlayer";

        // Any exception in this setup is only logged, and the view is still returned.
        try {
            File filedir= new File(file_path);
            if (!filedir.exists())
                filedir.mkdirs();
            if (videoTrimmer != null) {
                videoTrimmer.setMaxDuration(extraPath.length());
                videoTrimmer.setOnTrimVideoListener(this);
                videoTrimmer.setOnK4LVideoListener(this);
                videoTrimmer.setDestinationPath(file_path + "/");
                videoTrimmer.setVideoURI(Uri.parse(extraPath));
                videoTrimmer.setVideoInformationVisibility(true);
            }
        } catch (Exception e) {
            Log.e("error in saving image", e.getMessage());

        }

        return rootView;
    }

    @Override
    public void onTrimStarted() {
        mProgressDialog.show();
    }

    @Override
    public void getResult(final Uri uri) {
        mProgressDialog.cancel();

        // The toast is posted to the UI thread, so this works on whichever thread the trimmer
        // calls back.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), getString(R.string.video_saved_at, uri.getPath()), Toast.LENGTH_SHORT).show();
            }
        });
        // Hands the result to an app that can view an MP4 at that URI.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setDataAndType(uri, "video/mp4");
        startActivity(intent);
    }

    @Override
    public void cancelAction() {
        // Cancel tears down the trimmer, puts the folder's title back and removes this fragment
        // from the parent container.
        mProgressDialog.cancel();
        videoTrimmer.destroy();
        ((MainActivity) getActivity()).setAppbarTitle(getArguments().getString("title"));
        ((BaseContainerFragment) getParentFragment()).popFragment();
    }

    @Override
    public void onError(final String message) {
        mProgressDialog.cancel();

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onVideoPrepared() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), "onVideoPrepared", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Sets the folder title again when the fragment is destroyed, from the same "title"
        // argument.
        super.onDestroy();

        ((MainActivity) getActivity()).setAppbarTitle(getArguments().getString("title"));
    }

}
