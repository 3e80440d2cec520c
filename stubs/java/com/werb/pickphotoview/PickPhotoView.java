/*
 * Stand-in for PickPhotoView (com.werb.pickphotoview, served only outside this workplace's
 * registries): opens a photo grid for result; the activity answers request 21793 with the chosen
 * files' paths in the "intent_img_list_select" extra.
 */
package com.werb.pickphotoview;

import android.app.Activity;
import android.content.Intent;

public class PickPhotoView {
    public static final int PICK_PHOTO_DATA = 0x5521;
    public static final String INTENT_IMG_LIST_SELECT = "intent_img_list_select";

    public static class Builder {
        private final Activity activity;
        private int pickPhotoSize = 1;
        private int spanCount = 3;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setPickPhotoSize(int size) {
            pickPhotoSize = size;
            return this;
        }

        public Builder setSpanCount(int count) {
            spanCount = count;
            return this;
        }

        public Builder setLightStatusBar(boolean light) {
            return this;
        }

        public void start() {
            Intent intent = new Intent(activity, PickPhotoActivity.class);
            intent.putExtra("pickPhotoSize", pickPhotoSize);
            intent.putExtra("spanCount", spanCount);
            activity.startActivityForResult(intent, PICK_PHOTO_DATA);
        }
    }
}
