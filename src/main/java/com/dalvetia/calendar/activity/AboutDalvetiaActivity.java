/*
 * Shows the app name with its installed version and a one-section table of four actions, each row
 * starting a different screen or task. onCreate fills the version label from PackageManager and
 * hands the grid of string ids to AboutDalvetiaTableAdapter. Row clicks come back to
 * onTableRowClick, which picks the action by row index alone.
 */
package com.dalvetia.calendar.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dalvetia.calendar.R;
import com.dalvetia.calendar.adapter.dedicated.table.AboutDalvetiaTableAdapter;
import com.dalvetia.calendar.task.ApkUpdateTask;

import zwp.library.app.ZPActionBarActivity;
import zwp.library.widget.ZPTableView;

/**
 * 基准：
 * 问题与反馈；
 * 给万年历评分；
 * 检查更新
 */

public class AboutDalvetiaActivity extends ZPActionBarActivity implements ZPTableView.OnTableRowClickListener {

    /**
     * One section of four rows; this order must match the cases in onTableRowClick: 0 common
     * problems, 1 rating, 2 feedback, 3 update check.
     */
    private int[][] abouts = new int[][]{
            {R.string.common_problem, R.string.grade, R.string.feedback, R.string.check_update}
    };

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about_dalvetia);
        getZPActionBar().setTitle(R.string.about_dalvetia);
        TextView version = (TextView) findViewById(R.id.about_dalvetia_version);
        try {
            // The label reads the dalvetia string, then " v", then versionName; if the package
            // lookup throws, the exception is printed and the label keeps its layout text.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = info.versionName;
            version.setText(getResources().getString(R.string.dalvetia) + " v" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        ZPTableView tableView = (ZPTableView) findViewById(R.id.about_dalvetia_tableview);
        tableView.setTableAdapter(new AboutDalvetiaTableAdapter(this, abouts));
        tableView.setOnTableRowClickListener(this);
    }

    @Override
    public void onTableRowClick(AdapterView<?> parent, View itemView, int section, int row) {
        // Only the row is checked and section is ignored, which holds while the table has a single
        // section.
        switch (row) {

            case 0:
                Intent intent = new Intent(this, ProblemActivity.class);
                startActivity(intent);
                break;

            case 1:
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(marketIntent, "选择去评论的商店"));
                break;

            case 2:
                Intent feedbackIntent = new Intent(this, FeedbackActivity.class);
                startActivity(feedbackIntent);
                break;

            case 3:
                // The update check is handed to ApkUpdateTask with this activity as context.
                ApkUpdateTask.check(this);
                break;
        }
    }
}
