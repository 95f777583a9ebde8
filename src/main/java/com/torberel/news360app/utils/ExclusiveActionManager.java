/*
 * Debounces actions across the whole app through one static timestamp: an action runs only if more
 * than 300 ms have passed since the last allowed one.
 */
package com.torberel.news360app.utils;

public class ExclusiveActionManager {

    private static final int NEXT_CLICK_DELAY = 300;
    protected static long lastExclusiveActionTimestamp;

    public static boolean handleExclusiveAction(Runnable runnable) {
        boolean isExclusiveActionAllowed = isExclusiveActionAllowed();
        if (isExclusiveActionAllowed) {
            if (runnable != null) {
                runnable.run();
            }
            lastExclusiveActionTimestamp = System.currentTimeMillis();
        } else if(lastExclusiveActionTimestamp > System.currentTimeMillis()){
            lastExclusiveActionTimestamp = 0;
        }
        return isExclusiveActionAllowed;
    }

    /**
     * Claims the current slot without running anything; the result tells whether the slot was
     * free.
     */
    public static boolean updateExclusiveActionTime() {
        return handleExclusiveAction(null);
    }

    private static boolean isExclusiveActionAllowed() {
        return System.currentTimeMillis() - lastExclusiveActionTimestamp > NEXT_CLICK_DELAY;
    }
}
