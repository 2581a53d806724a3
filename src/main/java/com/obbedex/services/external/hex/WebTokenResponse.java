/*
 * Holds the response for web tokens: the JSON "cookies" list fills web_tokens, and each item's
 * "value" key goes into the field all, alongside its domain.
 */
package com.obbedex.services.external.hex;

import java.util.ArrayList;

public class WebTokenResponse extends BaseResponse {
  @FieldKey("cookies")
  @Expose2
  public ArrayList<CookieItem> web_tokens;

  public static class CookieItem {
    @FieldKey("domain")
    @Expose2
    public String domain;
    @FieldKey("value")
    @Expose2
    public String all;
  }
}
