/*
 * A serializable session row whose fields are public and also reachable through plain getters and
 * setters. Only id lacks an accessor. startup is boxed, so it is null until set.
 */
package app.dataprovider.entity;

import java.io.Serializable;

/** A stored app session: its id, date and whether it is the start-up (install) session. */
public class SessionRecord implements Serializable {

    public Long id;
    public String session_id;
    public String date;
    public Boolean startup;

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Boolean getStartup() {
        return startup;
    }

    public void setStartup(Boolean startup) {
        this.startup = startup;
    }
}
