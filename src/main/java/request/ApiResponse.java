/*
 * Pairs a fetched radio track, possibly null, with the time the fetch started.
 */
package request;

import com.garlano.mytuner.dataprovider.api.RadioTrack;

import java.util.Date;

public class ApiResponse {
    public Date date;
    public RadioTrack api;

    public ApiResponse(RadioTrack api, Date date) {
        super();
        this.api = api;
        this.date = date;
    }

    public RadioTrack getApi() {
        return api;
    }

    public Date getDate() {
        return date;
    }
}
