package com.mirotra.customer.core.order.network.dtos;

import java.math.BigDecimal;
import java.util.Date;

/** An order of the customer, as the history lists it. */
public class OrderDto {
    public String orderId;
    public int orderNumber;
    public String status;
    public String storeName;
    public BigDecimal total;
    public Date created;
}
