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
     * The answer of the tools page about the game-acceleration module, one of four: missing,
     * unavailable now, needing a newer app, or ready. Implementers must provide all four
     * callbacks; the interface has no defaults.
     */
    public interface Listener {
        void onModuleMissing();

        void onModuleUnavailable();

        void onNeedAppUpdate();

        void onModuleReady();
    }
}
