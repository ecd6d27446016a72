package com.norberex.ly.bean;

import java.util.List;

/**
 * Express tracking of a parcel; traces come oldest first.
 */
public class Logistics {

    private List<TracesEntity> traces;

    public List<TracesEntity> getTraces() {
        return traces;
    }

    /**
     * One tracking step.
     */
    public static class TracesEntity {

        private String acceptStation;
        private String acceptTime;

        public String getAcceptStation() {
            return acceptStation;
        }

        public String getAcceptTime() {
            return acceptTime;
        }
    }
}
