/*
 * Lists the video files found under a folder as a two-column grid and acts on them. onCreateView
 * reads the "path" argument and cuts a video file name back to its folder. LongOperation then
 * shows a progress dialog, walks that folder tree off the UI thread through searchVideos into
 * videoFiles, and on the UI thread sorts the list and binds a VideoFileDataAdapter. A tap plays a
 * file in VideoPlayer; a long press opens a menu to play, trim, delete, rename, share or inspect
 * it, and delete and rename edit videoFiles before changeSelectedFiles rebuilds the grid.
 * MainActivity's search view filters the adapter once it exists.
 */
package fragment;

import activity.MainActivity;
import activity.VideoPlayer;

import adapter.VideoFileDataAdapter;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.video.player.app.R;

import container.BaseContainerFragment;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import model.VideoFiles;

import utils.AdManager;

/**
 * Passes itself to each adapter it builds, so the adapter's tap and long-press callbacks land in
 * onListClick and onListLongClick.
 */
public class SecondFragment extends Fragment implements VideoFileDataAdapter.OnItemClick {

    /**
     * Scan results, appended by searchVideos on the background thread and read on the UI thread
     * only after onPostExecute. The same list object is handed to every adapter, and delete and
     * rename edit it in place.
     */
    private ArrayList<VideoFiles> videoFiles;
    /**
     * Handle reassigned by trimVideo and the delete action; searchVideos uses its own loop
     * variable of the same name instead.
     */
    private File file;
    /**
     * Folder to scan; onCreateView must set it before initViews, because doInBackground reads it.
     */
    private File path;
    private VideoFileDataAdapter adapter;
    private AlertDialog.Builder builder;
    /**
     * Menu labels for the long-press dialog. listDialog assigns them only when the file name ends
     * in a listed video extension, and their order fixes the switch cases 0 to 5.
     */
    private CharSequence options[] = null;
    /**
     * Last-modified time of the file searchVideos is looking at, overwritten for each match and
     * copied into that entry's date.
     */
    private Date lastMod;
    public int pos;
    private ProgressDialog mProgressDialog;
    private EditText edt_rename;
    private FrameLayout flNoFounds;
    private RecyclerView recyclerView;
    private ArrayList<VideoFiles> selectedFiles;
    private TextView tv_info_title,tv_info_full_name,tv_info_path,tv_info_date,tv_info_size;
    private SwipeRefreshLayout swipeContainer;
    private TextView tv_counter;
    /**
     * Set by playVideo to the file URI string it hands to VideoPlayer.
     */
    String extraPath;

