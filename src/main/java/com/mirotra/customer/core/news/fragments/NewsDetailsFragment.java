/*
 * Shows one news item by id. newInstance stores the layout id and the news id in the arguments,
 * and onCreate builds the Dagger component with that id and injects the presenter. onViewCreated
 * builds the loading/content/error switcher and then asks the presenter to load; the presenter
 * answers through the NewsDetailsView methods showLoading, showDetails and showError, each of
 * which uses the switcher, so it has to exist first. Links in the body open only after the user
 * confirms them in a dialog.
 */
package com.mirotra.customer.core.news.fragments;

import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.mirotra.customer.core.base.fragments.BaseFragment;
import com.mirotra.customer.core.common.helpers.DialogHelper;
import com.mirotra.customer.core.common.helpers.ImageLoader;
import com.mirotra.customer.core.common.helpers.LinkClickHandler;
import com.mirotra.customer.core.common.helpers.LoadingStateController;
import com.mirotra.customer.core.common.helpers.DateFormatter;
import com.mirotra.customer.core.common.helpers.Navigator;
import com.mirotra.customer.core.common.network.ErrorMessages;
import com.mirotra.customer.core.news.injection.components.DaggerNewsDetailsComponent;
import com.mirotra.customer.core.news.injection.components.NewsDetailsComponent;
import com.mirotra.customer.core.news.injection.modules.NewsDetailsModule;
import com.mirotra.customer.core.news.network.dto.NewsDetailsDto;

import analytics.Analytics;
import presenters.NewsDetailsPresenter;
import views.NewsDetailsView;

import javax.inject.Inject;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

public class NewsDetailsFragment extends BaseFragment implements NewsDetailsView {

    private static final String TAG = "NewsFragment";
    private TextView bodyView;
    private TextView titleView;
    private TextView dateView;
    private ImageView imageView;

    private LoadingStateController stateSwitcher;
    private TextView errorLabel;
    /**
     * Built once per fragment instance; a later onCreate on the same instance reuses it.
     */
    private NewsDetailsComponent component;

    @Inject
    NewsDetailsPresenter presenter;

    @Override
    protected String getScreenName() {
        return TAG;
    }

    public static Fragment newInstance(@NonNull String newsId) {
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.news_f);
        // onCreate reads the id back under the same "news_id" key.
        args.putString("news_id", newsId);
        Fragment f = new NewsDetailsFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Displays news details
     */
    @Override
    public void showDetails(@NonNull NewsDetailsDto dto) {
        // Drops the result if the fragment's views are not ready or it is no longer attached to an
        // activity.
        if (!isFragmentReady() || getActivity() == null) {
            return;
        }

        ImageLoader imageLoader;

        // Same image rule as the list rows: the remote image with the placeholder as fallback, or
        // only the placeholder when there is no URL.
        if (dto.image != null) {
            imageLoader = ImageLoader.load(dto.image, 300, true);
            imageLoader.placeholder(R.drawable.news_title_placeholder).error(R.drawable.news_title_placeholder)
                    .into(imageView);
        } else {
            imageLoader = ImageLoader.create();
            imageLoader.resource(R.drawable.news_title_placeholder)
                    .into(imageView);
        }

        titleView.setText(dto.title);
        if (dto.body != null) {
            // Linkify drops the spans it finds, so it runs on a copy and only adds what is new.
            Spannable body = new SpannableString(Html.fromHtml(dto.body, Html.FROM_HTML_MODE_COMPACT));
            // toString keeps every character and drops the spans, so an offset in plain points at
            // the same character in body.
            Spannable plain = new SpannableString(body.toString());
            Linkify.addLinks(plain, Linkify.ALL);
            for (URLSpan span : plain.getSpans(0, plain.length(), URLSpan.class)) {
                int start = plain.getSpanStart(span);
                int end = plain.getSpanEnd(span);
                // getSpans returns every span that overlaps the range, so a detected URL is
                // skipped if any part of it is already inside an HTML link; for example an anchor
                // over 10–20 blocks a detected URL over 15–30.
                if (body.getSpans(start, end, URLSpan.class).length == 0) {
                    body.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            bodyView.setText(body);
            // Link taps go to confirmOpenUrl instead of opening straight away.
            bodyView.setMovementMethod(new LinkClickHandler(this::confirmOpenUrl));
        } else {
            bodyView.setVisibility(View.GONE);
        }
        if (dto.publishDate != null) {
            dateView.setText(DateFormatter.formatDate(dto.publishDate, false));
            dateView.setVisibility(View.VISIBLE);
        } else {
            dateView.setVisibility(View.GONE);
        }

        // Content is shown only after every field has been filled.
        stateSwitcher.showContent();
    }

    @Override
    public void showError(Throwable throwable) {
        stateSwitcher.showError();
        // The message text comes from ErrorMessages, based on the throwable and this fragment.
        errorLabel.setText(ErrorMessages.getErrorMessage(throwable, this).getMessage());
    }

    @Override
    public void showLoading() {
        stateSwitcher.showLoading();
    }

    @Override
    protected void bindViews(View viewFromLayout) {
        imageView = findView(R.id.news_image);
        bodyView = findView(R.id.news_body);
        titleView = findView(R.id.news_title);
        dateView = findView(R.id.news_date);
        errorLabel = findView(R.id.error_label);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // newsId is null when there are no arguments, and it is passed to the module unchanged.
        String newsId = arguments != null ? arguments.getString("news_id") : null;

        // init component
        if (component == null) {
            component = DaggerNewsDetailsComponent.builder()
                    .newsDetailsModule(new NewsDetailsModule(this, newsId))
                    .build();
        }
        // Injection runs on every onCreate, after the component exists, so the presenter is set
        // before onViewCreated uses it.
        component.inject(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        stateSwitcher = (new LoadingStateController.StateViewControllerBuilder())
                .loadingView(view.findViewById(R.id.loading_ui))
                .contentView(view.findViewById(R.id.content_ui))
                .errorView(view.findViewById(R.id.error_ui))
                .inAnimation(R.anim.new_fade_in)
                .outAnimation(R.anim.new_fade_out)
                .build();

        Analytics.trackScreen("mirotra.customer.news.details");
        // Loading starts each time a view is created, including when the view is rebuilt after
        // returning from the back stack.
        presenter.loadNewsDetails();
    }

    private boolean confirmOpenUrl(@NonNull String url) {
        // The dialog text includes the URL, and only the confirm action calls openUrl.
        DialogHelper.showConfirmation(
                requireContext(),
                getString(R.string.confirm_go_to_url, url),
                () -> this.openUrl(url),
                null);
        // Returns true after only showing the dialog; the URL is opened later, from the confirm
        // action.
        return true;
    }

    private void openUrl(@NonNull String url) {
        Navigator.openUrl(getHostActivity(), url);
    }
}
