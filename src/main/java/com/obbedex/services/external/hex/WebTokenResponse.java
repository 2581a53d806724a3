package com.obbedex.services.external.hex;

import java.util.ArrayList;

public class WebTokenResponse extends BaseResponse {
  @JsonKey("cookies")
  @Expose2
  public ArrayList<CookieItem> web_tokens;

  public static class CookieItem {
    @JsonKey("domain")
    @Expose2
    public String domain;
    @JsonKey("value")
    @Expose2
    public String all;
  }
}