    public SecondFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_second, container, false);

        flNoFounds = rootView.findViewById(R.id.flNoFounds);
        recyclerView = rootView.findViewById(R.id.card_recycler_second);
        swipeContainer = rootView.findViewById(R.id.swipeContainer);
        // Must follow the swipeContainer lookup, since swipeToRefresh sets its listener.
        swipeToRefresh();

        AdManager.showAd(getActivity());

        // Created before the scan starts so searchVideos can append to it from the background
        // thread.
        videoFiles = new ArrayList<>();
        // The arguments must carry "path"; the suffix tests below call methods on it without a
        // null check.
        String homePath = getArguments().getString("path");
        Log.d("path", "secondFragment----" + homePath);

        // If a video file was passed, use its parent folder
        if(homePath.endsWith(".3gp") || homePath.endsWith(".avi") || homePath.endsWith(".divx") || homePath.endsWith(".f4v")
                || homePath.endsWith(".flv") || homePath.endsWith(".mkv") || homePath.endsWith(".mp4") || homePath.endsWith(".mpeg")
                || homePath.endsWith(".mov") || homePath.endsWith(".vob") || homePath.endsWith(".wmv") || homePath.endsWith(".webm")){
            Log.d("path===","mp4 contains----"+homePath);
            if (homePath != null && homePath.length() > 0) {
                // Example: "/storage/emulated/0/Movies/a.mp4" is cut at its last slash to
                // "/storage/emulated/0/Movies", so the scan covers the clip's folder.
                int endIndex = homePath.lastIndexOf("/");
                if (endIndex != -1)
                {
                    homePath = homePath.substring(0, endIndex);
                }
                path = new File(homePath);
            }
        }

        // Runs for both a folder and a trimmed file path, so path always matches the final
        // homePath.
        path = new File(homePath);


        Log.d("TAG==", "" + Environment.getExternalStorageDirectory());
        Log.d("path==", "secondFragment edited-----" + path);

        // Starts the scan; the grid stays empty until onPostExecute binds the adapter.
        initViews();

        // The "dName" argument becomes the activity title here and is passed on to
        // TrimVideoFragment as its title.
        getActivity().setTitle(getArguments().getString("dName"));
        ((MainActivity) getActivity()).searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            // Called on every keystroke. It works on the adapter field, so after a delete or
            // rename it filters the rebuilt adapter.
            @Override
            public boolean onQueryTextChange(String newText) {

                // The adapter is built only once the scan has found videos.
                if (adapter == null) {
                    return false;
                }
                // An empty query filters with "" to bring back the full list.
                if (TextUtils.isEmpty(newText)) {
                    adapter.filter("");
                    recyclerView.clearOnChildAttachStateChangeListeners();
                } else {
                    adapter.filter(newText);
                    adapter.getItemId(pos);
                }
                return false;
            }
        });

        ((MainActivity) getActivity()).searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {

            }

            @Override
            public void onSearchViewClosed() {

            }
        });


        return rootView;
    }

    /**
     * A pull starts MainActivity again and finishes the current one, so the folder is rescanned
     * from a fresh activity rather than reloaded in place.
     */
    public void swipeToRefresh ()
    {
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){

            @Override
            public void onRefresh() {
                startActivity(new Intent(getActivity(),MainActivity.class));
                getActivity().finish();
            }
        });

        swipeContainer.animate();
        swipeContainer.refreshDrawableState();
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    private void initViews(){
        new LongOperation().execute();

    }

    @Override
    public void onListClick(String path) {
        playVideo(path);
    }

    /**
     * Turns an absolute path into a "file:/" URI string for VideoPlayer. For
     * "/storage/emulated/0/a.mp4" the split gives ["", "storage", "emulated", "0", "a.mp4"];
     * starting at index 1 skips the empty piece before the leading slash. The join gives
     * "storage/emulated/0/a.mp4/", the trailing slash is cut, and the result is
     * "file:/storage/emulated/0/a.mp4". A path with no slash leaves extraPath empty, giving
     * "file:/".
     */
    private void playVideo(String path) {
        Log.d("uri video ----",""+path);
        String[] arr = path.split("/");
        extraPath ="";
        Log.d("uri video ----",""+path);
        String path1 = null;

        if (arr.length > 1) {
            // path1, the last path segment, is only logged.
            path1 = arr[arr.length - 1];
            for ( int i = 1; i < arr.length; i++) {
                extraPath += arr[i] +"/";
            }
            extraPath = extraPath.substring(0,extraPath.length()-1);
        }

        Log.d("uri video ----",""+path1);

        Log.d("uri extra video ----",""+extraPath);
        extraPath = "file:/"+extraPath;

        Intent i = new Intent(getActivity(), VideoPlayer.class);
        i.putExtra("path", extraPath);
        startActivity(i);
    }

    private void trimVideo(String path) {

        file = new File(path);
        String uri = "";

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            uri = "content://"+path;
        }else{
            uri = "file://"+path;
        }

        Log.d("Tag", "PATH===" + uri);
        Log.d("Tag", "URI1==" + Uri.fromFile(file));
        Log.d("Tag","URI2===" + Uri.parse(uri));

        TrimVideoFragment trimVideoFragment = new TrimVideoFragment();
        Bundle bundle = new Bundle();
        // setArguments takes this Bundle object itself, so the strings put into it on the next
        // lines still reach the fragment.
        trimVideoFragment.setArguments(bundle);
        bundle.putString("uri", uri);
        // The parent fragment must be a BaseContainerFragment and the activity a MainActivity, as
        // both are cast on the next lines.
        bundle.putString("title",getArguments().getString("dName"));

        ((BaseContainerFragment) getParentFragment()).addFragment(trimVideoFragment, true);

        ((MainActivity) getActivity()).showUpButton();
    }

    @Override
    public void onListLongClick(VideoFiles videoFiles) {
        listDialog(videoFiles);
    }


    /**
     * Builds the long-press menu for one file and runs the chosen action. Delete and rename update
     * videoFiles only after the file operation on disk succeeds.
     */
    private void listDialog(final VideoFiles video) {
        builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(video.name);

        if(video.name.endsWith(".3gp") || video.name.endsWith(".avi") || video.name.endsWith(".divx") || video.name.endsWith(".f4v")
                || video.name.endsWith(".flv") || video.name.endsWith(".mkv") || video.name.endsWith(".mp4") || video.name.endsWith(".mpeg")
                || video.name.endsWith(".mov") || video.name.endsWith(".vob") || video.name.endsWith(".wmv") || video.name.endsWith(".webm")){
            options = new CharSequence[]{"Open", "Trim", "Delete", "Rename", "Share", "Info"};
        }

        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                switch (i) {

                    // Open the file
                    case 0:
                        Log.d("path===" , "open---"+video.path);
                        playVideo(video.path);
                        break;

                    case 1:
                        Log.d("path===" , "trin---"+video.path);
                        trimVideo(video.path);
                        break;

                    // Delete the file
                    case 2:
                        // The builder field is replaced for the confirm dialog; the menu dialog
                        // built from the previous builder has already been shown.
                        builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("Confirm Delete");
                        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                file = new File(video.path);
                                // Only a successful delete removes the entry; the loop drops the
                                // first entry with the same path and stops.
                                boolean deleted = file.delete();
                                if (deleted) {
                                    for (int i = 0; i < videoFiles.size(); i++) {

                                        if (videoFiles.get(i).path
                                                .equals(video.path)) {
                                            videoFiles.remove(i);
                                            break;
                                        }
                                    }
                                    // Rebuilds the grid from the shortened list, or shows the
                                    // no-files frame when the list is now empty.
                                    changeSelectedFiles();

                                    Toast.makeText(getActivity(), "File Deleted", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getActivity(), "Sorry, This file can't delete at this time. please try again...", Toast.LENGTH_SHORT).show();
                                }

                                dialog.dismiss();
                            }
                        });

                        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                        break;
                    // Rename the file
                    case 3:
                        builder = new AlertDialog.Builder(getActivity());

                        View subView = getActivity().getLayoutInflater()
                                .inflate(R.layout.rename_dailog, null);
                        builder.setView(subView);

                        edt_rename = subView.findViewById(R.id.edt_rename);
                        // The edt_rename field is read again by the positive button below, so it
                        // must point at this dialog's text box.
                        edt_rename.setText(video.name);

                        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                File dir = new File(video.path);

                                Log.d("Tag==","edt--"+edt_rename.getText());
                                // Keeps the original extension: for "clip.mp4", typing "holiday"
                                // yields "holiday.mp4", while "holiday.mp4" is left as typed.
                                if(!edt_rename.getText().toString().endsWith(getFileExt(video.name))){
                                    edt_rename.setText(edt_rename.getText().toString()+"."+getFileExt(video.name));
                                }
                                File from = new File(dir.getParent(), video.name);
                                // Both files sit in the original file's folder. The
                                // equalsIgnoreCase clause lets a change of letter case alone, such
                                // as "Clip.mp4" to "clip.mp4", past the existence check.
                                File to = new File(dir.getParent(), edt_rename.getText().toString());
                                // A name that another file holds is refused, as renameTo would replace it.
                                if ((to.exists() && !to.getName().equalsIgnoreCase(from.getName())) || !from.renameTo(to)) {
                                    // On a refusal or a failed renameTo, videoFiles is left
                                    // unchanged and the dialog closes.
                                    Toast.makeText(getActivity(), "Sorry, This file can't rename at this time. please try again...", Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                    return;
                                }

                                for (int i = 0; i < videoFiles.size(); i++) {

                                    if (videoFiles.get(i).path
                                            .equals(video.path)) {
                                        // The entry is replaced by a new object: name and path
                                        // take the new values, displayName keeps the old name, and
                                        // date and size are copied.
                                        VideoFiles renamedVideo = new VideoFiles();
                                        renamedVideo.name = edt_rename.getText().toString();
                                        renamedVideo.displayName= videoFiles.get(i).name;
                                        renamedVideo.path = to.getAbsolutePath();
                                        renamedVideo.date = videoFiles.get(i).date;
                                        renamedVideo.size = videoFiles.get(i).size;

                                        videoFiles.set(i, renamedVideo);
                                        Log.d("Tag==","edt--"+to.getAbsolutePath());
                                        Toast.makeText(getActivity(), "File is Renamed", Toast.LENGTH_SHORT).show();
                                        break;
                                    }
                                }changeSelectedFiles();
                                dialog.dismiss();
                            }
                        });

                        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog dialog1 = builder.create();
                        dialog1.show();
                        break;

                    // Share the File
                    case 4:
                        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                        // The authority must match a FileProvider declared for the app, and the
                        // file must lie under one of its configured paths, or getUriForFile
                        // throws.
                        Uri uri = FileProvider.getUriForFile(getActivity(), "com.video.player.app.fileprovider", new File(video.path));
                        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        // The read grant lets the app picked in the chooser open the content URI.
                        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        sharingIntent.setType("video/*");
                        startActivity(Intent.createChooser(sharingIntent, "Share File using"));

                        break;

                    // Show the info file
                    case 5:
                        builder = new AlertDialog.Builder(getActivity());
                        View subInfoView = getActivity().getLayoutInflater()
                                .inflate(R.layout.info_dailog, null);
                        builder.setView(subInfoView);

                        tv_info_title = subInfoView.findViewById(R.id.tv_info_title);
                        tv_info_full_name = subInfoView.findViewById(R.id.tv_info_full_name);
                        tv_info_path = subInfoView.findViewById(R.id.tv_info_path);
                        tv_info_date = subInfoView.findViewById(R.id.tv_info_date);
                        tv_info_size = subInfoView.findViewById(R.id.tv_info_size);

                        tv_info_title.setText(video.name);
                        tv_info_full_name.setText(video.name);
                        tv_info_path.setText(video.path);
                        // The date is shown in its default toString form.
                        tv_info_date.setText(""+video.date);
                        // video.size is stored in KB
                        double size = video.size/1024.0;
                        // Rounds the MB value to two places; Locale.US keeps a dot as the decimal
                        // mark so parseDouble can read it back. For 2560 KB this gives 2.5 and
                        // shows "2.5 MB"; for 500 KB it gives 0.49, below 1, so the raw "500 KB"
                        // is shown.
                        size = Double.parseDouble(new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US)).format(size));

                        if(size>=1){
                            tv_info_size.setText(size+" MB");
                        }else{
                            tv_info_size.setText(video.size+" KB");
                        }

                        AlertDialog dialog2 = builder.create();
                        dialog2.show();

                        break;
                }


            }
        });

        builder.show();


    }

    // Rebuilds the adapter from the current file list
    private void changeSelectedFiles() {
        // selectedFiles is reset to an empty list on each rebuild. An empty videoFiles hides the
        // grid and shows the no-files frame; otherwise a fresh adapter wraps the same videoFiles
        // object, with this fragment as its click listener.
        selectedFiles = new ArrayList<>();

        if(videoFiles.size()==0) {
            recyclerView.setVisibility(View.GONE);
            flNoFounds.setVisibility(View.VISIBLE);
        }else
            {

            adapter = new VideoFileDataAdapter(getActivity(), this, videoFiles);
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);

        }

    }

    /**
     * Returns the text after the last dot, so "a.b.mp4" gives "mp4". With no dot, lastIndexOf
     * returns -1 and the whole name comes back.
     */
    public String getFileExt(String fileName) {
        return fileName.substring((fileName.lastIndexOf(".") + 1), fileName.length());
    }

    /**
     * Walks the folder tree depth first on the AsyncTask's worker thread and appends each video it
     * finds to videoFiles. listFiles returns null for a path that is not a readable folder, which
     * ends that branch.
     */
    private void searchVideos(File folder) {

        Log.d("Folder----", "" + folder);


        if (folder != null && folder.listFiles() != null) {
            for (File file : folder.listFiles()) {

                if (file.isFile()) {

                    // The suffix tests are case-sensitive, so only lower-case extensions match.
                    if (file.getName().endsWith(".3gp") || file.getName().endsWith(".avi") || file.getName().endsWith(".divx") || file.getName().endsWith(".f4v")
                            || file.getName().endsWith(".flv") || file.getName().endsWith(".mkv") || file.getName().endsWith(".mp4") || file.getName().endsWith(".mpeg")
                            || file.getName().endsWith(".mov") || file.getName().endsWith(".vob") || file.getName().endsWith(".wmv") || file.getName().endsWith(".webm")) {
                        Log.e("Tag==", "searhDocument=" + file.getName());
                        lastMod = new Date(file.lastModified());
                        Log.e("Tag==", "Date=" + lastMod.toString());

                        double size = file.length()/1024.0;
                        // Size in KB, rounded to two places and then truncated by the long cast.
                        // For example, 1,536,000 bytes gives 1500.0 and stores 1500, while 1,500
                        // bytes gives 1.46 and stores 1.
                        size = Double.parseDouble(new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US)).format(size));
                        VideoFiles video = new VideoFiles();
                        video.name = file.getName();
                        video.displayName= file.getName();
                        video.path = file.getAbsolutePath();
                        video.date = lastMod;
                        video.size = (long)size;
                        videoFiles.add(video);
                    }
                } else {
                    // Folders whose names start with a dot, and any folder whose name contains
                    // "Android", are not entered.
                    if(!file.getName().startsWith(".") && !file.getName().contains("Android")) {
                        searchVideos(file);
                    }
                }
            }
        }

    }

    /**
     * Sets the app bar title back for the folder list; the activity must still be a MainActivity
     * here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        ((MainActivity) getActivity()).setAppbarTitle("Video Folders");
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread around doInBackground, which runs the
     * scan on a worker thread, so the grid reads videoFiles only once the scan is complete.
     */
    private class LongOperation extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

            mProgressDialog = new ProgressDialog(getActivity());
            // Set progressdialog title
            mProgressDialog.setTitle(R.string.app_name);
            // Set progressdialog message
            mProgressDialog.setMessage("Finding Videos......");
            mProgressDialog.setIndeterminate(false);
            // Show progressdialog
            mProgressDialog.show();

        }

        @Override
        protected Void doInBackground(Void... params) {
            searchVideos(path);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            mProgressDialog.dismiss();
            recyclerView.setHasFixedSize(true);

            // Two columns; the layout manager is set after every scan, before the empty check.
            RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
            recyclerView.setLayoutManager(layoutManager);
            if (videoFiles.size() == 0) {
                recyclerView.setVisibility(View.GONE);
                flNoFounds.setVisibility(View.VISIBLE);
            } else {
                // Newest first
                Collections.sort(videoFiles,new Comparator<VideoFiles>(){
                    @Override
                    public int compare(VideoFiles videoFiles, VideoFiles t1) {
                        // Ascending by last-modified date. Every entry from searchVideos has a
                        // date, so compareTo never gets a null.
                        return videoFiles.date.compareTo(t1.date);
                    }
                });
                Collections.reverse(videoFiles);
                // SecondFragment.this is needed because a plain this here would be the AsyncTask.
                adapter = new VideoFileDataAdapter(getActivity(), SecondFragment.this, videoFiles);
                recyclerView.setAdapter(adapter);

            }
            mProgressDialog.dismiss();

        }

    }

}
