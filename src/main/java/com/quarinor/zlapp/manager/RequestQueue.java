/*
 * Runs queued Observables with at most maxConcurrent subscribed at once and keeps the rest in a
 * first-in, first-out waiting list. enqueue either subscribes a request (work on the io scheduler,
 * results on the Android main thread) or parks it. finish and cancel free a running slot and call
 * runNextRequest, which sends the oldest waiting request back through enqueue. Both lists are
 * static and shared through the single instance from getInstance, and each method that touches
 * them is synchronized on that instance.
 */
package com.quarinor.zlapp.manager;

import java.util.LinkedList;

public class RequestQueue<T> {

    private static RequestQueue instance = null;
    /**
     * Slot limit checked by enqueue and runNextRequest. With 3 requests running, a fourth goes to
     * the waiting list.
     */
    private int maxConcurrent = 3;

    /**
     * contains and remove on these lists match by object identity, because QueuedRequest does not
     * override equals.
     */
    private static LinkedList<QueuedRequest> waitingRequests = new LinkedList<>();
    private static LinkedList<QueuedRequest> runningRequests = new LinkedList<>();

    private RequestQueue() {
    }

    /**
     * Creates the shared instance lazily and takes the class lock only while it is still null.
     */
    public static RequestQueue getInstance() {
        if (instance == null) {
            synchronized (RequestQueue.class) {
                if (instance == null) {
                    instance = new RequestQueue<>();
                }
            }
        }
        return instance;
    }

    /**
     * 如果满足并发条件，执行，否则放入等待队列
     */
    public synchronized void enqueue(final QueuedRequest request) {
        if (runningRequests.size() < maxConcurrent) {
            runningRequests.add(request);
            // A slot is freed only by onNext, onError, onCompleted or cancel. The contains checks drop the
            // result of a request that was already cancelled or already answered.
            request.getObservable().subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber() {
                @Override
                public void onCompleted() {
                    finish(request, null);
                }

                @Override
                public void onError(Throwable e) {
                    finish(request, null);
                }

                @Override
                public void onNext(Object o) {
                    finish(request, o);
                }
            });
        } else {
            waitingRequests.add(request);
        }
    }

    /**
     * Frees the slot of a request that is still running, hands its result on and starts the next one.
     */
    private synchronized void finish(QueuedRequest request, Object result) {
        // onNext and onCompleted both reach here for the same request. Only the first call finds
        // it in runningRequests, so the callback gets the first emitted value, or null when the
        // stream ends or fails without one.
        if (runningRequests.contains(request)) {
            runningRequests.remove(request);
            if (request.getCallback() != null) {
                request.getCallback().onResult(result);
            }
            // The freed slot goes straight to the next waiting request.
            runNextRequest();
        }
    }

    /**
     * 执行下一个等待队列的请求
     */
    public synchronized void runNextRequest() {
        if (runningRequests.size() < maxConcurrent && waitingRequests.size() > 0) {
            // The head of the list is the oldest waiting request. enqueue checks the slot count
            // again before subscribing it.
            QueuedRequest request = waitingRequests.getFirst();
            waitingRequests.remove(0);
            enqueue(request);
        }
    }

    /**
     * 取消一个请求，处于运行中或者等待中
     */
    public synchronized void cancel(QueuedRequest request) {
        // The running Observable is not unsubscribed here. Its later result reaches finish, which
        // ignores it.
        if (runningRequests.contains(request)) {
            runningRequests.remove(request);
            runNextRequest();
        } else if (waitingRequests.contains(request)) {
            waitingRequests.remove(request);
        }
    }

    /**
     * 接口，结果回调
     */
    public interface ResultCallback<T> {
        void onResult(T result);
    }
}
