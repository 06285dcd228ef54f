/*
 * Adds an optional listener to an AppCompatEditText and calls it from onKeyPreIme when the back
 * key is released. The three constructors match the framework's, so the view can be created in
 * code or inflated from a layout with or without a style.
 */
package com.belvotia.typoplus.MT;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

/**
 * Edit text that tells its listener when the keyboard is closed with the back key.
 */
public class MTEditText extends AppCompatEditText
{
    public interface EventListener
    {
        /**
         * The code here only ever passes false.
         */
        void onEventAccured(boolean isImeShown);
    }

    private EventListener eventListener;

    public MTEditText(Context context)
    {
        super(context);
    }

    public MTEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MTEditText(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Passing null removes the listener, and onKeyPreIme checks for null before calling it.
     */
    public void setEventListener(EventListener eventListener)
    {
        this.eventListener = eventListener;
    }

    /**
     * Back reaches the view here before the keyboard takes it. Its release is reported as
     * onEventAccured(false), and the key still goes on to close the keyboard.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && eventListener != null)
        {
            eventListener.onEventAccured(false);
        }
        // The event is always passed on to the default handling, so the keyboard still reacts to
        // back.
        return super.onKeyPreIme(keyCode, event);
    }
}
