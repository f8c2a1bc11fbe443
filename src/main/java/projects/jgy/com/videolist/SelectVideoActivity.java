/*
 * Lists local videos for picking. onCreate reads the limits from the intent and starts Loader,
 * which queries the media store off the main thread and builds an ordered folder map.
 * onPostExecute stores that map in albums and shows its first list. showAlbums lets the user swap
 * the list held in shown, which VideoAdapter draws, and tapping a video ends the activity with its
 * result.
 */
package projects.jgy.com.videolist;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Grid of the device's videos lasting minDuration..maxDuration ms and weighing at most videoSize MB; the title
 * opens a bottom list of the folders holding them. A tapped video is returned as "urlFile" (path) and "urlSize"
 * (bytes).
 */
public class SelectVideoActivity extends AppCompatActivity {

    /**
     * Read by index below (0 path, 1 duration in ms, 2 size in bytes, 3 folder name), so this
     * order must stay.
     */
    private static final String[] COLUMNS = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.SIZE, MediaStore.Video.Media.BUCKET_DISPLAY_NAME};

    /**
     * Insertion order puts the all-videos entry first, then the folders in the order their newest
     * video appears.
     */
    private final Map<String, List<Video>> albums = new LinkedHashMap<>();
    /**
     * Points at one list from albums rather than a copy; the adapter reads it directly.
     */
    private List<Video> shown = new ArrayList<>();
    private RecyclerView.Adapter adapter;
    private TextView title;
    private ImageView arrow;

    static class Video {
        String path;
        long duration;
        long size;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_video);
        title = (TextView) findViewById(R.id.select_video);
        arrow = (ImageView) findViewById(R.id.img_album_arrow);
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        View.OnClickListener openAlbums = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlbums();
            }
        };
        title.setOnClickListener(openAlbums);
        arrow.setOnClickListener(openAlbums);
        adapter = new VideoAdapter();
        ((RecyclerView) findViewById(R.id.recyclerView)).setAdapter(adapter);
        // Defaults are no minimum duration, no maximum duration and a 50 MB cap, passed in the
        // order min, max, size as limits[0..2].
        new Loader().execute(getIntent().getIntExtra("minDuration", 0), getIntent().getIntExtra("maxDuration",
                Integer.MAX_VALUE), getIntent().getIntExtra("videoSize", 50));
    }

    /** Reads the videos, newest first, keeping those within the limits, grouped by folder. */
    private class Loader extends AsyncTask<Integer, Void, Map<String, List<Video>>> {
        @Override
        protected Map<String, List<Video>> doInBackground(Integer... limits) {
            Map<String, List<Video>> result = new LinkedHashMap<>();
            List<Video> all = new ArrayList<>();
            // Inserted first, so it stays the first key of the LinkedHashMap.
            result.put(getString(R.string.all_video), all);
            Cursor c = null;
            try {
                c = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, COLUMNS,
                        null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
                while (c.moveToNext()) {
                    Video v = new Video();
                    v.path = c.getString(0);
                    v.duration = c.getLong(1);
                    v.size = c.getLong(2);
                    // With minDuration 5000, a 4000 ms clip is skipped; the default cap is
                    // 50*1024*1024 = 52,428,800 bytes, and 1024L keeps the product a long so a
                    // large MB value cannot overflow int.
                    if (v.duration < limits[0] || v.duration > limits[1] || v.size > limits[2] * 1024L * 1024) {
                        continue;
                    }
                    all.add(v);
                    // The same Video object goes into both all and its folder list; a missing
                    // folder name becomes a null key, which LinkedHashMap allows.
                    List<Video> album = result.get(c.getString(3));
                    if (album == null) {
                        result.put(c.getString(3), album = new ArrayList<>());
                    }
                    album.add(v);
                }
            } catch (Exception e) {
                // Any failure while querying or reading, such as a SecurityException without
                // storage permission, yields null, which shows the prompt view.
                return null;
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Map<String, List<Video>> result) {
            // Runs on the main thread after the load, so views can be touched here.
            findViewById(R.id.loading_view).setVisibility(View.GONE);
            if (result == null) {
                findViewById(R.id.tv_prompt).setVisibility(View.VISIBLE);
                return;
            }
            albums.putAll(result);
            // The first value is always the all-videos list, because it was inserted first.
            shown = result.values().iterator().next();
            adapter.notifyDataSetChanged();
        }
    }

    private void showAlbums() {
        // Snapshots the folder names so row positions stay tied to the same keys while the dialog
        // is open.
        final List<String> names = new ArrayList<>(albums.keySet());
        final Dialog dialog = new Dialog(this, R.style.BottomDialogStyle);
        dialog.setContentView(R.layout.layout_dialog_buttom_list);
        ListView listView = (ListView) dialog.findViewById(R.id.listview);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return names.size();
            }

            @Override
            public Object getItem(int position) {
                return names.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                if (view == null) {
                    view = getLayoutInflater().inflate(R.layout.adapter_select_photo_dialog_item, parent, false);
                }
                List<Video> videos = albums.get(names.get(position));
                if (!videos.isEmpty()) {
                    // The folder's first, and so newest, video serves as its thumbnail; text2
                    // shows the folder's video count.
                    Glide.with(SelectVideoActivity.this).load(new File(videos.get(0).path))
                            .into((ImageView) view.findViewById(R.id.img1));
                }
                ((TextView) view.findViewById(R.id.text1)).setText(names.get(position));
                ((TextView) view.findViewById(R.id.text2)).setText(String.valueOf(videos.size()));
                return view;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                title.setText(names.get(position));
                // Switches the grid to the tapped folder's list and renames the title after it.
                shown = albums.get(names.get(position));
                adapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });
        // Called after setContentView, these pin the dialog to the bottom at full width.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Every dismissal, whether by an item tap or otherwise, resets the arrow's
                // selected state that was set just before show.
                arrow.setSelected(false);
            }
        });
        arrow.setSelected(true);
        dialog.show();
    }

    private class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // ViewHolder is abstract, hence the empty anonymous subclass.
            return new RecyclerView.ViewHolder(getLayoutInflater().inflate(R.layout.adapter_select_video_item, parent,
                    false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Duration is shown as minutes:seconds from ms: 125000 gives 2 and 125 % 60 = 5, so
            // "02:05"; minutes are not capped at 59, so 3723000 gives "62:03".
            final Video v = shown.get(position);
            Glide.with(SelectVideoActivity.this).load(new File(v.path))
                    .into((ImageView) holder.itemView.findViewById(R.id.simpleDraweeView));
            ((TextView) holder.itemView.findViewById(R.id.text_duration))
                    .setText(String.format("%02d:%02d", v.duration / 60000, v.duration / 1000 % 60));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Returns the path, and the size in bytes as a long extra, then closes.
                    setResult(RESULT_OK, new Intent().putExtra("urlFile", v.path).putExtra("urlSize", v.size));
                    finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts whichever list is in shown, so replacing shown must be followed by
            // notifyDataSetChanged.
            return shown.size();
        }
    }
}
