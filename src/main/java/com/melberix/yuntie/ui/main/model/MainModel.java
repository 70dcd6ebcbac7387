/*
 * Holds the reply of the app's start request. Every scalar value, counts and durations included,
 * is a String, so callers must convert numbers themselves. DataBean groups the three splash-page
 * values, a list of timer presets and one custom mode, each read through getters.
 */
package com.melberix.yuntie.ui.main.model;

import com.melberix.yuntie.base.BaseBean;

import java.util.List;

/**
 * Reply of public/appinit: the splash image, the timer presets and the custom mode.
 */
public class MainModel extends BaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * The splash status and duration are strings, so a caller that compares the status or uses
         * the duration as a number must convert it first.
         */
        private String startpage_status;
        private String startpage_duration;
        private String startpage_image;
        /**
         * Each preset pairs a display name with a minutes value, and both are strings.
         */
        private List<AppTimingBean> app_timing;
        private CustomModeBean custom_mode;

        public String getStartpage_status() {
            return startpage_status;
        }

        public String getStartpage_duration() {
            return startpage_duration;
        }

        public String getStartpage_image() {
            return startpage_image;
        }

        public List<AppTimingBean> getApp_timing() {
            return app_timing;
        }

        public CustomModeBean getCustom_mode() {
            return custom_mode;
        }

        /**
         * Unlike DataBean, a preset has setters, so the app can build a preset or change one.
         */
        public static class AppTimingBean {
            private String name;
            private String minutes;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getMinutes() {
                return minutes;
            }

            public void setMinutes(String minutes) {
                this.minutes = minutes;
            }
        }

        public static class CustomModeBean {
            /**
             * Pulse width, waveform and pulse rate have setters and can be changed in place; the
             * two default-step values have only getters.
             */
            private String pulsewidth;
            private String waveform;
            private String pulserate;
            private String default_step;
            private String default_step_all;

            public String getPulsewidth() {
                return pulsewidth;
            }

            public void setPulsewidth(String pulsewidth) {
                this.pulsewidth = pulsewidth;
            }

            public String getWaveform() {
                return waveform;
            }

            public void setWaveform(String waveform) {
                this.waveform = waveform;
            }

            public String getPulserate() {
                return pulserate;
            }

            public void setPulserate(String pulserate) {
                this.pulserate = pulserate;
            }

            public String getDefault_step() {
                return default_step;
            }

            public String getDefault_step_all() {
                return default_step_all;
            }
        }
    }
}
