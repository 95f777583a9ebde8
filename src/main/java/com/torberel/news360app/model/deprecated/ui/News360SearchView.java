/*
 * Builds a composite search bar from an inflated layout: an auto-complete text field, a search
 * icon, and clear and voice buttons inside a right-hand container, all styled from XML attributes.
 * Text edits, submissions, voice taps and keyboard back presses are routed to a single listener.
 * When iconifying is allowed, the bar can collapse to the icon by hiding the field and the
 * container; the collapsed state is read back from the field's visibility and kept across
 * instance-state save and restore. A LayoutTransition animates expanding and collapsing, clearing
 * the background while it runs and, after an expand, restoring it and raising the soft keyboard.
 */
package com.torberel.news360app.model.deprecated.ui;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.view.search.SearchAutoComplete;

/**
 * A styleable search field with a search icon, a clear button and a voice button.
 * It can optionally collapse to just the search icon (iconified state).
 */
public class News360SearchView extends LinearLayout implements SearchAutoComplete.OnKeyBoardBackPressedListener {

    /**
     * Receives every user-facing event of the bar; each call site checks for null, so events are
     * silently dropped while no listener is set.
     */
    public interface News360SearchViewListener {
        public void onSearchTextChanged(CharSequence s, int start, int before, int count);

        public void onSearchSubmitted(String query);

        public void onIconifiedStateChanged(boolean iconified);

        public void onSearchKeyBoardBackPressed();

        public void onSearchVoicePressed();
    }

    SearchAutoComplete searchField;
    FrameLayout rightDrawableContainer;
    ImageView searchIcon;
    ImageView clearButton;
    ImageView voiceButton;

    /**
     * Captured from XML in the constructor; setIconified and the layout transition swap it for
     * null and back, so the bar shows no background while collapsed or animating.
     */
    private Drawable background;
    /**
     * Gate for all collapse behaviour: while false, setIconified returns at once, the search
     * icon's click does nothing and dismiss never collapses.
     */
    private boolean isIconifiedAllow;

    private News360SearchViewListener listener;

    public News360SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates into this view itself, so the child views exist before any attribute is applied
        // to them.
        View view = LayoutInflater.from(getContext()).inflate(
                R.layout.news_search_view, this);
        searchField = (SearchAutoComplete) view
                .findViewById(R.id.search_field);
        rightDrawableContainer = (FrameLayout) view
                .findViewById(R.id.right_drawable_container);
        searchIcon = (ImageView) view.findViewById(R.id.search_icon);
        clearButton = (ImageView) view.findViewById(R.id.clear_button);
        voiceButton = (ImageView) view.findViewById(R.id.voice_button);

        // Attributes are read by position in the styleable array; drawables, hint and paddings are
        // always applied, but hint and text colors only when present, so otherwise the field keeps
        // its own colors.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.News360SearchView);
        searchIcon.setImageDrawable(a.getDrawable(0));
        clearButton.setImageDrawable(a.getDrawable(1));
        voiceButton.setImageDrawable(a.getDrawable(2));
        searchField.setHint(a.getString(4));

        ColorStateList hintColors = a.getColorStateList(5);
        if (hintColors != null) {
            searchField.setHintTextColor(hintColors);
        }

        ColorStateList colorStateList = a.getColorStateList(6);
        if(colorStateList != null) {
            searchField.setTextColor(colorStateList);
        }

