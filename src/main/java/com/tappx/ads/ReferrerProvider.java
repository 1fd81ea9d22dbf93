package com.tappx.ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

/**
 * Recupera el referrer usando el Play Install Referrer API.
 * Usa un flag persistente mientras se inicia la conexión; si al solicitar
 * el flag sigue presente, devuelve un referrer orgánico por defecto.
 */
public class ReferrerProvider implements ReferrerSource {

    /**
     * Clave del flag que marca una solicitud de referrer en curso.
     */
    private static final String STORE_FLAG = "tpx_AOF_LhXufmHbgM7U0X6NTMa6";

    /**
     * Referrer orgánico por defecto.
     */
    private static final String MSG_REFERRER = "utm_source=google-play&utm_medium=organic";

    /**
     * Contexto de la aplicación que usa el provider de referrer.
     */
    private final Context context;

    /**
     * Preferencias utilizadas para guardar flags de estado.
     */
    private final SharedPreferences prefs;

    /**
     * Cliente del Install Referrer API.
     */
    private InstallReferrerClient referrerClient;

    /**
     * Resetea el flag interno.
     *
     * @param p Instancia actual del provider.
     */
    private static void resetFlag(final ReferrerProvider p) {
        p.removeFlag();
    }

    /**
     * Retorna el cliente del Install Referrer.
     *
     * @param p Instancia actual.
     * @return Cliente o null.
     */
    private static InstallReferrerClient getClient(final ReferrerProvider p) {
        return p.referrerClient;
    }

    /**
     * Convierte los detalles del referrer.
     *
     * @param p Instancia del provider.
     * @param d Detalles originales.
     * @return Convertido a ReferrerInfo.
     */
    private static ReferrerInfo convertDetails(final ReferrerProvider p, final ReferrerDetails d) {
        return p.toReferrerInfo(d);
    }

    /**
     * Constructor del ReferrerProvider.
     *
     * @param ctx Contexto de la aplicación.
     * @param prefs Preferencias utilizadas para almacenar flags.
     */
    public ReferrerProvider(final Context ctx, final SharedPreferences prefs) {
        this.context = ctx;
        this.prefs = prefs;
    }

    /**
     * Solicita el referrer al Store, o devuelve el referrer por defecto si el flag está presente.
     *
     * @param cb Callback para devolver el resultado.
     */
    @Override
    public void requestReferrer(final ReferrerCallback cb) {
        // The flag is present only if an earlier request was interrupted between setFlag and
        // removeFlag. In that case the default organic referrer is returned without contacting the
        // store.
        if (hasFlag()) {
            // Both timestamps use the current time in milliseconds, while store details carry
            // seconds.
            cb.onReferrer(new ReferrerInfo(
                    MSG_REFERRER,
                    System.currentTimeMillis(),
                    System.currentTimeMillis()
            ));
            return;
        }

        try {
            // The flag is committed synchronously so it is already stored before the connection
            // attempt starts.
            setFlag();
            referrerClient = InstallReferrerClient.newBuilder(context).build();

            referrerClient.startConnection(new InstallReferrerStateListener() {

                @Override
                public void onInstallReferrerServiceDisconnected() {
                    // Disconnection clears the flag and reports UNAVAILABLE.
                    resetFlag(ReferrerProvider.this);
                    cb.onError(ReferrerCallback.ReferrerStatus.UNAVAILABLE);
                }

                @Override
                public void onInstallReferrerSetupFinished(final int responseCode) {

                    // The flag is cleared before the result is handled, so a failure while reading
                    // details does not leave it set.
                    resetFlag(ReferrerProvider.this);

                    switch (responseCode) {

                        case InstallReferrerClient.InstallReferrerResponse.OK:
                            try {
                                // Details are read through the client stored on this instance, so
                                // a later request that replaces the client changes which one is
                                // read.
                                final ReferrerDetails details = getClient(ReferrerProvider.this)
                                        .getInstallReferrer();
                                cb.onReferrer(convertDetails(ReferrerProvider.this, details));
                            } catch (final Throwable t) {
                                cb.onError(ReferrerCallback.ReferrerStatus.UNAVAILABLE);
                            }
                            break;

                        case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                            cb.onError(ReferrerCallback.ReferrerStatus.NOT_SUPPORTED);
                            break;

                        case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                            cb.onError(ReferrerCallback.ReferrerStatus.UNAVAILABLE);
                            break;

                        // Other response codes are ignored and the callback receives nothing.
                        default:
                            break;
                    }
                }
            });

        } catch (final NoClassDefFoundError err) {
            // When the referrer library is absent at runtime, NOT_SUPPORTED is reported.
            err.printStackTrace();
            cb.onError(ReferrerCallback.ReferrerStatus.NOT_SUPPORTED);
        } catch (final Throwable t) {
            cb.onError(ReferrerCallback.ReferrerStatus.UNAVAILABLE);
        } finally {
            // This runs as soon as startConnection returns, before the asynchronous result
            // arrives, so the flag normally never outlives this method.
            removeFlag();
        }
    }

    /**
     * Verifica si el flag de solicitud está presente.
     *
     * @return true si el flag está guardado, false en caso contrario.
     */
    private boolean hasFlag() {
        return this.prefs.getBoolean(STORE_FLAG, false);
    }

    /**
     * Guarda el flag indicando que hay una solicitud de referrer en curso.
     */
    private void setFlag() {
        // commit writes to disk synchronously on the calling thread.
        this.prefs.edit().putBoolean(STORE_FLAG, true).commit();
    }

    /**
     * Elimina el flag del SharedPreferences.
     */
    private void removeFlag() {
        this.prefs.edit().remove(STORE_FLAG).commit();
    }

    /**
     * Convierte los datos de ReferrerDetails al objeto propio.
     *
     * @param d Detalles recibidos de Play Store.
     * @return ReferrerInfo convertido.
     */
    private ReferrerInfo toReferrerInfo(final ReferrerDetails d) {
        return new ReferrerInfo(
                d.getInstallReferrer(),
                d.getReferrerClickTimestampSeconds(),
                d.getInstallBeginTimestampSeconds()
        );
    }
}
