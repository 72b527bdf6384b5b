/*
 * Getter-only weather reply holding today's entry, a list of following days, life-index pairs, and
 * PM text with a status message; every field is null when absent.
 */
package com.belrero.nmgjj.model;

import java.util.List;

/**
 * 天气
 */
public class WeatherMDL {
    /**
     * Uses the same DayInfo type as the weather list, so today and the following days carry the
     * same fields.
     */
    private DayInfo firstDay;//今天
    private PmStatus pmstatus;
    private List<DayInfo> weather;//未来几天
    private List<IndexInfo> index;//生活指数
    private String pm;

    public DayInfo getFirstDay() {
        return firstDay;
    }

    public PmStatus getPmstatus() {
        return pmstatus;
    }

    public List<DayInfo> getWeather() {
        return weather;
    }

    public List<IndexInfo> getIndex() {
        return index;
    }

    public String getPm() {
        return pm;
    }

    public static class DayInfo {
        private String date;
        private String week;
        /**
         * Temperatures are strings; parse them before comparing high against low.
         */
        private String nowtem;
        private String weather;
        private String higtem;
        private String lowtem;

        public String getDate() {
            return date;
        }

        public String getWeek() {
            return week;
        }

        public String getNowtem() {
            return nowtem;
        }

        public String getWeather() {
            return weather;
        }

        public String getHigtem() {
            return higtem;
        }

        public String getLowtem() {
            return lowtem;
        }
    }

    /**
     * Wraps only a message string, read through getPmstatus().getMsg(); a null pmstatus must be
     * checked first.
     */
    public static class PmStatus {
        private String msg;

        public String getMsg() {
            return msg;
        }
    }

    public static class IndexInfo {
        private String tipt;//指数名称
        private String zs;//指数

        public String getTipt() {
            return tipt;
        }

        public String getZs() {
            return zs;
        }
    }
}
