/*
 * Stand-in for the RollViewPager library's banner view (com.jude.rollviewpager, not served): a ViewPager that
 * loops through its pages, turns them by itself while resumed and shows a row of hint dots at the bottom.
 */
package com.jude.rollviewpager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.jude.rollviewpager.adapter.LoopPagerAdapter;
import com.jude.rollviewpager.hintview.DotHintView;

public class RollPagerView extends FrameLayout {

    private static final long INTERVAL = 3000;

    private final ViewPager viewPager;
    private DotHintView hintView;
    private int animationDuration = 300;
    private boolean playing;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (!playing) return;
            nextPage();
            postDelayed(this, INTERVAL);
        }
    };

    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (hintView != null) hintView.setCurrent(realPosition(position));
            }
        });
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /** Length of one automatic page turn, in milliseconds. */
    public void setAnimationDurtion(int duration) {
        // The library applies this duration to the ViewPager's scroller, so it times other page
        // changes as well; here it only sets the length of the automatic turns that nextPage
        // animates.
        animationDuration = duration;
    }

    public void setAdapter(LoopPagerAdapter adapter) {
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(adapter.startPosition(), false);
        refreshHint();
    }

    public void setHintView(DotHintView view) {
        if (hintView != null) removeView(hintView);
        hintView = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        refreshHint();
    }

    public void resume() {
        removeCallbacks(turn);
        playing = true;
        postDelayed(turn, INTERVAL);
    }

    public void pause() {
        playing = false;
        removeCallbacks(turn);
    }

    /** Called by the adapter when its pages change. */
    public void refreshHint() {
        if (hintView != null && viewPager.getAdapter() != null) {
            hintView.initView(((LoopPagerAdapter) viewPager.getAdapter()).getRealCount(),
                    realPosition(viewPager.getCurrentItem()));
        }
    }

    private int realPosition(int position) {
        LoopPagerAdapter adapter = (LoopPagerAdapter) viewPager.getAdapter();
        return adapter == null || adapter.getRealCount() == 0 ? 0 : position % adapter.getRealCount();
    }

    private void nextPage() {
        if (viewPager.getWidth() == 0 || !viewPager.beginFakeDrag()) return;
        ValueAnimator animator = ValueAnimator.ofInt(0, viewPager.getWidth());
        animator.setDuration(animationDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private int last;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int x = (Integer) animation.getAnimatedValue();
                if (viewPager.isFakeDragging()) viewPager.fakeDragBy(last - x);
                last = x;
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (viewPager.isFakeDragging()) viewPager.endFakeDrag();
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(turn);
        super.onDetachedFromWindow();
    }
}
