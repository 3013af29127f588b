package com.quarinor.zlapp.events;

public class ListenerEvent {
    private Listener listener;

    public ListenerEvent(Listener listener) {
        this.listener = listener;
    }

    public Listener getListener() {
        return listener;
    }

    /**
     * Implementers must provide all four callbacks; the interface has no defaults.
     */
    public interface Listener {
        void onStop5();

        void onStart2();

        void onResume2();

        void onPause3();
    }
}
