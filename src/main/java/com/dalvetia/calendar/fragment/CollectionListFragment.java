/*
 * Lists saved collections from CollectionDao in pages of 15. ListMorer asks for the next page as
 * the user scrolls. setAdapter resets the page counter and replaces the adapter with the first
 * page, while onLoadMore appends the following page to the existing adapter. Both share the page
 * and lastPageCount fields. Each fetch moves page forward and records how many rows came back, and
 * hasMore reports more only while the last fetch was a full page. A tap opens the item's URL in
 * WebBrowserActivity. A long press asks for confirmation, then flags the item as deleted, passes
 * it to EventHelper and removes it from the adapter.
 */
package com.dalvetia.calendar.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalvetia.calendar.R;
import com.dalvetia.calendar.activity.EventTabListActivity;
import com.dalvetia.calendar.activity.WebBrowserActivity;
import com.dalvetia.calendar.adapter.dedicated.event.CollectionListAdapter;
import com.dalvetia.calendar.bean.event.Collection;
import com.dalvetia.calendar.dao.CollectionDao;
import com.dalvetia.calendar.utils.ViewUtil;
import com.dalvetia.calendar.utils.helpers.EventHelper;
import com.dalvetia.calendar.utils.packager.ListMorer;
import com.dalvetia.calendar.widget.dialog.ZPAlertDialog;

import java.util.List;

public class CollectionListFragment extends AbstractListFragment implements EventTabListActivity.EventListInterface, ListMorer.OnLoadMoreListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Sets the rows fetched per page. It is also the count that hasMore compares against.
     */
    private static final int PAGE_SIZE = 15;

    /**
     * Holds the index of the next page to fetch. It is 0 before the first fetch and 1 after it.
     */
    private int page;
    private int lastPageCount;
    private ListView listView;
    private ListMorer morer;
    private CollectionListAdapter adapter;
    private CollectionDao collectionDao;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.collection_list, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();

        listView = (ListView) view.findViewById(R.id.collection_list);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        // The footer is added before setAdapter and removed right after it. Older ListView
        // versions accept footer views only before an adapter is set, so this order keeps footer
        // support for ListMorer later.
        morer = new ListMorer(getActivity(), listView, this);
        morer.doHelp();
        morer.addFooterView();

        // The dao must exist before setAdapter, which queries it immediately.
        collectionDao = new CollectionDao(getActivity());
        setAdapter();
        morer.removeFooterView();
    }

    @Override
    protected void setAdapter() {
        // Resets to the first page so a rebuild from notifyDataSetChanged does not continue from
        // the old offset.
        page = 0;
        List<Collection> collections = getCollections();
        adapter = new CollectionListAdapter(getActivity(), collections);
        listView.setAdapter(adapter);
    }

    private List<Collection> getCollections() {
        // The second argument is the page size times the page index. On the third fetch page is 2,
        // so the call passes 15 and 30.
        List<Collection> collections = collectionDao.select(PAGE_SIZE, PAGE_SIZE * page);
        lastPageCount = collections.size();
        // The counter advances only after the query, so the next call asks for the following page.
        page++;
        return collections;
    }

    @Override
    public boolean isScrollToTop() {
        return ViewUtil.isScrollToTop(listView);
    }

    @Override
    public void onLoadMore() {
        // Appends the next page, tells ListMorer that loading has finished, and then redraws the
        // list.
        adapter.addCollections(getCollections());
        morer.onLoadMoreComplete();
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean hasMore() {
        // A full page means more rows may follow. For example, 15 returned gives true and 9 gives
        // false. If exactly 15 rows remain, one more fetch returns 0 rows and paging stops.
        return lastPageCount == PAGE_SIZE;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // No header view stays in this list, so the click position indexes the adapter's list
        // directly.
        Collection collection = adapter.getCollections().get(position);
        Intent intent = new Intent(getContext(), WebBrowserActivity.class);
        // These are the extras that WebBrowserActivity reads. The item's type is sent as the news
        // title and its title as the news text.
        intent.putExtra("title_res_key", R.string.detail);
        intent.putExtra("url_key", collection.getUrl());
        intent.putExtra("news_key", true);
        intent.putExtra("news_title_key", collection.getType());
        intent.putExtra("news_text_key", collection.getTitle());
        intent.putExtra("news_icon_key", collection.getImageUrl());
        getActivity().startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        new ZPAlertDialog(getActivity())
                .setLevel(1)
                .setTitle2(R.string.warn)
                .setMessage(R.string.event_list_affirm_delete)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The position is the one captured when the long press happened. The item
                        // is looked up again only when the user confirms.
                        Collection collection = adapter.getCollections().get(position);
                        collection.setIsDelete(true);
                        EventHelper.deleteCollection(getActivity(), collection);
                        // The item is flagged and handed to EventHelper before being removed
                        // locally, so the stored record and the list stay in step.
                        adapter.removeCollection(position);
                        adapter.notifyDataSetChanged();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
        // Returning true consumes the long press, so onItemClick does not fire for the same touch.
        return true;
    }
}
