/*
 * Serializable coupon carrying text, cover, two beacon lists, stock counts, price, validity times,
 * a status string, a numeric category and one detail object per coupon kind. Shop data such as
 * brand, name, address, beacon, phone and distance comes from the first entry of the address
 * beacon list. State and category are stored as raw codes and mapped to CouponState and CouponType
 * on read, and their setters write the matching code back.
 */
package com.belvarel.xnote.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BaseCoupon implements Serializable {

	private int id;

	private String name;

	private String description;

	private BaseImage cover_image;

	private CouponBeaconListDetail address_beacons;

	/**
	 * Filled by setAutoBeacons; none of the shop getters read it.
	 */
	private CouponBeaconListDetail autoconsume_beacons;

	private int total;

	private int consumed;

	private int available;

	private int price;

	private double discount;

	private long begin_time;

	private long end_time;

	private String status;

	private int personal_limit;

	private CouponCash cash_coupon;

	private CouponDiscount discount_coupon;

	private CouponOnSale bargain_coupon;
	
	private CouponGift gift_coupon;
	
	private CouponExchange trade_in_coupon;
	
	/**
	 * Stays -1 until setCategory runs; getCategory reads -1 as Other.
	 */
	private int category = -1;
	
	private long create_time;

	private long update_time;

	private int view_count;
	
	private String extra_desc;
	
	private int desc_bits;

	public BaseCoupon() {
		super();
	}

	public int getId() {
		return id;
	}
	
	public void setCover(BaseImage cover){
		this.cover_image = cover;
	}
	
	public BaseImage getCover(){
		return cover_image;
	}
	
	public String getBrand(){
		// Tests count rather than the list size, so count must match the list; setCouponBeacons
		// keeps the two equal.
		return (address_beacons != null && address_beacons.getCount() > 0) ? address_beacons.getCouponBeaconList().get(0).getBrand() : "";
	}
	
	public String getTitle(){
		return name;
	}
	
	public void setTitle(String title){
		this.name = title;
	}
	
	public String getSummary(){
		return description;
	}
	
	public void setSummary(String summary){
		this.description = summary;
	}
	
	public CouponBeaconListDetail getCouponBeacons(){
		return address_beacons;
	}
	
	public void setCouponBeacons(List<BeaconModel> beaconList){
		// Wraps each BeaconModel in a fresh CouponBeacon and sets count to the list size, so three
		// beacons give count 3. The whole list object is replaced rather than edited.
		CouponBeaconListDetail beacons = new CouponBeaconListDetail();
		List<CouponBeacon> list = new ArrayList<CouponBeacon>();
		for(BeaconModel beacon:beaconList){
			CouponBeacon cb = new CouponBeacon();
			cb.setBeacon(beacon);
			list.add(cb);
		}
		beacons.setCouponBeaconList(list);
		beacons.setCount(list.size());
		this.address_beacons = beacons;
	}
	
	public CouponBeaconListDetail getAutoBeacons(){
		return autoconsume_beacons;
	}
	
	public void setAutoBeacons(List<BeaconModel> beaconList){
		// Same wrapping as setCouponBeacons, stored as the auto-consume list.
		CouponBeaconListDetail beacons = new CouponBeaconListDetail();
		List<CouponBeacon> list = new ArrayList<CouponBeacon>();
		for(BeaconModel beacon:beaconList){
			CouponBeacon cb = new CouponBeacon();
			cb.setBeacon(beacon);
			list.add(cb);
		}
		beacons.setCouponBeaconList(list);
		beacons.setCount(list.size());
		this.autoconsume_beacons = beacons;
	}
	
	public String getShopName(){
		// Returns null when there is no first beacon, whereas getBrand returns a string in that
		// case.
		return address_beacons != null && address_beacons.getCount() > 0 ? address_beacons.getCouponBeaconList().get(0).getName() : null;
	}
	
	public String getShopAddress(){
		return address_beacons != null && address_beacons.getCount() > 0  ? address_beacons.getCouponBeaconList().get(0).getAddress() : null;
	}
	
	public BeaconModel getBeacon(){
		return address_beacons != null && address_beacons.getCount() > 0 ? address_beacons.getCouponBeaconList().get(0).getBeacon() : null;
	}
	
	public String getPhoneNumber(){
		return address_beacons != null && address_beacons.getCount() > 0 ? address_beacons.getCouponBeaconList().get(0).getContact() : null;
	}
	
	public double getDistance(){
		// Checks the list itself instead of count, and yields 0 when no beacon exists.
		return address_beacons != null && address_beacons.list != null && address_beacons.list.size() > 0 ? address_beacons.list.get(0).distance : 0;
	}

	public void setTotal(int total){
		this.total = total;
	}
	
	public int getTotal() {
		return total;
	}
	
	public void setSurplus(int surplus){
		// The surplus value is stored in available.
		this.available = surplus;
	}

	public int getSurplus() {
		return available;
	}

	public int getConsumed() {
		return consumed;
	}

	public void setPoint(int point){
		// The point value is stored in price.
		this.price = point;
	}
	
	public int getPoint() {
		return price;
	}

	public void setValue(double value){
		// The value is stored in discount.
		this.discount = value;
	}
	
	public double getValue() {
		return discount;
	}

	public void setStartDate(long date){
		this.begin_time = date;
	}
	
	public long getStartDate() {
		return begin_time;
	}
	
	public void setEndDate(long date){
		this.end_time = date;
	}

	public long getEndDate() {
		return end_time;
	}

	public CouponState getState() {
		// Maps "exam" to Verify, "froz" to Frozen, "offl" to Offline and "actd" to Online. Any
		// other code, including the "expi" that setState writes, reads as Expried. status must be
		// non-null.
		return status.equals("exam") ? CouponState.Verify : status
				.equals("froz") ? CouponState.Frozen : status.equals("offl") ? CouponState.Offline : status.equals("actd") ? CouponState.Online : CouponState.Expried;
	}
	
	public void setState(CouponState state){
		// Inverse of getState: Offline and any unlisted state fall to "offl". Each of the five
		// named states reads back as the state that was set.
		if(state == CouponState.Online){
			this.status = "actd";
		}else if(state == CouponState.Verify){
			this.status = "exam";
		}else if(state == CouponState.Frozen){
			this.status = "froz";
		}else if(state == CouponState.Expried){
			this.status = "expi";
		}else{
			this.status = "offl";
		}
	}

	public int getPersonalLimit() {
		return personal_limit;
	}
	
	public void setPersonalLimit(int limit){
		this.personal_limit = limit;
	}

	public CouponType getCategory() {
		// Codes 0 to 4 map to Cash, Discount, OnSale, Gift and Exchange, and 11 maps to Convert.
		// Code 10, the unset -1 and any other code give Other, so 7 reads as Other.
		CouponType type;
		switch (category) {
		case 0:
			type = CouponType.Cash;
			break;
		case 1:
			type = CouponType.Discount;
			break;
		case 2:
			type = CouponType.OnSale;
			break;
		case 3:
			type = CouponType.Gift;
			break;
		case 4:
			type = CouponType.Exchange;
			break;
		case 10:
			type = CouponType.Other;
			break;
		case 11:
			type = CouponType.Convert;
			break;
		default:
			type = CouponType.Other;
			break;
		}
		return type;
	}

	public void setCategory(CouponType type){
		// Writes the codes that getCategory reads, so each named type round-trips; Other becomes
		// 10.
		switch(type){
		case Cash:
			category = 0;
			break;
		case Discount:
			category = 1;
			break;
		case OnSale:
			category = 2;
			break;
		case Gift:
			category = 3;
			break;
		case Exchange:
			category = 4;
			break;
		case Convert:
			category = 11;
			break;
		case Other:
			category = 10;
			break;
		default:
			category = 10;
			break;
		}
	}
	
	public CouponCash getCash() {
		return cash_coupon;
	}

	public void setCash(CouponCash cash){
		this.cash_coupon = cash;
	}
	
	public CouponDiscount getDiscount() {
		return discount_coupon;
	}
	
	public void setDiscount(CouponDiscount discount){
		this.discount_coupon = discount;
	}

	public CouponOnSale getOnSale() {
		return bargain_coupon;
	}

	public void setOnsale(CouponOnSale onsale){
		this.bargain_coupon = onsale;
	}
	
	public CouponGift getGift() {
		return gift_coupon;
	}

	public void setGift(CouponGift gift){
		this.gift_coupon = gift;
	}
	
	public CouponExchange getExchange() {
		return trade_in_coupon;
	}

	public void setExchange(CouponExchange exchange){
		this.trade_in_coupon = exchange;
	}

	public int getViewCount() {
		return view_count;
	}
	
	public String getExtraDetail() {
		return extra_desc;
	}	
	
	public int getTipsValue() {
		return desc_bits;
	}

}
