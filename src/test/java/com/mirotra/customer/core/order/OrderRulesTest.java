/*
 * Robolectric unit tests pin two rules of the order value types without any server: how a
 * ServiceItemDto names itself and compares with another line, and when an OrderVo's pay button is
 * enabled and what it says. Each test builds its DTOs by hand, through the service helper or by
 * setting fields directly, then checks the results against the application Context, so the
 * expected strings come from the app's resources.
 */
package com.mirotra.customer.core.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.mirotra.customer.core.order.network.dtos.OrderDto;
import com.mirotra.customer.core.order.network.dtos.ServiceItemDto;
import com.mirotra.customer.core.order.vo.OrderVo;
import com.mirotra.customer.core.store.network.dtos.StoreFullDto;
import com.mirotra.customer.core.store.network.dtos.TenantFullDto;
import com.mirotra.customer.core.order.network.dtos.OrderItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class OrderRulesTest {

    /**
     * The Robolectric application, needed because display names and button labels are resolved as
     * resources through a Context.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Sets only the fields that naming and equality read; the amount goes through new
     * BigDecimal(String), so "2.0" and "2.00" keep different scales.
     */
    private static ServiceItemDto service(String id, String name, ServiceItemDto.ServiceItemType type, String amount) {
        ServiceItemDto service = new ServiceItemDto();
        service.itemId = id;
        service.name = name;
        service.type = type;
        service.amount = new BigDecimal(amount);
        return service;
    }

    @Test
    public void serviceLinesAreNamedByTypeAndAreEqualByIdAndType() {
        // A DELIVERY line is named by its type even when it has a name. A PROMO_ITEM uses its own
        // name unless that name is empty. A line with no type uses its name, or a generic label
        // when the name is null.
        assertEquals("Delivery", service("d", "Courier", ServiceItemDto.ServiceItemType.DELIVERY, "2").getDisplayName(context));
        assertEquals("Cookie", service("g", "Cookie", ServiceItemDto.ServiceItemType.PROMO_ITEM, "0").getDisplayName(context));
        assertEquals("Gift", service("g", "", ServiceItemDto.ServiceItemType.PROMO_ITEM, "0").getDisplayName(context));
        assertEquals("Service", service("x", null, null, "1").getDisplayName(context));
        assertEquals("Tips", service("x", "Tips", null, "1").getDisplayName(context));

        // Same id and type, different name and amount scale: equals and hashCode ignore both,
        // isEqualWithAmount does not treat 2.0 and 2.00 as equal, and changing only the type
        // breaks equality.
        ServiceItemDto delivery = service("d", "Courier", ServiceItemDto.ServiceItemType.DELIVERY, "2.0");
        ServiceItemDto repriced = service("d", "Other", ServiceItemDto.ServiceItemType.DELIVERY, "2.00");
        assertEquals(delivery, repriced);
        assertEquals(delivery.hashCode(), repriced.hashCode());
        assertFalse(delivery.isEqualWithAmount(repriced));
        assertNotEquals(delivery, service("d", "Courier", ServiceItemDto.ServiceItemType.PROMO_ITEM, "2.0"));
    }

    @Test
    public void thePayButtonWaitsForItemsAndForThePlacingToEnd() {
        OrderDto order = new OrderDto();
        order.store = new StoreFullDto();
        order.store.tenant = new TenantFullDto();
        order.store.tenant.currency = "USD";
        order.amount = new BigDecimal("12.5");
        order.orderItems = new ArrayList<>();
        // With false as the second argument and an empty item list, the button is disabled and
        // asks for items; the last assert shows true disables it even with an item present.
        OrderVo empty = new OrderVo(order, false);
        assertFalse(empty.getPayButtonState().isEnabled);
        assertEquals("Add items to order", empty.getPayButtonState().getButtonLabel(context, empty));

        order.orderItems = Collections.singletonList(new OrderItem());
        OrderVo ready = new OrderVo(order, false);
        assertTrue(ready.getPayButtonState().isEnabled);
        // The label formats the order's amount field in the tenant currency, so 12.5 in USD
        // becomes $12.50, even though the single OrderItem here has no price set.
        assertEquals("Place order · $12.50", ready.getPayButtonState().getButtonLabel(context, ready));
        assertFalse(new OrderVo(order, true).getPayButtonState().isEnabled);
    }
}
