/*
 * Contract for the article screen: a loading state, then either the details or an error.
 */
package views;

import com.mirotra.customer.core.news.network.dto.NewsDetailsDto;

/** The news article screen as its presenter sees it. */
public interface NewsDetailsView {
    void showDetails(NewsDetailsDto dto);

    void showError(Throwable throwable);

    void showLoading();
}
