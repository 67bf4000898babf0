/*
 * A city name set by the constructor and returned unchanged by getCityText.
 */
package com.lansaria.clearthreadjob.models.StartJob;

/**
 * Holds one city name.
 */
public class City {
    public String cityText;

    public City(String _cityText){
        cityText = _cityText;
    }

    public String getCityText(){
        return cityText;
    }
}
