/*
 * Holds a store number, street address, combined city-state-zip line and location id, and can join
 * them into one pipe-separated string.
 */
package com.lansaria.clearthreadjob.models.StartJob;

public class JobAddress {
    public String storeNumber;
    public String address;
    public String cityStateZip;
    public String locationId;

    public JobAddress(){}

    /**
     * Creates a JobAddress object
     */
    public JobAddress(String _storeNumber, String _address, String _cityStateZip, String _locationId){
        this.storeNumber = _storeNumber;
        this.address = _address;
        this.cityStateZip = _cityStateZip;
        this.locationId = _locationId;

    }

    /**
     * Returns the form address as the combined form
     * @return String "storeNumber|address|cityStateZip|locationId"
     */
    public String getAddressText(){
        // Null parts appear as the text null, e.g. 12, 1 Main St, null and 7 give 12|1 Main
        // St|null|7.
        return this.storeNumber + "|" + this.address + "|" + this.cityStateZip + "|" + this.locationId;
    }

    /**
     * Replaces the first three parts but keeps locationId.
     */
    public void setCityAddress(String _storeNumber, String _address, String _cityStateZip){
        this.storeNumber = _storeNumber;
        this.address = _address;
        this.cityStateZip = _cityStateZip;
    }

}
