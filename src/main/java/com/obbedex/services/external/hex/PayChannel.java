/*
 * Lists the payment channels, each with a lowercase name that toString also returns and a numeric
 * index; getPayMethod folds the two Alipay channels into "alipay" and the two WeChat channels into
 * "weixinpay".
 */
package com.obbedex.services.external.hex;

public enum PayChannel
{
	/**
	 * The indexes are not contiguous: 3 is skipped.
	 */
	ALIAPPPAY("aliapppay", 1),     //app支付宝
	ALISUPERQRPAY("alisuperqrpay", 2), //app二维码支付宝
	WEIXINQRPAY("weixinqrpay", 4) ,	//app微信
	WEIXINH5PAY("weixinh5pay", 5), //h5微信
	SDKCOINPAY("sdkcoinpay",6),    //SDK币支付
	;
	
	private PayChannel(String name, int index) {  
		channelName = name; channelIndex = index;
	}

    /** 根据渠道获取支付方式 */
    public static String getPayMethod(PayChannel channel)
    {
        if(channel == null)
        {
            return null;
        }

        switch(channel)
        {
            case ALIAPPPAY:
            case ALISUPERQRPAY:return "alipay";

            case WEIXINQRPAY:
            case WEIXINH5PAY:return "weixinpay";
        }

        // SDKCOINPAY matches no case, so it gets null, the same as a null channel.
        return null;
    }

	public int getIndex()
	{
		return channelIndex;
	}
	
	public String getName()
	{
		return channelName;
	}
	
	@Override
	public String toString() {
		return channelName;
	}
	
	private String channelName;
	private int channelIndex;
}
