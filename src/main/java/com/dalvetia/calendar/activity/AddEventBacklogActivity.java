/*
 * Creates or edits a backlog of items. onCreate takes an optional "backlog" extra, keeps a deep
 * copy of its items as a snapshot, and shows the live items through AddBacklogAdapter. Done
 * refuses an empty new backlog, otherwise saves and closes. Back compares the adapter's items with
 * the snapshot and, if they differ, asks whether to save before leaving. saveBacklog adds a new
 * backlog or updates the existing one, and sets RESPONSE_BACKLOG with the backlog as the result.
 */
package com.dalvetia.calendar.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.dalvetia.calendar.R;
import com.dalvetia.calendar.adapter.dedicated.AddBacklogAdapter;
import com.dalvetia.calendar.bean.event.Backlog;
import com.dalvetia.calendar.bean.event.BacklogItem;
import com.dalvetia.calendar.utils.helpers.EventHelper;
import com.dalvetia.calendar.values.Codes;
import com.dalvetia.calendar.widget.dialog.ZPAlertDialog;

import java.util.ArrayList;
import java.util.List;

import zwp.library.app.ZPActionBar;
import zwp.library.app.ZPActionBarActivity;

public class AddEventBacklogActivity extends ZPActionBarActivity implements View.OnClickListener {

    private ImageButton closeBtn;
    private ImageButton doneBtn;

    private AddBacklogAdapter adapter;
    private Backlog backlog;
    /**
     * Snapshot used by onBackPressed to detect unsaved edits; it starts empty for a new backlog.
     */
    private List<BacklogItem> oldBacklogItems = new ArrayList<>();

    @Override protected void onCreate(Bundle savedInstanceState) {
        setStatusTranslucent(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_event_backlog);
        // 关闭右滑动退出页面的功能
        setSwipeBackEnable(false);

        ZPActionBar actionBar = getZPActionBar();
        actionBar.setCustomView(R.layout.actionbar_edit);
        closeBtn = (ImageButton) actionBar.findViewById(R.id.actionbar_edit_close);
        doneBtn = (ImageButton) actionBar.findViewById(R.id.actionbar_edit_done);
        closeBtn.setOnClickListener(this);
        doneBtn.setOnClickListener(this);

        ListView listView = (ListView) findViewById(R.id.add_event_backlog_list);

        // 获取参数
        backlog = getIntent().getParcelableExtra("backlog");
        if (backlog == null) {
            adapter = new AddBacklogAdapter(this);
        }
        else {
            for (BacklogItem item : backlog.getBacklogItems()) {
                // Copies are taken because the adapter is given the backlog's own item list;
                // sharing those objects would let edits change the snapshot too.
                oldBacklogItems.add(new BacklogItem(item));
            }
            adapter = new AddBacklogAdapter(this, backlog.getBacklogItems());
        }

        listView.setAdapter(adapter);
    }

    @Override public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_edit_close:
                onBackPressed();
                break;

            case R.id.actionbar_edit_done:
                List<BacklogItem> backlogItems = adapter.getBacklogs();
                // Only a new backlog needs at least one item; an existing one may be emptied,
                // which saveBacklog treats as deletion.
                if (backlog == null && backlogItems.size() == 0) {
                    String message = getResources().getString(R.string.enter_backlog_content_hint);
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    return;
                }
                // Matching the snapshot to what is saved lets the onBackPressed call below close
                // without showing the unsaved-changes dialog.
                oldBacklogItems = backlogItems;
                saveBacklog(backlogItems);

                onBackPressed();
                break;
        }
    }

    @Override public void onBackPressed() {
        // Final so the dialog's save listener can save this same list.
        final List<BacklogItem> backlogItems = adapter.getBacklogs();
        // List equality compares the items pairwise with BacklogItem.equals, in order.
        if (backlogItems.equals(oldBacklogItems)) {
            super.onBackPressed();
        }
        else {
            new ZPAlertDialog(this)
                    .setLevel(ZPAlertDialog.NORMAL)
                    .setTitle2(R.string.alert)
                    .setMessage(R.string.backlog_not_save)
                    .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            saveBacklog(backlogItems);
                            // The superclass call skips this override; calling onBackPressed()
                            // here would compare against the unchanged snapshot and reopen the
                            // dialog.
                            AddEventBacklogActivity.super.onBackPressed();
                        }
                    })
                    .setNegativeButton(R.string.not_save, new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            AddEventBacklogActivity.super.onBackPressed();
                        }
                    })
                    .show();
        }
    }

    private void saveBacklog(List<BacklogItem> backlogItems) {
        if (backlog == null) {
            backlog = new Backlog(backlogItems);

            EventHelper.addBacklog(this, backlog);
        }
        else {
            // Removing every item from an existing backlog marks it deleted, but it still goes
            // through updateBacklog.
            if (backlogItems.size() == 0) {
                backlog.setIsDelete(true);
            }
            backlog.setBacklogItems(backlogItems);
            backlog.setIsUpload(false);
            EventHelper.updateBacklog(this, backlog);
        }

        // The result is set on both paths, so the caller receives the backlog whether it was added
        // or updated.
        Intent data = new Intent();
        data.putExtra("backlog", backlog);
        // The caller reads result code RESPONSE_BACKLOG and the "backlog" extra.
        setResult(Codes.RESPONSE_BACKLOG, data);
    }
}
