/*
 * Describes a treatment part together with its waveform, paired pulse-rate, cycle and pulse-width
 * values, and an average tolerance pair. The class can also act as its own envelope, since data
 * refers to another PartInfo alongside errCode, action and type. All numeric settings are held as
 * strings, so callers must parse them before use. The class is Serializable, so every object
 * reachable from it must be serializable too.
 */
package com.melberix.yuntie.bean;

import java.io.Serializable;

public class PartInfo implements Serializable {
    /**
     * This field is self-referential, so nesting can go to any depth. getData returns null when no
     * inner object was set, so walk the chain with a null check.
     */
    private PartInfo data;
    private int errCode;

    private String action;
    private String type;

    private String id;
    private String name;
    private String waveform;
    /**
     * Settings come in numbered pairs (1 and 2) for pulse rate, cycle and pulse width. Each half
     * of a pair is stored independently, with no rule tying the two together.
     */
    private String pulserate1, pulserate2;
    private String cycle1, cycle2;
    private String vary_mode;
    private String pulsewidth1, pulsewidth2;
    private String back;
    private AverageBean average;
    /**
     * A primitive boolean, so an unset flag reads as false rather than null.
     */
    private boolean flag;

    public PartInfo getData() {
        return data;
    }

    public void setData(PartInfo data) {
        this.data = data;
    }

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWaveform() {
        return waveform;
    }

    public void setWaveform(String waveform) {
        this.waveform = waveform;
    }

    public String getPulserate1() {
        return pulserate1;
    }

    public void setPulserate1(String pulserate1) {
        this.pulserate1 = pulserate1;
    }

    public String getPulserate2() {
        return pulserate2;
    }

    public void setPulserate2(String pulserate2) {
        this.pulserate2 = pulserate2;
    }

    public String getCycle1() {
        return cycle1;
    }

    public void setCycle1(String cycle1) {
        this.cycle1 = cycle1;
    }

    public String getCycle2() {
        return cycle2;
    }

    public void setCycle2(String cycle2) {
        this.cycle2 = cycle2;
    }

    public String getVary_mode() {
        return vary_mode;
    }

    public void setVary_mode(String vary_mode) {
        this.vary_mode = vary_mode;
    }

    public String getPulsewidth1() {
        return pulsewidth1;
    }

    public void setPulsewidth1(String pulsewidth1) {
        this.pulsewidth1 = pulsewidth1;
    }

    public String getPulsewidth2() {
        return pulsewidth2;
    }

    public void setPulsewidth2(String pulsewidth2) {
        this.pulsewidth2 = pulsewidth2;
    }

    public String getBack() {
        return back;
    }

    public void setBack(String back) {
        this.back = back;
    }

    public AverageBean getAverage() {
        return average;
    }

    public void setAverage(AverageBean average) {
        this.average = average;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    /**
     * A non-static inner class, so each AverageBean keeps a hidden reference to the PartInfo that
     * created it, and Java serialization writes that outer object along with it. It uses the same
     * field names as ToleranceBean.ValueBean, but stores them here as strings instead of Integers.
     */
    public class AverageBean implements Serializable {
        private String fell_value;
        private String unbearable_value;

        public String getFell_value() {
            return fell_value;
        }

        public void setFell_value(String fell_value) {
            this.fell_value = fell_value;
        }

        public String getUnbearable_value() {
            return unbearable_value;
        }

        public void setUnbearable_value(String unbearable_value) {
            this.unbearable_value = unbearable_value;
        }
    }
}
