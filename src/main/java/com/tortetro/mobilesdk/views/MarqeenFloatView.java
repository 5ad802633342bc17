/*
 * Shows queued texts one at a time in a marquee overlay near the top of the window. setFloatText
 * pushes a text into default SharedPreferences as a counter plus numbered entries.
 * startMarqeenText pops the newest entry, inflates a layout into this view and attaches a
 * MarqeenSpan to the text. When the span reports over, the layout is removed and the next text
 * starts, or the view is hidden once the queue is empty. isStart keeps a second call from starting
 * a text while one is running.
 */
package com.tortetro.mobilesdk.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortetro.sdkcore.entry.SdkConfig;
import com.tortetro.sdkcore.util.AppUtil;
import com.tortetro.sdkcore.util.LogUtil;

public class MarqeenFloatView extends LinearLayout{
    private WindowManager windowManager;
    private LinearLayout linearlayout;
    private TextView marqeenTextView;
    private WindowManager.LayoutParams params;
    private MarqeenSpan marqeenSpan;
    private static final String TEXT_SIZE = "text_size";
    private static final String TEXT_KEY = "text_key_";

    public MarqeenFloatView(Context mContext) {
        // A null context falls back to the SDK context for the superclass but returns before any
        // window setup, so the view is not added to a window.
        super(mContext==null? SdkConfig.getInstance().getContext() :mContext);
        if(mContext==null){
            return;
        }
        windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        params = new WindowManager.LayoutParams();
        params.format = PixelFormat.TRANSLUCENT;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.gravity = Gravity.TOP;
        // Not focusable, so key input keeps going to the activity beneath. The view is sized to
        // its content and offset 100 pixels down from the top.
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.x =getWidth()/2;
        params.y = 100;
        windowManager.addView(this, params);
    }

    private boolean isStart;
    private void hideMarqeenText(){
    	setVisibility(View.GONE);
    }

    private void showMarqeenText(){
    	setVisibility(View.VISIBLE);
    }

    public void destory(){
        try {
            if(marqeenSpan!=null){
                marqeenSpan.setEasySpanListener(null);
                marqeenSpan.endAnimation();
            }
            // Any exception during teardown is printed and not rethrown.
            windowManager.removeViewImmediate(MarqeenFloatView.this);
            System.gc();
            LogUtil.d(MarqeenFloatView.class.getSimpleName(),"destorydestorydestory!!!");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void startMarqeenText(){
        if(isStart){
            LogUtil.d(MarqeenFloatView.class.getSimpleName(),"isStart！！！！!!!");
            return;
        }
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            // The queue is read from the newest entry: it takes text_key_<count> and then
            // decrements the count. An empty text is consumed and the next one is taken.
            int count = prefs.getInt(TEXT_SIZE, 0);
            // An empty queue returns without changing visibility.
            if (count == 0) {
                return;
            }
            String textKey = TEXT_KEY + count;
            String text = prefs.getString(textKey, "");
            // The decremented count is committed synchronously before the text is checked, so each
            // call consumes one entry even if it is empty. The entry itself stays stored until a
            // later push with the same number overwrites it. Example: with a count of 3,
            // text_key_3 is read and the count becomes 2.
            prefs.edit().putInt(TEXT_SIZE, --count).commit();
            if (!TextUtils.isEmpty(text)) {
                Context context = SdkConfig.getInstance().getContext();
                // The layout and its text view are obtained through the SDK context rather than
                // this view's own context.
                linearlayout = (LinearLayout) inflate(context, AppUtil.getLayoutResId(context, "snail_push_float_layout"), null);
                marqeenTextView = (TextView) linearlayout.findViewById(AppUtil.getResId(context, "snail_marqeen_text", "id"));
                SpannableString spannableString = new SpannableString(text);
                marqeenSpan = new MarqeenSpan(context, marqeenTextView);
                marqeenSpan.setEasySpanListener(new MarqeenSpan.EasySpanListener() {
                    @Override
                    public void over() {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                        // The count read here already includes texts pushed while this one was
                        // running, so those are shown in the same run.
                        int remaining = prefs.getInt(TEXT_SIZE, 0);
                        removeView(linearlayout);
                        // isStart is cleared before the recursive call; otherwise startMarqeenText
                        // would return at once.
                        isStart = false;
                        if (remaining > 0) {
                            startMarqeenText();
                        } else {
                            // Only visibility changes; the view stays in the window for later
                            // texts.
                            hideMarqeenText();
                        }
                    }
                });
                spannableString.setSpan(marqeenSpan, 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                marqeenTextView.setText(spannableString, TextView.BufferType.SPANNABLE);
                showMarqeenText();
                // Set before the layout is added, so any start request while this text runs is
                // ignored.
                isStart = true;
                addView(linearlayout, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            } else {
                // An empty text is skipped by starting again; the recursion stops when the count
                // reaches 0.
                startMarqeenText();
            }
    }

    public static void setFloatText(String text) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(SdkConfig.getInstance().getContext());
        int id = sp.getInt(TEXT_SIZE,0);
        // Pre-increment: with a count of 2 the text goes under text_key_3 and the count becomes 3,
        // so the newest text is shown first.
        String text_key =TEXT_KEY + ++id;
        sp.edit().putInt(TEXT_SIZE,id).putString(text_key,text).commit();
    }


}
