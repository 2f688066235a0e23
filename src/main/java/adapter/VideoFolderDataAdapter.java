/*
 * Lists video folders as RecyclerView cards, each showing a display name, a thumbnail and the raw
 * size field, with a search filter on display names. The constructor keeps the given list intact
 * and copies it into tempFiles, which holds the rows on screen; filter rebuilds tempFiles and
 * refreshes the view. Position tags set while binding let the holder's click listeners look up the
 * tapped entry and pass it to OnItemClick.
 */
package adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.video.player.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import model.VideoFiles;

public class VideoFolderDataAdapter extends RecyclerView.Adapter<VideoFolderDataAdapter.ViewHolder> {

    ArrayList<VideoFiles> videoFiles,tempFiles;
    Context context;
    public OnItemClick onItemClick;


    public VideoFolderDataAdapter(Context context, OnItemClick onItemClick, ArrayList<VideoFiles> videoFiles) {
        this.context = context;
        this.onItemClick = onItemClick;
        this.videoFiles = videoFiles;
        this.tempFiles = new ArrayList<>();
        this.tempFiles.addAll(videoFiles);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_video_folder, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Log.d("tempFolder----", tempFiles.get(position).path+"");
        holder.tv_file_name.setText(tempFiles.get(position).displayName);
        // Loads the entry's thumbnail file as a bitmap; if Glide fails to load it, the folder icon
        // is drawn instead.
        Glide.with(context).load(Uri.fromFile(new File(tempFiles.get(position).thumbPath))).asBitmap().error(R.drawable.ic_folder_black_24dp).into(holder.iv_logo);
        Log.d("tempFiles", "--size--" + tempFiles.get(position).size);
        Log.d("tempFiles", "--display--" + tempFiles.get(position).displayName);
        Log.d("tempFiles", "--thumb--" + tempFiles.get(position).thumbPath);
        Log.d("tempFiles", "--name--" + tempFiles.get(position).name);
        Log.d("tempFiles", "--path--" + tempFiles.get(position).path);
         // Prefixing an empty string turns size into text, shown with no unit.
         holder.tv_file_size.setText(""+tempFiles.get(position).size);

        // Tags are rewritten on every bind so a recycled holder reports the row it currently
        // shows.
        holder.lin_doc.setTag(position);
        holder.iv_settings.setTag(position);
    }


    @Override
    public int getItemCount() {
        return tempFiles.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_logo, iv_settings;
        private TextView tv_file_name, tv_file_size;
        private LinearLayout lin_doc;

        public ViewHolder(View view) {
            super(view);
            iv_logo = view.findViewById(R.id.iv_logo);
            iv_settings = view.findViewById(R.id.iv_settings);
            tv_file_name = view.findViewById(R.id.tv_file_name);
            tv_file_size = view.findViewById(R.id.tv_file_size);
            lin_doc = view.findViewById(R.id.lin_doc);
            lin_doc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (int) v.getTag();
                    // Passes both the path and the display name, so the receiver gets the folder's
                    // label along with its location.
                    onItemClick.onListClick(tempFiles.get(pos).path, tempFiles.get(pos).displayName);
                }
            });
            iv_settings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = (int) view.getTag();
                    // The settings icon's tap goes out through onListLongClick carrying the whole
                    // entry.
                    onItemClick.onListLongClick(tempFiles.get(pos));
                }
            });
        }
    }

    public interface OnItemClick {
        void onListClick(String path, String folder);

        void onListLongClick(VideoFiles videoFiles);

    }

    public void filter(String charText) {
        // Matching is a case-insensitive substring search on displayName; an empty query restores
        // every entry and otherwise order is kept, e.g. "cam" keeps "Camera".
        charText = charText.toLowerCase(Locale.getDefault());
        tempFiles.clear();
        if (charText.length() == 0) {
            tempFiles.addAll(videoFiles);
        } else {
            for (int i = 0; i < videoFiles.size(); i++) {
                if (videoFiles.get(i).displayName.toLowerCase().contains(charText)) {
                    tempFiles.add(videoFiles.get(i));
                }
            }

        }
        // Rebinding all rows also refreshes the position tags the click listeners depend on.
        notifyDataSetChanged();
    }
}
