/*
 * Keeps one process-wide manager that owns at most one marquee overlay view. initMarqeen must come
 * before start, which does nothing without a view. setFloatText only queues text and works without
 * an instance.
 */
package com.tortetro.mobilesdk.views;

import android.app.Activity;

public class MarqeenFloatManager {
    private MarqeenFloatView marqeenFloatView;
    private static MarqeenFloatManager marqeenFloatManager;
    public static synchronized MarqeenFloatManager getInstance(){
        if(marqeenFloatManager==null){
            marqeenFloatManager = new MarqeenFloatManager();
        }
        return marqeenFloatManager;
    }

    /**
     * Each call removes any earlier view, builds a new one and returns this manager.
     */
    public MarqeenFloatManager initMarqeen(Activity act) {
        if(marqeenFloatView!=null){
            marqeenFloatView.destory();
        }
        marqeenFloatView = new MarqeenFloatView(act);
        return this;
    }

    public void start(){
        if(marqeenFloatView!=null){
            marqeenFloatView.startMarqeenText();
        }
    }

    public static void setFloatText(String text){
        MarqeenFloatView.setFloatText(text);
    }

    /**
     * Clearing the static field makes the next getInstance create a fresh manager, while this
     * instance still removes its own view from the window.
     */
    public void destory(){
        if(marqeenFloatManager!=null){
            marqeenFloatManager =null;
        }
        if(marqeenFloatView!=null){
            marqeenFloatView.destory();
        }
    }

}
