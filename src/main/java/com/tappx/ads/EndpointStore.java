package com.tappx.ads;

import android.content.SharedPreferences;
import android.webkit.URLUtil;

/**
 * Almacena la URL del endpoint de consentimiento de privacidad.
 * <p>
 * Si no hay valor almacenado o no es una URL válida, se utilizará la URL
 * predeterminada proporcionada por {@link AppConstants}.
 * </p>
 */
public class EndpointStore {

    /** Preferencias donde se almacena la URL del endpoint. */
    private final SharedPreferences prefs;

    /**
     * Devuelve la URL configurada, o el valor por defecto si no está definida o es inválida.
     *
     * @return URL válida del endpoint
     */
    public String getEndpoint() {
        final String stored = this.prefs.getString("tappx_privacy_consent_endpoint", null);
        // A null value or one rejected by URLUtil.isValidUrl falls back to the default, so an
        // invalid saved value is never returned.
        if (stored != null && URLUtil.isValidUrl(stored)) {
            return stored;
        }
        return AppConstants.getTertiaryValue();
    }

    /**
     * Constructor que inicializa la clase con las preferencias indicadas.
     *
     * @param prefs preferencias donde se guarda el endpoint
     */
    public EndpointStore(final SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * Guarda una nueva URL del endpoint como configuración persistente.
     *
     * @param raw cadena que representa la nueva URL
     */
    public void setEndpoint(final String raw) {
        // The value is stored without validation; it is checked only when read. apply writes
        // asynchronously.
        this.prefs.edit()
                .putString("tappx_privacy_consent_endpoint", raw)
                .apply();
    }
}
