/*
 * Collects a coupon's settings and turns them into a parameter map for creating or changing it.
 * Both request methods write the common fields and join the two beacon lists into comma-separated
 * ids. They then call setCouponMap, which adds fields from the one category-specific object that
 * the category selects. The caller must set both beacon lists, and for categories 0 to 4 the
 * matching coupon object, before asking for a map, or the reads throw.
 */
package com.belvarel.xnote.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestCreateCoupon implements Serializable{
    /**
     * Stays -1 until setId is called. Only requestChange sends it.
     */
    private int id = -1;
    /**
     * Stays -1 until set, and that value falls to the default branch of setCouponMap.
     */
    private int category = -1;
    private String description;
    private int available;
    private int personal_limit;
    private long begin_time;
    private long end_time;
    private int cover_image;
    private String content;
    private int price;

    /**
     * Sent as desc_bits by both request methods.
     */
    private int tipValue;

    private String brand = "";

    /**
     * Read only by setOtherMap, which sends it as value1.
     */
    private double save;
    private CouponCash cash;
    private CouponDiscount discount;
    private CouponOnSale onsale;
    private CouponGift gift;
    private CouponExchange exchange;

    private List<BeaconModel> addressBeacons;
    private List<BeaconModel> consumeBeacons;

    public void setId(int _id){
        id = _id;
    }

    public int getId(){
        return id;
    }

    public void setCategory(int val){
        category = val;
    }

    public void setSummary(String val){
        description = val;
    }

    public void setTotal(int val){
        available = val;
    }

    public void setLimit(int val){
        personal_limit = val;
    }

    public void setStartDate(long val){
        begin_time = val;
    }

    public void setEndDate(long val){
        end_time = val;
    }

    public void setCover(int val){
        cover_image = val;
    }

    public void setAddressBeacons(List<BeaconModel> list){
        addressBeacons = list;
    }

    public void setConsumeBeacons(List<BeaconModel> list){
        consumeBeacons = list;
    }

    public void setTipValue(int val){
        this.tipValue = val;
    }

    public void setContent(String val){
        content = val;
    }

    public void setSave(double val){
        save = val;
    }

    public void setCash(CouponCash cashObj){
        cash = cashObj;
    }

    public void setDiscount(CouponDiscount cashObj){
        discount = cashObj;
    }

    public void setOnsale(CouponOnSale val){
        this.onsale = val;
    }

    public void setGift(CouponGift val){
        this.gift = val;
    }

    public void setExchange(CouponExchange val){
        this.exchange = val;
    }

    public void setBrand(String brand){
        this.brand = brand;
    }

    public void setPoint(int val){
        this.price = val;
    }

    /**
     * Joins the beacon ids with commas and no trailing separator, so ids 3 and 8 give "3,8". An
     * empty list gives "", and a null list throws.
     */
    private String getAddressBeaconIds(){
        String str = "";
        for(int i = 0; i < addressBeacons.size(); i++){
            if(i < addressBeacons.size()-1)
                str += addressBeacons.get(i).getId() + ",";
            else
                str += addressBeacons.get(i).getId();
        }
        return str;
    }

    /**
     * Uses the same joining as getAddressBeaconIds, applied to the autoconsume beacons.
     */
    private String getConsumeBeaconIds(){
        String str = "";
        for(int i = 0; i < consumeBeacons.size(); i++){
            if(i < consumeBeacons.size()-1)
                str += consumeBeacons.get(i).getId() + ",";
            else
                str += consumeBeacons.get(i).getId();
        }
        return str;
    }

    /**
     * Each category reads only its own object, so category 0 with no cash object set throws. Case
     * 10 and any unlisted value, including the unset -1, write name and value1 from content and
     * save. Category 11 adds nothing.
     */
    private void setCouponMap(Map<String, String> map){
        switch(category){
            case 0: // cash
                setCashMap(map);
                break;
            case 1: // discount
                setDiscountMap(map);
                break;
            case 2: // always on sale
                setOnsaleMap(map);
                break;
            case 3: // gifts
                setGiftMap(map);
                break;
            case 4: // exchange
                setExchnageMap(map);
                break;
            case 10:
                setOtherMap(map);
                break;
            case 11: // no extra fields
                break;
            default:
                setOtherMap(map);
                break;
        }
    }

    /**
     * Copies the cash object's strings into value1, lower_limit and name1.
     */
    private void setCashMap(Map<String, String> map){
        map.put("value1", cash.getCash());
        map.put("lower_limit", cash.getLimit());
        map.put("name1", cash.getCommon());
    }

    /**
     * Fills the same keys as the cash map, taking the values from the discount object.
     */
    private void setDiscountMap(Map<String, String> map){
        map.put("value1", discount.getDiscount());
        map.put("lower_limit", discount.getLimit());
        map.put("name1", discount.getCommon());
    }

    /**
     * Writes value1, value2 and name2, and sends no lower_limit.
     */
    private void setOnsaleMap(Map<String, String> map){
        map.put("value1", onsale.getValue());
        map.put("value2", onsale.getFixed());
        map.put("name2", onsale.getName());
    }

    /**
     * Limit type 1 sends the limit as lower_limit, type 2 sends it as name1, and any other type
     * sends no limit.
     */
    private void setGiftMap(Map<String, String> map){
        map.put("value2", gift.getValue());
        map.put("name2", gift.getName());
        switch(gift.getLimitType()){
            case 1:
                map.put("lower_limit", gift.getLimit());
                break;
            case 2:
                map.put("name1", gift.getLimit());
                break;
        }
    }

    /**
     * Writes both value fields, name2 and lower_limit from the exchange object.
     */
    private void setExchnageMap(Map<String, String> map){
        map.put("value2", exchange.getFixed());
        map.put("value1", exchange.getValue());
        map.put("name2", exchange.getName());
        map.put("lower_limit", exchange.getLimit());
    }

    /**
     * save becomes its double text, so 12.5 gives "12.5".
     */
    private void setOtherMap(Map<String, String> map){
        map.put("name", content);
        map.put("value1", String.valueOf(save));
    }


    /**
     * Leaves out the id. begin_time and end_time are sent as the long values that were set,
     * without conversion.
     */
    public Map<String, String> requestCreate(){
        Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("category", String.valueOf(category));
        dataMap.put("description", description);
        dataMap.put("available", String.valueOf(available));
        dataMap.put("personal_limit", String.valueOf(personal_limit));
        dataMap.put("cover_image", String.valueOf(cover_image));
        dataMap.put("begin_time", String.valueOf(begin_time));
        dataMap.put("end_time", String.valueOf(end_time));
        dataMap.put("address_ids", getAddressBeaconIds());
        dataMap.put("autoconsume_ids", getConsumeBeaconIds());
        dataMap.put("desc_bits", String.valueOf(tipValue));

        setCouponMap(dataMap);

        return dataMap;
    }

    /**
     * Sends the same fields as requestCreate plus the id, which is "-1" if setId was never called.
     */
    public Map<String, String> requestChange(){
        Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("id", String.valueOf(id));
        dataMap.put("category", String.valueOf(category));
        dataMap.put("description", description);
        dataMap.put("available", String.valueOf(available));
        dataMap.put("personal_limit", String.valueOf(personal_limit));
        dataMap.put("cover_image", String.valueOf(cover_image));
        dataMap.put("begin_time", String.valueOf(begin_time));
        dataMap.put("end_time", String.valueOf(end_time));
        dataMap.put("address_ids", getAddressBeaconIds());
        dataMap.put("autoconsume_ids", getConsumeBeaconIds());
        dataMap.put("desc_bits", String.valueOf(tipValue));

        setCouponMap(dataMap);

        return dataMap;
    }
}
