package com.dorbetor.intecom.vtc.enums;

// Stands for the activity kinds a game reports with SDKManager.hitActivity; the value is the
// "activityType" sent to /sdk/app/activity (1 is the install event, Util.ACTION_INSTALL).
public enum TypeActionHitActivity {
    /**
     * The numbers are the server's activityType values, not ordinal(); renumbering changes what
     * the server records.
     */
    TYPE_ACTION_OPEN_APP(2),
    TYPE_ACTION_LOGIN(3),
    TYPE_ACTION_REGISTER(4),
    TYPE_ACTION_PAYMENT(5);

    private final int valuesTypeAction;

    TypeActionHitActivity(int valuesTypeAction) {
        this.valuesTypeAction = valuesTypeAction;
    }

    public int getValuesTypeAction() {
        return valuesTypeAction;
    }
}
