/*
 * Shows a full-width popup at the bottom of the screen with three choices: take a photo, pick an
 * image, or cancel. The constructor inflates the layout once, creates the PopupWindow and
 * registers this object as the click handler of all three text views. show() then anchors the
 * popup at the bottom of the parent view. Each tap is passed to the registered OnItemClickListener
 * and then closes the popup, so setOnItemClickListener must be called before the popup is shown.
 * If it is not, a tap calls a method on a null listener.
 */
package com.dalvetia.calendar.dialog;

import android.app.Activity;
import android.graphics.drawable.PaintDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalvetia.calendar.R;

public class SelectPhotoPopWindow implements View.OnClickListener {
    /**
     * caller
     */
    private Activity context;

    /**
     * contentView
     */
    private PopupWindow popWindow;

    /**
     * The anchor view. show() needs it to place the popup in that view's window.
     */
    private View parent;

    /**
     * inflater
     */
    private LayoutInflater inflater;

    private TextView mTvCancel;
    private TextView mTvTakePhoto;
    private TextView mTvSelectImg;

    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onCamera();

        void onPick();

        void onCancel();
    }

    /**
     * The call order matters here. setViews creates the three text views that setListeners then
     * wires up.
     */
    public SelectPhotoPopWindow(Activity context, View parent) {
        this.context = context;
        this.parent = parent;
        inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        setViews();
        setListeners();
        initData();
    }


    /**
     * The listener is told about the tap before the popup is dismissed. Taps on any other view id
     * fall through and do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                listener.onCancel();
                popWindow.dismiss();
                break;
            case R.id.tv_take_photo:
                listener.onCamera();
                popWindow.dismiss();
                break;
            case R.id.tv_select_img:
                listener.onPick();
                popWindow.dismiss();
                break;
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The popup is anchored to the bottom with zero x and y offsets. Its width fills the parent
     * and its height wraps the content, as set in setViews.
     */
    public void show() {
        popWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }


    private void setViews() {
        // The layout is inflated without a root, so its size comes from the PopupWindow
        // constructor below rather than from the layout's root params.
        View view = inflater.inflate(R.layout.view_select_photo_popview, null);
        popWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // Focusable together with outside touch lets a tap outside the popup or the back key close
        // it. This works only once the background below is set.
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);
        popWindow.setTouchable(true);
        /**
         * 要为popWindow设置一个背景才有效
         */
        popWindow.setBackgroundDrawable(new PaintDrawable(0));

        // These ids must match the ones in the onClick switch, or taps are ignored.
        mTvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        mTvSelectImg = (TextView) view.findViewById(R.id.tv_select_img);
        mTvTakePhoto = (TextView) view.findViewById(R.id.tv_take_photo);

    }

    private void setListeners() {
        mTvTakePhoto.setOnClickListener(this);
        mTvSelectImg.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);
    }

    private void initData() {

    }
}
