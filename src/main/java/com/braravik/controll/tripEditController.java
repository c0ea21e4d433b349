/*
 * Stores the TripMap passed to its constructor in a private field, the only state kept;
 * getTripDraft returns null, typed as android.R.string.
 */
package com.braravik.controll;

import android.R;

import com.braravik.entity.TripMap;

public class tripEditController {
    private TripMap tripMap;
    public tripEditController(TripMap tripMap) {
        this.tripMap = tripMap;
    }

    /**
     * 保存行程草稿
     */
    public void saveTripDraft() {
        
    }

    /**
     * 更新行程图片列表
     */
    public void updataImgList() {
        
        
        
    }

    public void deleteTripDraft() {
        
    }

    public R.string getTripDraft() {
        return null;
    }
}
