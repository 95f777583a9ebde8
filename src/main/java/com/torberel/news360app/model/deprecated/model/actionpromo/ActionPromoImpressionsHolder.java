/*
 * Collects action promo impressions (shows, visible tokens, clicks) as ActionPromoImpressions
 * commands and sends them through the base holder's loader. While a send is in flight, or after a
 * failed send, it buffers them in a serialized file under the app's files directory. All file work
 * runs in posting order on one private HandlerThread, so reads, merges and rewrites of that file
 * never interleave. The isImpressionsLoading flag decides between sending now and saving for
 * later. validate marks cards invalid whose type already appears in the stored impressions.
 */
package com.torberel.news360app.model.deprecated.model.actionpromo;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.torberel.news360app.model.deprecated.model.base.AsyncServerCommand;
import com.torberel.news360app.model.deprecated.model.base.BaseDataHolder;
import com.torberel.news360app.model.deprecated.model.base.BaseHandler;
import com.torberel.news360app.tools.ObjectUtil;
import com.torberel.news360app.tools.thread.ThreadManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ActionPromoImpressionsHolder extends BaseDataHolder {

    public static final String TAG = "APImpressionsHolder";

    private final static String IMPRESSIONS_FOLDER = "news360_impressions";

    /**
     * Application context, so the holder does not keep an Activity alive; it is used only to
     * locate the files directory.
     */
    private Context context;

    /**
     * Background thread and its handler; every runnable passed to performAction runs here, one at
     * a time, in posting order.
     */
    private HandlerThread asyncQueue;
    private Handler asyncHandler;

    /**
     * True while a send is queued or running; while it is set, new impressions are written to the
     * file instead of being sent, and the file is drained when the send completes.
     */
    private boolean isImpressionsLoading;

    public ActionPromoImpressionsHolder(Context context) {
        this.context = context.getApplicationContext();

        // Creates the folder up front so the runnables can open files inside it; mkdir just
        // returns false when the folder already exists.
        getImpressionsFolder().mkdir();

        asyncQueue = new HandlerThread("Action promo impressions holder queue");
        asyncQueue.start();
        asyncHandler = new Handler(asyncQueue.getLooper());
    }

    private File getImpressionsFolder() {
        File documentDirectory = context.getFilesDir();
        return new File(documentDirectory, IMPRESSIONS_FOLDER);
    }

    /**
     * Marks the card shown and sends one impression with 0 as the third constructor argument and
     * -1 as the index; null tokens become an empty string. Example: tokens ["a", "b"] are sent as
     * "a,b".
     */
    public void sendShowImpression(ActionPromoCard card, List<String> tokens) {
        card.setShown(true);

        final String tokensString = tokensString(card, tokens);

        sendActionPromoImpressions(new ActionPromoImpressions(card.getCardType(), card.getTrackingCode(), 0, tokensString, -1));
    }

    /**
     * Sends impressions for the given visible tokens of the card.
     */
    public void sendVisibleTokensImpressions(ActionPromoCard card, List<String> tokens) {
        // tokens must be non-null here, because this path joins the list without the null check
        // that sendShowImpression goes through; the third argument is -1.
        final String tokensString = tokensString(tokens);

        sendActionPromoImpressions(new ActionPromoImpressions(card.getCardType(), card.getTrackingCode(), -1, tokensString, -1));
    }

    private String tokensString(ActionPromoCard card, List<String> tokens) {
        String tokensString = "";
        if (tokens != null) {
            tokensString = tokensString(tokens);
        }
        return tokensString;
    }

    /**
     * Copies the tokens and joins them with commas, so an empty list gives an empty string.
     */
    private String tokensString(List<String> tokens) {
        List<String> list = new ArrayList<>();
        for (String token : tokens) {
            list.add(token);
        }
        return TextUtils.join(",", list);
    }

    /**
     * Unlike sendClickImpression, this always sends, even for a card already used, and passes the
     * given index instead of -1.
     */
    public void sendClickImpressionForFacebook(ActionPromoCard card, final int index) {
        sendActionPromoImpressions(new ActionPromoImpressions(card.getCardType(), card.getTrackingCode(), 1, "", index));
        card.setUsed(true);
    }

    public void sendClickImpression(ActionPromoCard card) {
        // The used flag limits this to one click impression per card; later calls on the same card
        // do nothing.
        if (!card.isUsed()) {
            sendActionPromoImpressions(new ActionPromoImpressions(card.getCardType(), card.getTrackingCode(), 1, "", -1));
            card.setUsed(true);
        }
    }

    /**
     * Only one send runs at a time. The first impression starts SendCurrentImpressionsRunnable,
     * which merges it with any saved backlog. Later ones go to SaveImpressionsRunnable, which adds
     * them to the file until the flag is cleared.
     */
    private void sendActionPromoImpressions(ActionPromoImpressions impressions) {
        if (!isImpressionsLoading) {
            isImpressionsLoading = true;
            performAction(new SendCurrentImpressionsRunnable(impressions), false);
        } else {
            performAction(new SaveImpressionsRunnable(impressions), false);
        }
    }

    @Override
    public void modelCommandCompleted(final AsyncServerCommand cmd, final Exception error) {
        super.modelCommandCompleted(cmd, error);

        // Only ActionPromoImpressions commands are routed here; other commands get only the base
        // class handling.
        if (cmd instanceof ActionPromoImpressions) {
            onActionPromoImpressionsLoaded((ActionPromoImpressions)cmd, error);
        }
    }

    /**
     * Clears the flag after a send. On success, a file that still exists holds impressions saved
     * in the meantime, so another send with nothing extra is started to drain it. On error, the
     * failed command is merged back into the file so a later send retries it.
     */
    private void onActionPromoImpressionsLoaded(ActionPromoImpressions cmd, Exception error) {
        isImpressionsLoading = false;

        if (error == null) {
            File impressionsFile = new File(getImpressionsFolder(), "Impressions.bin");
            if (impressionsFile.exists()) {
                isImpressionsLoading = true;
                performAction(new SendCurrentImpressionsRunnable(), false);
            }
        } else {
            performAction(new SaveImpressionsRunnable(cmd), false);
        }
    }

    /**
     * isFront puts the runnable ahead of all pending ones; every caller in this class passes
     * false, so work runs strictly in posting order.
     */
    private void performAction(Runnable runnable, boolean isFront) {
        if (isFront) {
            asyncHandler.postAtFrontOfQueue(runnable);
        } else {
            asyncHandler.post(runnable);
        }
    }

    /**
     * Validation runs on the background thread when a file exists. If the file is more than 24
     * hours old (1000*60*60*24 = 86,400,000 ms), a send is also queued. It is posted after
     * validation, so validation still sees the stored data before the send deletes the file.
     * Without a file, completion runs at once on the caller's thread instead of through the main
     * handler.
     */
    public void validate(List<ActionPromoCard> cards, Runnable completion) {
        File impressionsFile = new File(getImpressionsFolder(), "Impressions.bin");

        if (impressionsFile.exists()) {
            performAction(new ValidationCardsRunnable(cards, completion), false);

            long timeSinceModification = System.currentTimeMillis() - impressionsFile.lastModified();

            if (timeSinceModification > 1000 * 60 * 60 * 24) {
                performAction(new SendCurrentImpressionsRunnable(), false);
            }
        } else {
            completion.run();
        }
    }

    /**
     * Reads the stored impressions without changing the file and marks each card whose type they
     * contain as invalid.
     */
    class ValidationCardsRunnable implements Runnable {

        private List<ActionPromoCard> cards;
        private Runnable completion;

        public ValidationCardsRunnable(List<ActionPromoCard> cards, Runnable completion) {
            this.cards = cards;
            this.completion = completion;
        }

        @Override
        public void run() {
            File impressionsFile = new File(getImpressionsFolder(), "Impressions.bin");
            if (impressionsFile.exists()) {
                // The whole file is read into one buffer sized from its length, with a single read
                // call.
                byte[] allBytesImpressions = new byte[(int) impressionsFile.length()];

                BufferedInputStream impressionsInput = null;
                try {
                    impressionsInput = new BufferedInputStream(new
                            FileInputStream(impressionsFile));

                    impressionsInput.read(allBytesImpressions);
                    impressionsInput.close();

                    final ActionPromoImpressions oldImpressions = (ActionPromoImpressions) ObjectUtil.bytesToObject(allBytesImpressions);

                    for (final ActionPromoCard card : cards) {
                        if (oldImpressions.contains(card.getCardType())) {
                            // Card changes go to the main thread; completion is posted to the same
                            // handler afterwards, so it runs after all of them.
                            ThreadManager.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    card.setValid(false);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    // On any read or deserialization error no card is invalidated, but completion
                    // is still posted below.
                    Log.e(TAG, "SendCurrentImpressionsRunnable error: ", e);
                } finally {
                    if (impressionsInput != null) {
                        try {
                            impressionsInput.close();
                        } catch (IOException e) {
                           Log.e(TAG, "SendCurrentImpressionsRunnable error: ", e);
                        }
                    }
                }

            }
            ThreadManager.getMainHandler().post(completion);
        }
    }

    /**
     * Sends the stored backlog, optionally merged with one new set of impressions; the no-argument
     * form only drains the file.
     */
    class SendCurrentImpressionsRunnable implements Runnable {
        private ActionPromoImpressions addImpressions;

        public SendCurrentImpressionsRunnable() {
        }

        public SendCurrentImpressionsRunnable(ActionPromoImpressions addImpressions) {
            this.addImpressions = addImpressions;
        }

        @Override
        public void run() {
            File impressionsFile = new File(getImpressionsFolder(), "Impressions.bin");
            if (impressionsFile.exists()) {
                byte[] allBytesImpressions = new byte[(int) impressionsFile.length()];

                BufferedInputStream impressionsInput = null;
                try {
                    impressionsInput = new BufferedInputStream(new
                            FileInputStream(impressionsFile));

                    impressionsInput.read(allBytesImpressions);
                    impressionsInput.close();

                    ActionPromoImpressions oldImpressions = (ActionPromoImpressions) ObjectUtil.bytesToObject(allBytesImpressions);

                    // The file is deleted before loading, so the impressions being sent are not
                    // sent again by a later drain; if the load fails they return to the file
                    // through onActionPromoImpressionsLoaded.
                    impressionsFile.delete();
                    // New impressions are merged into the stored ones so both go out in a single
                    // command.
                    if (addImpressions != null && oldImpressions != null) {
                        oldImpressions.addDataFrom(addImpressions);
                    }

                    BaseHandler loader = getLoader();
                    if (oldImpressions != null) {
                        loader.doLoad(oldImpressions);
                    } else if (addImpressions != null) {
                        loader.doLoad(addImpressions);
                    }
                } catch (Exception e) {
                    // A file that cannot be read is deleted and its contents dropped, but the new
                    // impressions are still sent on their own.
                    Log.e(TAG, "SendCurrentImpressionsRunnable error: ", e);
                    impressionsFile.delete();
                    if (addImpressions != null) {
                        getLoader().doLoad(addImpressions);
                    }
                } finally {
                    if (impressionsInput != null) {
                        try {
                            impressionsInput.close();
                        } catch (IOException e) {
                            Log.e(TAG, "SendCurrentImpressionsRunnable error: ", e);
                        }
                    }

                    // The flag is cleared through the main handler once the file has been consumed
                    // and the load has been started.
                    ThreadManager.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            isImpressionsLoading = false;
                        }
                    });
                }
            } else {
                // With no file, the new impressions are sent alone, and the flag stays set until
                // the completion callback clears it.
                if (addImpressions != null) {
                    getLoader().doLoad(addImpressions);
                } else {
                    // Nothing was sent, so no completion callback will arrive; without this reset
                    // every later impression would go to the file instead of being sent.
                    ThreadManager.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            isImpressionsLoading = false;
                        }
                    });
                }
            }
        }
    }

    /**
     * Adds one set of impressions to the file by reading what is stored, merging it into the new
     * set and rewriting the whole file.
     */
    class SaveImpressionsRunnable implements Runnable {
        private ActionPromoImpressions newImpressions;

        public SaveImpressionsRunnable(ActionPromoImpressions newImpressions) {
            this.newImpressions = newImpressions;
        }

        @Override
        public void run() {
            File impressionsFile = new File(getImpressionsFolder(), "Impressions.bin");
            ActionPromoImpressions oldImpressions = null;

            if (impressionsFile.exists()) {
                byte[] allBytesImpressions = new byte[(int) impressionsFile.length()];

                BufferedInputStream impressionsInput = null;
                try {
                    impressionsInput = new BufferedInputStream(new
                            FileInputStream(impressionsFile));

                    impressionsInput.read(allBytesImpressions);
                    impressionsInput.close();

                    oldImpressions = (ActionPromoImpressions) ObjectUtil.bytesToObject(allBytesImpressions);
                } catch (Exception e) {
                    Log.e(TAG, "SaveImpressionsRunnable error: ", e);
                } finally {
                    if (impressionsInput != null) {
                        try {
                            impressionsInput.close();
                        } catch (IOException e) {
                            Log.e(TAG, "SaveImpressionsRunnable error: ", e);
                        }
                    }
                }
            }

            if (oldImpressions != null) {
                // newImpressions itself is changed and becomes the union that is written back.
                newImpressions.addDataFrom(oldImpressions);
            }

            final byte[] bytes = ObjectUtil.objectToBytes(newImpressions);

            Log.d(TAG, "Async queue: SaveImpressionsRunnable.run(), size: " + bytes.length + " bytes");

            BufferedOutputStream impressionsOutput = null;
            try {
                // FileOutputStream truncates the existing file, so this write replaces the old
                // contents entirely.
                impressionsOutput = new BufferedOutputStream(
                        new FileOutputStream(impressionsFile));
                impressionsOutput.write(bytes);
                impressionsOutput.flush();
                impressionsOutput.close();
            } catch (Exception e) {
                Log.e(TAG, "SaveImpressionsRunnable error: ", e);
            } finally {
                if(impressionsOutput != null) {
                    try {
                        impressionsOutput.close();
                    } catch (IOException e) {
                        Log.e(TAG, "SaveImpressionsRunnable error: ", e);
                    }
                }
            }

            Log.d(TAG, "Async queue: SaveImpressionsRunnable completed,");
        }
    }

}
