/*
 * Plain data holder for one list row. Every String field starts as "" rather than null, so callers
 * can test length() or equals without a null check, and the two int fields start at 0. Fields come
 * in pairs numbered 1 and 2 so that one object can carry two items shown side by side. Adapters
 * also reuse the fields for other data; feedsAdapter, for example, reads itemPrice2 as a "yes"
 * like flag and itemPriceOrg2 as a like count, so what each field holds depends on the screen that
 * fills it.
 */
package com.gartafen.smarkbtv;

/** One row of a list: the fields that the screens and their adapters fill and read. */
public class News {
    /**
     * The empty defaults are relied on: couponListAdapter hides the right coupon when itemID2 has
     * length 0, and it skips the second image when itemImage2 is empty.
     */
    private String itemDetail1 = "";
    private String itemDetail2 = "";
    /**
     * itemDetail12 and itemDetail22 are what couponListAdapter sends on a tap of the left and
     * right coupon; in feedsAdapter itemDetail12 is the video id or link, and the video button is
     * hidden while it is empty.
     */
    private String itemDetail12 = "";
    private String itemDetail13 = "";
    private String itemDetail22 = "";
    private String itemDetail23 = "";
    /**
     * An empty itemID2 marks a row that holds only one item in the two-up lists.
     */
    private String itemID1 = "";
    private String itemID2 = "";
    private String itemImage1 = "";
    private String itemImage2 = "";
    private String itemPrice1 = "";
    private String itemPrice2 = "";
    private String itemPriceOrg1 = "";
    private String itemPriceOrg2 = "";
    private String key1 = "";
    /**
     * feedsAdapter shows its action button only when busID is non-empty, and passes busDiver along
     * with busID when that button is tapped.
     */
    private String busID = "";
    private String busDiver = "";
    private String location = "";
    private String shortTime = "";
    private int typeNum;
    private int positionNum;

    public String getItemDetail1() { return itemDetail1; }
    public void setItemDetail1(String itemDetail1) { this.itemDetail1 = itemDetail1; }
    public String getItemDetail2() { return itemDetail2; }
    public void setItemDetail2(String itemDetail2) { this.itemDetail2 = itemDetail2; }
    public String getItemDetail12() { return itemDetail12; }
    public void setItemDetail12(String itemDetail12) { this.itemDetail12 = itemDetail12; }
    public String getItemDetail13() { return itemDetail13; }
    public void setItemDetail13(String itemDetail13) { this.itemDetail13 = itemDetail13; }
    public String getItemDetail22() { return itemDetail22; }
    public void setItemDetail22(String itemDetail22) { this.itemDetail22 = itemDetail22; }
    public String getItemDetail23() { return itemDetail23; }
    public void setItemDetail23(String itemDetail23) { this.itemDetail23 = itemDetail23; }
    public String getItemID1() { return itemID1; }
    public void setItemID1(String itemID1) { this.itemID1 = itemID1; }
    public String getItemID2() { return itemID2; }
    public void setItemID2(String itemID2) { this.itemID2 = itemID2; }
    public String getItemImage1() { return itemImage1; }
    public void setItemImage1(String itemImage1) { this.itemImage1 = itemImage1; }
    public String getItemImage2() { return itemImage2; }
    public void setItemImage2(String itemImage2) { this.itemImage2 = itemImage2; }
    public String getItemPrice1() { return itemPrice1; }
    public void setItemPrice1(String itemPrice1) { this.itemPrice1 = itemPrice1; }
    public String getItemPrice2() { return itemPrice2; }
    public void setItemPrice2(String itemPrice2) { this.itemPrice2 = itemPrice2; }
    public String getItemPriceOrg1() { return itemPriceOrg1; }
    public void setItemPriceOrg1(String itemPriceOrg1) { this.itemPriceOrg1 = itemPriceOrg1; }
    public String getItemPriceOrg2() { return itemPriceOrg2; }
    public void setItemPriceOrg2(String itemPriceOrg2) { this.itemPriceOrg2 = itemPriceOrg2; }
    public String getKey1() { return key1; }
    public void setKey1(String key1) { this.key1 = key1; }
    public String getBusID() { return busID; }
    public void setBusID(String busID) { this.busID = busID; }
    public String getBusDiver() { return busDiver; }
    public void setBusDiver(String busDiver) { this.busDiver = busDiver; }
    public String getLocation() { return location; }
    public String getShortTime() { return shortTime; }
    public int getTypeNum() { return typeNum; }
    public void setTypeNum(int typeNum) { this.typeNum = typeNum; }
    public void setPositionNum(int positionNum) { this.positionNum = positionNum; }
}
