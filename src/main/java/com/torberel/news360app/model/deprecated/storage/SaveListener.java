/*
 * Callback contract for storage changes: a SaveListenerParams carries the item id, its class,
 * server timestamp, error, sender, sync type and one action code set through the setters.
 */
package com.torberel.news360app.model.deprecated.storage;

public interface SaveListener {

    public static class SaveListenerParams {

        private static final int ACTION_ADDED = 1;
        private static final int ACTION_SAVED = 2;
        private static final int ACTION_DELETED = 3;

        /**
         * Holds one of the three codes; the default 0 matches none, so every is* check returns
         * false until a setter runs, and each setter replaces the previous action.
         */
        private int action;

        public long id;
        public Class<? extends Object> commandClass;
        public long serverTimestamp;
        public Exception error;
        public Object sender;
        public ArticleStorage.SyncType syncType;

        public boolean isAdded() {
            return action == ACTION_ADDED;
        }

        public void setAdded() {
            this.action = ACTION_ADDED;
        }

        public boolean isSaved() {
            return action == ACTION_SAVED;
        }

        public void setSaved() {
            this.action = ACTION_SAVED;
        }

        public boolean isDeleted() {
            return action == ACTION_DELETED;
        }

        public void setDeleted() {
            this.action = ACTION_DELETED;
        }

        @Override
        public String toString() {
            // Prints the action as its raw number.
            return "SaveListenerParams@[id: " + id + ", class: " + commandClass + ", action: " + action + ", type: " + syncType + "]";
        }
    }

    void onChange(SaveListenerParams saveListenerParams);
}
