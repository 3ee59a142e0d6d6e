/*
 * Feeds a grid of items, each cell showing a title and an icon image taken from the item's icon
 * URL. setData replaces the list and redraws. getView reuses cells through a ViewHolder and, on
 * each bind, sets the title, falling back to the no_data string when it is empty or null, then
 * passes the icon URL and image view to ImageLoaderUtil.
 */
package com.melvalix.qyteacher.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvalix.qyteacher.R;
import com.melvalix.qyteacher.model.StudyFileDetailsChild;
import com.melvalix.qyteacher.util.ImageLoaderUtil;
import com.melvalix.qyteacher.view.SelectableRoundedImageView;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class VideoGridAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    private ArrayList<StudyFileDetailsChild.Data> data = new ArrayList<>();
    private Executor executor = Executors.newSingleThreadExecutor();

    public VideoGridAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list as given; it must not be null, since getCount calls size on it.
     */
    public void setData(ArrayList<StudyFileDetailsChild.Data> data) {
        this.data = data;
        this.notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        StudyFileDetailsChild.Data d = data.get(i);
        return d;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A cell is inflated and its two views looked up only when there is nothing to recycle;
        // later binds read them back from the tag.
        if (view == null){
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_video_grid_view, null);
            holder.ivVideoPic = (SelectableRoundedImageView) view.findViewById(R.id.ivVideoPic);

            holder.tvVideoTitle = (TextView) view.findViewById(R.id.tvVideoTitle);
            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }

        StudyFileDetailsChild.Data d  = data.get(i);
        if (TextUtils.isEmpty(d.getTitle())){
            holder.tvVideoTitle.setText(mContext.getString(R.string.no_data));
        }else {
            holder.tvVideoTitle.setText(d.getTitle());
        }

        // The image request is made on every bind, not only when the cell is created, so a
        // recycled cell gets a request for its current item's icon.
        ImageLoaderUtil.getInstance(mContext).ImageLoader(d.getIconUrl(), holder.ivVideoPic, 180, 0);
        return view;
    }

    class ViewHolder{
        private SelectableRoundedImageView ivVideoPic;
        private TextView tvVideoTitle;
    }
}
