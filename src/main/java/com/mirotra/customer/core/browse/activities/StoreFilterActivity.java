/*
 * An activity that maps three checkboxes to store service-type filters and back. The two arrays
 * are parallel: index i pairs a checkbox id with the service value that checkbox stands for. On a
 * fresh start it checks the boxes whose value appears among the incoming query's filters. apply
 * builds a new query from the checked boxes and returns it.
 */
package com.mirotra.customer.core.browse.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;

import com.mirotra.customer.core.base.activities.BaseActivity;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.store.entity.StoreField;
import com.mirotra.customer.core.store.entity.StoreQueryImpl;
import com.mirotra.customer.core.store.network.dtos.PosFilter;
import com.mirotra.customer.core.store.network.dtos.StoreFilter;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

/**
 * The store filters: the services a store must offer. Opened on the current filters
 * ("extra_search_filter", a store query's JSON); "apply" returns the chosen ones the same way.
 */
public class StoreFilterActivity extends BaseActivity {

    private static final int[] CHECKBOXES = {R.id.filter_delivery, R.id.filter_pickup, R.id.filter_dineIn};
    /**
     * Must keep the same length and order as CHECKBOXES.
     */
    private static final String[] SERVICE_TYPES = {"DELIVERY", "PICKUP", "DINE_IN"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browse_a_store_filter);
        setTitle(R.string.filters_title);
        String current = getIntent().getStringExtra("extra_search_filter");
        if (current != null && savedInstanceState == null) {
            // Matches on the filter's value only, whatever its field; a value other than the three
            // is ignored.
            for (StoreFilter filter : JsonUtils.getGson().fromJson(current, StoreQueryImpl.class).filters) {
                for (int i = 0; i < SERVICE_TYPES.length; i++) {
                    if (SERVICE_TYPES[i].equals(filter.value)) {
                        ((CheckBox) findViewById(CHECKBOXES[i])).setChecked(true);
                    }
                }
            }
        }
        findViewById(R.id.filter_apply).setOnClickListener(v -> apply());
    }

    private void apply() {
        // A new query, so the incoming query's filters other than these service types are not
        // carried over.
        StoreQueryImpl query = new StoreQueryImpl();
        for (int i = 0; i < SERVICE_TYPES.length; i++) {
            if (((CheckBox) findViewById(CHECKBOXES[i])).isChecked()) {
                // Adds one EQUALS filter on the service-types field for each checked box, joined
                // by AND; with delivery and pickup checked, the query gets two filters.
                query.addFilter(new StoreFilter(SERVICE_TYPES[i], StoreField.SERVICE_TYPES.selectorValue,
                        PosFilter.FilterMethod.EQUALS, PosFilter.FilterRelation.AND));
            }
        }
        setResult(RESULT_OK, new Intent().putExtra("extra_search_filter", JsonUtils.toJson(query)));
        finish();
    }
}
