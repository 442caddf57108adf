/*
 * Builds a LiveData paged list whose data source asks the subclass's loadPage for pages keyed by
 * offset. Each data source reports load progress into loadState or networkState and keeps the last
 * failed load for retry. After refresh invalidates a data source, the factory replaces it with a
 * new one.
 */
package com.mirotra.customer.core.promo.models;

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

import java.util.List;

import rx.Single;

/**
 * A promo list paged by offset from the API: {@link #loadState} follows the first page (the
 * whole screen), {@link #networkState} the pages after it (the list's last row).
 */
public abstract class PromoListViewModel<T> extends ViewModel {

    /**
     * Used as both the page size and the first load's size, so every request asks for 10 promos.
     */
    private static final int PAGE_SIZE = 10;

    public final MutableLiveData<LoadState> loadState = new MutableLiveData<>();
    public final MutableLiveData<LoadState> networkState = new MutableLiveData<>();
    public final LiveData<PagedList<T>> promos;

    private DataSource<Integer, T> dataSource;
    private Runnable failedLoad;

    protected PromoListViewModel() {
        // Each new source is kept in dataSource, so refresh always invalidates the one in use;
        // with placeholders off, the list holds only promos that have loaded.
        promos = new LivePagedListBuilder<>(new DataSource.Factory<Integer, T>() {
            @NonNull
            @Override
            public DataSource<Integer, T> create() {
                dataSource = new PromoDataSource();
                return dataSource;
            }
        }, new PagedList.Config.Builder().setPageSize(PAGE_SIZE).setInitialLoadSizeHint(PAGE_SIZE)
                .setEnablePlaceholders(false).build()).build();
    }

    /** The page of promos at the offset. */
    protected abstract Single<List<T>> loadPage(int offset, int size);

    /** Repeats the load that failed last. */
    public void retry() {
        Runnable load = failedLoad;
        // Cleared before running, so a repeat that fails again sets it anew and a success leaves
        // nothing to retry.
        failedLoad = null;
        if (load != null) {
            load.run();
        }
    }

    /** Starts over from the first page. */
    public void refresh() {
        // With no source yet this does nothing; otherwise the invalidated source is dropped and
        // the factory's fresh one starts again at offset 0.
        if (dataSource != null) {
            dataSource.invalidate();
        }
    }

    private class PromoDataSource extends PageKeyedDataSource<Integer, T> {

        @Override
        public void loadInitial(@NonNull LoadInitialParams<Integer> params,
                                @NonNull LoadInitialCallback<Integer, T> callback) {
            loadState.postValue(LoadState.LOADING);
            // The null previous key tells the paging library there is nothing before the first
            // page, so loadBefore is never asked for data.
            load(0, params.requestedLoadSize, loadState, (page, next) -> callback.onResult(page, null, next),
                    () -> loadInitial(params, callback));
        }

        @Override
        public void loadAfter(@NonNull LoadParams<Integer> params, @NonNull LoadCallback<Integer, T> callback) {
            networkState.postValue(LoadState.LOADING);
            load(params.key, params.requestedLoadSize, networkState, callback::onResult,
                    () -> loadAfter(params, callback));
        }

        @Override
        public void loadBefore(@NonNull LoadParams<Integer> params, @NonNull LoadCallback<Integer, T> callback) {
            // the list starts at its first promo
        }

        /** A page shorter than asked for is the last: it gets no next offset. */
        private void load(int offset, int size, MutableLiveData<LoadState> state, PageConsumer<T> consumer,
                          Runnable again) {
            loadPage(offset, size).subscribe(page -> {
                // The next offset is where this page ended. 10 promos at offset 0 give 10; 4
                // promos at offset 10 give null and paging stops. If the total is a multiple of
                // 10, one more page comes back empty and ends it.
                consumer.accept(page, page.size() < size ? null : offset + page.size());
                if (state == loadState) {
                    // A successful first page also clears the footer state, so an error left over
                    // from before a refresh stops showing.
                    networkState.postValue(LoadState.LOADED);
                }
                state.postValue(LoadState.LOADED);
            }, error -> {
                // The load is kept with its original params and callback, so retry repeats exactly
                // this request.
                failedLoad = again;
                state.postValue(LoadState.error(
                        ErrorMessages.getErrorMessage(error, Application.getInstance()).getMessage()));
            });
        }
    }

    private interface PageConsumer<T> {
        void accept(List<T> page, Integer nextOffset);
    }
}