        // In the layout editor UIUtils is skipped and the default 15 is used as raw pixels; on a
        // device it is 15 dp in pixels. getDimension also returns pixels, hence COMPLEX_UNIT_PX so
        // the size is not scaled twice.
        float defaultTextSize = isInEditMode() ? 15 : UIUtils.convertDipToPixels(15);
        isIconifiedAllow = a.getBoolean(8, false);
        searchField.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(7, defaultTextSize));

        // Defaults are 5 dp around the icon and 6 dp around each button, or 0 in the editor; only
        // left and right padding are set, top and bottom become 0.
        float defaultIconPadding = 0;
        float defaultButtonPadding = 0;
        if (!isInEditMode()){
            defaultIconPadding = UIUtils.convertDipToPixels(5);
            defaultButtonPadding = UIUtils.convertDipToPixels(6);
        }

        int iconFieldPaddingLeft;
        int iconFieldPaddingRight;
        int buttonFieldPaddingLeft;
        int buttonFieldPaddingRight;
        iconFieldPaddingLeft = (int) a.getDimension(9, defaultIconPadding);
        iconFieldPaddingRight = (int) a.getDimension(10, defaultIconPadding);
        buttonFieldPaddingLeft = (int) a.getDimension(11, defaultButtonPadding);
        buttonFieldPaddingRight = (int) a.getDimension(12, defaultButtonPadding);
        searchIcon.setPadding(iconFieldPaddingLeft, 0, iconFieldPaddingRight, 0);
        clearButton.setPadding(buttonFieldPaddingLeft, 0, buttonFieldPaddingRight, 0);
        voiceButton.setPadding(buttonFieldPaddingLeft, 0, buttonFieldPaddingRight, 0);

        // Taken before init runs, because init's setIconified may already set the background to
        // null.
        background = getBackground();

        a.recycle();
        init();
    }

    private void init() {
        initTransition();
        // Starts collapsed when iconifying is allowed; otherwise the call is a no-op and the
        // inflated visibilities stay.
        setIconified(isIconifiedAllow);
        setClipChildren(false);
        setGravity(Gravity.CENTER_VERTICAL);
        initSearchView();
    }

    void initSearchView() {
        searchField.setOnKeyBoardBackPressedListener(this);
        // Drops the suggestion list from this whole bar, looked up by this view's id.
        searchField.setDropDownAnchor(getId());
        // Matches what the text watcher shows for empty text: clear hidden, voice shown.
        clearButton.setVisibility(View.INVISIBLE);
        voiceButton.setVisibility(View.VISIBLE);
        initSearchFieldListeners();
        initButtonListeners();
    }

    private void initSearchFieldListeners() {
        searchField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int i, long l) {
                // Runs after the chosen suggestion has filled the field, so the filled, trimmed
                // text is submitted.
                if (listener != null) {
                    listener.onSearchSubmitted(searchField.getText().toString()
                            .trim());
                }
            }
        });

        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView textView, int actionId,
                                          KeyEvent keyEvent) {
                String query = textView.getText().toString().trim();
                // Returns true (handled) for every action other than search and for an empty
                // query; for example "  " trims to "" and is swallowed without a submit. A
                // non-empty search is submitted and returns false, leaving the default editor
                // handling to run.
                boolean consume = true;

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    consume = query.length() <= 0;
                    if (!consume) {
                        if (listener != null) {
                            listener.onSearchSubmitted(query);
                        }
                    }
                }
                return consume;
            }
        });

        searchField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // INVISIBLE rather than GONE keeps both buttons' space in the container, so the
                // field width does not jump; exactly one of the two is visible at a time.
                clearButton.setVisibility((s.length() == 0) ? View.INVISIBLE
                        : View.VISIBLE);
                voiceButton.setVisibility((s.length() == 0) ? View.VISIBLE
                        : View.INVISIBLE);
                if (listener != null) {
                    listener.onSearchTextChanged(s, start, before, count);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
    }

    private void initButtonListeners() {
        searchIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only meaningful when collapsing is allowed: a collapsed bar expands, where the
                // transition later shows the keyboard; an expanded bar just shows the keyboard.
                if (!isIconifiedAllow) return;

                if (isIconified()) {
                    setIconified(false);
                } else {
                    showKeyboard();
                }
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing fires the text watcher, which swaps back to the voice button and
                // reports the change to the listener.
                searchField.setText("");
                showKeyboard();
            }
        });

        voiceButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSearchVoicePressed();
                }
            }
        });
    }

    private void initTransition() {
        // Animates the visibility changes made by setIconified; isIconified already reflects the
        // new state inside these callbacks because it reads the field's visibility.
        LayoutTransition transition = new LayoutTransition();

        transition.addTransitionListener(new LayoutTransition.TransitionListener() {

            @Override
            public void startTransition(LayoutTransition transition,
                                        ViewGroup container, View view, int transitionType) {
                if (!isIconified()) {
                    // On expand, focus is parked on the container during the animation and the
                    // background is removed for its duration.
                    rightDrawableContainer.requestFocus();
                }
                setBackgroundDrawable(null);
            }

            @Override
            public void endTransition(LayoutTransition transition,
                                      ViewGroup container, View view, int transitionType) {
                if (!isIconified()) {
                    // After an expand the keyboard and background return 300 ms after the
                    // transition ends; after a collapse the background stays null.
                    postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            showKeyboard();
                            setBackgroundDrawable(background);
                        }
                    }, 300);
                }
            }
        });

        setLayoutTransition(transition);
    }


    public boolean isTextFieldFocused() {
        return searchField.isFocused();
    }

    /**
     * After the normal clear, focus is handed to the right-hand container; hideKeyboard relies on
     * this to pull focus out of the text field.
     */
    @Override
    public void clearFocus() {
        super.clearFocus();
        rightDrawableContainer.requestFocus();
    }

    public void showKeyboard() {
        // Focuses the field even in touch mode before asking the input method to show for it.
        searchField.requestFocusFromTouch();
        InputMethodManager inputMethodManager = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(searchField, 0);
    }

    public void hideKeyboard() {
        clearFocus();
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
    }

    public AutoCompleteTextView getSearchField() {
        return searchField;
    }

    public ImageView getSearchIcon() {
        return searchIcon;
    }

    /**
     * The adapter must be both a ListAdapter and Filterable, matching what
     * AutoCompleteTextView.setAdapter takes.
     */
    public <T extends ListAdapter & Filterable> void setSuggestionAdapter(final T adapter) {
        this.searchField.setAdapter(adapter);
    }

    /**
     * Only flips the gate; the current collapsed or expanded state is left as it is.
     */
    public void setIconifiedAllow(boolean iconifiedAllow) {
        isIconifiedAllow = iconifiedAllow;
    }

    public boolean isIconifiedAllow() {
        return isIconifiedAllow;
    }

    public void setIconified(boolean iconified) {
        if (!isIconifiedAllow) {
            return;
        }

        searchField.setVisibility((iconified) ? View.GONE : View.VISIBLE);
        rightDrawableContainer.setVisibility((iconified) ? View.GONE
                : View.VISIBLE);
        // While the bar is on screen the background is cleared and the transition restores it
        // after an expand; when not shown, no transition runs, so the final background is set
        // directly.
        if (isShown()) {
            setBackgroundDrawable(null);
        } else {
            setBackgroundDrawable(iconified ? null : background);
        }
        if (listener != null) {
            listener.onIconifiedStateChanged(iconified);
        }
    }

    public boolean isIconified() {
        return searchField.getVisibility() == View.GONE;
    }

    public void setText(String value) {
        searchField.setText(value);
        if (searchField.isFocused()) {
            // The cursor moves to the end only while the field has focus; a null value puts it at
            // 0.
            searchField.setSelection((value != null) ? value.length() : 0);
        }
    }

    public String getText() {
        return searchField.getText().toString();
    }

    public void setTextColor(int color){
        searchField.setTextColor(color);
    }

    public void setHintColor(int color){
        searchField.setHintTextColor(color);
    }

    public void setIconDrawable(Drawable drawable){
        searchIcon.setImageDrawable(drawable);
    }

    public void setClearDrawable(Drawable drawable){
        clearButton.setImageDrawable(drawable);
    }

    public void setVoiceDrawable(Drawable drawable){
        voiceButton.setImageDrawable(drawable);
    }

    @Override
    public void onKeyBoardBackPressed() {
        // Dismisses before notifying, so the listener sees the keyboard already hidden.
        dismiss();

        if (listener != null) {
            listener.onSearchKeyBoardBackPressed();
        }
    }

    public void dismiss(){
        hideKeyboard();
        // Collapses only when allowed, currently expanded and empty; the collapse is posted 200 ms
        // after the hide request.
        if (isIconifiedAllow && !isIconified() && searchField.getText().length() == 0) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setIconified(true);
                }
            }, 200);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        N360SearchViewSavedState ss = new N360SearchViewSavedState(superState);
        // Only the collapsed flag is added to the framework's own state.
        ss.isIconified = isIconified();
        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Expects the object produced by onSaveInstanceState; restoring the flag goes through
        // setIconified, so it is ignored while collapsing is not allowed.
        N360SearchViewSavedState ss = (N360SearchViewSavedState) state;

        super.onRestoreInstanceState(ss.getSuperState());
        setIconified(ss.isIconified);
    }

    protected static class N360SearchViewSavedState extends BaseSavedState {

        public boolean isIconified;

        public N360SearchViewSavedState(Parcelable superState) {
            super(superState);
        }

        public N360SearchViewSavedState(Parcel source) {
            super(source);
            // Reads after the base class, in the same order writeToParcel writes: one byte,
            // non-zero meaning collapsed.
            isIconified = source.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeByte((byte) (isIconified ? 1 : 0));
        }

        public static final Parcelable.Creator<N360SearchViewSavedState> CREATOR = new Parcelable.Creator<N360SearchViewSavedState>() {

            @Override
            public N360SearchViewSavedState createFromParcel(Parcel source) {
                return new N360SearchViewSavedState(source);
            }

            @Override
            public N360SearchViewSavedState[] newArray(int size) {
                return new N360SearchViewSavedState[size];
            }
        };
    }

    public void setListener(News360SearchViewListener listener) {
        this.listener = listener;
    }


}
