/*
 * Loads one location by coordinates, or a list of cities by name, through the holder's loader, and
 * keeps the latest result of each for later reads. Each request stores its command in a field. The
 * completion only acts while that field still refers to the same command, so when a newer call
 * replaces an older request, the older response is dropped and its completion never called. On
 * success the callback fills location or locations before calling the completion with the error,
 * so callers can read getLocation or getLocations inside onLoaded.
 */
package com.torberel.news360app.model.deprecated.model.location;

import com.torberel.news360app.model.deprecated.model.categories.LocationCommand;
import com.torberel.news360app.model.entity.Location;
import com.torberel.news360app.model.holder.Holder;
import com.torberel.news360app.network.loader.Loader;

import java.util.ArrayList;
import java.util.List;

public class GeoLocationHolder extends Holder {

    private LocationCommand locationCommand;
    private LocationSearchCommand searchCommand;

    private Location location;
    private List<Location> locations = new ArrayList<Location>();

    public GeoLocationHolder(){

        reinitializeLoader();
    }

    public void loadLocation(double latitude, double longitude,
                             final GeoLocationCompletion completion){

        this.locationCommand = new LocationCommand(latitude, longitude);
        
        final LocationCommand command = this.locationCommand;
        this.getLoader().get(command, new Loader.LoaderCompletion() {
            @Override
            public void invoke(byte[] data, Exception error) {
                // Ignore results of superseded requests
                if (command == GeoLocationHolder.this.locationCommand) {
                    onLocationCommandLoaded(error, command, completion);
                }
            }
        });
        
    }

    public void search(String name,
                       final GeoLocationCompletion completion){


        this.searchCommand = new LocationSearchCommand(name);

        final LocationSearchCommand command = this.searchCommand;
        this.getLoader().post(command, new Loader.LoaderCompletion() {
            @Override
            public void invoke(byte[] data, Exception error) {
                if (command == GeoLocationHolder.this.searchCommand) {
                    onLocationSearchLoaded(error, command, completion);
                }
            }
        });

    }

    public void onLocationCommandLoaded(Exception error,
                                        LocationCommand command,
                                        GeoLocationCompletion completion){

        // Clearing the field makes the identity check reject any later response for this same
        // command.
        this.locationCommand = null;

        if (error == null){

            this.location = new Location();

            // The coordinates are read back from the command as strings and parsed, so the stored
            // location reflects what the command holds.
            double latitude  = Double.parseDouble(command.getLatitude());
            double longitude = Double.parseDouble(command.getLongitude());

            this.location.setLocation(latitude, longitude);
            this.location.setName(command.getName());

        }

        // Also called on failure; on error the previously stored location is kept unchanged.
        completion.onLoaded(error);
    }

    public void onLocationSearchLoaded(Exception error,
                                       LocationSearchCommand command,
                                       GeoLocationCompletion completion) {

        this.searchCommand = null;

        if (error == null){
            // getItems never returns null, so locations stays non-null; on error the previous list
            // is kept.
            this.locations = command.getItems();
        }

        completion.onLoaded(error);
    }

    public Location getLocation() {

        return this.location;
    }

    public List<Location> getLocations(){

        return this.locations;
    }





    public interface GeoLocationCompletion {
        void onLoaded(Exception error);
    }

}
