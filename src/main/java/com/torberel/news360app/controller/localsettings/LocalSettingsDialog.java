/*
 * A dialog that lets the user pick a location. If location permission is granted and location
 * services are available, it detects the current position. It then turns that position into a
 * place through GeoLocationHolder and offers it as a suggestion. Otherwise, or on any error, it
 * shows a manual search field. Typing three or more characters searches asynchronously and refills
 * the dropdown, and tapping a row selects that location. After OnDismissListener fires, callers
 * read isSelectionConfirmed and getSelectedLocation. holder exists only between onViewCreated and
 * onDestroyView.
 */
package com.torberel.news360app.controller.localsettings;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseDialogFragment;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.model.deprecated.model.location.GeoLocationHolder;
import com.torberel.news360app.model.entity.Location;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.tools.font.FontsManager;
import com.torberel.news360app.tools.font.FontsManager.FontStyle;
import com.torberel.news360app.tools.location.LocalManager;
import com.torberel.news360app.utils.ViewColorUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocalSettingsDialog extends BaseDialogFragment implements LocalManager.OnLocationDetectedListener {
	
	/**
	 * Request code that onRequestPermissionsResult checks to recognise this dialog's permission
	 * request.
	 */
	private static final int PERMISSION_REQUEST = 1;
	
	protected ViewGroup rootLayout;
	protected TextView titleTextView;
	protected View loadingView;
	protected View suggestView;
	protected TextView suggestedCityView;
	protected View searchView;
	protected AutoCompleteTextView searchTextView;
    protected TextView setupManually;
    protected TextView confirmSuggestedLocation;
    private TextView confirmSearchView;
    protected View separator;
	/**
	 * Set by the reverse-geolocation result or by tapping a dropdown row. It is cleared on every
	 * edit of the search text.
	 */
	private Location selectedLocation;
    /**
     * Becomes true only when a confirm button is tapped while a location is selected. Any other
     * way of dismissing leaves it false.
     */
    private boolean isSelectionConfirmed;
    /**
     * Replaced with a new adapter each time a search succeeds.
     */
    private StyledArrayAdapter<String> citiesAdapter;
    private GeoLocationHolder holder;
    /**
     * Holds the locations behind the adapter's names, in the same order, so a tapped name can be
     * traced back to its Location.
     */
    private final List<Location> adapterLocations = new ArrayList<>();
	private OnDismissListener onDismissListener;

    public interface OnDismissListener {
        public void onDismiss();
    }

    /**
     * Cached screen size bucket, so onConfigurationChanged can tell whether the margins need
     * recomputing.
     */
    protected int screenLayoutSize;

    public static LocalSettingsDialog createDialog(){
		LocalSettingsDialog dialog = new LocalSettingsDialog();
		// A theme of 0 lets DialogFragment choose a theme suited to STYLE_NO_TITLE.
		dialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		return dialog;
	}

    public OnDismissListener getOnDismissListener() {
        return onDismissListener;
    }

    public ColorSchemeManager getColorSchemeManager() {
        return ColorSchemeManager.getInstance(getActivity());
    }

    protected MainColorScheme getMainColorScheme() {
        return getColorSchemeManager().getApplicationColorScheme().getMainColorScheme();
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public boolean isSelectionConfirmed() {
        return isSelectionConfirmed;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_local, null);
        rootLayout = (ViewGroup)view.findViewById(R.id.root);
        titleTextView = (TextView)view.findViewById(R.id.title);
        loadingView = view.findViewById(R.id.location_loading);
        suggestView = view.findViewById(R.id.suggested_location);
        suggestedCityView = (TextView)view.findViewById(R.id.suggested_city);
        searchView = view.findViewById(R.id.search_location);
        searchTextView = (AutoCompleteTextView)view.findViewById(R.id.search);
        separator = view.findViewById(R.id.separator);
        setupManually = (TextView) view.findViewById(R.id.set_up_manually);
        confirmSuggestedLocation = (TextView) view.findViewById(R.id.suggest_confirm);
        confirmSearchView = (TextView)view.findViewById(R.id.search_confirm);

        setupManually.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSetup();
            }
        });

        confirmSuggestedLocation.setOnClickListener(new View.OnClickListener() {
            // Both confirm buttons always dismiss the dialog. The selection only decides whether
            // the result counts as confirmed.
            @Override
            public void onClick(View view) {
                if (selectedLocation != null){
                    isSelectionConfirmed = true;
                }
                dismiss();
            }
        });

        confirmSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedLocation != null){
                    isSelectionConfirmed = true;
                }
                dismiss();
            }
        });

        initializeSearchTextView();

        // Both panels stay hidden until prepare() or a later callback chooses which one to show.
        suggestView.setVisibility(View.INVISIBLE);
        searchView.setVisibility(View.INVISIBLE);
        
        applyTypeface();
        
        return view;
    }

    private void initializeSearchTextView() {
        TextWatcher textWatcher = new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit disables confirm until a row is tapped. Picking a row replaces the
                // text before the item click listener runs, so the selection made there survives.
                // That replaced text, if three or more characters long, also starts a new search.
                if(shouldSearch(s)) {
                    search(s.toString());
                }
                selectedLocation = null;
                confirmSearchView.setEnabled(false);
            }
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        };
        searchTextView.addTextChangedListener(textWatcher);

        searchTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dropdown may be filtered, so the tapped name is matched by identity against
                // the names of the locations the adapter was filled with.
                Object item = searchTextView.getAdapter().getItem(position);
                for (Location location : adapterLocations) {
                    if (location.getName() == item) {
                        onLocationPressed(location);
                        break;
                    }
                }
            }
        });

        // Reopens the results when the focused field is tapped with no popup showing. It searches
        // if nothing is loaded yet and the text is long enough; otherwise it refreshes the
        // existing adapter.
        searchTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(searchTextView.hasFocus() && !searchTextView.isPopupShowing()){
                	if(citiesAdapter.isEmpty() && shouldSearch(searchTextView.getText())){
                		search(searchTextView.getText().toString());
                	} else if (!citiesAdapter.isEmpty()) {
                        citiesAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Runs asynchronously, and the results arrive in processCitiesListLoaded. It requires holder
     * to exist, so it only works between onViewCreated and onDestroyView.
     */
    public void search(String searchString){
    	holder.search(searchString, new GeoLocationHolder.GeoLocationCompletion() {
			
			@Override
			public void onLoaded(Exception exception) {
				processCitiesListLoaded(exception); 
			}
		});
    }

    public void onLocationPressed(Location location){
        selectedLocation = location;
        confirmSearchView.setEnabled(true);
    }

    private boolean shouldSearch(CharSequence charSequence) {
        // Matches setThreshold(3). For example, "Ro" starts no search but "Rom" does.
        return charSequence.length() >= 3;
    }

    private void applyTypeface() {
        Context context = getActivity();
        FontsManager fontsManager = FontsManager.getInstance(context);
        FontStyle titleStyle = FontStyle.fromTypeValue(getResources().getInteger(R.integer.dialog_title_style));
        titleTextView.setTypeface(fontsManager.getDefaultTypeface(titleStyle));
        suggestedCityView.setTypeface(fontsManager.getDefaultTypeface(FontStyle.Regular));
        searchTextView.setTypeface(fontsManager.getDefaultTypeface(FontStyle.Regular));
        setupManually.setTypeface(fontsManager.getDefaultTypeface(FontStyle.Regular));
        confirmSuggestedLocation.setTypeface(fontsManager.getDefaultTypeface(FontStyle.Regular));
        confirmSearchView.setTypeface(fontsManager.getDefaultTypeface(FontStyle.Regular));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);

        // Created before prepare(), because the detection path uses it when the position arrives.
        holder = new GeoLocationHolder();
        // A transparent window background lets rootLayout's own drawable and side margins show the
        // dialog's shape.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        prepare();
        updateMargins();
        citiesAdapter = createAdapter();
        searchTextView.setAdapter(citiesAdapter);
        searchTextView.setThreshold(3);
        updateColors();
        updateScreenLayoutSize();
    }

    /**
     * There are three cases. With permission and location services, detect the position. Without
     * permission, ask for it and continue in onRequestPermissionsResult. With permission but
     * services off, go straight to manual search.
     */
    private void prepare() {
    	if(hasPermission() && isLocationServicesAvailable()){
	    	detectCurrentPosition(); 
    	} else if(!hasPermission()) {
    		requestPermission();
    	} else {
    		showSetup();
    	}
    }

    private boolean hasPermission(){
        int checkSelfPermissionResult =
                ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
        return checkSelfPermissionResult == PackageManager.PERMISSION_GRANTED;
    }

    private boolean isLocationServicesAvailable(){
    	LocalManager manager = LocalManager.getInstance(getActivity());
    	return manager.isLocationServicesAvailable();
    }

    private void requestPermission() {
        String[] permissions = new String[] {Manifest.permission.ACCESS_FINE_LOCATION};
        // Uses the fragment's requestPermissions, so the result is delivered to this fragment's
        // onRequestPermissionsResult.
        requestPermissions(permissions, PERMISSION_REQUEST);
    }

	private void detectCurrentPosition(){
    	LocalManager manager = LocalManager.getInstance(getActivity());
    	// The listener is registered before detection starts so the result can reach it, and
    	// onDestroyView unregisters it from the shared manager.
    	manager.addListener(this);
    	manager.detectCurrentPosition(true);
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,  int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST) {
        	// An empty grantResults array, as when the request is interrupted, counts as a denial
        	// and leads to manual search.
        	if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && isLocationServicesAvailable()){
                detectCurrentPosition();
            } else {
                showSetup();
        	}
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Margins are recomputed only when the screen size bucket has actually changed, since the
        // margin resources are read again from the current configuration.
        if(isScreenLayoutInvalid()) {
            updateScreenLayoutSize();
            updateMargins();
        }
    }

    public void updateScreenLayoutSize() {
        screenLayoutSize = UIUtils.getScreenLayoutSizeParam(getContext());
    }

    private boolean isScreenLayoutInvalid(){
        return screenLayoutSize != UIUtils.getScreenLayoutSizeParam(getContext());
    }

    private void updateMargins(){
        updateRootMargins();
        updateTitleMargins();
    }

    private void updateRootMargins(){
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)rootLayout.getLayoutParams();
        // The same offset is applied to the left and right edges; top and bottom keep their layout
        // values.
        int margin = getResources().getDimensionPixelOffset(R.dimen.local_edge_offset);
        marginLayoutParams.leftMargin = margin;
        marginLayoutParams.rightMargin = margin;
        rootLayout.setLayoutParams(marginLayoutParams);
    }

    private void updateTitleMargins() {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)titleTextView.getLayoutParams();
        layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.local_title_bottom_margin);
    }

    private StyledArrayAdapter<String> createAdapter(){
		final Context context = getActivity();
    	StyledArrayAdapter<String> adapter =
    			new StyledArrayAdapter<>(context, R.layout.local_suggestion_row, new ArrayList<String>());
    	adapter.setTypeface(FontsManager.getInstance(context).getDefaultTypeface(FontStyle.Regular));
    	return adapter;
	}

    private void updateColors() {
        rootLayout.setBackgroundDrawable(getMainColorScheme().getPopupMenuBgDrawable());
        titleTextView.setTextColor(getMainColorScheme().getDialogTitleColor());
        suggestedCityView.setTextColor(getMainColorScheme().getDialogTextColor());
        searchTextView.setTextColor(getMainColorScheme().getEditTextColor());
        searchTextView.setHintTextColor(getMainColorScheme().getEditTextHintColor());
        searchTextView.setDropDownBackgroundDrawable(getMainColorScheme().getPopupMenuBgDrawable());
        separator.setBackgroundColor(getMainColorScheme().getEditTextHintColor());
        setupManually.setTextColor(getMainColorScheme().getDialogButtonTextColor());
        confirmSuggestedLocation.setTextColor(getMainColorScheme().getDialogButtonTextColor());
        confirmSearchView.setTextColor(getMainColorScheme().getDialogButtonTextColor());
        // The progress bar inside the loading view is colored separately through ViewColorUtils.
        ProgressBar progressBar = (ProgressBar)loadingView.findViewById(R.id.progress);
        ViewColorUtils.updateProgressBarColor(progressBar);
    }

    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    	// Releases the holder and unregisters from the shared LocalManager, so later callbacks do
    	// not reach this destroyed view.
    	if(holder != null){
    		holder.destroy();
    		holder = null;
    	}
    	LocalManager.getInstance(getActivity()).removeListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // The suggestion dropdown is its own popup window, so it is closed together with the
        // dialog.
        if (searchTextView.isPopupShowing()) {
            searchTextView.dismissDropDown();
        }

        if (getOnDismissListener() != null) {
            getOnDismissListener().onDismiss();
        }
    }

    public Location getSelectedLocation() {
        return selectedLocation;
    }

    private void hideViews() {
        loadingView.setVisibility(View.INVISIBLE);
        suggestView.setVisibility(View.INVISIBLE);
        searchView.setVisibility(View.INVISIBLE);
    }

    private void showSetup() {
        hideViews();
        searchView.setVisibility(View.VISIBLE);
        confirmSearchView.setEnabled(false);
        searchTextView.requestFocus();
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        GApp.instance.showKeyboard(searchTextView);
    }

    private void showSuggestResult(String cityName) {
        hideViews();
        String suggestedCityFormat = getActivity().getResources().getString(R.string.local_suggestion_format);
        // Inserts the city name into the format string, formatting with Locale.US.
        suggestedCityView.setText(String.format(Locale.US, suggestedCityFormat, cityName));
        suggestView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLocationDetected(LocalManager.LocationParams params) {
    	// On error, manual search is shown. Otherwise the coordinates come from the manager's last
    	// detected location rather than from params, and they are passed as longitude then
    	// latitude.
    	if(!params.isError){
    		LocalManager manager = LocalManager.getInstance(getActivity());
    		final LocalManager.LocationParams location = manager.getLastDetectedLocation();
    		holder.loadLocation(location.longitude, location.latitude, new GeoLocationHolder.GeoLocationCompletion() {
				
				@Override
				public void onLoaded(Exception exception) {
					processGeoLocationLoaded(exception); 
				}
			});	
    	} else {
    		showSetup();
    	}
    }

    private void processCitiesListLoaded(Exception exception){
    	// Results that arrive while the fragment is not resumed are ignored.
    	if(!isResumed()){
    		return;
    	}
    	
    	if(exception == null){
    		// Builds a fresh adapter and refills adapterLocations alongside it, so each name stays
    		// paired with its Location. On error, the previous list is kept.
    		citiesAdapter = createAdapter();
    		adapterLocations.clear();
    		 for (Location location : holder.getLocations()) {
                 adapterLocations.add(location);
                 citiesAdapter.add(location.getName());
             }
    		searchTextView.setAdapter(citiesAdapter);
    		citiesAdapter.notifyDataSetChanged();
    	}
    }
    
    private void processGeoLocationLoaded(Exception exception){
        if (exception == null) {
            // The detected place becomes the selection right away, so tapping the suggestion's
            // confirm button marks it as confirmed.
            selectedLocation = holder.getLocation();
            showSuggestResult(selectedLocation.getName());
        } else {
            showSetup();
        }
    }
}
