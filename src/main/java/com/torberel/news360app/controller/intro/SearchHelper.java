/*
 * Connects a search field that lives in a menu item's action view to a host that implements
 * Listener. initializeOptionsMenu finds the menu item, takes the search view from its action
 * layout, registers this helper for the view's callbacks, and hooks expand and collapse. Expanding
 * shows the keyboard and restores the host's query; collapsing hides the keyboard and clears the
 * field. Text edits either ask the host for suggestions, when a suggestion adapter was given, or
 * go to the host unchanged. Voice input starts a recognizer through the host with request code
 * 1001, and the host must pass the result back into handleVoiceRecognitionResult.
 */
package com.torberel.news360app.controller.intro;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.search.SearchSuggestAdapter;
import com.torberel.news360app.model.deprecated.ui.News360SearchView;
import com.torberel.news360app.view.snackbar.SnackbarToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchHelper implements News360SearchView.News360SearchViewListener {

    /**
     * Receives every event this helper passes on. It is used without a null check, so set it
     * before the search view can fire callbacks.
     */
    Listener listener;
	private News360SearchView searchView;
	private MenuItem searchButton;
    /**
     * Set only by the second constructor. When it is non-null, text changes turn into suggestion
     * requests instead of being forwarded as they are.
     */
    private SearchSuggestAdapter suggestAdapter;

    /**
     * Callbacks the host provides. startActivityForResult and getContext let the helper launch
     * voice recognition and show errors without holding an activity itself.
     */
    public interface Listener {
        void onSearchTextChanged(CharSequence s, int start, int before, int count);
        String getQuery();
        void startActivityForResult(Intent intent, int requestCode);
        Context getContext();
        void onSearchSubmitted(String query);
        void onSearchSuggest(String query);
    }


    public void setListener(Listener listener){
        this.listener = listener;
    }

    public SearchHelper() {
    }

    public SearchHelper(SearchSuggestAdapter suggestAdapter) {
        this.suggestAdapter = suggestAdapter;
    }

    /**
     * Use this for a search view that is not in a menu. It does not attach the suggestion adapter,
     * and searchButton stays unset.
     */
    public void setSearchView(News360SearchView searchView) {
        this.searchView = searchView;
        this.searchView.setListener(this);
    }

    /**
     * The order matters: the menu item must be found first, because the search view is taken from
     * its action view and the expand listener is attached to it.
     */
    public void initializeOptionsMenu(Menu menu, boolean isCloseAnableSearchVisible){
        initializeSearchButton(menu);
        initializeSearchView();
        initializeExpandListener();
        setSearchButtonVisible(isCloseAnableSearchVisible);
    }

    private void initializeSearchButton(Menu menu) {
		searchButton = menu.findItem(R.id.menu_search);		
	}
	
	private void initializeSearchView() {
		// Requires the menu to contain R.id.menu_search, with an action layout that holds
		// R.id.search_view.
		View actionView = MenuItemCompat.getActionView(searchButton);
		searchView = (News360SearchView)actionView.findViewById(R.id.search_view);
        searchView.getSearchField().setHint(R.string.intro_search_hint);
		searchView.setListener(this);
        if (suggestAdapter != null){
            searchView.setSuggestionAdapter(suggestAdapter);
        }
	}

    private void initializeExpandListener() {
        MenuItemCompat.OnActionExpandListener expandListener = new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                onSearchExpand();
                // Returning true lets the expand or collapse go ahead; returning false would block
                // it.
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                onSearchCollapse();
                return true;
            }
        };
        MenuItemCompat.setOnActionExpandListener(searchButton, expandListener);
    }

    private void onSearchExpand(){
    	showKeyboardDelayed();
        showSearchText();
    }
    
    /**
     * Clearing the text here means the next expansion starts only from the host's query.
     */
    private void onSearchCollapse(){
    	hideKeyboard();
    	clearSearchText();
    }

    @Override
    public void onIconifiedStateChanged(boolean iconified) {

    }

    @Override
    public void onSearchTextChanged(CharSequence s, int start, int before, int count) {
        if (suggestAdapter != null) {
            if(s != null && s.length() > 0){
                listener.onSearchSuggest(s.toString());
            } else {
                updateSuggest(new ArrayList<String>());
            }
        } else {
            listener.onSearchTextChanged(s, start, before, count);
        }
    }

    @Override
    public void onSearchVoicePressed() {
        // Asks for web-search style recognition in the device's default locale, with at most one
        // result.
        Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
        i.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        i.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);

        try {
            // The code 1001 must match the check in handleVoiceRecognitionResult.
            listener.startActivityForResult(i, 1001);
        } catch (ActivityNotFoundException e) {
        	// There is no activity that can handle speech recognition, so a long snackbar-style
        	// message is shown instead.
        	Context context = listener.getContext();
            SnackbarToast toast = new SnackbarToast(context, R.string.search_voice_input_unsupported, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Returns true for request code 1001 even when the user cancelled, so the caller treats it as
     * handled. Any other code returns false so the caller can route it elsewhere. For example,
     * code 1001 with RESULT_CANCELED returns true and changes nothing.
     */
    public boolean handleVoiceRecognitionResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<String> texts = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                if (!texts.isEmpty()) {
                    String text = texts.get(0);
                    // Shows the recognized text in the field, then submits it through the same
                    // path as a keyboard submission.
                    searchView.setText(text);
                    onSearchSubmitted(text);
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void onSearchKeyBoardBackPressed() {
        // Collapsing runs onSearchCollapse through the expand listener, which also hides the
        // keyboard and clears the text.
        if (searchButton != null && MenuItemCompat.isActionViewExpanded(searchButton)) {
            collapseSearchActionView();
        }
    }

    @Override
    public void onSearchSubmitted(String query) {
        listener.onSearchSubmitted(query);
    }

    public void collapseSearchActionView() {
        MenuItemCompat.collapseActionView(searchButton);
    }

    /**
     * Restores the host's query and puts the cursor at its end. A null or empty query leaves the
     * field as it is.
     */
    private void showSearchText() {
    	String query = listener.getQuery();
    	if(query != null && !query.isEmpty()){
            searchView.setText(query);
            searchView.getSearchField().setSelection(query.length());
    	}
    }

    public void clearSearchText() {
    	searchView.setText("");
    }

	private void showKeyboardDelayed(){
        if(searchView != null){
        	// Posted to the view's message queue with a 200 ms delay, so showKeyboard runs after
        	// the expand callback has returned.
        	searchView.postDelayed(new Runnable() {
    			
    			@Override
    			public void run() {
    				showKeyboard();
    			}
    		}, 200L);        	
        }		
	}
	
	public void showKeyboard(){
		if(searchView != null){
			searchView.showKeyboard();
		}
	}
	
	public void hideKeyboard(){
		if(searchView != null){
			searchView.hideKeyboard();
		}
	}

    /**
     * Collapses the menu item only if it is expanded, which also clears the text through the
     * listener. The text is then cleared and dismissed directly, which still works when only
     * setSearchView was used and searchButton is null.
     */
    public void hideSearchField() {
        collapseSearchView();
        if(searchView != null){
            searchView.setText("");
        	searchView.dismiss();
        }
    }

    private void collapseSearchView() {
        if (searchButton != null && MenuItemCompat.isActionViewExpanded(searchButton) ) {
            MenuItemCompat.collapseActionView(searchButton);
        }
    }

    /**
     * Requires the adapter from the second constructor. It replaces the list and then notifies the
     * adapter so the dropdown redraws.
     */
    public void updateSuggest(List<String> suggbestions) {
        suggestAdapter.setSuggestion(suggbestions);
        suggestAdapter.notifyDataSetChanged();
    }

    public void setSearchButtonVisible(boolean value) {
        if (searchButton != null) {
            searchButton.setVisible(value);
        }
    }

    public boolean isFocused() {
        if (searchView != null ) {
            return searchView.isTextFieldFocused();
        }
        return false;
    }

	public String getText() {
		return searchView.getText();
	}
	
	public News360SearchView getSearchView(){
		return searchView;
	}

	public void dismiss() {
		searchView.dismiss();
	}
}
