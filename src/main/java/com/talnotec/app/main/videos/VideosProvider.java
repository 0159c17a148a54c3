/*
 * Runs video requests against the shared API service on the IO scheduler and delivers the results
 * to the presenter on the main thread. Every subscription joins one composite, so unSubscribe
 * cancels all pending requests at once and the composite can still accept new ones. Each request
 * uses a ResultObserver that names its call site. An error becomes a user message carrying a
 * random id and is sent with that id and the call site. The message then goes to onError unless
 * the request overrides onFailure, as the page load does.
 */
package com.talnotec.app.main.videos;

import com.talnotec.app.TalnoTecApp;
import com.talnotec.app.data.models.response.authentication.MessageResponse;
import com.talnotec.app.data.models.response.videos.VideoItem;
import com.talnotec.app.data.models.response.videos.VideosResponse;
import com.talnotec.app.network.ApiService;
import com.talnotec.app.network.CustomObserver;
import com.talnotec.app.utility.Utils;

import java.util.UUID;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class VideosProvider {

    private final VideosPresenterImpl presenter;
    private final ApiService apiService = TalnoTecApp.apiServiceInstance;
    private final CompositeSubscription compositeSubscription = new CompositeSubscription();

    public VideosProvider(VideosPresenterImpl presenter) {
        this.presenter = presenter;
    }

    public void getVideos(String lastId, String direction) {
        // Overrides onFailure, so a failed page load reaches onVideosError instead of the general
        // onError.
        add(apiService.getVideos(lastId, direction), new ResultObserver<VideosResponse>("getVideos-VideosProvider") {
            @Override
            public void onNext(VideosResponse response) {
                presenter.onVideosReceived(response);
            }

            @Override
            void onFailure(String message) {
                presenter.onVideosError(message);
            }
        });
    }

    public void getVideo(String assetId) {
        add(apiService.getVideo(assetId), new ResultObserver<VideoItem>("getVideo-VideosProvider") {
            @Override
            public void onNext(VideoItem item) {
                presenter.onVideoReceived(item);
            }
        });
    }

    /**
     * The position is captured so the view can remove the right row. The response body is ignored.
     */
    public void deleteVideo(String videoId, int position) {
        add(apiService.deleteVideo(videoId), new ResultObserver<MessageResponse>("deleteVideo-VideosProvider") {
            @Override
            public void onNext(MessageResponse response) {
                presenter.onVideoDeleted(position);
            }
        });
    }

    /**
     * Reports the publicValue that was requested, not a value read from the returned item.
     */
    public void modVideo(String videoId, String publicValue, String rate, int position) {
        add(apiService.modVideo(videoId, publicValue, rate), new ResultObserver<VideoItem>("modVideo-VideosProvider") {
            @Override
            public void onNext(VideoItem item) {
                presenter.onVideoEdited(position, publicValue);
            }
        });
    }

    public void unSubscribe() {
        compositeSubscription.clear();
    }

    /**
     * subscribeOn moves the network call off the main thread. observeOn brings every callback back
     * to it, where views may be touched.
     */
    private <T> void add(Observable<T> observable, ResultObserver<T> observer) {
        Subscription subscription = observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
        compositeSubscription.add(subscription);
    }

    /**
     * A non-static inner class, so its callbacks can reach the enclosing provider's presenter.
     */
    private abstract class ResultObserver<T> extends CustomObserver<T> {

        private final String where;

        ResultObserver(String where) {
            this.where = where;
        }

        /**
         * Completion needs no action, because results are handled in onNext.
         */
        @Override
        public void onCompleted() {
        }

        @Override
        public void onCustomError(Throwable e) {
            // The same id goes into the shown message and the sent details, so an error the user
            // sees can be matched to its report.
            String uuid = UUID.randomUUID().toString();
            onFailure(Utils.errorMessageWithUuid(e, uuid, "default_message_error_uuid"));
            Utils.sendExceptionDetailsToFirebase(e, uuid, where);
        }

        /**
         * No network skips onFailure, so even the page load reports it through
         * onNoNetworkConnection.
         */
        @Override
        public void onNoNetworkConnection() {
            presenter.onNoNetworkConnection();
        }

        /**
         * The default failure route. A subclass overrides it to send failures elsewhere.
         */
        void onFailure(String message) {
            presenter.onError(message);
        }
    }
}
