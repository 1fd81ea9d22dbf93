/*
 * Wraps a greenDAO row that links a radio to a radio list with a rank, exposing both IDs and the
 * rank as longs.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioListDetail;

public class RadioListDetail {
    /**
     * Backing row; each getter and setter reads or writes it directly.
     */
    private final GDAORadioListDetail mDbRadioListDetail;

    private RadioListDetail(GDAORadioListDetail dbRadioListDetail) {
        mDbRadioListDetail = dbRadioListDetail;
    }

    public long getRadio() {
        return mDbRadioListDetail.getRadio();
    }

    public long getRadioList() {
        return mDbRadioListDetail.getRadio_list();
    }

    public long getRank() {
        return mDbRadioListDetail.getRank();
    }

    public void setRadio(long radio) {
        mDbRadioListDetail.setRadio(radio);
    }

    public void setRadioList(long radio_list) {
        mDbRadioListDetail.setRadio_list(radio_list);
    }

    public void setRank(long rank) {
        mDbRadioListDetail.setRank(rank);
    }
}
