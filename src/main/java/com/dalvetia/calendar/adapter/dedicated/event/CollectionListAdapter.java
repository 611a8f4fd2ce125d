/*
 * Shows a list of Collection entries with a type label, the relative age of the creation time, a
 * title and a remote image. The constructor sets up the shared ImageLoader singleton, with memory
 * and disk caching as defaults, before any row asks it for an image. Rows are inflated once and
 * reused through a ViewHolder in the view's tag. The backing list is held by reference and
 * exposed, and the add, replace and remove methods change it in place. Only the replace method
 * also redraws.
 */
package com.dalvetia.calendar.adapter.dedicated.event;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.dalvetia.calendar.R;
import com.dalvetia.calendar.adapter.dedicated.AbstractDedicatedAdapter;
import com.dalvetia.calendar.bean.event.Collection;
import com.dalvetia.calendar.utils.DateUtil;

import java.util.List;

public class CollectionListAdapter extends AbstractDedicatedAdapter {

    private List<Collection> collections;
    private ImageLoader imageLoader;

    public CollectionListAdapter(Context context, List<Collection> collections) {
        super(context);
        this.collections = collections;
        imageLoader = ImageLoader.getInstance();
        // The loader is a process-wide singleton, so it is configured only if nothing has
        // initialised it yet; an earlier configuration is kept as it is.
        if (!imageLoader.isInited()) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true)
                    .cacheInMemory(true)
                    .build();
            ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(getContext())
                    .defaultDisplayImageOptions(options)
                    .build();
            imageLoader.init(configuration);
        }

    }

    @Override
    public int getCount() {
        return collections.size();
    }

    @Override
    public Object getItem(int position) {
        return collections.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView typeView = null;
        TextView timeView = null;
        TextView titleView = null;
        ImageView imageView = null;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_collection_list, null);
            typeView = (TextView) convertView.findViewById(R.id.item_collection_list_type);
            timeView = (TextView) convertView.findViewById(R.id.item_collection_list_time);
            titleView = (TextView) convertView.findViewById(R.id.item_news_item_list_title);
            imageView = (ImageView) convertView.findViewById(R.id.item_news_item_list_image);
            convertView.setTag(new ViewHolder(typeView, timeView, titleView, imageView));
        } else {
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            typeView = viewHolder.typeView;
            timeView = viewHolder.timeView;
            titleView = viewHolder.titleView;
            imageView = viewHolder.imageView;
        }
        Collection collection = collections.get(position);
        typeView.setText(collection.getType());
        timeView.setText(DateUtil.getLongAgo(collection.getCreateTime()));
        titleView.setText(collection.getTitle());
        // Hands the URL and the row's image view to the loader, which fetches the image using the
        // caching defaults given in the constructor.
        imageLoader.displayImage(collection.getImageUrl(), imageView);
        return convertView;
    }

    /**
     * Appends to the same list in place without a redraw, so the caller calls notifyDataSetChanged
     * for the new rows to appear.
     */
    public void addCollections(List<Collection> collections) {
        this.collections.addAll(collections);
    }

    /**
     * Swaps the entry at position for the given one by removing and then inserting at the same
     * index, so size and order stay the same, then redraws the list.
     */
    public void notifyDataSetChanged(Collection collection, int position) {
        collections.remove(position);
        collections.add(position, collection);
        notifyDataSetChanged();
    }

    /**
     * Removes by index without a redraw, so the caller calls notifyDataSetChanged afterwards.
     */
    public void removeCollection(int position) {
        this.collections.remove(position);
    }

    public List<Collection> getCollections() {
        return collections;
    }

    private class ViewHolder {
        TextView typeView;
        TextView timeView;
        TextView titleView;
        ImageView imageView;

        public ViewHolder(TextView typeView, TextView timeView, TextView titleView, ImageView imageView) {
            this.typeView = typeView;
            this.timeView = timeView;
            this.titleView = titleView;
            this.imageView = imageView;
        }
    }

}
