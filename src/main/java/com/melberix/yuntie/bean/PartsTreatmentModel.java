/*
 * Groups treatment parts into two lists of PartInfo. Gson fills face from the JSON key "1" and
 * back from the key "2", and data nests another instance of the same model.
 */
package com.melberix.yuntie.bean;

import com.google.gson.annotations.SerializedName;
import com.melberix.yuntie.base.BaseBean;

import java.io.Serializable;
import java.util.List;

public class PartsTreatmentModel extends BaseBean implements Serializable {
    private PartsTreatmentModel data;

    /**
     * Changing these SerializedName values changes which JSON key each list binds to.
     */
    @SerializedName("2")
    private List<PartInfo> back;
    @SerializedName("1")
    private List<PartInfo> face;

    public PartsTreatmentModel getData() {
        return data;
    }

    public void setData(PartsTreatmentModel data) {
        this.data = data;
    }



    public List<PartInfo> getBack() {
        return back;
    }

    public void setBack(List<PartInfo> back) {
        this.back = back;
    }

    public List<PartInfo> getFace() {
        return face;
    }

    public void setFace(List<PartInfo> face) {
        this.face = face;
    }
}
