package cn.fendedex.sdk.config;

import android.app.Activity;

import java.util.Stack;

public final class ActivityStack {
    private static Stack<Activity> activities = new Stack<>();

    public static void push(Activity activity) {
        activities.push(activity);
    }

    public static Activity current() {
        return activities.peek();
    }

    public static void pop(Activity activity) {
        // The activity is removed wherever it stands, so a finished one is never current().
        activities.remove(activity);
    }
}
