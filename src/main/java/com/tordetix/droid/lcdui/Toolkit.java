/*
 * Declares host services the UI wrappers call: running tasks with or without waiting, typeface
 * setup, layout inflation, screen size and resource lookup.
 */
package com.tordetix.droid.lcdui;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

public interface Toolkit {

	void invoke(Runnable task);
    void invokeAndWait(Runnable task);
    void  setDefualTypeface(TextView textView);
    View inflate(int resource);
    Handler getHandler();
    int getScreenWidth();
    int getScreenHeight();
    void sendBackKeyDown();
    int getResourceId(String str);
}
