/*
 * Builds a LiveData PagedList of news with the Paging library. The factory creates a new
 * NewsDataSource on each call and remembers it, so refresh can invalidate it; Paging then builds a
 * fresh source that starts again at offset 0. Every load posts LOADING, then LOADED or an error
 * state, to refreshState for the first page or to networkState for later pages. A failure stores a
 * runnable that repeats that same call, and retry runs it once.
 */
package com.mirotra.customer.core.news.models;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.paging.DataSource;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PageKeyedDataSource;
import androidx.paging.PagedList;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.network.ErrorMessages;
import com.mirotra.customer.core.common.network.LoadState;
import com.mirotra.customer.core.news.network.dto.NewsDto;

import java.util.List;

/**
 * The news list, paged by offset from the API. {@link #refreshState} follows the first page,
 * {@link #networkState} the pages after it.
 */
public class NewsViewModel extends ViewModel {

    /**
     * Also used as the initial load hint, so the first request asks for 10 items, like every later
     * one.
     */
    private static final int PAGE_SIZE = 10;

    public final MutableLiveData<LoadState> refreshState = new MutableLiveData<>();
    public final MutableLiveData<LoadState> networkState = new MutableLiveData<>();
    public final LiveData<PagedList<NewsDto>> newsList;

    private NewsDataSource dataSource;
    private Runnable retry;

    public NewsViewModel() {
        // Placeholders are off because the results never report a total count.
        PagedList.Config config = new PagedList.Config.Builder()
                .setPageSize(PAGE_SIZE)
                .setInitialLoadSizeHint(PAGE_SIZE)
                .setEnablePlaceholders(false)
                .build();
        newsList = new LivePagedListBuilder<>(new DataSource.Factory<Integer, NewsDto>() {
            @NonNull
            @Override
            public DataSource<Integer, NewsDto> create() {
                // The current source is kept only so refresh can invalidate it.
                dataSource = new NewsDataSource();
                return dataSource;
            }
        }, config).build();
    }

    /** Repeats the load that failed last. */
    public void retry() {
        // Cleared before running, so the same failed load is not repeated twice; a new failure
        // stores a new runnable.
        Runnable failed = retry;
        retry = null;
        if (failed != null) {
            failed.run();
        }
    }

    /** Starts over from the first page. */
    public void refresh() {
        if (dataSource != null) {
            dataSource.invalidate();
        }
    }

    private void failed(Throwable error, boolean initial, Runnable again) {
        retry = again;
        // postValue is used because the API callbacks may arrive off the main thread. initial
        // chooses the LiveData that gets the error.
        LoadState state = LoadState.error(
                ErrorMessages.getErrorMessage(error, Application.getInstance()).getMessage());
        (initial ? refreshState : networkState).postValue(state);
    }

    private class NewsDataSource extends PageKeyedDataSource<Integer, NewsDto> {

        @Override
        public void loadInitial(@NonNull LoadInitialParams<Integer> params,
                                @NonNull LoadInitialCallback<Integer, NewsDto> callback) {
            refreshState.postValue(LoadState.LOADING);
            int size = params.requestedLoadSize;
            // The first page always starts at offset 0, and its previous key is null because
            // nothing comes before it.
            Application.getInstance().getApi().getNews(0, size).subscribe(news -> {
                callback.onResult(news, null, nextKey(news, 0, size));
                refreshState.postValue(LoadState.LOADED);
                // networkState is also set to LOADED, so it does not keep a state from the list
                // that came before a refresh.
                networkState.postValue(LoadState.LOADED);
            }, error -> failed(error, true, () -> loadInitial(params, callback)));
        }

        @Override
        public void loadAfter(@NonNull LoadParams<Integer> params,
                              @NonNull LoadCallback<Integer, NewsDto> callback) {
            networkState.postValue(LoadState.LOADING);
            int size = params.requestedLoadSize;
            // The key is the offset; after a first page of 10, the next request is getNews(10,
            // 10).
            Application.getInstance().getApi().getNews(params.key, size).subscribe(news -> {
                callback.onResult(news, nextKey(news, params.key, size));
                networkState.postValue(LoadState.LOADED);
            }, error -> failed(error, false, () -> loadAfter(params, callback)));
        }

        @Override
        public void loadBefore(@NonNull LoadParams<Integer> params,
                               @NonNull LoadCallback<Integer, NewsDto> callback) {
            // the list starts at the first item, so there is nothing before it
        }

        /** The offset of the next page, or null after a short page, which is the last. */
        private Integer nextKey(List<NewsDto> page, int offset, int size) {
            // With size 10 and offset 0, a page of 10 gives key 10, and a page of 7 gives null,
            // which ends paging. A full last page causes one more request, which returns 0 items
            // and so gives null.
            return page.size() < size ? null : offset + page.size();
        }
    }
}
