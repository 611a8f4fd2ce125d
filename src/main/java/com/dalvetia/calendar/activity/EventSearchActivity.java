/*
 * Runs a live search over one kind of stored item, chosen by the "event" string extra. onCreate
 * turns the action bar into a search field, fills the empty-state title and hint for that kind,
 * and creates one DAO per kind. On each edit, onTextChanged runs the matching DAO's selectFuzzy,
 * stores the results in that kind's list field and sets a new adapter. onItemClick reads the same
 * list by position to open the tapped result. onActivityResult passes the child screen's result
 * code back and calls onBackPressed. The key field drives all three steps, so it must hold one of
 * the expected strings.
 */
package com.dalvetia.calendar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvetia.calendar.R;
import com.dalvetia.calendar.adapter.dedicated.AbstractDedicatedAdapter;
import com.dalvetia.calendar.adapter.dedicated.event.CollectionListAdapter;
import com.dalvetia.calendar.adapter.dedicated.event.EventAlarmListAdapter;
import com.dalvetia.calendar.adapter.dedicated.event.EventBacklogListAdapter;
import com.dalvetia.calendar.adapter.dedicated.event.EventDiaryListAdapter;
import com.dalvetia.calendar.adapter.dedicated.event.EventNoteListAdapter;
import com.dalvetia.calendar.adapter.dedicated.event.EventRemindListAdapter;
import com.dalvetia.calendar.adapter.dedicated.event.EventSpecialDayListAdapter;
import com.dalvetia.calendar.bean.event.Alarm;
import com.dalvetia.calendar.bean.event.Backlog;
import com.dalvetia.calendar.bean.event.Collection;
import com.dalvetia.calendar.bean.event.Diary;
import com.dalvetia.calendar.bean.event.Note;
import com.dalvetia.calendar.bean.event.Remind;
import com.dalvetia.calendar.bean.event.SpecialDay;
import com.dalvetia.calendar.dao.AlarmDao;
import com.dalvetia.calendar.dao.BacklogDao;
import com.dalvetia.calendar.dao.CollectionDao;
import com.dalvetia.calendar.dao.DiaryDao;
import com.dalvetia.calendar.dao.NoteDao;
import com.dalvetia.calendar.dao.RemindDao;
import com.dalvetia.calendar.dao.SpecialDayDao;
import com.dalvetia.calendar.utils.helpers.AnimationHelper;
import com.dalvetia.calendar.utils.systems.SystemServiceTool;
import com.dalvetia.calendar.values.Codes;

import java.util.List;

import zwp.library.app.ZPActionBar;
import zwp.library.app.ZPActionBarActivity;

public class EventSearchActivity extends ZPActionBarActivity implements View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener, TextView.OnEditorActionListener
{
    /**
     * Set when a child screen opened from the results returns. finish then skips the
     * AnimationHelper.immobility call.
     */
    private boolean isEdited = false;

    /**
     * Set through setNoteEdited. When true, finish replaces any earlier result with
     * Codes.RESPONSE_NOTE.
     */
    private boolean isNoteEdited = false;

    /**
     * Empty-state panel holding the title and hint. It is shown while the query is empty and
     * hidden while results are listed.
     */
    private ViewGroup layout;

    private EditText searchEditText;

    private TextView searchTextView;

    private ViewGroup searchLayout;

    private View clearBtn;

    private ListView listView;

    /**
     * Kind of item being searched. It is read in onCreate and switched on again in onTextChanged
     * and onItemClick.
     */
    private String key;

    /**
     * One DAO per kind, all created in onCreate. A search queries only the DAO that matches key.
     */
    private NoteDao noteDao;

    private RemindDao remindDao;

    private AlarmDao alarmDao;

    private BacklogDao backlogDao;

    private SpecialDayDao specialDayDao;

    private DiaryDao diaryDao;

    private CollectionDao collectionDao;

