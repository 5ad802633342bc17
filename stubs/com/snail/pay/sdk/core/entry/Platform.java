// Stand-in for the maker's pay SDK (not available here): one payment platform of the list
// returned by SnailDirectPay.getPlatforms.
package com.snail.pay.sdk.core.entry;

public class Platform {

    private final int platformId;
    private final String name;
    private final String imageName;
    private final boolean isNew;

    Platform(int platformId, String name, String imageName, boolean isNew) {
        this.platformId = platformId;
        this.name = name;
        this.imageName = imageName;
        this.isNew = isNew;
    }

    /**
     * @return the id to hand back to SnailDirectPay.toChargeActivity
     */
    public int getPlatformId() {
        return platformId;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the name of the platform's icon drawable in the host package
     */
    public String getImageName() {
        return imageName;
    }

    public boolean getIsNew() {
        return isNew;
    }
}
