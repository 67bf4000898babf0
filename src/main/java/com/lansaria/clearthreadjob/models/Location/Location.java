package com.lansaria.clearthreadjob.models.Location;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * POJO location class
 */
public class Location {

    /**
     * The location's id
     */
    @JsonProperty("Id")
    public int locationId;

    /**
     * The location's project id
     */
    @JsonProperty("ProjectId")
    public int projectId;

    /**
     * The location's name
     */
    @JsonProperty("Name")
    public String Name;

    /**
     * The location's description
     */
    @JsonProperty("Description")
    public String Description;

    /**
     * The location's geo location
     */
    @JsonProperty("GeoLocation")
    public String geoLocation;

    /**
     * The location's address
     */
    @JsonProperty("Address")
    public String Address;

    /**
     * The location's city
     */
    @JsonProperty("City")
    public String City;

    /**
     * The location's state
     */
    @JsonProperty("State")
    public String State;

    /**
     * The location's last update
     */
    public String lastUpdatedOn;

    /**
     * The location's store id
     */
    @JsonProperty("StoreID")
    public int storeId;

    /**
     * The location's zip code
     */
    @JsonProperty("Zip")
    public String Zip;

    /**
     * The location's store number
     */
    @JsonProperty("Number")
    public String storeNumber;


    /**
     * Whether the location is billable
     */
    @JsonProperty("IsBillable")
    public Boolean IsBillable;
}
