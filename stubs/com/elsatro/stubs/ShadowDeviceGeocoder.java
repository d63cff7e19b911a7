/*
 * Stand-in for the device's geocoder under Robolectric, whose own shadow answers per Geocoder
 * object and so gives the app's new Geocoder no address. This one answers the place name that the
 * start or a test sets, for any position; with none set, no address.
 */
package com.elsatro.stubs;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class ShadowDeviceGeocoder
{
    public static String locality;

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults)
    {
        List<Address> addresses = new ArrayList<Address>();
        if (locality != null)
        {
            Address address = new Address(Locale.getDefault());
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            address.setLocality(locality);
            addresses.add(address);
        }
        return addresses;
    }
}
