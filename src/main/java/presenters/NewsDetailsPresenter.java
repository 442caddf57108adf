/*
 * Presenter that puts the view into its loading state, then fetches one article by the injected id
 * and sends the result or the error to the view.
 */
package presenters;

import com.mirotra.customer.core.common.application.Application;

import androidx.annotation.Nullable;

import javax.inject.Inject;
import javax.inject.Named;

import views.NewsDetailsView;

/** Loads one news article for its screen. */
public class NewsDetailsPresenter {

    private final NewsDetailsView view;
    private final String newsId;

    @Inject
    public NewsDetailsPresenter(NewsDetailsView view, @Nullable @Named("newsId") String newsId) {
        this.view = view;
        this.newsId = newsId;
    }

    /**
     * showLoading comes first so the view is loading before either callback can fire; a null id,
     * which the injection allows, is passed to the request unchanged.
     */
    public void loadNewsDetails() {
        view.showLoading();
        Application.getInstance().getApi().getNewsDetails(newsId)
                .subscribe(view::showDetails, view::showError);
    }
}
