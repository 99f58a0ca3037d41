/*
 * Holds one voucher offered at checkout; BGPayManager fills a list of these with Gson from the
 * vouchers array of the card-list reply, so field names match the JSON keys, and keys absent from
 * the reply keep the defaults below.
 */
package com.bg.sdk.pay;

public class BGCard {

    private int id = 0;
    private int voucher_money = 0;
    private String description = "";
    private String expire_tip = null;
    /**
     * Unlike the other fields it has no initializer, so it reads 0 when the key is absent.
     */
    private int can_used;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getVoucher_money() {
        return voucher_money;
    }

    public void setVoucher_money(int voucher_money) {
        this.voucher_money = voucher_money;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getExpire_tip() {
        return expire_tip;
    }

    public void setExpire_tip(String expire_tip) {
        this.expire_tip = expire_tip;
    }

    public int getCan_used() {
        return can_used;
    }

    public void setCan_used(int can_used) {
        this.can_used = can_used;
    }
}
