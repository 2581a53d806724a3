/*
 * VipInfo.convert copies a VipDetail into a new VipInfo field by field through all eight setters,
 * so changing one object later does not change the other. A null detail gives null rather than an
 * empty VipInfo.
 */
package com.obbedex.services.external.hex;

/**
 * 会员信息（缓存用户的会员部分）
 */
public class VipInfo extends UserInfoResponse.VipDetail {

    static VipInfo convert(UserInfoResponse.VipDetail detail) {
        if (detail == null) {
            return null;
        }
        VipInfo vip = new VipInfo();
        vip.setLevelName(detail.getLevelName());
        vip.setLevel(detail.getLevel());
        vip.setCurrentExp(detail.getCurrentExp());
        vip.setExpPromotion(detail.getExpPromotion());
        vip.setNextLevelDistance(detail.getNextLevelDistance());
        vip.setPromotionProgress(detail.getPromotionProgress());
        vip.setExpiredAt(detail.getExpiredAt());
        vip.setUrl(detail.getUrl());
        return vip;
    }
}
