/*
 * Shows video files as RecyclerView cards with a name, a thumbnail and a size, and narrows them by
 * a search string. The constructor's list stays intact while tempFiles holds the rows on screen,
 * and filter rebuilds tempFiles and refreshes the view. Each bind stores the row position as a tag
 * on the clickable views, and the holder's listeners read it back to report the entry through
 * OnItemClick.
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
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import model.VideoFiles;

public class VideoFileDataAdapter extends RecyclerView.Adapter<VideoFileDataAdapter.ViewHolder> {

    ArrayList<VideoFiles> videoFiles, tempFiles;
    Context context;
    public OnItemClick onItemClick;


    public VideoFileDataAdapter(Context context, OnItemClick onItemClick, ArrayList<VideoFiles> videoFiles) {
        this.context = context;
        this.onItemClick = onItemClick;
        this.videoFiles = videoFiles;
        this.tempFiles = new ArrayList<>();
        // A separate copy lets filter clear tempFiles without losing entries of the source list.
        this.tempFiles.addAll(videoFiles);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_row_second, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Log.d("tempFiles----", tempFiles.get(position).path + "");
        holder.tv_file_name.setText(tempFiles.get(position).name);
        Glide.with(context).load(Uri.fromFile(new File(tempFiles.get(position).path))).asBitmap().into(holder.iv_logo);
        // Dividing by 1024 gives the larger unit: size 1536 yields 1.5, shown as "Size: 1.5 MB",
        // while 512 yields 0.5 and goes to the KB branch.
        double fileSize = (double) tempFiles.get(position).size / 1024;
        /*round to two decimals; the dot separator keeps parseDouble working in every locale*/
        fileSize = Double.parseDouble(new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US)).format(fileSize));
        // The test runs on the rounded value, so 1023 rounds from 0.999 up to 1 and shows "Size:
        // 1.0 MB".
        if (fileSize >= 1) {
            holder.tv_file_size.setText("Size: " + fileSize + " MB");
        } else {
            /*KB: size itself is kept in KB*/
            holder.tv_file_size.setText("Size: " + tempFiles.get(position).size + " KB");
        }
        // Tags are reset on each bind, so a recycled holder reports the row it now shows.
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
                    // The cast unboxes the Integer tag, which indexes tempFiles, the filtered
                    // list.
                    int pos = (int) v.getTag();
                    onItemClick.onListClick(tempFiles.get(pos).path);
                }
            });
            iv_settings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = (int) view.getTag();
                    // A tap on the settings icon is reported through onListLongClick with the
                    // whole entry.
                    onItemClick.onListLongClick(tempFiles.get(pos));
                }
            });
        }
    }

    public interface OnItemClick {
        void onListClick(String path);

        void onListLongClick(VideoFiles videoFiles);

    }

    public void filter(String charText) {
        // An empty query restores every entry; otherwise each name containing the query, ignoring
        // case, is kept, e.g. "cat" keeps "Cat Video".
        charText = charText.toLowerCase(Locale.getDefault());
        tempFiles.clear();
        if (charText.length() == 0) {
            tempFiles.addAll(videoFiles);
        } else {
            for (int i = 0; i < videoFiles.size(); i++) {
                if (videoFiles.get(i).name.toLowerCase().contains(charText)) {
                    tempFiles.add(videoFiles.get(i));
                }
            }

        }
        // A full refresh rebinds all rows, which also refreshes their position tags.
        notifyDataSetChanged();
    }
}
