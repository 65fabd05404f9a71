/*
 * fastjson fills this reply through its setters. data holds one list per ad type, and each entry
 * pairs a scene name (sence) with a ratio. A key missing from the JSON leaves its list null, and
 * an entry without a ratio keeps 0.
 */
package com.zeus.sdk.ad.module;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * The config server's answer: per ad type, the scenes and their show ratio (a percentage).
 */
public class AdConfig {
    /**
     * Null when the reply has no "data" object.
     */
    private Config data;

    public Config getData() {
        return data;
    }

    public void setData(Config data) {
        this.data = data;
    }

    /**
     * The field names match the JSON keys. For example,
     * {"splash":[{"sence":"splash","ratio":100}]} fills only splash and leaves the other four
     * lists null.
     */
    public static class Config {
        private List<EventType> splash;
        private List<EventType> stream;
        private List<EventType> interstitial;
        private List<EventType> video;
        private List<EventType> banner;

        public List<EventType> getSplash() {
            return splash;
        }

        public void setSplash(List<EventType> splash) {
            this.splash = splash;
        }

        public List<EventType> getStream() {
            return stream;
        }

        public void setStream(List<EventType> stream) {
            this.stream = stream;
        }

        public List<EventType> getInterstitial() {
            return interstitial;
        }

        public void setInterstitial(List<EventType> interstitial) {
            this.interstitial = interstitial;
        }

        public List<EventType> getVideo() {
            return video;
        }

        public void setVideo(List<EventType> video) {
            this.video = video;
        }

        public List<EventType> getBanner() {
            return banner;
        }

        public void setBanner(List<EventType> banner) {
            this.banner = banner;
        }

        @Override
        public String toString() {
            // Serialises through the getters, so the output uses the same keys as the input;
            // fastjson leaves null lists out by default.
            return JSON.toJSONString(this);
        }

        /**
         * One scene entry. Nothing here stops the same sence from appearing twice in a list.
         */
        public static class EventType {
            private String sence;
            private int ratio;

            public String getSence() {
                return sence;
            }

            public void setSence(String sence) {
                this.sence = sence;
            }

            public int getRatio() {
                return ratio;
            }

            public void setRatio(int ratio) {
                this.ratio = ratio;
            }
        }
    }
}
