package com.evsalor.control.customer.type;

/**
 * <p><b>Description: </b>Camera feature IDs.</p>
 *
 */
public class ICatchCamFeatureID {
    /**
     * <p><b>Description: </b>Default value of <i>ICH_CAM_APP_MODE</i> is preview when connects the camera.</p>
     */
    public static final int ICH_CAM_APP_DEFAULT_TO_PREVIEW = 1;
    /**
     * <p><b>Description: </b>Get file by pagination.</p>
     * <p><b>Notes: </b></p>
     * <ul><li>If the camera supports this property, SDK supports getting camera local file by pagination.</li></ul>
     */
    public static final int ICH_CAM_SUPPORT_GET_FILE_BY_PAGINATION = 2;
    /**
     * <p><b>Description: </b>Time lapse uses MS value.</p>
     */
    public static final int ICH_CAM_TIMELAPSE_USING_MS_VALUE = 4;
}
