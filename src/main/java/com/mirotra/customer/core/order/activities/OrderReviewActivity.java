/*
 * Hosts ReviewFragment under a toolbar. createIntent puts the order id and editable flag into the
 * intent extras, and onCreate hands them to the activity-scoped OrderReviewViewModel.
 * finishWithResult ends the activity with RESULT_OK.
 */
package com.mirotra.customer.core.order.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import com.mirotra.customer.core.base.activities.BaseActivity;
import com.mirotra.customer.core.order.fragments.ReviewFragment;
import com.mirotra.customer.core.order.model.OrderReviewViewModel;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

/** The review of an order: given here when editable, else shown as it was given. */
public class OrderReviewActivity extends BaseActivity {

    public static Intent createIntent(Context context, String orderId, boolean editable) {
        return new Intent(context, OrderReviewActivity.class).putExtra("order_id", orderId).putExtra("editable", editable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toolbar_activity);
        setupToolbar(findViewById(R.id.app_toolbar));
        setTitle(R.string.leave_order_review);
        // Runs on every creation, including recreation, where ViewModelProvider returns the same
        // model. A missing extra means editable is false.
        new ViewModelProvider(this).get(OrderReviewViewModel.class)
                .setOrder(getIntent().getStringExtra("order_id"), getIntent().getBooleanExtra("editable", false));
        // Only on the first creation; after recreation, the fragment manager has already restored
        // the fragment.
        if (savedInstanceState == null) {
            showFragment(ReviewFragment.newInstance(), "ReviewFragment", false);
        }
    }

    public void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }
}
