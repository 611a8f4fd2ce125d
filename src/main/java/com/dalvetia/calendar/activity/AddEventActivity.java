/*
 * Overlay that drops six action tiles into a three-column grid one by one and, on close, drops
 * them out again before finishing. Once the root RelativeLayout has its first layout, sizes are
 * measured, a LayoutTransition is set up, and inTimer ticks every PERIOD ms onto inHandler, which
 * adds the next tile so its APPEARING animation plays. close(), reached by Back or a tap on the
 * background, stops the adding and starts outTimer, whose handler removes tiles in the same order.
 * The end of the last tile's DISAPPEARING animation calls onBackPressed, and tapping a tile
 * instead zooms it away and returns its index as the result.
 */
package com.dalvetia.calendar.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvetia.calendar.R;
import com.dalvetia.calendar.bean.item.ImageTextBg;
import com.dalvetia.calendar.utils.systems.SystemUITool;
import com.dalvetia.calendar.values.Codes;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AddEventActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

    public static final String KEY = "key";

    /**
     * COLS sets the grid width; PERIOD is both the tick in ms between tile adds or removals and
     * the press animation time; DURATION is the length of each tile animation.
     */
    private static final int COLS = 3;
    private static final int PERIOD = 100;
    private static final int DURATION = 400;

    private ViewGroup animationLayout;
    private int width;
    private int height;
    private int rows;
    private float layoutWidth;
    private float layoutHeight;
    private float horizontalSpace;
    private float verticalSpace;
    private float verticalMargin;
    private float rebound;
    private float iconWidth;
    private float iconHeight;
    private int iconPadding;

    /**
     * Array order fixes both the grid position and the index returned under KEY; six entries give
     * two full rows.
     */
    private ImageTextBg[] imageTextBgs = new ImageTextBg[]{
            new ImageTextBg(R.mipmap.icon_add_event_note, R.string.note, R.drawable.icon_add_event_note_bg),
            new ImageTextBg(R.mipmap.icon_add_event_remind, R.string.remind, R.drawable.icon_add_event_remind_bg),
            new ImageTextBg(R.mipmap.icon_add_event_alarm, R.string.alarm, R.drawable.icon_add_event_alarm_bg),
            new ImageTextBg(R.mipmap.icon_add_event_backlog, R.string.backlog, R.drawable.icon_add_event_backlog_bg),
            new ImageTextBg(R.mipmap.icon_add_event_festival, R.string.festival, R.drawable.icon_add_event_festival_bg),
            new ImageTextBg(R.mipmap.icon_add_event_diary, R.string.diary, R.drawable.icon_add_event_diary_bg)
    };
    /**
     * Tiles in the order they were added; removal walks the same list, and its last entry marks
     * when the exit animation is over.
     */
    private List<View> views = new ArrayList<View>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUITool.statusBarTranslucent(getWindow());

        animationLayout = new RelativeLayout(this);
        animationLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        animationLayout.setAnimationCacheEnabled(true);
        // Tag -1 marks the background so onClick can tell it from a tile, whose tag is its array
        // index.
        animationLayout.setTag(-1);
        animationLayout.setOnClickListener(this);
        setContentView(animationLayout);

        // Measured sizes are only known after layout, so all setup waits for the first global
        // layout, then the listener removes itself so the tiles are added once;
        // removeGlobalOnLayoutListener is the name before API 16.
        animationLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                measured();
                initLayoutTransition();
                inTimer.schedule(inTask, 0, PERIOD);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    animationLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    animationLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    private void measured() {
        // Integer division: 6 / 3 gives 2 rows; a count not divisible by 3 would leave its last
        // partial row out of the vertical centring.
        rows = imageTextBgs.length / COLS;
        width = animationLayout.getMeasuredWidth();
        height = animationLayout.getMeasuredHeight();

        // Example for a 1080 x 1920 px layout: tile width 240, height 336, horizontalSpace (1080 -
        // 720) / 4 = 90, verticalSpace 90, verticalMargin (1920 - 672 - 90) / 2 = 579.
        layoutWidth = width / 4.5f;
        layoutHeight = layoutWidth * 1.4f;
        horizontalSpace = (width - layoutWidth * COLS) / (COLS + 1);
        verticalSpace = horizontalSpace;
        verticalMargin = (height - layoutHeight * rows - verticalSpace) / 2f;

        // Upward overshoot of 60 dp in pixels, e.g. -180 px at density 3, used as the bounce
        // keyframe in both transitions.
        rebound = -60 * getResources().getDisplayMetrics().density;
        iconHeight = iconWidth = layoutWidth;
        // Square icon as wide as the tile, padded by a sixth of that width (40 px for a 240 px
        // tile).
        iconPadding = Math.round(iconWidth / 6f);
    }

    private void initLayoutTransition() {
        LayoutTransition transition = new LayoutTransition();
        transition.setDuration(DURATION);

        transition.setStartDelay(LayoutTransition.APPEARING, 0);    // 控件添加的时候没有延迟，正常顺序添加

        // Tiles enter from twice the top margin above their place and leave by the same distance
        // downward, which takes them off the screen's edge.
        float verticalOut = verticalMargin * 2;

        // 设定控件添加的动画
        ObjectAnimator translateIn = ObjectAnimator.ofFloat(null, View.TRANSLATION_Y,
                -verticalOut, 0f, rebound, 0f);
        ObjectAnimator alphaIn = ObjectAnimator.ofFloat(null, View.ALPHA, 1f, 1f, 1f, 1f);
        ObjectAnimator scaleXIn = ObjectAnimator.ofFloat(null, View.SCALE_X, 0.7f, 1f, 1f, 1f);
        AnimatorSet in = new AnimatorSet();
        in.playTogether(translateIn, alphaIn, scaleXIn);
        transition.setAnimator(LayoutTransition.APPEARING, in);

        // 设定控件删除的动画
        ObjectAnimator translateOut = ObjectAnimator.ofFloat(null, View.TRANSLATION_Y,
                0f, rebound, 0f, verticalOut);
        ObjectAnimator alphaOut = ObjectAnimator.ofFloat(null, View.ALPHA, 1f, 1f, 1f, 1f);
        // Mirror of the entry: bounce up, settle, fall away, narrowing to 0.7 width at the end.
        ObjectAnimator scaleXOut = ObjectAnimator.ofFloat(null, View.SCALE_X, 1f, 1f, 1f, 0.7f);
        AnimatorSet out = new AnimatorSet();
        out.playTogether(translateOut, alphaOut, scaleXOut);
        transition.setAnimator(LayoutTransition.DISAPPEARING, out);

        // 添加控件动画的监听器
        transition.addTransitionListener(new LayoutTransition.TransitionListener() {
            @Override
            public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
            }

            @Override
            public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                // Only the disappearing of the last tile in the list ends the screen, so earlier
                // removals do not close it.
                if (transitionType == LayoutTransition.DISAPPEARING) {
                    if (view.equals(views.get(views.size() - 1))) {
                        try {
                            onBackPressed();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        animationLayout.setLayoutTransition(transition);
    }

    public void addView(int index) {
        // Guards against ticks past the sixth tile.
        if (index >= imageTextBgs.length) {
            return;
        }
        View view = View.inflate(this, R.layout.item_add_event, null);
        ImageButton icon = (ImageButton) view.findViewById(R.id.item_add_event_icon);
        TextView title = (TextView) view.findViewById(R.id.item_add_event_title);

        final ImageTextBg imageTextBg = imageTextBgs[index];
        // Example, index 4: row 1, col 1, so with the sizes above leftMargin = round(90 + 330) =
        // 420 and topMargin = round(579 + 426) = 1005.
        int row = index / COLS;
        int col = index % COLS;
        int leftMargin = Math.round(horizontalSpace + (horizontalSpace + layoutWidth) * col);
        int topMargin = Math.round(verticalMargin + (verticalSpace + layoutHeight) * row);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Math.round(layoutWidth), Math.round(layoutHeight));
        layoutParams.setMargins(leftMargin, topMargin, 0, 0);
        view.setLayoutParams(layoutParams);
        view.setTag(index);
        view.setOnClickListener(this);
        view.setOnTouchListener(this);

        icon.setLayoutParams(new LinearLayout.LayoutParams(Math.round(iconWidth), Math.round(iconHeight)));
        icon.setImageResource(imageTextBg.getImgRes());
        icon.setBackgroundResource(imageTextBg.getBgRes());
        icon.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        title.setText(imageTextBg.getTextRes());

        animationLayout.addView(view);
        views.add(view);
    }


    // Activity。onBackPressed() 由 keydown 决定的
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and runs the exit animation instead of finishing at once.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            close();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Makes close() run once; a tile click also sets it, so Back or a background tap during the
     * zoom does not start the removal.
     */
    private boolean isFinish = false;

    private void close() {
        if (isFinish) {
            return;
        }
        isFinish = true;
        // Cancelling the adding first keeps new tiles from appearing while the others leave; after
        // all six are added inTimer is already null.
        if (inTimer != null) {
            inTimer.cancel();
            inTimer = null;
        }
        // outTimer is null once removal has finished or after onDestroy, and then nothing is
        // scheduled.
        if (outTimer != null) {
            outTimer.schedule(outTask, 0, PERIOD);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The exit uses fade_out for this activity and immobility for the one underneath.
        overridePendingTransition(R.anim.immobility, R.anim.fade_out);
    }

    @Override
    protected void onDestroy() {
        // Stops the removal ticks so no message is posted after the activity is gone.
        if (outTimer != null) {
            outTimer.cancel();
            outTimer = null;
        }
        super.onDestroy();
    }


    private int addViewIndex = 0;
    private Timer inTimer = new Timer();

    @SuppressLint("HandlerLeak")
    private Handler inHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                addView(addViewIndex);
                // After index 5 is added the timer is cancelled; addViewIndex then stands at 6,
                // where addView returns at once.
                if ((addViewIndex + 1) >= imageTextBgs.length) {
                    inTimer.cancel();
                    inTimer = null;
                }
                addViewIndex++;
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    };

    private TimerTask inTask = new TimerTask() {
        @Override
        public void run() {
            inHandler.sendEmptyMessage(0);
        }
    };

    private int removeViewIndex = 0;
    private Timer outTimer = new Timer();


    @SuppressLint("HandlerLeak")
    private Handler outHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Extra queued ticks after the last removal do nothing.
                if (removeViewIndex >= views.size()) {
                    return;
                }
                View v = views.get(removeViewIndex);
                // Removing the view starts its DISAPPEARING animation; the list entry stays, so
                // the size checks keep working.
                animationLayout.removeView(v);
                if ((removeViewIndex + 1) >= views.size()) {
                    outTimer.cancel();
                    outTimer = null;
                }
                removeViewIndex++;
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    };

    private TimerTask outTask = new TimerTask() {
        @Override
        public void run() {
            outHandler.sendEmptyMessage(0);
        }
    };

    @Override
    public void onClick(View v) {
        // Tag -1 is the background; any other tag is a tile index from 0 to 5.
        final int tag = (Integer) v.getTag();
        if (tag == -1) {
            close();
        } else {
            isFinish = true;
            // The chosen tile grows 2.5 times and fades over DURATION, and only when that ends is
            // the result set and the activity closed, while the other tiles fade at the same time.
            v.animate().scaleX(2.5f).scaleY(2.5f).alpha(0f).setDuration(DURATION).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    Intent intent = new Intent();
                    intent.putExtra(KEY, tag);
                    // Result code RESPONSE_ADD_EVENT, with KEY holding the index in imageTextBgs
                    // order: note, remind, alarm, backlog, festival, diary.
                    AddEventActivity.this.setResult(Codes.RESPONSE_ADD_EVENT, intent);
                    try {
                        // Calls onBackPressed directly, so the onKeyDown override above does not
                        // intercept it.
                        onBackPressed();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            });
            for (View view : views) {
                if (view.equals(v)) {
                    continue;
                }
                view.animate().alpha(0f).setDuration(DURATION);
            }
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Press feedback: shrinks to 95 % on touch down and returns to full size on touch up.
            v.animate().scaleX(0.95f).scaleY(0.95f).setDuration(PERIOD);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            v.animate().scaleX(1f).scaleY(1f).setDuration(PERIOD);
        }
        // Returning false leaves the event unconsumed so the tile's click listener still fires.
        return false;
    }

}
