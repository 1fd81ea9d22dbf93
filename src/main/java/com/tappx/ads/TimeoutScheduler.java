package com.tappx.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Gestiona la ejecución diferida de tareas cronometradas.
 * Cuando se agota el tiempo definido, se invoca un callback.
 */
public class TimeoutScheduler {

    /**
     * Listener para cuando ocurre un timeout.
     */
    public interface TimeoutListener {
        void onTimeout();
    }

    // Listener del callback
    private TimeoutListener listener;

    // Handler donde se programan las tareas
    private final Handler handler;

    /**
     * Runnable ejecutado cuando el tiempo de espera expira.
     */
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // The listener is read when the task runs, so a listener set or cleared after
            // scheduling is the one that gets called.
            if (listener != null) {
                listener.onTimeout();
            }
        }
    };

    /**
     * Constructor por defecto. Usa un Handler en el Looper principal.
     */
    public TimeoutScheduler() {
        // With the default handler, timeouts run on the main thread.
        this(new Handler(Looper.getMainLooper()));
    }

    /**
     * Constructor para inyectar un Handler personalizado.
     *
     * @param handler Handler donde se ejecutará la tarea.
     */
    public TimeoutScheduler(final Handler handler) {
        this.handler = handler;
    }

    /**
     * Configura el listener que recibirá el evento de timeout.
     *
     * @param listener Listener a notificar.
     */
    public void setListener(final TimeoutListener listener) {
        this.listener = listener;
    }

    /**
     * Programa un callback de timeout después de un tiempo determinado.
     * Cualquier timeout previo programado se cancela.
     *
     * @param delayMs Tiempo de espera en milisegundos.
     */
    public void scheduleTimeout(final long delayMs) {
        // Only one timeout is pending at a time, because the same Runnable instance is removed
        // before it is posted again.
        cancelPending();
        // The delay is measured from this call; a new call restarts the timer rather than adding
        // to it.
        this.handler.postDelayed(this.timeoutTask, delayMs);
    }

    /**
     * Elimina cualquier callback de timeout programado.
     */
    private void cancelPending() {
        this.handler.removeCallbacks(this.timeoutTask);
    }

    /**
     * Cancela manualmente cualquier timeout pendiente.
     */
    public void cancel() {
        // Safe to call with nothing pending, since removing callbacks that are not queued has no
        // effect.
        cancelPending();
    }
}
