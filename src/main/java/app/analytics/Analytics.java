/*
 * Keeps a single Analytics object, created lazily in the public static field instance, holding an
 * empty events list; logEvent and send each only make sure that object exists.
 */
package app.analytics;

import java.util.LinkedList;

public class Analytics {
    protected LinkedList<Object> events;

    private Analytics(){
        events = new LinkedList<Object>();
    }

    public static Analytics instance;

    private static Analytics getInstance(){
        if (instance == null) instance = new Analytics();
        return instance;
    }

    public static void logEvent(String event){
        getInstance();
    }

    public static void send(AnalyticsEvent event){
        getInstance();
    }
}
