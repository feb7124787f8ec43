/*
 * Stand-in for the ResideMenu library (com.specyci:residemenu), which no registry here serves:
 * only the members that MenuActivity and its fragments call, written from those callers.
 */
package com.special.ResideMenu;

import android.app.Activity;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Placed around the activity's content by attachToActivity. Over its background it holds a
 * column of menu items, which scrolls when it is taller than the window; openMenu shows the
 * column and shrinks the content to the right of it, and a left-to-right swipe opens it too.
 */
public class ResideMenu extends FrameLayout {
    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;

    private ScrollView mLeftScroll;
    private LinearLayout mLeftMenu;
    private View mContent;
    private OnMenuListener mMenuListener;
    private float mScaleValue = 0.5f;
    private boolean mOpened;
    private List<View> mIgnoredViews = new ArrayList<View>();
    private List<Integer> mDisabledDirections = new ArrayList<Integer>();
    private float mDownX;
    private float mDownY;
    private boolean mSwipeAllowed;
    private boolean mGestureTaken;

    public ResideMenu(Activity activity) {
        super(activity);
        mLeftMenu = new LinearLayout(activity);
        mLeftMenu.setOrientation(LinearLayout.VERTICAL);
        mLeftScroll = new ScrollView(activity);
        mLeftScroll.setVisibility(GONE);
        mLeftScroll.addView(mLeftMenu);
        addView(mLeftScroll, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.LEFT | Gravity.CENTER_VERTICAL));
    }

    public void attachToActivity(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        mContent = decorView.getChildAt(0);
        decorView.removeView(mContent);
        addView(mContent);
        decorView.addView(this, 0);
    }

    public void setBackground(int imageResource) {
        setBackgroundResource(imageResource);
    }

    public void setMenuListener(OnMenuListener menuListener) {
        mMenuListener = menuListener;
    }

    public void setScaleValue(float scaleValue) {
        mScaleValue = scaleValue;
    }

    /**
     * This stub keeps only left items; the library puts DIRECTION_RIGHT items in a right-hand
     * menu, while here they are dropped.
     */
    public void addMenuItem(ResideMenuItem menuItem, int direction) {
        if (direction == DIRECTION_LEFT) {
            mLeftMenu.addView(menuItem);
        }
    }

    public void setSwipeDirectionDisable(int direction) {
        mDisabledDirections.add(direction);
    }

    public void addIgnoredView(View v) {
        mIgnoredViews.add(v);
    }

    public void clearIgnoredViewList() {
        mIgnoredViews.clear();
    }

    /**
     * In this stub a right-side open does nothing, and the left menu appears and the content
     * shrinks at once, whereas the library animates both and can open a right menu.
     */
    public void openMenu(int direction) {
        if (direction != DIRECTION_LEFT) {
            return;
        }
        mLeftScroll.setVisibility(VISIBLE);
        mLeftMenu.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        mContent.setPivotX(mContent.getWidth());
        mContent.setPivotY(mContent.getHeight() / 2f);
        mContent.setScaleX(mScaleValue);
        mContent.setScaleY(mScaleValue);
        // Shrunk towards its right edge, the content is moved on until it starts where the
        // widest item ends.
        mContent.setTranslationX(Math.max(0f,
                mLeftMenu.getMeasuredWidth() - mContent.getWidth() * (1 - mScaleValue)));
        mOpened = true;
        if (mMenuListener != null) {
            mMenuListener.openMenu();
        }
    }

    /**
     * The stub restores the content at once, with none of the library's closing animation.
     */
    public void closeMenu() {
        mLeftScroll.setVisibility(GONE);
        mContent.setScaleX(1f);
        mContent.setScaleY(1f);
        mContent.setTranslationX(0f);
        mOpened = false;
        if (mMenuListener != null) {
            mMenuListener.closeMenu();
        }
    }

    private boolean isInView(View view, MotionEvent ev) {
        Rect rect = new Rect();
        return view.getGlobalVisibleRect(rect) && rect.contains((int) ev.getX(), (int) ev.getY());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mGestureTaken = false;
                mSwipeAllowed = !mOpened && !mDisabledDirections.contains(DIRECTION_LEFT);
                for (View view : mIgnoredViews) {
                    if (isInView(view, ev)) {
                        mSwipeAllowed = false;
                    }
                }
                Rect content = new Rect();
                mContent.getHitRect(content);
                // A tap on the shrunken content closes the menu.
                if (mOpened && content.contains((int) ev.getX(), (int) ev.getY())) {
                    closeMenu();
                    mGestureTaken = true;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mGestureTaken) {
                    return true;
                }
                float dx = ev.getX() - mDownX;
                if (mSwipeAllowed && dx > 3 * ViewConfiguration.get(getContext()).getScaledTouchSlop()
                        && dx > Math.abs(ev.getY() - mDownY)) {
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    mGestureTaken = true;
                    openMenu(DIRECTION_LEFT);
                    return true;
                }
                break;
            default:
                if (mGestureTaken) {
                    return true;
                }
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface OnMenuListener {
        void openMenu();

        void closeMenu();
    }
}
