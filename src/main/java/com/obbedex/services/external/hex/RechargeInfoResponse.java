package com.obbedex.services.external.hex;

import java.util.ArrayList;

/**
 * 充值信息的结果
 */
public class RechargeInfoResponse extends BaseResponse {

  /**
   * Starts as an empty RechargeInfo, so data is not null on a newly constructed response.
   */
  @SerializedName("data")
  @Keep
  public RechargeInfo data = new RechargeInfo();

  public static class RechargeInfo {
    @SerializedName("coin_balance")
    @Keep
    public int balance;

    @SerializedName("exchange_rate")
    @Keep
    public int rate;

    @SerializedName("recharge_tips")
    @Keep
    public String rateTips;

    /**
     * Starts as an empty list, but setChoices can replace it with any list, including null.
     */
    @SerializedName("choices")
    @Keep
    public ArrayList<RechargeChoice> choices = new ArrayList<RechargeChoice>();

    //自定义套餐的choice_id
    @SerializedName("custom_choice_id")
    @Keep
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

  /**
   * price is a double, while choiceId and coins are ints. Of these fields, only price holds a
   * fractional amount.
   */
  public static class RechargeChoice {
    //套餐id
    @SerializedName("choice_id")
    @Keep
    public int choiceId;

    //币的数量
    @SerializedName("coin")
    @Keep
    public int coins;

    //套餐名称
    @SerializedName("label")
    @Keep
    public String label;

    //需要充值的金额
    @SerializedName("price")
    @Keep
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
