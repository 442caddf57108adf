/*
 * Shows a placed order's lines and its total. The order and its store travel as JSON strings in
 * the arguments and are decoded in onViewCreated. They then feed a HistoryOrderAdapter built with
 * the parent's presenter, so the parent must be a CartHost.
 */
package com.mirotra.customer.core.order.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirotra.customer.core.base.fragments.BaseFragment;
import com.mirotra.customer.core.common.helpers.DateFormatter;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.order.adapters.HistoryOrderAdapter;
import com.mirotra.customer.core.order.network.dtos.OrderDto;
import com.mirotra.customer.core.order.vo.HistoryOrderVo;
import com.mirotra.customer.core.store.network.dtos.StoreFullDto;

import host.CartHost;
import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

/** A table's order at its store: the order's lines and its total. */
public class OrderSummaryFragment extends BaseFragment {

    public static OrderSummaryFragment newInstance(OrderDto order, StoreFullDto store) {
        Bundle arguments = new Bundle();
        arguments.putInt("layoutIdArg", R.layout.order_f_summary);
        // Strings in the argument bundle survive the fragment being recreated, which object
        // references would not.
        arguments.putString("order", JsonUtils.getGson().toJson(order));
        arguments.putString("store", JsonUtils.getGson().toJson(store));
        OrderSummaryFragment fragment = new OrderSummaryFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        OrderDto order = JsonUtils.fromJson(requireArguments().getString("order"), OrderDto.class);
        // The store is carried on its own and set onto the order, replacing any store inside the
        // order JSON. This way getStoreId and the price formatting below both use it.
        order.store = JsonUtils.fromJson(requireArguments().getString("store"), StoreFullDto.class);
        RecyclerView list = view.findViewById(R.id.orderItemsList);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        // requireParentFragment throws when there is no parent, and a parent that is not a
        // CartHost fails the cast.
        list.setAdapter(new HistoryOrderAdapter(new HistoryOrderVo(order), requireContext(), ((CartHost) requireParentFragment()).getPresenter()));
        ((TextView) view.findViewById(R.id.totalPrice)).setText(getString(R.string.total, DateFormatter.formatPrice(order.amount, order.store)));
    }
}
