/*
 * Colors two text lines white at a time, choosing them by the current vertical scroll, and can run
 * a timed auto-scroll that first steps the highlight over the top lines and then glides the text
 * to its end. Highlighting clears and re-adds ForegroundColorSpans on one SpannableStringBuilder,
 * which is then passed to setText again. During auto-scroll, a Handler runnable ticks three times,
 * hands over to a Scroller, and computeScroll applies the Scroller's positions. On API 23 and up,
 * every scroll change calls highLight, which shares currentHighlightLine with the runnable.
 */
package com.syrazo.nestle.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;
import android.widget.TextView;

public class HightScrollTextView extends TextView {


    /**
     * highLight and the auto-scroll runnable both clear spans on this builder and add new ones,
     * then pass it to setText.
     */
    private SpannableStringBuilder highlightedText;

    public HightScrollTextView(Context context) {
        super(context);
        init();
    }

    public HightScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HightScrollTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public HightScrollTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    // 滚动容器
    private Scroller scroller ;

    /**
     * Every constructor ends here, so the view can scroll from the start. Its current text is set
     * again with three newlines appended, which adds three empty lines at the end of the layout.
     */
    private void init() {
        // 设置滚动方式
        setMovementMethod(ScrollingMovementMethod.getInstance());
        // 必须支持滚动容器
        setScrollContainer(true);
        setVerticalScrollBarEnabled(true);

        // 初始化滚动容器
        scroller =  new Scroller(getContext(), new LinearInterpolator());

        // 设置文本高亮
        setHighLightText(getText().toString() +"\n" + "\n" + "\n");
    }

    private boolean isAutoScrolling = false;

    // 高亮行相对可见区域第一行的偏移行数
    private int LIGHT_LINE = 3;
    private int maxScrollY = 0; // 最大滚动位置
    private int currentHighlightLine = -1;



