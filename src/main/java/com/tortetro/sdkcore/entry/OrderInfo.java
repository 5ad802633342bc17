/*
 * An immutable value holds one order passed in by the game. The constructor sets every field once,
 * and the getters expose them.
 */
package com.tortetro.sdkcore.entry;

/**
 * 游戏传入的订单
 */
public class OrderInfo {
    private final String serial;
    private final String productId;
    private final String productName;
    /**
     * count and productPrice are stored as given; nothing here checks for zero or negative values.
     */
    private final int count;
    /**
     * The price is a float, so an amount such as 0.1 is held only approximately.
     */
    private final float productPrice;
    private final String payDescription;

    /**
     * @param serial         游戏订单号
     * @param productId      商品id
     * @param productName    商品名称
     * @param count          商品数量
     * @param productPrice   订单金额
     * @param payDescription 订单描述
     */
    public OrderInfo(String serial, String productId, String productName, int count, float productPrice,
            String payDescription) {
        this.serial = serial;
        this.productId = productId;
        this.productName = productName;
        this.count = count;
        this.productPrice = productPrice;
        this.payDescription = payDescription;
    }

    public String getSerial() {
        return serial;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public int getCount() {
        return count;
    }

    public float getProductPrice() {
        return productPrice;
    }

    public String getPayDescription() {
        return payDescription;
    }
}