    /**
     * Latest results, one list per kind. Only the list for the current key is filled, and each
     * non-empty edit replaces it. This keeps onItemClick positions in step with the adapter on
     * screen.
     */
    private List<Collection> collections;

    private List<SpecialDay> specialDays;

    private List<Diary> diaries;

    private List<Alarm> alarms;

    private List<Backlog> backlogs;

    private List<Note> notes;

    private List<Remind> reminds;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_event_search);

        // custom actionbar layout
        ZPActionBar zpActionBar = getZPActionBar();

        // The search layout replaces the action bar content, and its right image button becomes
        // the clear button.
        zpActionBar.setCustomView(R.layout.actionbar_search, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        zpActionBar.setRightButtonImage(R.drawable.actionbar_icon_clear);

        // search edittext
        searchLayout = (ViewGroup) zpActionBar.findViewById(R.id.actionbar_search_layout);
        searchTextView = (TextView) zpActionBar.findViewById(R.id.actionbar_search_text);
        searchEditText = (EditText) zpActionBar.findViewById(R.id.actionbar_search_edittext);
        clearBtn = zpActionBar.getRightImageButton();

        searchLayout.setOnClickListener(this);

        // The screen opens straight into editing: the static label is hidden and the field shown.
        // The clear button stays disabled until onTextChanged sees text.
        searchTextView.setVisibility(View.GONE);
        searchEditText.setVisibility(View.VISIBLE);
        clearBtn.setEnabled(false);

        // With focus and these listeners set, every keystroke runs a search, and the keyboard's
        // search action only closes the keyboard.
        searchEditText.requestFocus();
        searchEditText.addTextChangedListener(this);
        searchEditText.setOnEditorActionListener(this);

        // Must be non-null, since switching on a null String throws. Expected values are "note",
        // "remind", "alarm", "backlog", "special_day", "diary" or "event"; any other value leaves
        // kindIndex at -1.
        key = getIntent().getStringExtra("event");

        // search layout
        layout = (ViewGroup) findViewById(R.id.event_search_layout);

        TextView title = (TextView) findViewById(R.id.event_search_title);
        TextView by = (TextView) findViewById(R.id.event_search_by);

        // Maps the key to an index for the switch below. For example, "special_day" gives 4, which
        // selects the special-day title and hint.
        int kindIndex = -1;

        switch( key )
        {
            case "note":
                kindIndex = 0;
                break;
            case "remind":
                kindIndex = 1;
                break;
            case "alarm":
                kindIndex = 2;
                break;
            case "backlog":
                kindIndex = 3;
                break;
            case "special_day":
                kindIndex = 4;
                break;
            case "diary":
                kindIndex = 5;
                break;
            case "event":
                kindIndex = 6;
                break;
        }

        switch( kindIndex )
        {
            case 0:
                title.setText(R.string.search_note);
                by.setText(R.string.search_note_by);
                break;
            case 1:
                title.setText(R.string.search_remind);
                by.setText(R.string.search_remind_by);
                break;
            case 2:
                title.setText(R.string.search_alarm);
                by.setText(R.string.search_alarm_by);
                break;
            case 3:
                title.setText(R.string.search_backlog);
                by.setText(R.string.search_backlog_by);
                break;
            case 4:
                title.setText(R.string.search_special_day);
                by.setText(R.string.search_special_day_by);
                break;
            case 5:
                title.setText(R.string.search_diary);
                by.setText(R.string.search_diary_by);
                break;
            // The "event" key searches saved collections, so it uses the collection strings.
            case 6:
                title.setText(R.string.search_collection);
                by.setText(R.string.search_collection_by);
                break;
        }

        // search result listview
        listView = (ListView) findViewById(R.id.event_search_list);
        listView.setOnItemClickListener(this);

        // dao
        noteDao = new NoteDao(this);
        remindDao = new RemindDao(this);
        alarmDao = new AlarmDao(this);
        backlogDao = new BacklogDao(this);
        specialDayDao = new SpecialDayDao(this);
        diaryDao = new DiaryDao(this);
        collectionDao = new CollectionDao(this);
    }

    /**
     * Marks that a note changed so that finish reports Codes.RESPONSE_NOTE. Nothing else reads the
     * flag before finish runs.
     */
    public void setNoteEdited()
    {
        isNoteEdited = true;
    }

    /**
     * Every result from a screen opened by onItemClick is handled the same way, whatever its
     * request or result code. The code is passed up unchanged and the search screen is left.
     * isEdited is set first so that finish can see it.
     */
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult(requestCode, resultCode, data);
        isEdited = true;
        setResult(resultCode);
        onBackPressed();
    }

    /**
     * The note check runs after the setResult in onActivityResult. So a note change reports
     * RESPONSE_NOTE even if a child returned another code.
     */
    @Override
    public void finish()
    {
        if( isNoteEdited )
        {
            setResult(Codes.RESPONSE_NOTE);
        }

        super.finish();

        // The immobility transition is applied only when no child screen has returned, as on a
        // plain back press out of the search.
        if( !isEdited )
        {
            AnimationHelper.immobility(this);
        }
    }

    /**
     * Clearing the text fires onTextChanged with an empty query. That restores the empty-state
     * panel and disables the button again.
     */
    @Override
    public void onItemPressed( int item )
    {
        // right (clear) button
        if( item == ZPActionBar.RIGHT_BUTTON_TAG )
        {
            searchEditText.setText("");
        }
    }

    /**
     * Does nothing while the field is shown. Otherwise it swaps the label for an empty, focused
     * field and opens the keyboard.
     */
    @Override
    public void onClick( View v )
    {
        if( !searchEditText.isShown() )
        {
            searchTextView.setVisibility(View.GONE);
            searchEditText.setVisibility(View.VISIBLE);
            searchEditText.setText("");
            searchEditText.requestFocus();

            SystemServiceTool.showSoftInput(this, searchEditText);
        }
    }

    @Override
    public void beforeTextChanged( CharSequence s, int start, int count, int after )
    {
    }

    /**
     * Searches on every change rather than on submit. Typing "ab" runs two queries, first for "a"
     * and then for "ab", and each replaces the adapter.
     */
    @Override
    public void onTextChanged( CharSequence s, int start, int before, int count )
    {
        String query = s.toString();

        // An empty query shows the empty-state panel and runs no query. The result lists keep
        // their earlier contents until the next non-empty edit.
        if( query.length() > 0 )
        {
            layout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

            clearBtn.setEnabled(true);

            AbstractDedicatedAdapter adapter = null;

            // The same key-to-index mapping as in onCreate, so the query goes to the DAO for that
            // kind.
            int kindIndex = -1;

            switch( key )
            {
                case "note":
                    kindIndex = 0;
                    break;
                case "remind":
                    kindIndex = 1;
                    break;
                case "alarm":
                    kindIndex = 2;
                    break;
                case "backlog":
                    kindIndex = 3;
                    break;
                case "special_day":
                    kindIndex = 4;
                    break;
                case "diary":
                    kindIndex = 5;
                    break;
                case "event":
                    kindIndex = 6;
                    break;
            }

            switch( kindIndex )
            {
                // Each case stores its list in the field that onItemClick reads. The note adapter
                // is also given this activity a second time, as an extra argument.
                case 0:
                    notes = noteDao.selectFuzzy(query);
                    adapter = new EventNoteListAdapter.EventNoteChildListAdapter(this, this, notes);
                    break;
                case 1:
                    reminds = remindDao.selectFuzzy(query);
                    adapter = new EventRemindListAdapter.EventRemindChildListAdapter(this, reminds);
                    break;
                case 2:
                    alarms = alarmDao.selectFuzzy(query);
                    adapter = new EventAlarmListAdapter(this, alarms);
                    break;
                case 3:
                    backlogs = backlogDao.selectFuzzy(query);
                    adapter = new EventBacklogListAdapter.EventBacklogsChildListAdapter(this, backlogs);
                    break;
                case 4:
                    specialDays = specialDayDao.selectFuzzy(query);
                    adapter = new EventSpecialDayListAdapter.EventSpecialDayChildListAdapter(this, specialDays);
                    break;
                case 5:
                    diaries = diaryDao.selectFuzzy(query);
                    adapter = new EventDiaryListAdapter.EventDiaryChildListAdapter(this, diaries);
                    break;
                case 6:
                    collections = collectionDao.selectFuzzy(query);
                    adapter = new CollectionListAdapter(this, collections);
                    break;
            }

            listView.setAdapter(adapter);
        }
        else
        {
            layout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);

            clearBtn.setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged( Editable s )
    {
    }

    /**
     * Looks up the tapped item in the list from the last search, which is why onTextChanged keeps
     * results in fields. Notes and diaries open a show screen, the other calendar kinds open their
     * add screen with the item as an extra, and collections open the web browser.
     */
    @Override
    public void onItemClick( AdapterView<?> parent, View view, int position, long id )
    {
        Intent intent = null;

        switch( key )
        {
            case "note":
                Note note = notes.get(position);
                intent = new Intent(this, ShowEventNoteActivity.class);
                intent.putExtra("note", note);
                break;
            case "remind":
                Remind remind = reminds.get(position);
                intent = new Intent(this, AddEventRemindActivity.class);
                intent.putExtra("remind", remind);
                break;
            case "alarm":
                Alarm alarm = alarms.get(position);
                intent = new Intent(this, AddEventAlarmActivity.class);
                intent.putExtra("alarm", alarm);
                break;
            case "backlog":
                Backlog backlog = backlogs.get(position);
                intent = new Intent(this, AddEventBacklogActivity.class);
                intent.putExtra("backlog", backlog);
                break;
            case "special_day":
                SpecialDay specialDay = specialDays.get(position);
                intent = new Intent(this, AddEventSpecialDayActivity.class);
                intent.putExtra("special_day", specialDay);
                break;
            case "diary":
                Diary diary = diaries.get(position);
                intent = new Intent(this, ShowEventDiaryActivity.class);
                intent.putExtra("diary", diary);
                break;
            case "event":
                Collection collection = collections.get(position);

                // A collection is not put in the intent as an extra. Instead the browser gets the
                // URL, a detail title resource, and the collection's type, title and image URL as
                // news fields.
                intent = new Intent(this, WebBrowserActivity.class);
                intent.putExtra("title_res_key", R.string.detail);
                intent.putExtra("url_key", collection.getUrl());
                intent.putExtra("news_key", true);
                intent.putExtra("news_title_key", collection.getType());
                intent.putExtra("news_text_key", collection.getTitle());
                intent.putExtra("news_icon_key", collection.getImageUrl());

                break;
        }

        // onActivityResult never checks request code 3 and treats every result the same way.
        startActivityForResult(intent, 3);
    }

    /**
     * Handles both the keyboard's search action and a hardware search key. It only hides the
     * keyboard, because onTextChanged already shows the results.
     */
    @Override
    public boolean onEditorAction( TextView v, int actionId, KeyEvent event )
    {
        // && binds tighter than ||, so the test is "IME search action, or (non-null event and
        // search key and ACTION_DOWN)". The event is null for IME actions, so it is checked before
        // its key code is read.
        if( ( actionId == EditorInfo.IME_ACTION_SEARCH ) ||
            ( event != null ) && ( event.getKeyCode() == KeyEvent.KEYCODE_SEARCH ) && ( event.getAction() == KeyEvent.ACTION_DOWN ) )
        {
            SystemServiceTool.hideSoftInput(this, searchEditText);

            // Returning true consumes the action, so the editor skips its default handling.
            return true;
        }

        return false;
    }
}
