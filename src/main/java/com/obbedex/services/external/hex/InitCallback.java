/*
 * Callback that receives an init result code, a message and the available pay channels.
 */
package com.obbedex.services.external.hex;

public interface InitCallback
{

    public void initCallBack(int code, String msg, final PayChannel[] payList);

}
