/*
 * Holds the parsed reply of a recharge-info request: under a data object sit a coin balance, an
 * exchange rate, a tips string, a list of recharge choices and a custom choice id. Each field
 * carries a @FieldKey string and @Expose2. The getters and setters only mirror the public fields.
 */
package com.obbedex.services.external.hex;

import java.util.ArrayList;

/**
 * 充值信息的结果
 */
public class RechargeInfoResponse extends BaseResponse {

  @FieldKey("data")
  @Expose2
  public RechargeInfo data = new RechargeInfo();

  public static class RechargeInfo {
    @FieldKey("coin_balance")
    @Expose2
    public int balance;

    @FieldKey("exchange_rate")
    @Expose2
    public int rate;

    @FieldKey("recharge_tips")
    @Expose2
    public String rateTips;

    @FieldKey("choices")
    @Expose2
    public ArrayList<RechargeChoice> choices = new ArrayList<RechargeChoice>();

    //自定义套餐的choice_id
    @FieldKey("custom_choice_id")
    @Expose2
    public int customChoiceId;

    public int getBalance() {
      return balance;
    }

    public int getRate() {
      return rate;
    }

    public String getRateTips() {
      return rateTips;
    }

    public ArrayList<RechargeChoice> getChoices() {
      return choices;
    }

    public void setBalance(int balance) {
      this.balance = balance;
    }

    public void setRate(int rate) {
      this.rate = rate;
    }

    public void setRateTips(String rateTips) {
      this.rateTips = rateTips;
    }

    public void setChoices(ArrayList<RechargeChoice> choices) {
      this.choices = choices;
    }
  }

  public static class RechargeChoice {
    //套餐id
    @FieldKey("choice_id")
    @Expose2
    public int choiceId;

    //币的数量
    @FieldKey("coin")
    @Expose2
    public int coins;

    //套餐名称
    @FieldKey("label")
    @Expose2
    public String label;

    //需要充值的金额
    @FieldKey("price")
    @Expose2
    public double price;

    public int getChoiceId() {
      return choiceId;
    }

    public int getCoins() {
      return coins;
    }

    public String getLabel() {
      return label;
    }

    public double getPrice() {
      return price;
    }

    public void setChoiceId(int choiceId) {
      this.choiceId = choiceId;
    }

    public void setCoins(int coins) {
      this.coins = coins;
    }

    public void setLabel(String label) {
      this.label = label;
    }

    public void setPrice(double price) {
      this.price = price;
    }
  }
}
