/*
 * Feeds the main calendar screen's list, where each row is one card for the selected date, named
 * by an integer id held in ids. resetIds queries the event DAOs and the card settings to choose
 * which rows appear and in what order. getView sends each id to a get...View method that inflates
 * or reuses a row, then binds it from the DAO lists, from application-wide weather, jest, news or
 * ad data, or from the Calendate built for the date. setCalendar and every notify method rebuild
 * ids first, so the row list and the event lists the click listeners index into change together.
 * Event rows are nested ListViews tagged with their card id, which lets one shared click listener
 * and one shared long-click listener serve all five event types.
 */
package com.dalvetia.calendar.adapter.dedicated;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.dalvetia.calendar.MainCalendarActivity;
import com.dalvetia.calendar.R;
import com.dalvetia.calendar.activity.AddEventBacklogActivity;
import com.dalvetia.calendar.activity.AddEventRemindActivity;
import com.dalvetia.calendar.activity.AddEventSpecialDayActivity;
import com.dalvetia.calendar.activity.CardManagerActivity;
import com.dalvetia.calendar.activity.JestDetailActivity;
import com.dalvetia.calendar.activity.NewsDetailActivity;
import com.dalvetia.calendar.activity.ShowEventDiaryActivity;
import com.dalvetia.calendar.activity.ShowEventNoteActivity;
import com.dalvetia.calendar.activity.WebBrowserActivity;
import com.dalvetia.calendar.adapter.dedicated.event.EventBacklogListAdapter;
import com.dalvetia.calendar.adapter.dedicated.event.EventDiaryListAdapter;
import com.dalvetia.calendar.adapter.dedicated.event.EventNoteListAdapter;
import com.dalvetia.calendar.adapter.dedicated.event.EventRemindListAdapter;
import com.dalvetia.calendar.adapter.dedicated.event.EventSpecialDayListAdapter;
import com.dalvetia.calendar.adapter.dedicated.news.NewsDetailAdapter;
import com.dalvetia.calendar.adapter.dedicated.weather.WeatherMainGridAdapter;
import com.dalvetia.calendar.application.MyApplication;
import com.dalvetia.calendar.bean.Calendate;
import com.dalvetia.calendar.bean.Card;
import com.dalvetia.calendar.bean.Picture;
import com.dalvetia.calendar.bean.PictureResp;
import com.dalvetia.calendar.bean.event.Backlog;
import com.dalvetia.calendar.bean.event.Diary;
import com.dalvetia.calendar.bean.event.Note;
import com.dalvetia.calendar.bean.event.Remind;
import com.dalvetia.calendar.bean.event.SpecialDay;
import com.dalvetia.calendar.bean.item.WeatherMainGrid;
import com.dalvetia.calendar.bean.response.Advertisement;
import com.dalvetia.calendar.bean.response.Jest;
import com.dalvetia.calendar.bean.response.News;
import com.dalvetia.calendar.bean.response.Tool;
import com.dalvetia.calendar.bean.response.Weather;
import com.dalvetia.calendar.dao.BacklogDao;
import com.dalvetia.calendar.dao.DiaryDao;
import com.dalvetia.calendar.dao.NoteDao;
import com.dalvetia.calendar.dao.RemindDao;
import com.dalvetia.calendar.dao.SpecialDayDao;
import com.dalvetia.calendar.dao.ToolDao;
import com.dalvetia.calendar.utils.AdUtil;
import com.dalvetia.calendar.utils.CalendarUtil;
import com.dalvetia.calendar.utils.FestivalUtil;
import com.dalvetia.calendar.utils.MobclickEventUtlis;
import com.dalvetia.calendar.utils.RegularUtil;
import com.dalvetia.calendar.utils.SharedPreferencesUtils;
import com.dalvetia.calendar.utils.WeatherUtil;
import com.dalvetia.calendar.utils.helpers.CardHelper;
import com.dalvetia.calendar.utils.helpers.EventHelper;
import com.dalvetia.calendar.values.Codes;
import com.dalvetia.calendar.widget.dialog.ZPAlertDialog;
import com.dalvetia.calendar.values.Urls;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MainCalendarListAdapter extends AbstractDedicatedAdapter<MainCalendarActivity> {

    /**
     * One entry per visible row, in display order. Values below 100 are card ids, and values of
     * 100 or more are news rows, one per channel. resetIds replaces the whole list, and getCount,
     * getItem, getItemId and getView all read from it.
     */
    private List<Integer> ids;

    /**
     * Lunar and solar details for the selected date. setCalendar replaces it, and resetIds uses
     * its millis to bound the day's event queries.
     */
    private Calendate calendate;
    private OnEventItemClickListener eventItemClickListener = new OnEventItemClickListener();
    private OnEventItemLongClickListener eventItemLongClickListener = new OnEventItemLongClickListener();

    /**
     * Snapshots filled by resetIds. The nested list adapters are built from them, and the item
     * listeners index them by click position, so they must match what the rows currently show.
     */
    private List<Note> notes;
    private List<Remind> reminds;
    private List<Backlog> backlogs;
    private List<SpecialDay> specialDays;
    private List<Diary> diaries;

    private NoteDao noteDao;
    private RemindDao remindDao;
    private BacklogDao backlogDao;
    private SpecialDayDao specialDayDao;
    private DiaryDao diaryDao;

    /**
     * Fixed at construction and never refreshed. Every "is the selected date today" check compares
     * against this value, so it stays on the construction date for the adapter's lifetime.
     */
    private Calendar today;
    /**
     * Can be null. getLunarView then keeps the layout's default typeface for the lunar date.
     */
    private Typeface lunarNumberFace;
    /**
     * Fallback label for the festival button, and also the value its click handler tests to switch
     * to a date-based lookup.
     */
    private String historyToday;

    /**
     * Process-wide Universal Image Loader singleton, shared with the news child adapters.
     */
    private ImageLoader imageLoader;

    /**
     * Picks which entry of the application's advertisement list the single-ad layout shows.
     */
    private int advertisementIndex = 0;
    private OnZxfClickListener zxfClickListener = new OnZxfClickListener();
    /**
     * Index into the application's jest list. The refresh button advances it and resetIds(true,
     * ...) puts it back to 0.
     */
    private int jestIndex = 0;

    /**
     * Lookup tool chosen by a fixed name in ToolDao. Its URL prefix and script feed the festival
     * button's browser intent.
     */
    private Tool tool;
    private OnNewsItemClickListener newsItemClickListener = new OnNewsItemClickListener();

    /**
     * Order matters here: the DAOs and today must be assigned before setCalendar, because
     * setCalendar runs resetIds, which queries them and compares against today.
     */
    public MainCalendarListAdapter(MainCalendarActivity activity, Calendar calendar) {
        super(activity);

        noteDao = new NoteDao(activity);
        remindDao = new RemindDao(activity);
        backlogDao = new BacklogDao(activity);
        specialDayDao = new SpecialDayDao(activity);
        diaryDao = new DiaryDao(activity);
        // Today's date as returned by CalendarUtil.getCalendarAccurateToDate, used as the
        // reference for every isEquals check in resetIds.
        today = CalendarUtil.getCalendarAccurateToDate();
        lunarNumberFace = MyApplication.sharedApplication().getLunarNumberFace();
        historyToday = activity.getResources().getString(R.string.history_today);
        setCalendar(calendar);
        tool = new ToolDao(getContext()).selectTool("互动百科");

        // The loader is a shared singleton, so it is set up only once per process, with memory and
        // disk caching as the default display options. Later adapters skip init because isInited
        // is already true.
        imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true).build();
            imageLoader.init(new ImageLoaderConfiguration.Builder(getContext()).defaultDisplayImageOptions(options).build());
        }
    }

    /**
     * Ids below 100 map to id - 1, for example 5 gives type 4, and all news rows (100, 101, ...)
     * share type 11. Android requires the result to lie in 0 to getViewTypeCount() - 1, so
     * Card.TYPES must be above 11 and every card id below 100 must be at least 1.
     */
    @Override
    public int getItemViewType(int position) {
        int type = ids.get(position);
        if (type < 100)
            type -= 1;
        else
            type = 11;
        return type;
    }

    @Override
    public int getCount() {
        return ids.size();
    }

    /**
     * Both getItem and getItemId return the row's card or news id, not a data object.
     */
    @Override
    public Object getItem(int position) {
        return ids.get(position);
    }

    @Override
    public long getItemId(int position) {
        return ids.get(position);
    }

    /**
     * Ids below 100 go to their card's builder, and anything from 100 up goes to getNewsView with
     * the raw id. A small id that matches no case falls through and returns convertView unchanged.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int id = ids.get(position);
        View view = convertView;
        if (id <  100) {
            switch (id) {
                case Card.NOTE:
                    view = getNoteView(convertView);
                    break;
                case Card.REMIND:
                    view = getRemindView(convertView);
                    break;
                case Card.BACKLOG:
                    view = getBacklogView(convertView);
                    break;
                case Card.SPECIAL_DAY:
                    view = getSpecialDayView(convertView);
                    break;
                case Card.DIARY:
                    view = getDiaryView(convertView);
                    break;
                case Card.LUNAR:
                    view = getLunarView(convertView);
                    break;
                case Card.WEATHER:
                    view = getWeatherView(convertView);
                    break;
                case Card.AD3:
                    view = getAd3View(convertView);
                    break;
                case Card.ADVERTISEMENT:
                    view = getAdvertisementView(convertView);
                    break;
                case Card.JEST:
                    view = getJestView(convertView);
                    break;
                case Card.CARD:
                    view = getCardView(convertView);
                    break;
            }
        }
        else {
            view = getNewsView(convertView, id);
        }
        return view;
    }

    /**
     * Ignores a null observer and passes any other straight to the base adapter.
     */
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observer != null)
            super.unregisterDataSetObserver(observer);
    }

    /**
     * Rebuilds the row order: today-only notes, the day's reminds, today-only backlogs, the day's
     * special days and diaries, then each card from CardHelper in its stored order, and finally
     * the card-manager row on today only. Each event row is added only when its query returns at
     * least one item. resetNews is accepted but not read here.
     */
    private void resetIds(boolean resetJest, boolean resetNews) {
        ids = new ArrayList<Integer>();
        // The day window runs from the Calendate's millis to exactly 24 hours later. Reminds,
        // special days and diaries are selected inside this range.
        long startTime = calendate.getTimeInMillis();
        long endTime = startTime + DateUtils.DAY_IN_MILLIS;
        // Notes and backlogs are not tied to a date, so they are loaded only on today. On other
        // dates the fields keep their previous lists, but no row refers to them.
        if (CalendarUtil.isEquals(calendate.getCalendar(), today)) {
            notes = noteDao.select();
            if (notes.size() > 0) {
                ids.add(Card.NOTE);
            }
        }
        reminds = remindDao.selectByTime(startTime, endTime);
        if (reminds.size() > 0)
            ids.add(Card.REMIND);
        if (CalendarUtil.isEquals(calendate.getCalendar(), today)) {
            backlogs = backlogDao.select();
            if (backlogs.size() > 0)
                ids.add(Card.BACKLOG);
        }
        specialDays = specialDayDao.selectByTime(startTime, endTime);
        if (specialDays.size() > 0)
            ids.add(Card.SPECIAL_DAY);
        diaries = diaryDao.selectByTime(startTime, endTime);
        if (diaries.size() > 0)
            ids.add(Card.DIARY);
        List<Card> cards = CardHelper.getCards(getContext());
        Map<String, List<News>> newsesMap = MyApplication.sharedApplication().getNewsesMap();
        for (Card card : cards) {
            // The weather card always adds the ad3 row, checked before isOn, so it appears even
            // when the weather card is switched off and on any date.
            if(card.getId()==Card.WEATHER){
                ids.add(Card.AD3);
            }
            // Cards switched off add nothing further. The weather check above has already run for
            // them.
            if (!card.isOn())
                continue;
            int cardId = card.getId();
            // The weather row needs both today and weather already fetched into MyApplication,
            // because getWeatherView reads that object without a null check.
            if (cardId == Card.WEATHER) {
                if (CalendarUtil.isEquals(calendate.getCalendar(), today) && MyApplication.sharedApplication().getWeather() != null)
                    ids.add(cardId);
            }
            else if (cardId == Card.JEST) {
                // The jest row appears only on today with a fetched jest list. The index is reset
                // only when asked, so a plain notifyDataSetChanged keeps the jest the user has
                // refreshed to.
                if (CalendarUtil.isEquals(calendate.getCalendar(), today) && MyApplication.sharedApplication().getJests() != null) {
                    ids.add(cardId);
                    if (resetJest)
                        jestIndex = 0;
                }
            }
            else if (cardId == Card.NEWS) {
                // each news channel gets its own row, ids counted up from 100
                if (CalendarUtil.isEquals(calendate.getCalendar(), today) && newsesMap != null) {
                    // Only the channel count is used: n channels add n consecutive ids starting at
                    // Card.NEWS, and getNewsView turns each back into a channel index.
                    Set<Integer> channelIds = MyApplication.sharedApplication().getNewsChannelMap().keySet();
                    for (int i=0; i<channelIds.size(); i++)
                        ids.add(Card.NEWS + i);
                }
            }
            else
                ids.add(cardId);
        }
        // Always last, so the card-manager button sits at the end of today's list.
        if (CalendarUtil.isEquals(calendate.getCalendar(), today))
            ids.add(Card.CARD);
    }

    /**
     * While the calendar expander is animating, a recycled row is returned as is, which skips
     * rebuilding the nested adapter. Otherwise the nested ListView gets a fresh adapter over the
     * current notes, and the same pattern repeats in the other four event row builders.
     */
    private View getNoteView(View convertView) {
        if (convertView != null && getActivity().getCalendarExpander().isExpanding())
            return convertView;

        ListView listView;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_event_list, null);
            listView = (ListView)convertView.findViewById(R.id.item_event_list);
            // The card-id tag is how the shared item listeners tell which snapshot list a click
            // position indexes.
            listView.setTag(Card.NOTE);
            // Hands the nested view to the expander so touches on it reach the expanding calendar.
            getActivity().getCalendarExpander().setListenerOnAdapterView(listView);
            // The row's own tag stores the ListView, so a recycled row can get it back without
            // findViewById.
            convertView.setTag(listView);
        }
        else
            listView = (ListView)convertView.getTag();
        // Rebuilt on each bind so the nested list always shows the notes snapshot taken by the
        // latest resetIds.
        listView.setAdapter(new EventNoteListAdapter.EventNoteChildListAdapter(getContext(), this, notes));
        listView.setOnItemClickListener(eventItemClickListener);
        listView.setOnItemLongClickListener(eventItemLongClickListener);
        return convertView;
    }

    /**
     * Same pattern as getNoteView. The child adapter also gets the selected date, together with
     * the reminds queried for that day's window.
     */
    private View getRemindView(View convertView) {
        if (convertView != null && getActivity().getCalendarExpander().isExpanding())
            return convertView;

        ListView listView;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_event_list, null);
            listView = (ListView)convertView.findViewById(R.id.item_event_list);
            listView.setTag(Card.REMIND);
            getActivity().getCalendarExpander().setListenerOnAdapterView(listView);
            convertView.setTag(listView);
        }
        else
            listView = (ListView)convertView.getTag();
        // The selected date is passed along with the reminds.
        listView.setAdapter(new EventRemindListAdapter.EventRemindChildListAdapter(getContext(), reminds, calendate.getCalendar()));
        listView.setOnItemClickListener(eventItemClickListener);
        listView.setOnItemLongClickListener(eventItemLongClickListener);
        return convertView;
    }

    /**
     * Same pattern as getNoteView, bound to the undated backlogs loaded for today.
     */
    private View getBacklogView(View convertView) {
        if (convertView != null && getActivity().getCalendarExpander().isExpanding())
            return convertView;

        ListView listView;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_event_list, null);
            listView = (ListView)convertView.findViewById(R.id.item_event_list);
            listView.setTag(Card.BACKLOG);
            getActivity().getCalendarExpander().setListenerOnAdapterView(listView);
            convertView.setTag(listView);
        }
        else
            listView = (ListView)convertView.getTag();
        // Bound to the backlogs loaded for today.
        listView.setAdapter(new EventBacklogListAdapter.EventBacklogsChildListAdapter(getContext(), backlogs));
        listView.setOnItemClickListener(eventItemClickListener);
        listView.setOnItemLongClickListener(eventItemLongClickListener);
        return convertView;
    }

    /**
     * Same pattern as getNoteView. The child adapter also receives the selected date alongside
     * that day's special days.
     */
    private View getSpecialDayView(View convertView) {
        if (convertView != null && getActivity().getCalendarExpander().isExpanding())
            return convertView;

        ListView listView;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_event_list, null);
            listView = (ListView)convertView.findViewById(R.id.item_event_list);
            listView.setTag(Card.SPECIAL_DAY);
            getActivity().getCalendarExpander().setListenerOnAdapterView(listView);
            convertView.setTag(listView);
        }
        else
            listView = (ListView)convertView.getTag();
        // The selected date is passed along with that day's special days.
        listView.setAdapter(new EventSpecialDayListAdapter.EventSpecialDayChildListAdapter(getContext(), specialDays, calendate.getCalendar()));
        listView.setOnItemClickListener(eventItemClickListener);
        listView.setOnItemLongClickListener(eventItemLongClickListener);
        return convertView;
    }

    /**
     * Same pattern as getNoteView, bound to the diaries found in the selected day's window.
     */
    private View getDiaryView(View convertView) {
        if (convertView != null && getActivity().getCalendarExpander().isExpanding())
            return convertView;

        ListView listView;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_event_list, null);
            listView = (ListView)convertView.findViewById(R.id.item_event_list);
            listView.setTag(Card.DIARY);
            getActivity().getCalendarExpander().setListenerOnAdapterView(listView);
            convertView.setTag(listView);
        }
        else
            listView = (ListView)convertView.getTag();
        // Bound to the diaries found in the selected day's window.
        listView.setAdapter(new EventDiaryListAdapter.EventDiaryChildListAdapter(getContext(), diaries));
        listView.setOnItemClickListener(eventItemClickListener);
        listView.setOnItemLongClickListener(eventItemLongClickListener);
        return convertView;
    }

    /**
     * Fills the lunar card: lunar date, year and month line, month and day line, a festival
     * button, and the should and avoid texts, all taken from calendate. Views are found once and
     * then kept in a LunarViewHolder on the row.
     */
    private View getLunarView(View convertView) {
        TextView dateView, yearMonthView, monthDateView;
        Button festivalbtn;
        TextView shouldView, avoidView;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_lunar_main, null);
            dateView = (TextView)convertView.findViewById(R.id.item_lunar_main_date);
            yearMonthView = (TextView)convertView.findViewById(R.id.item_lunar_main_year_month);
            monthDateView = (TextView)convertView.findViewById(R.id.item_lunar_main_month_date);
            festivalbtn= (Button) convertView.findViewById(R.id.item_lunar_main_festival);
            shouldView = (TextView)convertView.findViewById(R.id.item_lunar_main_should);
            avoidView = (TextView)convertView.findViewById(R.id.item_lunar_main_avoid);
            getActivity().getCalendarExpander().setListenerOnAdapterView(festivalbtn);
            convertView.setTag(new LunarViewHolder(dateView, yearMonthView, monthDateView, festivalbtn, shouldView, avoidView));
        }
        else {
            LunarViewHolder holder = (LunarViewHolder)convertView.getTag();
            dateView = holder.dateView;
            yearMonthView = holder.yearMonthView;
            monthDateView = holder.monthDateView;
            festivalbtn= holder.festivalbtn;
            shouldView = holder.shouldView;
            avoidView = holder.avoidView;
        }

        // For years after 2100 the row is returned without binding, so it shows the blank layout
        // or whatever a recycled row last held.
        if (calendate.getYear() > 2100)
            return convertView;

        String date = calendate.getlDate();
        // The year and month line concatenates the stem-branch year, the zodiac year and the lunar
        // month with its long or short marker, joined by fixed suffix characters.
        String yearMonth = calendate.getGzYear() + calendate.getAnimalYear() + "年  " + calendate.getlMonth() + calendate.getMonthBigOrSmall();
        String monthDate = calendate.getGzMonth() + "月  " + calendate.getGzDate() + "日";
        String festival = null;
        // When both lists have entries, the last festival wins over any solar term. With neither,
        // festival stays null and the button shows the historyToday label.
        int festivalSize = calendate.getFetivals().size();
        int termSize = calendate.getSolarTerms().size();
        if (calendate.getFetivals().size() > 0)
            festival = calendate.getFetivals().get(festivalSize - 1);
        else if (calendate.getSolarTerms().size() > 0)
            festival = calendate.getSolarTerms().get(termSize-1);
        String should = calendate.getShouldString();
        String avoid = calendate.getAvoidString();

        if (lunarNumberFace != null)
            dateView.setTypeface(lunarNumberFace);
        dateView.setText(date);
        yearMonthView.setText(yearMonth);
        monthDateView.setText(monthDate);
        if (festival != null)
            festivalbtn.setText(FestivalUtil.getFestivalLongName(festival));
        else
            festivalbtn.setText(historyToday);
        // Set selected each bind, so any selected-state styling in the button's layout applies
        // every time.
        festivalbtn.setSelected(true);
        festivalbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Works from the button's visible text, so it follows whichever label the bind
                // set: the long festival name is mapped back to its URL form with
                // getFestivalUrlName.
                String fname = ((Button)view).getText().toString();
                fname = FestivalUtil.getFestivalUrlName(fname);
                // For the history fallback, the solar date formatted with the pattern "M月d日"
                // becomes the lookup term instead of the label.
                if(fname.equals(historyToday)){
                	fname = calendate.formatSolar("M月d日");
                }
                Intent intent = new Intent(getContext(), WebBrowserActivity.class);
                intent.putExtra("title_key", fname);
                // The browser URL is the tool's prefix with the term appended, and the tool's
                // script goes along under js_key.
                intent.putExtra("url_key", tool.getUrl()+fname);
                intent.putExtra("js_key", tool.getJs());
                getActivity().startActivity(intent);
            }
        });
        shouldView.setText(should);
        avoidView.setText(avoid);
        return convertView;
    }

    /**
     * Replaces the date and rebuilds ids, with the jest index reset. Observers are not notified
     * here.
     */
    public void setCalendar(Calendar calendar) {
        this.calendate = new Calendate(calendar);
        resetIds(true, true);
    }

    public Calendar getCalendar() {
        return calendate.getCalendar();
    }

    public Calendate getCalendate() {
        return calendate;
    }

    /**
     * Binds the weather card from the MyApplication weather object, which resetIds only lets
     * through when it is non-null. Current conditions fill the header, and a four-cell grid shows
     * today and tomorrow, day and night.
     */
    private View getWeatherView(View convertView) {
        ImageView iconView;
        TextView tempView, weatView;
        TextView aqiView;
        TextView textView;
        TextView areaView;
        GridView gridView;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_weather_main, null);
            iconView = (ImageView)convertView.findViewById(R.id.item_weather_main_icon);
            tempView = (TextView) convertView.findViewById(R.id.item_weather_main_temp);
            weatView = (TextView) convertView.findViewById(R.id.item_weather_main_weat);
            aqiView = (TextView) convertView.findViewById(R.id.item_weather_main_aqi);
            textView = (TextView)convertView.findViewById(R.id.item_weather_main_text);
            areaView = (TextView) convertView.findViewById(R.id.item_weather_main_area);
            gridView = (GridView)convertView.findViewById(R.id.item_weather_main_grid);
            // The grid is only for display. Disabling it keeps touches from selecting cells.
            gridView.setEnabled(false);
            gridView.setClickable(false);
            convertView.setTag(new WeatherViewHolder(iconView, tempView, weatView, aqiView, textView, areaView, gridView));
        }
        else {
            WeatherViewHolder holder = (WeatherViewHolder)convertView.getTag();
            iconView = holder.iconView;
            tempView = holder.tempView;
            weatView = holder.weatView;
            aqiView = holder.aqiView;
            textView = holder.textView;
            areaView = holder.areaView;
            gridView = holder.gridView;
        }

        Weather weather = MyApplication.sharedApplication().getWeather();
        // Called on every bind, before any getter is read.
        weather.generate();
        
        String dayOrNight = weather.getdOrN();
        String type = weather.getType();
        // The text weather type is mapped to a code first, and the code plus the day or night flag
        // picks the drawable.
        String weatherCode = WeatherUtil.weatherToCode(type);
        int icon = WeatherUtil.getWeatherIcon(getContext(), weatherCode, dayOrNight);
        String temp = weather.getWenDu() + "°";
        String text = weather.getFengXiang() + weather.getFengLi() + "   湿度" + weather.getShiDu();
        List<Weather.Forecast> forecasts = weather.getForecasts();
        // With fewer than two forecasts the method returns before setting any view, so a recycled
        // row keeps its old values.
        if(forecasts.size()<2){
        	return convertView;
        }
        Weather.Forecast forecastToday = forecasts.get(0);
        Weather.Forecast forecastTomorrow = forecasts.get(1);
        
        // Each temperature cell takes the token after the first space of the high or low string,
        // so a value "a b" shows "b". A string with no space would throw here.
        WeatherMainGrid[] weatherMainGrids = new WeatherMainGrid[]{
        		new WeatherMainGrid("今天白天", forecastToday.getDayType(), forecastToday.getHigh().split(" ")[1], "d"), 
        		new WeatherMainGrid("今天夜间", forecastToday.getNightType(), forecastToday.getLow().split(" ")[1], "n"),	
        		new WeatherMainGrid("明天白天", forecastTomorrow.getDayType(), forecastTomorrow.getHigh().split(" ")[1], "d"),
        		new WeatherMainGrid("明天夜间", forecastTomorrow.getNightType(), forecastTomorrow.getLow().split(" ")[1], "n")
        };
        
        
        iconView.setImageResource(icon);
        tempView.setText(temp);
        weatView.setText(type);
        textView.setText(text);
        
        WeatherMainGridAdapter weatherMainGridAdapter = new WeatherMainGridAdapter(getContext(), weatherMainGrids);
        gridView.setAdapter(weatherMainGridAdapter);
        
        String areaName = weather.getName();
        // Area name and AQI are set only when present. Otherwise a recycled row keeps its previous
        // text and background.
        if(areaName !=null){
        	areaView.setText(areaName);
        }
        Weather.Environment environment = weather.getEnvironment();
        if(environment!=null){
        	aqiView.setText(environment.getAqi()+" "+environment.getQuality());
            // The AQI value also picks the badge background through WeatherUtil.getAqiBg.
            aqiView.setBackgroundResource(WeatherUtil.getAqiBg(environment.getAqi()));
        }
        return convertView;
    }

    /**
     * Shows the ad3 banner from a JSON picture response stored in SharedPreferences, parsed with
     * Gson. Each picture with ad type "3", status "1" and a non-empty image URL loads into the
     * same ImageView and replaces its click handler, so when several qualify, the last one in the
     * list is what stays.
     */
    private View getAd3View(View convertView) {
        ImageView iv_ad3;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_ad3, null);
            iv_ad3 = (ImageView) convertView.findViewById(R.id.iv_ad3);
            getActivity().getCalendarExpander().setListenerOnAdapterView(iv_ad3);
            convertView.setTag(new Ad3ViewHolder(iv_ad3));
        } else {
            Ad3ViewHolder holder = (Ad3ViewHolder) convertView.getTag();
            iv_ad3 = holder.imageView;
        }
        String picResp = SharedPreferencesUtils.getInstance().getPicResp();
        // An empty or missing stored response leaves the banner as the layout or the recycled row
        // had it.
        if (!TextUtils.isEmpty(picResp)) {
            PictureResp pictureResp = new Gson().fromJson(picResp, PictureResp.class);
            if (pictureResp != null && pictureResp.getPicture() != null && pictureResp.getPicture().size() > 0) {
                for (final Picture picture : pictureResp.getPicture()) {
                    if (picture.getAdType().equalsIgnoreCase("3")) {
                        if (picture.getStatus().equalsIgnoreCase("1")) {
                            if (!TextUtils.isEmpty(picture.getImageUrl())) {
                                iv_ad3.setVisibility(View.VISIBLE);
                                imageLoader.displayImage(picture.getImageUrl(),iv_ad3);
                                iv_ad3.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The click opens the ad target through AdUtil, then sends
                                        // a fixed event key through MobclickEventUtlis.
                                        AdUtil.gotoAd(getActivity(),picture.getTitile(),picture.getUrl());
                                        MobclickEventUtlis.MobclickEvent(getActivity(), "WNL_2_shouyezbbanner");
                                    }
                                });
                            }
                        }
                    }
                }
            }
        }
        return convertView;
    }

    /**
     * Two layouts, chosen by MyApplication.isShowZXFAd: a single advertisement with image, title
     * and type label, or four image buttons that share one listener. Each layout stores its own
     * holder type on the row.
     */
    private View getAdvertisementView(View convertView) {
        if (!MyApplication.sharedApplication().isShowZXFAd()) {
            ImageView imageView;
            TextView titleView, typeView;
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.item_advertisement_main, null);
                imageView = (ImageView)convertView.findViewById(R.id.item_advertisement_main_image);
                titleView = (TextView)convertView.findViewById(R.id.item_advertisement_main_title);
                typeView = (TextView)convertView.findViewById(R.id.item_advertisement_main_type);
                convertView.setTag(new AdvertisementViewHolder(imageView, titleView, typeView));
            }
            else {
                AdvertisementViewHolder holder = (AdvertisementViewHolder)convertView.getTag();
                imageView = holder.imageView;
                titleView = holder.titleView;
                typeView = holder.typeView;
            }

            List<Advertisement> advertisements = MyApplication.sharedApplication().getAdvertisements();
            Advertisement advertisement = advertisements.get(advertisementIndex);
            // Keyed tag, so the ad object sits on the row alongside the view holder without
            // replacing it.
            convertView.setTag(R.string.advertisement_tag, advertisement);

            String imageUrl = advertisement.getImageUrl();
            String title = advertisement.getTitle();
            int type = advertisement.getType();

            imageLoader.displayImage(imageUrl, imageView);
            // An empty title leaves the previous text, which matters for recycled rows.
            if (!TextUtils.isEmpty(title))
                titleView.setText(title);
            // The type label is visible only for ad type 1.
            if (type == 1)
                typeView.setVisibility(View.VISIBLE);
            else
                typeView.setVisibility(View.GONE);
            return convertView;
        }
        else {
            ImageButton zxf1, zxf2, zxf3, zxf4;
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.item_advertisement_main_zxf, null);
                zxf1 = (ImageButton)convertView.findViewById(R.id.item_advertisement_main_zxf1);
                zxf2 = (ImageButton)convertView.findViewById(R.id.item_advertisement_main_zxf2);
                zxf3 = (ImageButton)convertView.findViewById(R.id.item_advertisement_main_zxf3);
                zxf4 = (ImageButton)convertView.findViewById(R.id.item_advertisement_main_zxf4);
                convertView.setTag(new ZxfViewHolder(zxf1, zxf2, zxf3, zxf4));
            }
            else {
                ZxfViewHolder holder = (ZxfViewHolder)convertView.getTag();
                zxf1 = holder.imageButton1;
                zxf2 = holder.imageButton2;
                zxf3 = holder.imageButton3;
                zxf4 = holder.imageButton4;
            }

            // All four buttons share one listener, which tells them apart by view id.
            zxf1.setOnClickListener(zxfClickListener);
            zxf2.setOnClickListener(zxfClickListener);
            zxf3.setOnClickListener(zxfClickListener);
            zxf4.setOnClickListener(zxfClickListener);

            return convertView;
        }
    }

    /**
     * Shows one jest at jestIndex and wires three buttons. Refresh steps the index and
     * re-notifies, while the content area and the "more" area both open JestDetailActivity.
     */
    private View getJestView(View convertView) {
        TextView titleView, contentView;
        Button refreshBtn;
        ViewGroup contentBtn;
        ViewGroup moreBtn;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_jest_main, null);
            titleView = (TextView) convertView.findViewById(R.id.item_main_title);
            refreshBtn = (Button) convertView.findViewById(R.id.item_main_title_refresh);
            contentBtn = (ViewGroup) convertView.findViewById(R.id.item_jest_content_layout);
            contentView = (TextView) convertView.findViewById(R.id.item_jest_content);
            moreBtn = (ViewGroup) convertView.findViewById(R.id.item_main_more);
            getActivity().getCalendarExpander().setListenerOnAdapterView(refreshBtn);
            getActivity().getCalendarExpander().setListenerOnAdapterView(contentBtn);
            getActivity().getCalendarExpander().setListenerOnAdapterView(moreBtn);
            convertView.setTag(new JestViewHolder(titleView, refreshBtn , contentBtn, contentView, moreBtn));
        }
        else {
            JestViewHolder holder = (JestViewHolder) convertView.getTag();
            titleView = holder.titleView;
            refreshBtn = holder.refreshBtn;
            contentBtn = holder.contentBtn;
            contentView = holder.contentView;
            moreBtn = holder.moreBtn;
        }

        // Reapplies the current skin to the "more" area on each bind, so recycled rows follow skin
        // changes.
        SkinManager.getInstance().injectSkin(moreBtn);
        titleView.setText(R.string.kaixinyike);
        List<Jest> jests = MyApplication.sharedApplication().getJests();
        // The text updates only when the list has an entry at jestIndex. For example, with 12
        // jests and index 15, the row keeps its previous text.
        if (jests != null && jests.size() > jestIndex) {
            contentView.setText(RegularUtil.filterHtml(jests.get(jestIndex).getText()));
        }
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Wraps after 20 steps, so index 19 goes back to 0. The override of
                // notifyDataSetChanged then rebuilds ids without resetting the index.
                jestIndex = (jestIndex + 1) % 20;
                notifyDataSetChanged();
            }
        });
        contentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().startActivity(new Intent(getActivity(), JestDetailActivity.class));
            }
        });
        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().startActivity(new Intent(getActivity(), JestDetailActivity.class));
            }
        });

        return convertView;
    }

    /**
     * itemId - 100 gives the channel index as a string, so id 102 becomes "2". That string gives
     * the title, the channel id used as the newsesMap key, and the extra passed to
     * NewsDetailActivity.
     */
    private View getNewsView(View convertView, int itemId) {
        final String id = "" + (itemId - 100);
        TextView titleView;
        Button refreshBtn;
        ViewGroup moreBtn;
        ListView listView;
        // A recycled view is reused only when its tag is a NewsViewHolder. Anything else makes a
        // fresh news layout.
        if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof NewsViewHolder) {
            NewsViewHolder holder = (NewsViewHolder) convertView.getTag();
            titleView = holder.titleView;
            refreshBtn = holder.refreshBtn;
            listView = holder.listView;
            moreBtn = holder.moreBtn;
        }
        else {
            convertView = View.inflate(getContext(), R.layout.item_news_main, null);
            titleView = (TextView) convertView.findViewById(R.id.item_main_title);
            refreshBtn = (Button)convertView.findViewById(R.id.item_main_title_refresh);
            listView = (ListView)convertView.findViewById(R.id.item_news_content_list);
            moreBtn = (ViewGroup) convertView.findViewById(R.id.item_main_more);
            getActivity().getCalendarExpander().setListenerOnAdapterView(refreshBtn);
            getActivity().getCalendarExpander().setListenerOnAdapterView(listView);
            getActivity().getCalendarExpander().setListenerOnAdapterView(moreBtn);
            convertView.setTag(new NewsViewHolder(titleView, refreshBtn, listView, moreBtn));
        }
        // News rows have no refresh action, so the shared title bar's refresh button is hidden.
        refreshBtn.setVisibility(View.INVISIBLE);
        SkinManager.getInstance().injectSkin(moreBtn);
        titleView.setText(News.getNewsTitle(id));
        // The channel index is turned into a channel id before the newsesMap lookup. A channel
        // with no entry hands null to the child adapter.
        List<News> newses = MyApplication.sharedApplication().getNewsesMap().get(News.getNewsChannelId(id));
        NewsDetailAdapter.NewsChildAdapter adapter = new NewsDetailAdapter.NewsChildAdapter(getContext(), newses, imageLoader);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(newsItemClickListener);
        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), NewsDetailActivity.class);
                intent.putExtra("id", id);
                getActivity().startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Binds the card-manager button at the end of today's list. The skin is reapplied on each
     * bind.
     */
    private View getCardView(View convertView) {
        Button button;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_card_main, null);
            button = (Button) convertView.findViewById(R.id.item_card_main_btn);
            getActivity().getCalendarExpander().setListenerOnAdapterView(button);
            convertView.setTag(button);
        }else {
            button = (Button) convertView.getTag();
        }

        SkinManager.getInstance().injectSkin(button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code REQUEST_CARD marks results from the card manager.
                getActivity().startActivityForResult(new Intent(getContext(), CardManagerActivity.class), Codes.REQUEST_CARD);
            }
        });
        return convertView;
    }

    /**
     * All three notify variants rebuild ids before the base class tells observers, so views asked
     * for afterwards match the fresh lists. They are synchronized on the adapter, which serializes
     * concurrent rebuilds.
     */
    @Override
    public synchronized void notifyDataSetChanged() {
        resetIds(false, false);
        super.notifyDataSetChanged();
    }

    /**
     * Resets jestIndex to 0 and leaves the news handling as in a plain refresh.
     */
    public synchronized void notifyJestSetChanged() {
        resetIds(true, false);
        super.notifyDataSetChanged();
    }

    public synchronized void notifyNewsSetChanged() {
        resetIds(false, true);
        super.notifyDataSetChanged();
    }

    /**
     * Must stay above the highest value getItemViewType can return, which is 11 for news rows.
     */
    @Override
    public int getViewTypeCount() {
        return Card.TYPES;
    }

    /**
     * Shared by all five event rows. The tag on the clicked ListView picks which list position
     * indexes, and each opens its screen with request code REQUEST_EDIT.
     */
    private class OnEventItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tag is the card id that the row builder set on the nested ListView. Position is
            // within that card's list, not the outer list.
            int type = (Integer)parent.getTag();
            switch (type) {
                case Card.NOTE:
                    Note note = notes.get(position);
                    Intent intent = new Intent(getContext(), ShowEventNoteActivity.class);
                    intent.putExtra("note", note);
                    getActivity().startActivityForResult(intent, Codes.REQUEST_EDIT);
                    break;
                case Card.REMIND:
                    Remind remind = reminds.get(position);
                    intent = new Intent(getContext(), AddEventRemindActivity.class);
                    intent.putExtra("remind", remind);
                    getActivity().startActivityForResult(intent, Codes.REQUEST_EDIT);
                    break;
                case Card.BACKLOG:
                    Backlog backlog = backlogs.get(position);
                    intent = new Intent(getContext(), AddEventBacklogActivity.class);
                    intent.putExtra("backlog", backlog);
                    getActivity().startActivityForResult(intent, Codes.REQUEST_EDIT);
                    break;
                case Card.SPECIAL_DAY:
                    SpecialDay specialDay = specialDays.get(position);
                    intent = new Intent(getContext(), AddEventSpecialDayActivity.class);
                    intent.putExtra("special_day", specialDay);
                    getActivity().startActivityForResult(intent, Codes.REQUEST_EDIT);
                    break;
                case Card.DIARY:
                    Diary diary = diaries.get(position);
                    intent = new Intent(getContext(), ShowEventDiaryActivity.class);
                    intent.putExtra("diary", diary);
                    getActivity().startActivityForResult(intent, Codes.REQUEST_EDIT);
                    break;
            }
        }
    }

    /**
     * On long press, asks for confirmation in a ZPAlertDialog. On confirm it flags the tapped
     * event as deleted, saves it through EventHelper, and calls notifyDataSetChanged so the day's
     * lists and rows are queried again. Returning true consumes the long press, so no normal click
     * follows.
     */
    private class OnEventItemLongClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(final AdapterView<?> parent, View view, final int position, long id) {
            new ZPAlertDialog(getContext()).setLevel(1).setTitle2(R.string.warn).setMessage(R.string.event_list_affirm_delete)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Type and position are read when the dialog is confirmed, against the
                            // snapshot lists as they are at that moment.
                            int type = (Integer)parent.getTag();
                            switch (type) {
                                case Card.NOTE:
                                    Note note = notes.get(position);
                                    // The item is updated with its delete flag set, not removed,
                                    // and the DAO queries decide whether flagged items come back.
                                    note.setIsDelete(true);
                                    EventHelper.updateNote(getContext(), note);
                                    notifyDataSetChanged();
                                    break;
                                case Card.REMIND:
                                    Remind remind = reminds.get(position);
                                    remind.setIsDelete(true);
                                    EventHelper.updateRemind(getContext(), remind);
                                    notifyDataSetChanged();
                                    break;
                                case Card.BACKLOG:
                                    Backlog backlog = backlogs.get(position);
                                    backlog.setIsDelete(true);
                                    EventHelper.updateBacklog(getContext(), backlog);
                                    notifyDataSetChanged();
                                    break;
                                case Card.SPECIAL_DAY:
                                    SpecialDay specialDay = specialDays.get(position);
                                    specialDay.setIsDelete(true);
                                    EventHelper.updateSpecialDay(getContext(), specialDay);
                                    notifyDataSetChanged();
                                    break;
                                case Card.DIARY:
                                    Diary diary = diaries.get(position);
                                    diary.setIsDelete(true);
                                    EventHelper.updateDiary(getContext(), diary);
                                    notifyDataSetChanged();
                                    break;
                            }
                        }
                    }).setNegativeButton(R.string.cancel, null).show();
            return true;
        }
    }

    /**
     * Holds the four image buttons of the alternate advertisement layout.
     */
    private class ZxfViewHolder {
        ImageButton imageButton1;
        ImageButton imageButton2;
        ImageButton imageButton3;
        ImageButton imageButton4;
        ZxfViewHolder(ImageButton imageButton1, ImageButton imageButton2, ImageButton imageButton3, ImageButton imageButton4) {
            this.imageButton1 = imageButton1;
            this.imageButton2 = imageButton2;
            this.imageButton3 = imageButton3;
            this.imageButton4 = imageButton4;
        }
    }

    /**
     * Holds the image, title and type label of the single-advertisement layout.
     */
    private class AdvertisementViewHolder {
        ImageView imageView;
        TextView titleView;
        TextView typeView;
        AdvertisementViewHolder(ImageView imageView, TextView titleView, TextView typeView) {
            this.imageView = imageView;
            this.titleView = titleView;
            this.typeView = typeView;
        }
    }

    /**
     * Holds the ad3 banner ImageView.
     */
    private class Ad3ViewHolder {
        ImageView imageView;

        Ad3ViewHolder(ImageView imageView) {
            this.imageView = imageView;
        }
    }

    /**
     * Caches the weather card's views so a recycled row skips findViewById.
     */
    private class WeatherViewHolder {
        ImageView iconView;
        TextView tempView, weatView;
        TextView aqiView;
        TextView textView;
        TextView areaView;
        GridView gridView;
        WeatherViewHolder(ImageView iconView, TextView tempView, TextView weatView, TextView aqiView, TextView textView, TextView areaView, GridView gridView) {
            this.iconView = iconView;
            this.tempView = tempView;
            this.weatView = weatView;
            this.aqiView = aqiView;
            this.textView = textView;
            this.areaView = areaView;
            this.gridView = gridView;
        }
    }

    /**
     * Caches the lunar card's views, including the festival button whose click listener is
     * replaced on each bind.
     */
    private class LunarViewHolder {
        TextView dateView;
        TextView yearMonthView;
        TextView monthDateView;
        Button festivalbtn;
        TextView shouldView;
        TextView avoidView;
        LunarViewHolder(TextView dateView, TextView yearMonthView, TextView monthDateView, Button festivalbtn, TextView shouldView, TextView avoidView) {
            this.dateView = dateView;
            this.yearMonthView = yearMonthView;
            this.monthDateView = monthDateView;
            this.festivalbtn= festivalbtn;
            this.shouldView = shouldView;
            this.avoidView = avoidView;
        }
    }

    /**
     * Maps each of the four advertisement buttons to a URL and title and opens them in
     * WebBrowserActivity.
     */
    private class OnZxfClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Starts with the first button's URL and title, so an unmatched view id still opens
            // that page.
            String url = Urls.ZXF1;
            String title = "命中结婚运";
            switch (view.getId()) {
                case R.id.item_advertisement_main_zxf1:
                    url = Urls.ZXF1;
                    title = "命中结婚运";
                    break;
                case R.id.item_advertisement_main_zxf2:
                    url = Urls.ZXF2;
                    title = "算算另一半";
                    break;
                case R.id.item_advertisement_main_zxf3:
                    url = Urls.ZXF3;
                    title = "整年运势";
                    break;
                case R.id.item_advertisement_main_zxf4:
                    url = Urls.ZXF4;
                    title = "详解终身命运";
                    break;
            }

            Intent intent = new Intent(getContext(), WebBrowserActivity.class);
            intent.putExtra("title_key", title);
            intent.putExtra("url_key", url);
            getActivity().startActivity(intent);
        }
    }

    /**
     * Caches the jest card's title, refresh button, content area, content text and "more" area.
     */
    private class JestViewHolder {
        TextView titleView;
        Button refreshBtn;
        ViewGroup contentBtn;
        TextView contentView;
        ViewGroup moreBtn;

        JestViewHolder(TextView titleView, Button refreshBtn, ViewGroup contentBtn, TextView contentView, ViewGroup moreBtn) {
            this.titleView = titleView;
            this.refreshBtn = refreshBtn;
            this.contentBtn = contentBtn;
            this.contentView = contentView;
            this.moreBtn = moreBtn;
        }
    }

    /**
     * Caches the news card's title, hidden refresh button, nested list and "more" area.
     */
    private class NewsViewHolder {
        TextView titleView;
        Button refreshBtn;
        ListView listView;
        ViewGroup moreBtn;

        NewsViewHolder(TextView titleView, Button refreshBtn, ListView listView, ViewGroup moreBtn) {
            this.titleView = titleView;
            this.refreshBtn = refreshBtn;
            this.listView = listView;
            this.moreBtn = moreBtn;
        }
    }

    /**
     * Opens the tapped news item in WebBrowserActivity, with extras marking it as news and
     * carrying its channel title, headline and icon URL.
     */
    private class OnNewsItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item comes from the nested list's own adapter, so the position needs no mapping
            // to an outer row.
            News news = (News) parent.getItemAtPosition(position);
            String url = news.getUrl();
            // Items with no URL show a toast instead of opening the browser.
            if (TextUtils.isEmpty(url)) {
                Toast.makeText(getContext(), R.string.news_url_null, Toast.LENGTH_LONG).show();
                return;
            }

            Intent intent = new Intent(getContext(), WebBrowserActivity.class);
            intent.putExtra("title_res_key", R.string.detail);
            intent.putExtra("url_key", url);
            intent.putExtra("news_key", true);
            intent.putExtra("news_title_key", News.getNewsTitleByChannelId(news.getChannelId()));
            intent.putExtra("news_text_key", news.getTitle());
            intent.putExtra("news_icon_key", news.getIconUrl());
            getActivity().startActivity(intent);
        }
    }
}
