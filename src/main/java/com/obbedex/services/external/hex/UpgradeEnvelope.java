package com.obbedex.services.external.hex;

/**
 * The answer to the upgrade check (MumuApi.setChannelInfo): whether a newer package exists, and
 * which.
 */
public class UpgradeEnvelope extends BaseResponse {
    @FieldKey("need_update")
    @Expose2
    private boolean needUpdate;

    @FieldKey("upgrade_info")
    @Expose2
    private UpgradeInfo upgradeInfo;

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    public UpgradeInfo getUpgradeInfo() {
        return upgradeInfo;
    }
}
