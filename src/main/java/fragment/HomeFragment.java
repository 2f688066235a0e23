/*
 * Scans external storage on a background task for folders that hold video files, then shows one
 * card per folder, plus a leading All Videos card, in a two-column grid. searchFolders walks the
 * storage root's non-empty, non-hidden subfolders and passes each to searchVideoFile, which
 * appends entries to the shared videoFiles list. onPostExecute then sorts that list, prepends the
 * All Videos card and binds a new adapter. Tapping a card opens SecondFragment for it, and a long
 * press offers open, delete, rename and info dialogs that edit videoFiles and rebind through
 * changeSelectedFiles. The host activity's search view filters the adapter as the query text
 * changes.
 */
package fragment;

import activity.MainActivity;

import adapter.VideoFolderDataAdapter;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import model.VideoFiles;

import utils.MyPreference;

/**
 * Implements the adapter's click callbacks, so an adapter built with this fragment as its listener
 * reports taps to onListClick and long presses to onListLongClick.
 */
public class HomeFragment extends Fragment implements VideoFolderDataAdapter.OnItemClick {
    /**
     * Video paths of the folder being scanned; searchVideoFile rebuilds it for each folder and
     * uses it only to count that folder's videos.
     */
    private ArrayList<String> FilePathStrings;
    private AlertDialog.Builder builder;
    private CharSequence[] options;
    private File path;
    public int pos;
    private FrameLayout flNoFounds;
    private ProgressDialog mProgressDialog;
    /**
     * Left equal to FilePathStrings.size() by the counting loop in searchVideoFile; onPostExecute
     * overwrites it with the storage root's entry count for the All Videos card.
     */
    int numberOfFiles;
    /**
     * Last-modified time of the most recently found video; the All Videos card also takes it, so
     * it shows the date from the last folder scanned.
     */
    private Date lastMod;
    /**
     * Cards backing the grid, in display order. doInBackground fills the list off the UI thread,
     * and afterwards only the UI thread changes it through the dialogs.
     */
    private ArrayList<VideoFiles> videoFiles;
    private VideoFolderDataAdapter adapter;
    private RecyclerView recyclerView  ;

    private TextView tv_info_title, tv_info_full_name, tv_info_path, tv_info_date, tv_info_size;
    private EditText edt_rename;

    private SwipeRefreshLayout swipeContainer;

    private File file;
    private long size;

    MyPreference myPreference;


    public HomeFragment(){

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final
    Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        flNoFounds = rootView.findViewById(R.id.flNoFounds);

        recyclerView = rootView.findViewById(R.id.card_recycler_second);
        swipeContainer = rootView.findViewById(R.id.swipeContainer);
        // Must come after the swipeContainer lookup, because swipeToRefresh registers its listener
        // on that view.
        swipeToRefresh();
        // The list and root path are set before the task starts because doInBackground reads both.
        videoFiles = new ArrayList<>();
        path = Environment.getExternalStorageDirectory();

        Log.d("TAG==", "" + Environment.getExternalStorageDirectory());

        getActivity().setTitle("Video Folders");

        // A new scan runs on every view creation. The task shows a progress dialog while storage
        // is read off the UI thread.
        new LongOperation().execute();

        ((MainActivity) getActivity()).searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                return false;

            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Filtering waits until a scan has produced cards, since adapter stays null until
                // onPostExecute binds one. An empty query clears the filter by passing an empty
                // string.
                if (adapter != null && videoFiles.size() > 0) {
                    if (TextUtils.isEmpty(newText)) {
                        adapter.filter("");
                        recyclerView.clearOnChildAttachStateChangeListeners();
                    } else {
                        adapter.filter(newText);
                        adapter.getItemId(pos);
                    }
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
     * Refreshing does not rescan in this fragment: it starts MainActivity afresh and finishes the
     * current activity.
     */
    public void swipeToRefresh(){

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                startActivity(new Intent(getActivity(),MainActivity.class));
                getActivity().finish();

            }

        });

        // Configure the refreshing colors
        swipeContainer.animate();
        swipeContainer.refreshDrawableState();
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    @Override
    public void onListClick(String path,String displayName) {
        // A plain tap and the Open dialog item both go through openFolder.
        openFolder(path,displayName);

    }

