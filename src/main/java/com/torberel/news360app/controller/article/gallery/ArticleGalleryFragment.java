/*
 * Base for the article's media dialogs. It sets a title-less full screen black theme at creation
 * and calls the optional close listener after every dismissal.
 */
package com.torberel.news360app.controller.article.gallery;

import android.content.DialogInterface;
import android.os.Bundle;

import com.torberel.news360app.controller.BaseDialogFragment;

/**
 * Full screen dialog over the article that shows its media; the close listener hears when it is
 * dismissed, by back or otherwise.
 */
public abstract class ArticleGalleryFragment extends BaseDialogFragment {

    private OnCloseListener onCloseListener;

    public interface OnCloseListener {
        void onClose();
    }

    public void setOnCloseListener(OnCloseListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to be called in onCreate, before the dialog is built, for the style and
        // theme to take effect.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (onCloseListener != null) {
            onCloseListener.onClose();
        }
    }
}
