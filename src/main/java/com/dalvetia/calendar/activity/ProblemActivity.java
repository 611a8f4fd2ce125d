/*
 * Lists the common problems read through ProblemDao and opens the chosen one's URL in
 * WebBrowserActivity. The problems list is kept because the adapter only gets titles, built in the
 * same order, so a clicked position maps back to its Problem.
 */
package com.dalvetia.calendar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalvetia.calendar.R;
import com.dalvetia.calendar.adapter.SingleTitleAdapter;
import com.dalvetia.calendar.bean.response.Problem;
import com.dalvetia.calendar.dao.ProblemDao;

import java.util.ArrayList;
import java.util.List;

import zwp.library.app.ZPActionBarActivity;

/**
 * Problem
 */
public class ProblemActivity extends ZPActionBarActivity implements AdapterView.OnItemClickListener {

    private List<Problem> problems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_problem);
        getZPActionBar().setTitle(R.string.common_problem);

        ProblemDao problemDao = new ProblemDao(this);
        problems = problemDao.selectProblems();
        List<String> titles = new ArrayList<>();
        for (Problem problem : problems) {
            titles.add(problem.getTitle());
        }

        ListView listView = (ListView) findViewById(R.id.problem_list);
        listView.setAdapter(new SingleTitleAdapter(this, titles));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Problem problem = problems.get(position);

        Intent intent = new Intent(this, WebBrowserActivity.class);
        String title = problem.getTitle();
        // Titles longer than 8 characters are cut to their first 7 plus an ellipsis, so a
        // 10-character title becomes 7 characters followed by "...". A title of exactly 8
        // characters is passed whole.
        if (title.length() > 8) {
            intent.putExtra("title_key", title.substring(0, 7) + "...");
        } else {
            intent.putExtra("title_key", title);
        }
        intent.putExtra("url_key", problem.getUrl());
        startActivity(intent);
    }
}
