// Stands in for the Smaato SDK: the user settings an ad request carries.
package com.smaato.soma;

public class UserSettings {
    private boolean coppa;

    public void setCOPPA(boolean coppa) {
        this.coppa = coppa;
    }

    boolean isCOPPA() {
        return coppa;
    }
}
