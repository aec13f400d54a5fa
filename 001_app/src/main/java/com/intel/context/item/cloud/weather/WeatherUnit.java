package com.intel.context.item.cloud.weather;

/**
 * Pairs one value in imperial and metric units. Both start null, and the getters return null
 * instead of throwing when a value is missing.
 */
public class WeatherUnit {

    private Double imperial = null;
    private Double metric = null;

    /**
     * @return the imperial
     */
    public Double getImperial() {
        return imperial;
    }

    /**
     * @param imperial the imperial to set
     */
    public void setImperial(Double imperial) {
        this.imperial = imperial;
    }

    /**
     * @return the metric
     */
    public Double getMetric() {
        return metric;
    }

    /**
     * @param metric the metric to set
     */
    public void setMetric(Double metric) {
        this.metric = metric;
    }

}
