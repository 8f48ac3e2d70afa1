/*
 * Holds a customer ID, a CSName and a numberWA, exposed both as public fields and through getters
 * and setters.
 */
package com.braranex.xlocates.model;

public class ContactModel {
    public String CSName;
    public String CustomerID;
    public String numberWA;

    /**
     * The constructor takes customerID first, while CSName is declared first. All three are
     * Strings, so a swapped call compiles without complaint.
     */
    public ContactModel(String customerID, String CSName, String numberWA) {
        CustomerID = customerID;
        this.CSName = CSName;
        this.numberWA = numberWA;
    }

    public String getCSName() {
        return CSName;
    }

    public void setCSName(String CSName) {
        this.CSName = CSName;
    }

    public String getCustomerID() {
        return CustomerID;
    }

    public void setCustomerID(String customerID) {
        CustomerID = customerID;
    }

    public String getNumberWA() {
        return numberWA;
    }

    public void setNumberWA(String numberWA) {
        this.numberWA = numberWA;
    }
}
