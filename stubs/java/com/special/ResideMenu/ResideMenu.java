// Stand-in for the ResideMenu library's ResideMenu (the library is not served here): a plain side menu, no animation.
package com.special.ResideMenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps an activity's content and lays a menu panel over one side of it. The panel is a list of
 * rows in a ScrollView, scaleValue of the width wide, hidden until openMenu. While it is open a
 * touch that starts outside the panel closes it, and that whole gesture stops here.
 */
public class ResideMenu extends FrameLayout {
    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;

    public interface OnMenuListener {
        void openMenu();

        void closeMenu();
    }

    private final ScrollView[] panels = new ScrollView[2];
    private final LinearLayout[] rows = new LinearLayout[2];
    private final boolean[] disabled = new boolean[2];
    private final List<View> ignoredViews = new ArrayList<View>();
    private OnMenuListener menuListener;
    private float scaleValue = 0.7f;
    private int openDirection = -1;
    private boolean swallowingGesture;

    public ResideMenu(Context context) {
        super(context);
        for (int direction = DIRECTION_LEFT; direction <= DIRECTION_RIGHT; direction++) {
            rows[direction] = new LinearLayout(context);
            rows[direction].setOrientation(LinearLayout.VERTICAL);
            panels[direction] = new ScrollView(context);
            panels[direction].setBackgroundColor(Color.rgb(0x30, 0x30, 0x30));
            panels[direction].setClickable(true);
            panels[direction].setVisibility(GONE);
            panels[direction].addView(rows[direction], new ScrollView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            addView(panels[direction], new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    direction == DIRECTION_LEFT ? Gravity.LEFT : Gravity.RIGHT));
        }
    }

    /** The menu panels' background. */
    public void setBackground(int resId) {
        for (ScrollView panel : panels) {
            panel.setBackgroundResource(resId);
        }
    }

    /**
     * Moves the activity's content (already set) from the window's decor view into this menu,
     * and puts this menu in its place.
     */
    public void attachToActivity(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        decor.removeViewAt(0);
        addView(content, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        decor.addView(this, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** A disabled direction's menu does not open. */
    public void setDirectionDisable(int direction) {
        disabled[direction] = true;
    }

    public void setMenuListener(OnMenuListener listener) {
        menuListener = listener;
    }

    /** The part of the width a panel covers, from 0 to 1. */
    public void setScaleValue(float value) {
        scaleValue = Math.max(0f, Math.min(1f, value));
        requestLayout();
    }

    public void addMenuItem(ResideMenuItem item, int direction) {
        rows[direction].addView(item, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void openMenu(int direction) {
        if (disabled[direction] || openDirection == direction) {
            return;
        }
        if (openDirection != -1) {
            closeMenu();
        }
        openDirection = direction;
        panels[direction].setVisibility(VISIBLE);
        if (menuListener != null) {
            menuListener.openMenu();
        }
    }

    public void closeMenu() {
        if (openDirection == -1) {
            return;
        }
        panels[openDirection].setVisibility(GONE);
        openDirection = -1;
        if (menuListener != null) {
            menuListener.closeMenu();
        }
    }

    public boolean isOpened() {
        return openDirection != -1;
    }

    public void clearIgnoredViewList() {
        ignoredViews.clear();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int panelWidth = Math.round(MeasureSpec.getSize(widthMeasureSpec) * scaleValue);
        for (ScrollView panel : panels) {
            panel.getLayoutParams().width = panelWidth;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            swallowingGesture = false;
            if (isOpened() && !isOverPanel(panels[openDirection], ev)) {
                closeMenu();
                swallowingGesture = true;
            }
        }
        if (swallowingGesture) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                swallowingGesture = false;
            }
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    private static boolean isOverPanel(View panel, MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        return x >= panel.getLeft() && x < panel.getRight()
                && y >= panel.getTop() && y < panel.getBottom();
    }
}