    /**
     * Passes the card's path and display name to a new SecondFragment under the keys "path" and
     * "dName". For a folder card, path is the folder's first video file, not the folder; for All
     * Videos it is the storage root. The parent fragment must be a BaseContainerFragment and the
     * activity a MainActivity, or the casts throw.
     */
    private void openFolder(String path,String displayName) {
        SecondFragment secondFragment = new SecondFragment();
        Bundle bundle = new Bundle();
        bundle.putString("path",path);
        bundle.putString("dName",displayName);

        Log.d("path----","homeFragment-----"+path);
        Log.d("dName----","homeFragment-----"+displayName);
        secondFragment.setArguments(bundle);

         ((BaseContainerFragment)getParentFragment()).addFragment(secondFragment,true);

        ((MainActivity)getActivity()).showUpButton();
    }

    @Override
    public void onListLongClick(VideoFiles videoFiles) {
        listDialog(videoFiles);
    }


    /**
     * Builds the long-press menu. The item index chosen maps to Open, Delete, Rename and Info in
     * the order of the options array. The builder field is reused for each follow-up dialog.
     */
    private void listDialog(final VideoFiles video) {

        builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(video.displayName);
        options = new CharSequence[]{"Open", "Delete", "Rename", "Info"};
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                switch (i) {
                    case 0:
                        openFolder(video.path,video.displayName);
                        break;
                    case 1:
                        builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("Confirm Delete");
                        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // For a folder card, video.path is a single video file, so
                                // confirming deletes only that file and leaves the folder and its
                                // other videos in place.
                                file = new File(video.path);
                                boolean deleted = file.delete();

                                if (deleted) {
                                    // Removes only the first card with a matching path, then
                                    // re-sorts and rebinds. If the delete fails, the list is left
                                    // unchanged.
                                    for (int i = 0; i < videoFiles.size(); i++) {
                                        if (videoFiles.get(i).path.equals(video.path)) {
                                            videoFiles.remove(i);
                                            break;
                                        }
                                    }
                                    changeSelectedFiles();

                                    Toast.makeText(getActivity(), "File Deleted", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getActivity(), "Sorry, This file can't delete at this time. please try again...", Toast.LENGTH_SHORT).show();
                                }

                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                        break;
                    case 2:
                        builder = new AlertDialog.Builder(getActivity());
                        View subView = getActivity().getLayoutInflater().inflate(R.layout.rename_dailog, null);
                        builder.setView(subView);
                        edt_rename = subView.findViewById(R.id.edt_rename);
                        edt_rename.setText(video.displayName);

                        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override

                            public void onClick(DialogInterface dialog, int id) {
                                // dir is the card's video file. For example, /sdcard/Movies/a.mp4
                                // shown as Movies and renamed to Films gives from /sdcard/Movies
                                // and to /sdcard/Films.
                                File dir = new File(video.path);
                                Log.d("Tag==", "edt--" + edt_rename.getText());

                                // A folder card's path is its first video, so both names resolve
                                // against the parent of that video's folder: the folder is renamed.
                                File from = new File(dir.getParentFile().getParent(), video.displayName);
                                File to = new File(dir.getParentFile().getParent(), edt_rename.getText().toString());
                                // A name that another entry holds is refused, as renameTo would replace it.
                                if ((to.exists() && !to.getName().equalsIgnoreCase(from.getName())) || !from.renameTo(to)) {
                                    Toast.makeText(getActivity(), "Sorry, This file can't rename at this time. please try again...", Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                    return;
                                }

                                // The card is replaced rather than edited. Its path keeps the same
                                // video file name inside the renamed folder, so
                                // /sdcard/Movies/a.mp4 becomes /sdcard/Films/a.mp4. Date and video
                                // count carry over, and name now holds the folder name instead of
                                // a file name.
                                for (int i = 0; i < videoFiles.size(); i++) {
                                    if (videoFiles.get(i).path.equals(video.path)) {
                                        VideoFiles renamedFolder = new VideoFiles();
                                        renamedFolder.name = edt_rename.getText().toString();
                                        renamedFolder.displayName = renamedFolder.name;
                                        renamedFolder.path = new File(to, dir.getName()).getAbsolutePath();
                                        renamedFolder.thumbPath = renamedFolder.path;
                                        renamedFolder.date = videoFiles.get(i).date;
                                        renamedFolder.size = videoFiles.get(i).size;
                                        videoFiles.set(i, renamedFolder);
                                        Log.d("Tag==", "edt--" + to.getAbsolutePath());
                                        Toast.makeText(getActivity(), "File is Renamed", Toast.LENGTH_SHORT).show();
                                        break;
                                    }
                                }
                                changeSelectedFiles();
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override

                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog dialog1 = builder.create();
                        dialog1.show();
                        break;

                    case 3:
                        builder = new AlertDialog.Builder(getActivity());
                        View subView2 = getActivity().getLayoutInflater().inflate(R.layout.info_dailog, null);
                        builder.setView(subView2);
                        tv_info_title = subView2.findViewById(R.id.tv_info_title);
                        tv_info_full_name = subView2.findViewById(R.id.tv_info_full_name);
                        tv_info_path = subView2.findViewById(R.id.tv_info_path);
                        tv_info_date = subView2.findViewById(R.id.tv_info_date);
                        tv_info_size = subView2.findViewById(R.id.tv_info_size);
                        tv_info_title.setText(video.displayName);
                        tv_info_full_name.setText(video.displayName);
                        // Strips the last path segment, so /sdcard/Movies/a.mp4 shows as
                        // /sdcard/Movies. A path without a slash is shown whole.
                        String homePath = video.path;
                        if (homePath != null && homePath.length() > 0) {
                            int endIndex = homePath.lastIndexOf("/");
                            if (endIndex != -1) {
                                homePath = homePath.substring(0, endIndex);
                            }
                        }
                        tv_info_path.setText(homePath);
                        // Shown through Date.toString(). A card whose date is null shows the text
                        // "null".
                        tv_info_date.setText("" + video.date);
                        // A folder card's size is its video count, shown as the card shows it.
                        tv_info_size.setText("" + video.size);

                        AlertDialog dialog2 = builder.create();
                        dialog2.show();
                        break;
                    default:
                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * Shared by delete and rename to redraw the grid after videoFiles changes. It sorts by name,
     * ignoring case, where onPostExecute sorts by displayName. The All Videos card has an empty
     * name, and an empty string compares below any other, so it stays first.
     */
    private void changeSelectedFiles() {

        if (videoFiles.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            flNoFounds.setVisibility(View.VISIBLE);
        } else {

            Collections.sort(videoFiles, new Comparator<VideoFiles>() {
                @Override
                public int compare(VideoFiles videoFiles, VideoFiles t1) {
                    return videoFiles.name.compareToIgnoreCase(t1.name);
                }
            });

            // A new adapter replaces the old one, so any active search filter on the old adapter
            // is dropped.
            adapter = new VideoFolderDataAdapter(getActivity(), this, videoFiles);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Returns the text after the last dot, so clip.mp4 gives mp4. With no dot, lastIndexOf gives
     * -1, the start becomes 0 and the whole name returns, so README gives README.
     */
    public String getFileExt(String fileName) {
        return fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
    }

    /**
     * Looks only at directories directly under the given folder. Files at that level are not
     * considered, and each qualifying directory is handed to searchVideoFile, which does the
     * recursive walk.
     */
    private void searchFolders(File folder) {

        Log.d("Folder----", "all videos" + folder.getAbsolutePath());
        Log.d("folder---", "" + folder.length());

        if (folder != null && folder.listFiles() != null)

            for (File file : folder.listFiles()) {
                if (file.isDirectory()) {
                    // Empty directories are skipped and left in storage.
                    if (file.listFiles().length == 0) {
                        continue;
                    } else if (file.listFiles().length >= 1) {
                        // Hidden directories and any directory whose name contains "Android", such
                        // as the system Android folder, are not scanned.
                        if (file.getName().startsWith(".") || file.getName().contains("Android")) {
                            continue;
                        } else {
                            Log.d("file===", "" + file);
                            searchVideoFile(file);
                        }
                    } else {
                        searchFolders(file);
                    }
                }
            }
    }

    /**
     * Adds at most one card per folder, built from the first video in that folder's listing order.
     * The walk descends into subdirectories, which get their own cards.
     */
    private void searchVideoFile(File folder) {

        Log.d("Folder----", "" + folder);
        if (folder != null && folder.listFiles() != null) {
            for (File file : folder.listFiles()) {


                if (file.isFile()) {
                    // Matching is by case-sensitive suffix, so a file named CLIP.MP4 is not
                    // treated as a video.
                    if (file.getName().endsWith(".3gp") || file.getName().endsWith(".avi") || file.getName().endsWith(".divx")
                            || file.getName().endsWith(".f4v") || file.getName().endsWith(".flv") || file.getName().endsWith(".mkv")
                            || file.getName().endsWith(".mp4") || file.getName().endsWith(".mpeg") || file.getName().endsWith(".mov")
                            || file.getName().endsWith(".vob") || file.getName().endsWith(".wmv") || file.getName().endsWith(".webm")) {

                        Log.e("Tag==", "searhDocument=" + folder.getName());
                        lastMod = new Date(file.lastModified());
                        Log.e("Tag==", "Date=" + lastMod.toString());

                        File[] files =folder.listFiles();

                        FilePathStrings = new ArrayList<>();

                        // Re-lists the folder and collects every video in it, not only the one
                        // just found, so the card's count covers the whole folder level.
                        for (int i = 0; i < files.length; i++) {


                            if (files[i].getPath().endsWith(".3gp") || files[i].getPath().endsWith(".avi") || files[i].getPath().endsWith(".divx")
                                    || files[i].getPath().endsWith(".f4v")|| files[i].getPath().endsWith(".flv") || files[i].getPath().endsWith(".mkv")
                                    || files[i].getPath().endsWith(".mp4") || files[i].getPath().endsWith(".mpeg") || files[i].getPath().endsWith
                                    (".mov")
                                    || files[i].getPath().endsWith(".vob") || files[i].getPath().endsWith(".wmv") || files[i].getPath().endsWith
                                    (".webm")) {

                                FilePathStrings.add(files[i].getPath());
                                Log.d("Tag==", "FilePahtStrings--->" + FilePathStrings);

                                // Ends with numberOfFiles equal to FilePathStrings.size(). For a
                                // folder holding a.mp4, b.mkv and notes.txt, the count ends at 2.
                                // At least one match is guaranteed, because the triggering file is
                                // itself in this listing.
                                for (numberOfFiles = 0; numberOfFiles < FilePathStrings.size(); numberOfFiles++) {
                                    Log.d("Tag==TabVideoFragemnt==", "counter---" + numberOfFiles);
                                }

                            }

                        }

                        // name holds the video's file name and displayName the folder's name. Both
                        // path and thumbPath point at that first video.
                        VideoFiles video = new VideoFiles();
                        video.name = file.getName();
                        video.displayName = folder.getName();
                        video.path = file.getAbsolutePath();
                        video.date = lastMod;
                        video.size = numberOfFiles;
                        video.thumbPath = file.getPath();
                        videoFiles.add(video);

                        // Leaving the loop here ends this folder's scan. Subdirectories listed
                        // after the first video are not visited.
                        break;
                    }

                } else {
                    // Subdirectories met before any video are walked with the same method, so a
                    // folder with videos only in nested folders gets cards for those nested
                    // folders.
                    searchVideoFile(file);
                }
            }
        }
    }


    /**
     * Runs the storage scan in doInBackground and builds the grid in onPostExecute. Both pre- and
     * post-execute run on the UI thread, so dialog and view work stays there.
     */
    private class LongOperation extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setTitle(R.string.app_name);
            mProgressDialog.setMessage("Finding Videos......");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.show();

        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Fills videoFiles in place. Nothing is returned; onPostExecute reads the list
            // directly.
            searchFolders(path);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mProgressDialog.dismiss();

            recyclerView.setHasFixedSize(true);
            // Two cards per row.
            RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
            recyclerView.setLayoutManager(layoutManager);

            if (videoFiles.size() == 0) {
                recyclerView.setVisibility(View.GONE);
                flNoFounds.setVisibility(View.VISIBLE);
            } else {
                // Sorts by folder name, ignoring case, before the All Videos card is added, so
                // that card is not part of the ordering.
                Collections.sort(videoFiles, new Comparator<VideoFiles>() {
                    @Override
                    public int compare(VideoFiles videoFiles, VideoFiles t1) {
                        return videoFiles.displayName.compareToIgnoreCase(t1.displayName);
                    }
                });

                File[] files = path.listFiles();

                // Counts every entry directly in the storage root, files and folders alike,
                // including hidden ones. A root holding DCIM, Movies and notes.txt gives 3.
                numberOfFiles = files.length;


                VideoFiles video = new VideoFiles();
                video.name = "";
                video.displayName = "All Videos";
                video.path = path.getAbsolutePath();
                video.date = lastMod;
                video.size = numberOfFiles;
                video.thumbPath = "";
                // Inserting at index 0 after sorting keeps All Videos as the first card. Its path
                // is the storage root, so opening it passes the root to SecondFragment.
                videoFiles.add(0, video);
                adapter = new VideoFolderDataAdapter(getActivity(), HomeFragment.this, videoFiles);
                recyclerView.setAdapter(adapter);
            }

            mProgressDialog.dismiss();
        }

    }

}
