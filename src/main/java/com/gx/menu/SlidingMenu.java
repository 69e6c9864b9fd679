/*
 * Horizontal scroll view that shows a menu panel left of the main content and parks its scroll
 * position at one of two stops: 0 with the menu shown, menuWidth with it hidden. onMeasure sizes
 * the wrapper's two children once, and onLayout re-applies the stop held in isOpen whenever the
 * bounds change. onTouchEvent lets the base class drag freely, then on release snaps to the nearer
 * stop. toggle, openMenu and closeMenu jump between the stops and keep isOpen in step with the
 * scroll position.
 */
package com.gx.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * 左侧滑动菜单: 唯一子控件为横向LinearLayout, 其中[0]菜单, [1]主内容
 */
public class SlidingMenu extends HorizontalScrollView
{
    /**
     * Assigning this from outside moves the view only at the next layout whose bounds changed.
     */
    public boolean isOpen = false;      //菜单是否打开

    private int menuWidth;              //菜单宽度 = 屏幕宽度 - 右边距
    private final int menuRightPadding; //菜单打开时露出的主内容宽度
    private boolean measured = false;

    public SlidingMenu(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public SlidingMenu(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        // 80 dp in pixels; at density 2.0 that is 160 px, so a 1080 px wide screen gives menuWidth
        // 920.
        menuRightPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80,
                context.getResources().getDisplayMetrics());
        setHorizontalScrollBarEnabled(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Requires the single child to be a ViewGroup with at least two children. The widths come
        // from the screen, not from the measure spec.
        if (!measured)
        {
            //设置菜单和主内容的宽度(只做一次)
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            ViewGroup wrapper = (ViewGroup) getChildAt(0);
            menuWidth = screenWidth - menuRightPadding;
            wrapper.getChildAt(0).getLayoutParams().width = menuWidth;
            wrapper.getChildAt(1).getLayoutParams().width = screenWidth;
            measured = true;
        }
        // Runs after the widths are written so the children are measured with them.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
        // A plain relayout keeps the scroll position. The first layout sees isOpen false, so the
        // menu starts hidden at scrollX = menuWidth.
        if (changed)
        {
            //保持当前状态, 初始时菜单隐藏
            scrollTo(isOpen ? 0 : menuWidth, 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
        {
            //结束拖动(不做惯性滑动), 再按位置停在打开或关闭
            MotionEvent cancel = MotionEvent.obtain(ev);
            // The base class gets a cancel instead of the up, so it ends the drag without a fling
            // that could carry the view past the stop chosen below.
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();

            // With menuWidth 920, releasing at scrollX 400 (< 460) opens the menu; 460 or more
            // closes it.
            if (getScrollX() < menuWidth / 2)
            {
                openMenu();
            }
            else
            {
                closeMenu();
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 打开或关闭菜单
     */
    public void toggle()
    {
        if (isOpen)
        {
            closeMenu();
        }
        else
        {
            openMenu();
        }
    }

    private void openMenu()
    {
        scrollTo(0, 0);
        isOpen = true;
    }

    private void closeMenu()
    {
        scrollTo(menuWidth, 0);
        isOpen = false;
    }
}