    /**
     * 设置文本高亮
     */
    public void setHighLightText(String txt) {
        highlightedText = new SpannableStringBuilder(txt);
        setText(highlightedText);
        // The scroll listener needs API 23, so on older versions highlighting does not follow
        // scrolling. Setting it again replaces the earlier one, so repeated calls do not stack
        // listeners.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 初始高亮
            highLight();
            // 设置滚动监听
            this.setOnScrollChangeListener(new OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int i, int i1, int i2, int i3) {
                    // The offsets passed in are ignored; highLight reads getScrollY itself.
                    highLight();
                }
            });
        }
    }

    /**
     * 高亮显示
     */
    public void highLight() {
        Layout layout = getLayout();
        if (layout == null) return;

        // 可见区域的第一行加上偏移行数，作为高亮行
        int firstVisibleLine = layout.getLineForVertical(getScrollY()) + LIGHT_LINE;

        // 如果行号未变，不做处理
        if (firstVisibleLine == currentHighlightLine) {
            return;
        }
        currentHighlightLine = firstVisibleLine;

        // 每2行设置一个高亮
        if (firstVisibleLine % 2 == 0) {
            // 清除之前的高亮样式
            highlightedText.clearSpans();

            // 高亮当前两行文本
            if (firstVisibleLine < layout.getLineCount()) {

                // 获取第一行和第二行的文本位置
                int lineStart = layout.getLineStart(firstVisibleLine);
                int lineEnd = layout.getLineEnd(firstVisibleLine);

                // 应用高亮样式
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.WHITE);
                highlightedText.setSpan(colorSpan, lineStart, lineEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                // 获取第一行和第二行的文本位置
                lineStart = layout.getLineStart(firstVisibleLine+1);
                lineEnd = layout.getLineEnd(firstVisibleLine+1);

                // 应用高亮样式
                colorSpan = new ForegroundColorSpan(Color.WHITE);
                highlightedText.setSpan(colorSpan, lineStart, lineEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }

            // The builder is set again so the view shows the changed spans.
            setText(highlightedText);
        }
    }



    // ================== 自动滚动功能 ==================
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            if (index == 0 || index == 1 || index == 2) {
                currentHighlightLine = index;
                if (currentHighlightLine % 2 == 0) {
                    Layout layout = getLayout();
                    // Without a layout, this returns before index advances or the runnable is
                    // posted again, so the timed sequence ends on this tick.
                    if (layout == null) return;
                    // 清除之前的高亮样式
                    highlightedText.clearSpans();

                    // 获取第一行和第二行的文本位置
                    int lineStart = layout.getLineStart(index);
                    int lineEnd = layout.getLineEnd(index);

                    // 应用高亮样式
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.WHITE);
                    highlightedText.setSpan(colorSpan, lineStart, lineEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                    // 获取第一行和第二行的文本位置
                    lineStart = layout.getLineStart(index+1);
                    lineEnd = layout.getLineEnd(index+1);

                    // 应用高亮样式
                    colorSpan = new ForegroundColorSpan(Color.WHITE);
                    highlightedText.setSpan(colorSpan, lineStart, lineEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    HightScrollTextView.this.setText(highlightedText);

                }
                index++;
                handler.postDelayed(this, 3200);
            } else {
                // The fourth tick, about 9600 ms after start, hands over to the Scroller and does
                // not post the runnable again.
                startSmoothScrollDown();
            }

        }
    };
    /**
     * This counts the runnable's ticks; startAutoScroll resets it to 0.
     */
    private int index = 0;

    /**
     * 启动自动滚动
     */
    public void startAutoScroll() {
        // This stops a second call from posting the runnable twice.
        if (isAutoScrolling) return;
        isAutoScrolling = true;

        // 从第0行开始高亮
        index = 0;
        handler.post(runnable);
        // 计算最大滚动位置
        calculateMaxScroll();
    }

    /**
     * Example: a layout 2000 px tall in an 800 px view with 20 px top and bottom padding gives
     * 2000 - 760 = 1240. Content that fits in the view clamps to 0.
     */
    private void calculateMaxScroll() {
        Layout layout = getLayout();
        if (layout != null) {
            // 计算内容总高度 - 可见区域高度
            maxScrollY = Math.max(0,
                    layout.getHeight() - (getHeight() - getPaddingTop() - getPaddingBottom())
            );
        } else {
            maxScrollY = 0;
        }
    }

    /**
     * 停止自动滚动
     */
    public void stopAutoScroll() {
        // Both runnables are removed and the view returns to the top. index is left as it is,
        // because startAutoScroll resets it.
        handler.removeCallbacks(runnable);
        removeCallbacks(smoothScrollRunnable);
        isAutoScrolling = false;
        scroller.abortAnimation();
        scrollTo(0, 0);
    }

    // 自动滚动速度倍率（越大滚动越快）
    private float scrollSpeed = 1;

    // 到底部后延迟重新开始滚动的任务
    private final Runnable smoothScrollRunnable = this::startSmoothScrollDown;

    /**
     * 开始平缓向下滚动
     */
    private void startSmoothScrollDown() {
        // When maxScrollY is 0, this branch is taken on every call. The view then jumps to the top
        // once a second until stopAutoScroll removes the callback.
        int currentY = getScrollY();
        if (currentY >= maxScrollY) {
            // 滚动到底部后重置到顶部继续循环
            scrollTo(0, 0);
            postDelayed(smoothScrollRunnable, 1000);
            return;
        }

        // 计算滚动持续时间（毫秒）
        int duration = (int) (44 * 1000 / scrollSpeed);

        // 开始平滑滚动
        scroller.startScroll(
                0,
                currentY,
                0,
                maxScrollY - currentY,
                duration
        );

        // The duration does not depend on distance. At speed 1 the remaining maxScrollY - currentY
        // pixels take 44000 ms; at speed 2 they take 22000 ms. invalidate leads to computeScroll,
        // which moves the view.
        invalidate();
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset stays true while the animation runs. Each scrollTo fires the scroll
        // listener, so on API 23 and up the highlight follows the linear scroll.
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            // Each frame requests another draw, so computeScroll keeps running until the scroller
            // finishes.
            invalidate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // This stops the handler from posting ticks after the view leaves the window.
        stopAutoScroll();
    }

}
